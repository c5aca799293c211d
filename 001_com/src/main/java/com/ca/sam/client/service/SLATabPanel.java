/*
 * Builds and runs a Swing tab for defining one service-level objective attached to a service
 * model, and loads, validates, saves and clears it through the model and relation repositories.
 * The constructor looks up the service handle and any associated SLO handle, then displayPanel
 * builds the widgets and displaySLODetails fills them from the repository or from defaults.
 * slaBean holds the state as last loaded and is compared with a bean read back from the widgets.
 * save then writes the SLO model, its service association, its period association and its
 * business-hour schedules, in that order. The handles aSLOMh, sloAssocArr and sloPeriodMh are
 * shared state that these steps read and update.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.util.ScheduleAPI;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FloatInputVerifier;
import com.rendato.spectrum.app.swing.widget.NonEmptyStringInputVerifier;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.ModifySchedulesPanel;
import com.rendato.spectrum.app.topo.client.util.ScheduleSelectionDialog;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.AssociationActionResult;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.SLABean.SLO_ATTRS;
import com.ca.sam.common.topology.servlet.CheckScheduleOverlapRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Also listens for its own buttons and radio buttons; actionPerformed tells them apart by event
 * source.
 */
public class SLATabPanel extends TabPanel implements ActionListener {
  private static final long serialVersionUID = 1L;
  // Model Handle for Service CI
  private CsModelHandle serviceMH = null;

  private ModelRepository modelRep;

  /**
   * Derived once from the first name label and then shared by every instance, so later panels
   * reuse the same bold font.
   */
  private static Font boldFont = null;

  protected RelationRepository relationRepository;

  // Allows user to identify themselves to repository
  private UserSecurityManager userSec;

  public static String DEBUG_MODULE_NAME = "ModelerSLATab";

  protected static final String OBJECT_NAME = SLATabPanel.class
      .getSimpleName();

  /**
   * Shared registry of tabs; this panel registers itself in it under OBJECT_NAME and reads the
   * main frame and service handle from it.
   */
  private TabLookup tabLookup;

  // Layout constants
  private static final int BORDER = 10;

  /**
   * TableLayout sizes as {columns, rows}; positive entries are fixed gaps and negative entries are
   * size codes for the layout. Components sit in the odd rows 1, 3, 5, 7, 9 and 11; the even rows
   * are gaps, for example row 6 and row 8 are gaps of 25.
   */
  private static final double[][] DETAILS_SIZES = {
      { BORDER, -1, BORDER },

      // rows
      { BORDER, -2, BORDER, -2, BORDER, -2, 25, -2, 25, -2, BORDER, -2, BORDER } };

  private static final double[][] OBJECTIVE_SIZES = {
      // columns
      { -1 },
      // rows
      { -2, 10, -2, 10, -2, 10, -2 } };

  /**
   * Five content columns at odd indices 1 to 9 separated by BORDER gaps; both the name row and the
   * period row use it.
   */
  private static final double[][] NAME_SIZES = {
      // columns
      { BORDER, -2, BORDER, -2, BORDER, -2, BORDER, -2, BORDER, -2 },
      // rows
      { -2 } };

  private static final double[][] DESC_SIZES = { { BORDER, -2, BORDER, -1 },
      { -2 } };

  /**
   * Also reused for the business-hours radio buttons, which fill only cells 0 and 2.
   */
  private static final double[][] OUTAGE_TYPE_SIZES = {
      // columns
      { -2, 10, -2, 5, -2, 5, -2, 5, -2, 10, -2 },
      // rows
      { -2 } };

  private static final double[][] THRESH_SIZES = {
      // columns
      { -2, 10, -2, 10, -2, 10, -2 },
      // rows
      { -2 } };

  private static final double[][] ALARM_SIZES = {
      // columns
      { -2, 10, -2, 10, -2 },
      // rows
      { -2 } };

  /**
   * Used by both titled boxes: one filling column, with content in rows 1 and 3.
   */
  private static final double[][] BHRS_SIZES = {
      // columns
      { BORDER, -1, BORDER },
      // rows
      { BORDER, -2, BORDER, -1, BORDER } };

  private JPanel detailsPanel;
  private JTextField sloName;
  private JEditorPane description_editor_widget;
  private JCheckBox enabledCB;
  private JTextField validationThreshField;
  private JComboBox thresholdCB;
  private JComboBox outageValueHealthCB;
  private JComboBox outageValueQualityCB;
  private JComboBox outageValueRiskCB;
  private JComboBox outageValueAvailabilityCB;
  private JRadioButton outageHealthRB;
  private JRadioButton outageQualityRB;
  private JRadioButton outageRiskRB;
  private JRadioButton outageAvailabilityRB;
  private JButton periodButton;
  private JLabel periodDesc;
  private JRadioButton bHrs24x7RB;
  private JRadioButton bHrsOtherRB;
  private JPanel BusinessHrsPanel;
  private JPanel objectivePanel;

  private ModifySchedulesPanel modifyPanel;

  // A single netlet can be faulted across multiple landscapes.
  // Its domainID is set to a number to be filtered on or 0 meaning all netlets.
  private long domainID;

  // Array of domainIDs that are probed at the netlet level
  // The array is a single element if domainID is set to a filtered netlet and
  // contains all the netlets IDs when domainID is 0.
  private long[] domainIDs;

  /**
   * Handle of the SLO model; null means no SLO exists yet, which keeps the objective fields
   * editable and switches save from create to write.
   */
  private CsModelHandle aSLOMh;

  /**
   * Cached service-to-SLO associations; only the first entry is used, and a non-empty array makes
   * saveCISLO skip creating the association.
   */
  private Association[] sloAssocArr;

  /**
   * Snapshot of the values last loaded into the screen; save compares it against the widgets to
   * decide whether anything changed.
   */
  private SLABean slaBean;

  private Association[] schdAssocArr;

  /**
   * Currently chosen period schedule; it can differ from slaBean's period until save replaces the
   * association.
   */
  private CsModelHandle sloPeriodMh;

  private JButton clearSLAButton;

  /**
   * Left empty, so a tab clear leaves the widgets as they are.
   */
  @Override
  public void clear() {
  }

  /**
   * Left empty; content is loaded only in the constructor and again after a clear.
   */
  @Override
  public void update(TabRenderContext renderCtx) {
  }

  public SLATabPanel(ApplicationContext context, String id) {
    super(context, id);

    // Without a tab lookup, domainID, domainIDs and serviceMH all keep their defaults.
    tabLookup = (TabLookup)context.getObject(TabLookup.OBJECT_NAME,
        "application");
    if (null != tabLookup) {
      tabLookup.put(OBJECT_NAME, this);
      domainID = ((ServiceMainFrame)tabLookup
          .get(ServiceMainFrame.OBJECT_NAME)).domainID;
      // A domain ID of 0 expands to every landscape, so a new SLO is later created once per
      // landscape.
      if (domainID != 0) {
        domainIDs = new long[] { domainID };
      } else {
        domainIDs = LandscapeUtils.getAllLandscapes();
      }
      serviceMH = (CsModelHandle) tabLookup.get("SERVICE_MODEL_HANDLE");
    }

    // Any failure while fetching repositories or associations is only logged, so the tab may be
    // left partly built.
    try {
      modelRep = (ModelRepository) ContextFactory.getContextObject(
          "com.rendato.topo.ModelRepository", "global",
          context);

      relationRepository = (RelationRepository) ContextFactory
          .getContextObject("com.rendato.topo.RelationRepository",
              "global", context);

      userSec = (UserSecurityManager) ContextFactory.getContextObject(
          "com.rendato.UserSecurityManager", "global",
          context);

      // No service handle yet: show empty, editable defaults and skip the association lookup.
      if (null == serviceMH) {
        displayPanel();
        displaySLODetails();
        return;
      }

      // Only the first associated SLO is shown, when a service has more than one.
      sloAssocArr = relationRepository.getAssociations(
          Association.CI_SLO_REL_ID, serviceMH, Side.LEFT_SIDE, null);
      if (null != sloAssocArr && sloAssocArr.length > 0) {
        aSLOMh = sloAssocArr[0].getRightMH();
      }

      // displayPanel must run before displaySLODetails, which writes into the widgets it creates.
      displayPanel();
      displaySLODetails();
    } catch (Throwable e) {
      ErrorLog.logExceptionWithStack(e);
    }
  }

  /**
   * Cell strings are "column,row" indices into the size tables, so moving a component means
   * picking an index that holds a content cell rather than a gap.
   */
  private void displayPanel() {
    setLayout(new BorderLayout());
    detailsPanel = new JPanel(new com.rendato.spectrum.app.swing.layout.TableLayout(
        DETAILS_SIZES));
    JPanel namePanel = new JPanel(new com.rendato.spectrum.app.swing.layout.TableLayout(
        NAME_SIZES));
    sloName = new JTextField(30);
    sloName.setInputVerifier(new NonEmptyStringInputVerifier());
    JLabel namelabel = new JLabel(getString("SLOName") + " *");
    // Lazily set on first use and reused for the period label below.
    if (boldFont == null) {
      boldFont = namelabel.getFont().deriveFont(Font.BOLD);
    }
    namelabel.setFont(boldFont);
    namePanel.add(namelabel, "1,0");
    namePanel.add(sloName, "3,0");
    enabledCB = new JCheckBox();
    enabledCB.setSelected(true);
    namePanel.add(new JLabel(getString("Enabled")), "5,0");
    namePanel.add(enabledCB, "7,0");
    clearSLAButton = new JButton(ResourceManager.getMenuString(
        SLATabPanel.class, "ClearSLA"));
    clearSLAButton.setMnemonic(ResourceManager.getHotKey(SLATabPanel.class,
        "ClearSLA"));
    clearSLAButton.addActionListener(this);
    clearSLAButton.setAlignmentY((float)0.0);
    // disable clear button if SLO not created
    clearSLAButton.setEnabled(false);
    clearSLAButton.setToolTipText(getString("ClearSLATootip"));
    namePanel.add(clearSLAButton, "9,0");
    detailsPanel.add(namePanel, "1,1");

    JPanel descPanel = new JPanel(new com.rendato.spectrum.app.swing.layout.TableLayout(
        DESC_SIZES));
    description_editor_widget = new JEditorPane();
    JScrollPane descJSP = new JScrollPane(description_editor_widget,
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    ComponentUtils.setPreferredSize(descJSP, description_editor_widget, 3, 35);
    descPanel.add(new JLabel(getString("Description")), "1,0");
    descPanel.add(descJSP, "3,0");
    detailsPanel.add(descPanel, "1,3");

    JPanel periodPanel = new JPanel(new com.rendato.spectrum.app.swing.layout.TableLayout(
        NAME_SIZES));
    periodButton = new JButton(StandardLabels.SELECT + "...");
    periodButton.setMnemonic(StandardLabels.SELECT_HOTKEY);
    periodButton.addActionListener(this);
    periodButton.setToolTipText(getString("PeriodToolTip"));

    JLabel periodLabel = new JLabel(getString("Period") + " *");
    periodPanel.add(periodLabel, "1,0");
    periodDesc = new JLabel(getString("NotScheduled") + " *");
    periodLabel.setFont(boldFont);
    periodPanel.add(periodDesc, "3,0");
    periodPanel.add(periodButton, "5,0");

    objectivePanel = new JPanel(
        new com.rendato.spectrum.app.swing.layout.TableLayout(BHRS_SIZES));
    objectivePanel.setBorder(BorderFactory.createTitledBorder(
        getString("Objective") + " *"));
    JPanel allObjectivesPanel = new JPanel(
        new com.rendato.spectrum.app.swing.layout.TableLayout(OBJECTIVE_SIZES));
    JPanel outageTypePanel = new JPanel(
        new com.rendato.spectrum.app.swing.layout.TableLayout(OUTAGE_TYPE_SIZES));

    // Health is the default outage type, matching the type 0 default used for a new SLO.
    outageHealthRB = new JRadioButton();
    outageHealthRB.setText(getString("OutageType.Health"));
    outageHealthRB.setSelected(true);
    outageHealthRB.addActionListener(this);
    outageQualityRB = new JRadioButton();
    outageQualityRB.setText(getString("OutageType.Quality"));
    outageQualityRB.addActionListener(this);
    outageRiskRB = new JRadioButton();
    outageRiskRB.setText(getString("OutageType.Risk"));
    outageRiskRB.addActionListener(this);
    outageAvailabilityRB = new JRadioButton();
    outageAvailabilityRB.setText(getString("OutageType.Availability"));
    outageAvailabilityRB.addActionListener(this);

    // One group so exactly one outage type is selected; toSLOAttributeList relies on that to
    // choose the combo whose index it saves.
    ButtonGroup group = new ButtonGroup();
    group.add(outageHealthRB);
    group.add(outageQualityRB);
    group.add(outageRiskRB);
    group.add(outageAvailabilityRB);

    JLabel breachLabel = new JLabel(getString("SLAWillBeBreached"));
    outageTypePanel.add(breachLabel, "0,0");
    outageTypePanel.add(outageHealthRB, "2,0");
    outageTypePanel.add(outageQualityRB, "4,0");
    outageTypePanel.add(outageRiskRB, "6,0");
    outageTypePanel.add(outageAvailabilityRB, "8,0");
    // The four combo boxes must exist before they are added to the value panel below.
    populateHealthOutageValues();
    populateQualityOutageValues();
    populateRiskOutageValues();
    populateAvailabilityOutageValues();
    allObjectivesPanel.add(outageTypePanel, "0,0");

    JLabel eqLabel = new JLabel(getString("EqualsOrExceeds"));
    JPanel outageValuePanel = new JPanel(
        new com.rendato.spectrum.app.swing.layout.TableLayout(ALARM_SIZES));
    outageValuePanel.add(eqLabel, "0,0");
    // All four combos share cell 2,0 and only the one matching the selected radio button is
    // visible.
    outageValuePanel.add(outageValueHealthCB, "2,0");
    outageValuePanel.add(outageValueQualityCB, "2,0");
    outageValuePanel.add(outageValueRiskCB, "2,0");
    outageValuePanel.add(outageValueAvailabilityCB, "2,0");
    outageValueQualityCB.setVisible(false);
    outageValueRiskCB.setVisible(false);
    outageValueAvailabilityCB.setVisible(false);
    outageValuePanel.add(new JLabel(getString("Value")), "4,0");
    allObjectivesPanel.add(outageValuePanel, "0,2");

    JPanel validationThreshPanel = new JPanel(
        new com.rendato.spectrum.app.swing.layout.TableLayout(THRESH_SIZES));

    JLabel validationThreshLabel = new JLabel(getString("For"));
    validationThreshPanel.add(validationThreshLabel, "0,0");
    validationThreshField = new JTextField(6);
    validationThreshField.setInputVerifier(new FloatInputVerifier(
        getString("ValidationThreshold"), false));
    validationThreshPanel.add(validationThreshField, "2,0");
    // Item index 0 takes a percentage value and index 1 an integer count; validation and
    // conversion switch on this index.
    Object[] items = new Object[2];
    items[0] = new EnumMapping(0, getString("ValidationThreshold1"));
    items[1] = new EnumMapping(1, getString("ValidationThreshold2"));
    thresholdCB = new JComboBox(items);
    thresholdCB.setEnabled(true);
    validationThreshPanel.add(thresholdCB, "4,0");

    JLabel orMoreLbl = new JLabel(getString("OrMore"));
    validationThreshPanel.add(orMoreLbl, "6,0");
    allObjectivesPanel.add(validationThreshPanel, "0,4");

    objectivePanel.add(allObjectivesPanel, "1,1");
    detailsPanel.add(objectivePanel, "1,5");
    detailsPanel.add(periodPanel, "1,7");

    BusinessHrsPanel = new JPanel(
        new com.rendato.spectrum.app.swing.layout.TableLayout(BHRS_SIZES));
    BusinessHrsPanel.setBorder(BorderFactory.createTitledBorder(
        getString("BusinessHrs")));
    JPanel bHrsTypePanel = new JPanel(
        new com.rendato.spectrum.app.swing.layout.TableLayout(OUTAGE_TYPE_SIZES));
    bHrs24x7RB = new JRadioButton(getString("BHrsType.24x7"), true);
    bHrs24x7RB.addActionListener(this);
    bHrsOtherRB = new JRadioButton(getString("BHrsType.other"), false);
    bHrsOtherRB.addActionListener(this);

    // Starts on 24x7, which is why the schedule editor below starts disabled.
    ButtonGroup bHrsGroup = new ButtonGroup();
    bHrsGroup.add(bHrs24x7RB);
    bHrsGroup.add(bHrsOtherRB);
    bHrs24x7RB.setSelected(true);
    bHrsTypePanel.add(bHrs24x7RB, "0,0");
    bHrsTypePanel.add(bHrsOtherRB, "2,0");
    BusinessHrsPanel.add(bHrsTypePanel, "1,1");

    // the last argument selects the business hours schedule type
    if (aSLOMh == null) {
      // A new SLO has no handle yet, so the editor is scoped by domain; save later calls updateMH
      // once the SLO exists.
      modifyPanel = new ModifySchedulesPanel(context,
          Association.SLO_SCHEDULE_REL_ID, domainID, null, null,
          2);
    } else {
      modifyPanel = new ModifySchedulesPanel(context,
          Association.SLO_SCHEDULE_REL_ID, aSLOMh, false, null, null,
          2);
    }
    // since this is the default setting, disable editing
    modifyPanel.enableOrDisable(false);
    BusinessHrsPanel.add(modifyPanel, "1,3");

    detailsPanel.add(BusinessHrsPanel, "1,9");
    detailsPanel.add(new JLabel(getString("UpdateNote")), "1,11");

    // Wrapping in a NORTH slot keeps the details at their preferred height at the top of the
    // scroll area.
    JPanel scrollablePanel = new JPanel(new BorderLayout());
    scrollablePanel.add(detailsPanel, BorderLayout.NORTH);
    JScrollPane scrollPane = new JScrollPane(scrollablePanel);
    add(scrollPane, BorderLayout.CENTER);
  }

  /**
   * Reads the SLO attributes when an SLO handle exists, otherwise builds defaults, then copies
   * them into the widgets and locks or unlocks editing.
   */
  private void displaySLODetails() {

    Model m = null;
    if (aSLOMh != null) {
      m = modelRep.getModel(aSLOMh, SLABean.SLO_ATTRS, null);
    }
    slaBean = populateSLABeanFromModel(m);

    sloName.setText(slaBean.getName());
    description_editor_widget.setText(slaBean.getDescription());
    enabledCB.setSelected(slaBean.isEnabled());

    // Percentage values are rounded to five decimals to hide float noise; for example 99.90000153
    // becomes Math.round(9990000.153) / 100000F = 99.9.
    if (slaBean.getValidationThreshType() == 0) {
      float f = Math.round((slaBean.getValidationThreshold()) * 100000) / 100000F;
      validationThreshField.setText(f + "");
    } else {
      // Count values are shown as whole numbers, so a stored 3.0 is shown as 3.
      validationThreshField.setText((new Float(slaBean.getValidationThreshold())).intValue()
          + "");
    }
    // Safe only while stored types are 0 or 1, the two items of thresholdCB.
    thresholdCB.setSelectedIndex(slaBean.getValidationThreshType());

    // Types 0, 1 and 2 pick health, quality and risk; any other value falls to availability. The
    // stored outage value is used directly as a combo index.
    if (slaBean.getOutageType() == 0) {
      outageHealthRB.setSelected(true);
      outageValueHealthCB.setVisible(true);
      outageValueQualityCB.setVisible(false);
      outageValueRiskCB.setVisible(false);
      outageValueAvailabilityCB.setVisible(false);
      outageValueHealthCB.setSelectedIndex(slaBean.getOutageValue());
    } else if (slaBean.getOutageType() == 1) {
      outageQualityRB.setSelected(true);
      outageValueHealthCB.setVisible(false);
      outageValueQualityCB.setVisible(true);
      outageValueRiskCB.setVisible(false);
      outageValueAvailabilityCB.setVisible(false);
      outageValueQualityCB.setSelectedIndex(slaBean.getOutageValue());
    } else if (slaBean.getOutageType() == 2) {
      outageRiskRB.setSelected(true);
      outageValueHealthCB.setVisible(false);
      outageValueQualityCB.setVisible(false);
      outageValueRiskCB.setVisible(true);
      outageValueAvailabilityCB.setVisible(false);
      outageValueRiskCB.setSelectedIndex(slaBean.getOutageValue());
    } else {
      outageAvailabilityRB.setSelected(true);
      outageValueHealthCB.setVisible(false);
      outageValueQualityCB.setVisible(false);
      outageValueRiskCB.setVisible(false);
      outageValueAvailabilityCB.setVisible(true);
      outageValueAvailabilityCB.setSelectedIndex(slaBean.getOutageValue());
    }
    // An existing SLO opens read-only, and the clear button is the way back to an editable state.
    if (aSLOMh != null) {
      EnableOrDisableEdits(false);
    } else {
      EnableOrDisableEdits(true);
    }
  }

  /**
   * Name, description and the enabled check box are not touched here and stay editable in both
   * states.
   */
  private void EnableOrDisableEdits(boolean enable) {
    validationThreshField.setEnabled(enable);
    thresholdCB.setEnabled(enable);
    outageValueHealthCB.setEnabled(enable);
    outageValueQualityCB.setEnabled(enable);
    outageValueRiskCB.setEnabled(enable);
    outageValueAvailabilityCB.setEnabled(enable);
    outageHealthRB.setEnabled(enable);
    outageQualityRB.setEnabled(enable);
    outageRiskRB.setEnabled(enable);
    outageAvailabilityRB.setEnabled(enable);
    periodButton.setEnabled(enable);
    // Turning editing on while 24x7 is chosen still leaves the schedule editor off, since 24x7
    // needs no schedules.
    if (enable == true && bHrs24x7RB.isSelected() == true) {
      modifyPanel.enableOrDisable(false);
    } else {
      modifyPanel.enableOrDisable(enable);
    }
    bHrs24x7RB.setEnabled(enable);
    bHrsOtherRB.setEnabled(enable);
    // Clear is offered only while the objective is locked, that is, while an SLO exists.
    clearSLAButton.setEnabled(!enable);

  }

  /**
   * Also updates sloPeriodMh, periodDesc and the business-hours radio buttons as side effects, so
   * it must run after displayPanel.
   */
  private SLABean populateSLABeanFromModel(Model m) {
    SLABean newSlaBean = new SLABean();
    if (m != null) {
      newSlaBean.setName((String) m.getAt(SLO_ATTRS.SLO_NAME.ordinal()));
      newSlaBean.setDescription((String) m.getAt(SLO_ATTRS.SLO_DESCRIPTION.ordinal()));
      // A stored 0 means enabled, the inverse of the check box; toSLOAttributeList writes 0 when
      // the box is checked.
      newSlaBean.setEnabled(((Integer) m.getAt(SLO_ATTRS.SLO_ENABLED.ordinal())).intValue() == 0);
      newSlaBean.setValidationThreshType((Integer) m.getAt(SLO_ATTRS.SLO_VIOLATION_TYPE.ordinal()));
      // For the percentage type the stored value is the complement; a stored 0.5 is shown as 100 -
      // 0.5 = 99.5.
      if (newSlaBean.getValidationThreshType() == 0) {
        float downtime = 100f - ((Float) m.getAt(SLO_ATTRS.SLO_VIOLATION_THRESH.ordinal())).floatValue();
        newSlaBean.setValidationThreshold(downtime);
      } else {
        float downtime = ((Float) m.getAt(SLO_ATTRS.SLO_VIOLATION_THRESH.ordinal())).floatValue();
        newSlaBean.setValidationThreshold(downtime);
      }
      newSlaBean.setOutageType((Integer) m.getAt(SLO_ATTRS.SLO_OBJECTIVE_TYPE.ordinal()));
      newSlaBean.setOutageValue((Integer) m.getAt(SLO_ATTRS.SLO_OUTAGE_TYPE.ordinal()));
      newSlaBean.setAlarmThreshold((Float) m.getAt(SLO_ATTRS.SLO_ALARM_THRESH.ordinal()));
      newSlaBean.setSchedules(null);
      newSlaBean.setPeriod(null);

      // Reset first so that, when no period schedule is found below, the screen shows not
      // scheduled.
      sloPeriodMh = null;
      periodDesc.setText(getString("NotScheduled"));

      if (aSLOMh != null) {
        schdAssocArr = relationRepository.getAssociations(Association.SLO_SCHEDULE_REL_ID, aSLOMh, Side.LEFT_SIDE, null);
        CsModelHandle[] mhs = null;

        if (null != schdAssocArr) {

          // Retries up to 20 times with a 500 ms sleep, so the calling thread can wait about ten
          // seconds before the error dialog.
          int retryCount = 0;
          // Retry while the repository returns no associations
          while (schdAssocArr.length == 0 && retryCount < 20) {
            ErrorLog.log("SLATabPanel: Relation Repository did not provide data. Retry Count = " + retryCount++);
            try {
              Thread.sleep(500);
            } catch (InterruptedException e) {
              ErrorLog.logException("SLATabPanel", e, true);
            }
            schdAssocArr = relationRepository.getAssociations(Association.SLO_SCHEDULE_REL_ID, aSLOMh, Side.LEFT_SIDE, null);

          }

          if (schdAssocArr.length == 0) {
            ErrorLog.log("SLATabPanel: Relation Repository did not provide data for 20 Retries. User may need to reload the Service Edit Dialog");
            JOptionPane.showMessageDialog(this, getString("ErrorReadingRepository"));
          } else {
            // Sized for every association, then trimmed to the k non-period schedules; for example
            // three associations with one period give an array of length 2.
            mhs = new CsModelHandle[schdAssocArr.length];
            int k = 0;
            for (int i = 0; i < schdAssocArr.length; i++) {
              Association aAssoc = schdAssocArr[i];
              CsModelHandle aMh = aAssoc.getRightMH();
              Model scheduleModel = modelRep.getModel(aMh, ScheduleDefs.ALL_ATTRS, null);
              // Every associated schedule model is read to learn its type, so this costs one
              // repository call per schedule.
              Number scheduleType = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.SCHEDULE_TYPE.ordinal());
              // schedule type 1 is the SLA period
              if (scheduleType.intValue() == 1) {
                newSlaBean.setPeriod(aMh);
                sloPeriodMh = aMh;
                String name = ScheduleAPI.generateScheduleName(scheduleModel);
                periodDesc.setText(name);
              } else {
                mhs[k] = aMh;
                k++;
              }
            }
            mhs = Arrays.copyOf(mhs, k);
            newSlaBean.setSchedules(mhs);
          }

          // Any non-period schedule means custom business hours; none means 24x7. When the
          // association lookup returned null, the radio buttons are left as they were.
          if (mhs != null && mhs.length > 0) {
            bHrsOtherRB.setSelected(true);
            bHrs24x7RB.setSelected(false);
          } else {
            bHrs24x7RB.setSelected(true);
            bHrsOtherRB.setSelected(false);
          }
        }
      }
    } else {
      // Defaults for a new SLO; they match the initial radio selections made in displayPanel.
      newSlaBean.setName("");
      newSlaBean.setDescription("");
      newSlaBean.setEnabled(true);
      newSlaBean.setValidationThreshold(0f);
      newSlaBean.setValidationThreshType(0);
      newSlaBean.setOutageType(0);
      newSlaBean.setOutageValue(0);
      newSlaBean.setAlarmThreshold(0f);
      newSlaBean.setSchedules(null);
      newSlaBean.setPeriod(null);

      sloPeriodMh = null;
      periodDesc.setText(getString("NotScheduled"));
      bHrs24x7RB.setSelected(true);
    }
    return newSlaBean;
  }

  /**
   * Builds a bean from the widgets that save uses only to detect changes against slaBean.
   */
  private SLABean populateSLABeanFromUI() {
    SLABean newSlaBean = new SLABean();
    newSlaBean.setName(sloName.getText());
    newSlaBean.setDescription(description_editor_widget.getText());
    newSlaBean.setEnabled(enabledCB.isSelected());
    // Unparseable text becomes 100, which still counts as a change; validation then reports the
    // bad text.
    try {
      newSlaBean.setValidationThreshold(new Float(validationThreshField
          .getText()));
    } catch (Exception ex) {
      newSlaBean.setValidationThreshold((100f));
    }
    newSlaBean.setValidationThreshType(thresholdCB.getSelectedIndex());
    if (outageHealthRB.isSelected()) {
      newSlaBean.setOutageType(0);
      newSlaBean.setOutageValue(outageValueHealthCB.getSelectedIndex());
    } else if (outageQualityRB.isSelected()) {
      newSlaBean.setOutageType(1);
      newSlaBean.setOutageValue(outageValueQualityCB.getSelectedIndex());
    } else if (outageRiskRB.isSelected()) {
      newSlaBean.setOutageType(2);
      newSlaBean.setOutageValue(outageValueRiskCB.getSelectedIndex());
    } else {
      newSlaBean.setOutageType(3);
      newSlaBean.setOutageValue(outageValueAvailabilityCB.getSelectedIndex());
    }
    newSlaBean.setAlarmThreshold(0f);
    // Schedules come from the editor even when 24x7 is chosen.
    newSlaBean.setSchedules(modifyPanel.getCurrentSchedules());
    newSlaBean.setPeriod(sloPeriodMh);
    return newSlaBean;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The four outage radio buttons only swap which value combo is visible; each combo keeps its
    // own selection.
    if (e.getSource() == outageHealthRB) {
      outageValueHealthCB.setVisible(true);
      outageValueQualityCB.setVisible(false);
      outageValueRiskCB.setVisible(false);
      outageValueAvailabilityCB.setVisible(false);

    } else if (e.getSource() == outageQualityRB) {
      outageValueHealthCB.setVisible(false);
      outageValueQualityCB.setVisible(true);
      outageValueRiskCB.setVisible(false);
      outageValueAvailabilityCB.setVisible(false);

    } else if (e.getSource() == outageRiskRB) {
      outageValueHealthCB.setVisible(false);
      outageValueQualityCB.setVisible(false);
      outageValueRiskCB.setVisible(true);
      outageValueAvailabilityCB.setVisible(false);

    } else if (e.getSource() == outageAvailabilityRB) {
      outageValueHealthCB.setVisible(false);
      outageValueQualityCB.setVisible(false);
      outageValueRiskCB.setVisible(false);
      outageValueAvailabilityCB.setVisible(true);

    } else if (e.getSource() == periodButton) {
      // The dialog opens with the current period preselected and is limited to a single selection
      // below.
      ScheduleSelectionDialog d = new ScheduleSelectionDialog(this, context,
          0, null,
          1, true, false, null, null,
          sloPeriodMh, domainID);
      // only allow a single selection
      d.getScheduleList().setSelectionMode(
          ListSelectionModel.SINGLE_SELECTION);
      d.setVisible(true);
      // No action taken if they cancelled.
      if (!d.cancelled()) {
        // The name can be null, which is shown as an empty label.
        sloPeriodMh = d.getSelectedScheduleMH();
        String name = d.getSelectedScheduleName();
        periodDesc.setText((name != null) ? (name) : ("")); // Get name of
      // selected Schedule
      }

    } else if (e.getSource() == clearSLAButton) {

      Object[] options = { StandardLabels.YES, StandardLabels.NO };
      // The No option is the default button, so a stray Enter does not clear the SLA.
      int iChoice = WindowUtils.showOptionDialog(
          this,
          getString("ClearSLAConfirmation"),
          getString("ClearSLA"),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE,
          null,
          options, // the titles of buttons
          options[1]); // default button title
      // Only choice 0, the first option (Yes), clears; any other return value, such as No, leaves
      // everything as it is.
      switch (iChoice) {

        case 0:
          clearSLA();
          break;
        case 1:
        default:

          break;
      }

    } else if (e.getSource() == bHrs24x7RB) {
      // Business-hours radios only enable or disable the schedule editor; schedules are written
      // only by save.
      modifyPanel.enableOrDisable(false);

    } else if (e.getSource() == bHrsOtherRB) {
      modifyPanel.enableOrDisable(true);
    }
  }

  /**
   * Returns true when nothing changed or everything saved, and false after showing the collected
   * errors.
   */
  protected boolean save() {

    if (null == serviceMH)
      serviceMH = (CsModelHandle) tabLookup.get("SERVICE_MODEL_HANDLE");
    SLABean newSlaBean = populateSLABeanFromUI();
    // Unchanged input returns true before validation runs.
    if (!slaBean.isDifferent(newSlaBean))
      return true;

    List<String> errorList = validateSLODetails();

    // The steps run in order and each needs the one before: saveSLO sets aSLOMh, which saveCISLO
    // and the period association use.
    if (errorList.size() == 0) {
      String msg = saveSLO();
      if (msg != null) {
        errorList.add(msg);
      } else {
        List msgs = saveCISLO();
        if (msgs != null) {
          errorList.addAll(msgs);
        } else {
          // No loaded period means a new association; a different handle, compared by reference,
          // means destroy the old association and then create the new one.
          if (slaBean.getPeriod() == null) { // It's new
            // newSlaBean's period is non-null here because validation rejects a missing period.
            msgs = saveSLOScheduleForPeriod(newSlaBean.getPeriod(), true);
          } else if (slaBean.getPeriod() != newSlaBean.getPeriod()) {
            msgs = saveSLOScheduleForPeriod(newSlaBean.getPeriod(), false);
          } // else nothing to do
          if (msgs != null) {
            errorList.addAll(msgs);
          }
          // Only associate business hours when custom hours are selected
          if (bHrsOtherRB.isSelected()) {
            modifyPanel.updateMH(aSLOMh);
            modifyPanel.addRemoveSchedulesAssocs();
          }
        }
      }
    }

    // If error has occurred then show the message
    if (errorList.size() > 0) {
      ActionUtils.showMessageListDialog(errorList.toArray(),
          StandardLabels.SAVE, getString("err"), 0, this);
      return false;
    }
    // After a successful save the objective locks and the clear button becomes available.
    modifyPanel.enableOrDisable(false);
    EnableOrDisableEdits(false);
    return true;
  }

  /**
   * Returns null when the association already exists, otherwise the create result's error list,
   * which save treats as success when null.
   */
  private List saveCISLO() {
    if (null != sloAssocArr && sloAssocArr.length > 0)
      return null;
    Association cisloAssoc = new Association();
    // The same type ID that saveSLO uses to create the SLO model is set on the handle before it is
    // associated.
    aSLOMh.setMTypeID(201326592);
    cisloAssoc.setRelationID(Association.CI_SLO_REL_ID);
    cisloAssoc.setLeftMH(serviceMH);
    cisloAssoc.setRightMH(aSLOMh);
    AssociationActionResult aar = relationRepository.createAssociation(
        cisloAssoc, userSec, null, null);
    if (aar.wasSuccessful()) {
      // Refreshing the cache means a later save sees the association and skips creating it again.
      sloAssocArr = relationRepository.getAssociations(
          Association.CI_SLO_REL_ID, serviceMH, Side.LEFT_SIDE, null);
    }
    return aar.errorList;
  }

  /**
   * isNew creates one association; otherwise the old period association is destroyed first, and a
   * failed destroy stops before anything is created.
   */
  private List saveSLOScheduleForPeriod(CsModelHandle periodMH, boolean isNew) {
    AssociationActionResult aar;
    Association sloSchedAssoc = new Association();
    aSLOMh.setMTypeID(201326592);
    periodMH.setMTypeID(268435456);
    sloSchedAssoc.setRelationID(Association.SLO_SCHEDULE_REL_ID);
    sloSchedAssoc.setLeftMH(aSLOMh);

    if (isNew) {
      sloSchedAssoc.setRightMH(periodMH);
      aar = relationRepository.createAssociation(sloSchedAssoc, userSec, null,
          null);
      // slaBean's period is updated even when the create fails, so the next save compares against
      // this handle.
      slaBean.setPeriod(periodMH);
    } else { // Period selection changed
      sloSchedAssoc.setRightMH(slaBean.getPeriod());
      aar = relationRepository.destroyAssociation(sloSchedAssoc, userSec, null,
          null);
      if (!aar.wasSuccessful()) { // if deletion failed
        return aar.errorList;
      }
      // Otherwise Delete ok, then add the new
      sloSchedAssoc.setRightMH(periodMH);
      aar = relationRepository.createAssociation(sloSchedAssoc, userSec, null,
          null);
      slaBean.setPeriod(periodMH);
    }
    return aar.errorList;
  }

  /**
   * Creates the SLO in every domain ID when no handle exists, otherwise writes the attributes to
   * the existing model; returns null on success or an error message.
   */
  private String saveSLO() {
    List createReqList = new ArrayList(domainIDs.length);

    // Create the SLO only if it does not already exist
    if (aSLOMh == null) {
      // One create request per domain, for example three landscapes give three SLO models sent in
      // a single call.
      for (long aDomainID : domainIDs) {
        createReqList.add(new ModelCreateRequest(
            201326592, aDomainID, toSLOAttributeList()));
      }

      // submit the creates in one request
      ModelActionResults mar = modelRep.createModels(createReqList, userSec,
          null, null);
      // Results are scanned in order; an error in a result before the first handle stops the save,
      // and only the first returned handle is kept as aSLOMh.
      for (int i = 0; i < mar.size(); i++) {
        ModelActionResults<?> r = (ModelActionResults)mar.get(i);
        if (r.errorMsg != null) {
          return makeErrorMsg(r);
        }
        if (r.getMH() != null) {
          aSLOMh = new CsModelHandle(r.getMH().getModelHandle());
          break;
        }
      }
      if (mar.errorMsg != null) {
        return makeErrorMsg(mar);
      }
    } else {
      // Writing an existing SLO sends the full attribute list again, including fresh creation time
      // and user.
      aSLOMh.setMTypeID(201326592);
      List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
      mhList.add(aSLOMh);
      ModelActionResults<?> mar = modelRep.writeModelsSync(mhList,
          toSLOAttributeList(), null, null);
      if (mar.errorMsg != null) {
        return makeErrorMsg(mar);
      }
    }

    return null;
  }

  /**
   * Collects every problem rather than stopping at the first, so the user sees all errors
   * together.
   */
  private List<String> validateSLODetails() {
    List<String> errorList = new ArrayList<String>();
    if (sloName.getText() == null || sloName.getText().isEmpty()) {
      errorList.add(getString("SLONameRequired"));
    } else if (sloName.getText().length() > 256) {
      errorList.add(getString("SLONameTooLong"));
    }
    if ((description_editor_widget.getText() != null)
        && (description_editor_widget.getText().length() > 256)) {
      errorList.add(getString("DescriptionTooLong"));
    }
    // Percentage type: the value must parse as a float in (0, 100]; for example 0 or 100.5 is
    // rejected and 100 is accepted.
    if (thresholdCB.getSelectedIndex() == 0) {
      if (validationThreshField.getText() == null
          || validationThreshField.getText().isEmpty()) {
        errorList.add(getString("ValidationThresholdRequired1"));
      } else {
        try {
          Float fv = Float.valueOf(validationThreshField.getText());
          if (fv <= 0 || fv > 100) {
            errorList.add(getString("ValidationThresholdRequired1"));
          }
        } catch (Exception e) {
          errorList.add(getString("ValidationThresholdRequired1"));
        }
      }
    }
    // Count type: the value must be an integer from 1 to 999999; a decimal such as 2.5 fails
    // Integer.valueOf and is rejected.
    if (thresholdCB.getSelectedIndex() == 1) {
      if (validationThreshField.getText() == null
          || validationThreshField.getText().isEmpty()) {
        errorList.add(getString("ValidationThresholdRequired2"));
      } else {
        try {
          Integer iv = Integer.valueOf(validationThreshField.getText());
          if (iv <= 0 || iv > 999999) {
            errorList.add(getString("ValidationThresholdRequired2"));
          }
        } catch (Exception e) {
          errorList.add(getString("ValidationThresholdRequired2"));
        }

      }
    }

    if (sloPeriodMh == null) {
      errorList.add(getString("SLAPeriodError"));
    }

    // When custom business hours are selected, check them for overlaps
    // among themselves and with the selected period
    CsModelHandle[] mhBizHoursList = modifyPanel.getCurrentSchedules();
    boolean bHrsChkOk = false;
    // The overlap checks run only for custom hours with at least one schedule and a chosen period.
    if (bHrsOtherRB.isSelected() && null != mhBizHoursList && null != sloPeriodMh && mhBizHoursList.length >= 1) {
        try {
            TopoUtilRequestHandler reqHandler = new TopoUtilRequestHandler();
            CheckScheduleOverlapRes checkRes = reqHandler.checkScheduleOverlap(domainID, 2, mhBizHoursList, 0L, 0, 0, LocaleManager.getApplicationLocale(), TimeZone.getDefault());
            // if list is mores than one business hr, and isOK is fine, then check for overlaps in the schedule list
            if (mhBizHoursList.length > 1) {
            // An HTTP-level failure and a null result are reported as backend errors rather than
            // overlaps.
            if (false != reqHandler.isOK() && null!=checkRes) {
              if (checkRes.isSuccess()) {
                  String strErrorMsg = checkRes.getErrorMsg();
                  // A successful check with an empty or null message means no overlap.
                  if (null == strErrorMsg || 0 >= strErrorMsg.length()) {
                      bHrsChkOk = true;
                  } else {
                      errorList.add(getString("BHrsOverlapError"));
                  }
                } else {
                  ErrorLog.log("Problem executing back-end BH Overlap Check");
                  errorList.add(getString("BHrsOverlapChkBackendError"));
                }
            } else {
                String strMsg= MessageFormat.format("BH Overlap Check encountered a problem.\nURL {0}\nreturned error status: {1}", reqHandler.getStringURL(), String.valueOf(reqHandler.getHttpStatus()));
                ErrorLog.log("checkScheduleOverlap(): "+strMsg);
                errorList.add(getString("BHrsOverlapChkBackendError"));
              }
            } else {
              // only 1 selection, no need to go further
              bHrsChkOk = true;
            }
            // now check for overlaps with the time period selected
            if (bHrsChkOk) {
              checkRes = reqHandler.checkScheduleOverlap(domainID, 2, mhBizHoursList, sloPeriodMh.getModelHandle(), 0, 1, LocaleManager.getApplicationLocale(), TimeZone.getDefault());
              if (false != reqHandler.isOK() && null!=checkRes) {
                if (checkRes.isSuccess()) {
                    String strErrorMsg = checkRes.getErrorMsg();
                    if (null != strErrorMsg && 0 < strErrorMsg.length()) {
                        errorList.add(getString("PeriodBHrsOverlapError"));
                    }
                  } else {
                    ErrorLog.log("Problem executing back-end BH Overlap Check");
                    errorList.add(getString("PeriodOverlapChkBackendError"));
                  }
              } else {
                  String strMsg= MessageFormat.format("Period BH Overlap Check encountered a problem.\nURL {0}\nreturned error status: {1}", reqHandler.getStringURL(), String.valueOf(reqHandler.getHttpStatus()));
                  ErrorLog.log("checkScheduleOverlap(): "+strMsg);
                  errorList.add(getString("PeriodOverlapChkBackendError"));
                }
            }
        } catch (Throwable th) {
            ErrorLog.log(th.toString());
            errorList.add(getString("BHrsOverlapChkBackendError"));
        }
    }

    return errorList;

  }

  /**
   * Removes the service-to-SLO association and clears the editor's schedules, then resets the
   * screen to defaults; the SLO model itself is not destroyed here.
   */
  private void clearSLA() {
    List<String> errorList = new ArrayList<String>();

    sloPeriodMh = null;
    List<String> errors = removeCiSLO();
    if (errors != null) {
      errorList.addAll(errors);
    }

    modifyPanel.clearAllSchedules();

    if (errorList.size() > 0) {
      ActionUtils.showMessageListDialog(errorList.toArray(),
          StandardLabels.SAVE, getString("err"), 0, this);
    }
    // Runs even after errors, so the screen always ends up in the editable new-SLO state.
    resetScreen();
  }

  /**
   * Dropping aSLOMh makes displaySLODetails build defaults and re-enable editing.
   */
  private void resetScreen() {
    aSLOMh = null;
    displaySLODetails();
  }

  private List removeCiSLO() {
    if (null != sloAssocArr && sloAssocArr.length > 0) {
      AssociationActionResult aar = relationRepository.destroyAssociation(
          sloAssocArr[0], userSec, null, null);
      // Clearing the cache lets a later save create a fresh association.
      sloAssocArr = null;
      return aar.errorList;
    }
    return null;
  }

  private List removeScheduleSLO() {
    if (slaBean.getPeriod() != null) {
      Association sloSchedAssoc = new Association();
      sloSchedAssoc.setRelationID(Association.SLO_SCHEDULE_REL_ID);
      sloSchedAssoc.setLeftMH(aSLOMh);
      sloSchedAssoc.setRightMH(slaBean.getPeriod());

      AssociationActionResult aar = relationRepository.destroyAssociation(
          sloSchedAssoc, userSec, null, null);
      if (aar != null && aar.errorList != null) {
        return aar.errorList;
      }
    }
    return null;
  }

  /**
   * Prefers the top-level message; otherwise joins the per-model messages with newlines, for
   * example "a" and "b" give "a\nb". Returns null when there is no message.
   */
  private String makeErrorMsg(ModelActionResults mar) {
    String error = mar.errorMsg;
    if (error == null) {
      for (int i = 0; i < mar.size(); i++) {
        ModelActionResults<?> r = (ModelActionResults)mar.get(i);
        if (r.errorMsg != null) {
          if (error == null) {
            error = r.errorMsg;
          } else {
            error = error + "\n" + r.errorMsg;
          }
        }
      }
    }
    return error;
  }

  /**
   * Each widget null check guards against use before displayPanel has built it.
   */
  private List<Attribute> toSLOAttributeList() {
    List<Attribute> list = new ArrayList<Attribute>();
    if (null != sloName) {
      list.add(new Attribute(
          AttributeID.SLO_NAME,
          sloName.getText()));
    }
    if (null != description_editor_widget) {
      list.add(new Attribute(
          AttributeID.SLO_DESCRIPTION,
          description_editor_widget.getText()));
    }
    if (null != enabledCB) {
      list.add(new Attribute(
          AttributeID.SLO_ENABLED,
          enabledCB.isSelected() ?
        // zero enables probe
              new Integer(0) :
              new Integer(1)));
    }

    if (null != validationThreshField) {

      // Validation has already ensured the text parses. For the percentage type the complement is
      // stored, for example 99.9 is stored as about 0.1; for the count type the value is stored as
      // entered.
      Float uptime = new Float(validationThreshField.getText());
      if (thresholdCB.getSelectedIndex() == 0) {
        Float valThresh = new Float(validationThreshField.getText());
        uptime = new Float(100f - valThresh.floatValue());
      }
      list.add(new Attribute(AttributeID.SLO_VIOLATION_THRESH,
          uptime));
    }
    if (null != thresholdCB) {
      list.add(new Attribute(AttributeID.SLO_VIOLATION_TYPE,
          new Integer(thresholdCB.getSelectedIndex())));
    }
    // The alarm threshold is always written as 0.
    list.add(new Attribute(AttributeID.SLO_ALARM_THRESH,
        new Float(0)));
    if (outageHealthRB.isSelected()) {
      list.add(new Attribute(AttributeID.SLO_OBJECTIVE_TYPE,
          new Integer(0)));
      list.add(new Attribute(AttributeID.SLO_OUTAGE_TYPE,
          new Integer(outageValueHealthCB.getSelectedIndex())));
    } else if (outageQualityRB.isSelected()) {
      list.add(new Attribute(AttributeID.SLO_OBJECTIVE_TYPE,
          new Integer(1)));
      list.add(new Attribute(AttributeID.SLO_OUTAGE_TYPE,
          new Integer(outageValueQualityCB.getSelectedIndex())));
    } else if (outageRiskRB.isSelected()) {
      list.add(new Attribute(AttributeID.SLO_OBJECTIVE_TYPE,
          new Integer(2)));
      list.add(new Attribute(AttributeID.SLO_OUTAGE_TYPE,
          new Integer(outageValueRiskCB.getSelectedIndex())));
    } else{
      list.add(new Attribute(AttributeID.SLO_OBJECTIVE_TYPE,
          new Integer(3)));
      list.add(new Attribute(AttributeID.SLO_OUTAGE_TYPE,
          new Integer(outageValueAvailabilityCB.getSelectedIndex())));
    }
    // Stores the period's model ID as a Long, or an Integer 0 when no period is chosen.
    if (null != sloPeriodMh) {
      list.add(new Attribute(AttributeID.SLO_PERIOD,
          new Long(sloPeriodMh.getModelID())));
    } else {
      list.add(new Attribute(AttributeID.SLO_PERIOD,
          new Integer(0)));
    }

    String user = DefaultApplicationContext
        .getGlobalParameter("user.name");
    // When the host name lookup fails, the user name is stored alone without the host part.
    try {
      user += "@" + InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      //Ignore
    }
    // Set to the current time on every save, including updates to an existing SLO.
    list.add(new Attribute(AttributeID.CREATED_TIME,
      new Date()));
    list.add(new Attribute(AttributeID.CREATED_BY, user));


    return list;
  }

  private static String getString(String tag) {
    return ResourceManager.getString(SLATabPanel.class, tag);
  }

  /**
   * Item ids equal their positions 0 to 4, so the selected index stored as the outage value
   * matches the id.
   */
  private void populateHealthOutageValues() {
    // Now build a Combo box for Health options
    Object[] items = new Object[5];
    items[0] = new EnumMapping(0,
        getString("OutageType.health.Minor"));
    items[1] = new EnumMapping(1,
        getString("OutageType.health.Major"));
    items[2] = new EnumMapping(2,
        getString("OutageType.health.Critical"));
    items[3] = new EnumMapping(3,
        getString("OutageType.health.Down"));
    items[4] = new EnumMapping(4,
        getString("OutageType.health.Unknown"));
    outageValueHealthCB = new JComboBox(items);
  }

  private void populateQualityOutageValues() {
    // Now build a Combo box for Quality options
    Object[] items = new Object[5];
    items[0] = new EnumMapping(0,
        getString("OutageType.quality.Slight"));
    items[1] = new EnumMapping(1,
        getString("OutageType.quality.Moderate"));
    items[2] = new EnumMapping(2,
        getString("OutageType.quality.Severe"));
    items[3] = new EnumMapping(3,
        getString("OutageType.quality.Down"));
    items[4] = new EnumMapping(4,
        getString("OutageType.quality.Unknown"));
    outageValueQualityCB = new JComboBox(items);
  }

  private void populateRiskOutageValues() {

    // Now build a Combo box for Risk options
    Object[] items = new Object[5];

    items[0] = new EnumMapping(0,
        getString("OutageType.risk.Slight"));
    items[1] = new EnumMapping(1,
        getString("OutageType.risk.Moderate"));
    items[2] = new EnumMapping(2,
        getString("OutageType.risk.Severe"));
    items[3] = new EnumMapping(3,
        getString("OutageType.risk.Down"));
    items[4] = new EnumMapping(4,
        getString("OutageType.risk.Unknown"));
    outageValueRiskCB = new JComboBox(items);
  }

  /**
   * Built from the same label keys and ids as the health combo.
   */
  private void populateAvailabilityOutageValues() {
    Object[] items = new Object[5];
    items[0] = new EnumMapping(0,
        getString("OutageType.health.Minor"));
    items[1] = new EnumMapping(1,
        getString("OutageType.health.Major"));
    items[2] = new EnumMapping(2,
        getString("OutageType.health.Critical"));
    items[3] = new EnumMapping(3,
        getString("OutageType.health.Down"));
    items[4] = new EnumMapping(4,
        getString("OutageType.health.Unknown"));
    outageValueAvailabilityCB = new JComboBox(items);

  }

  /**
   * Pairs a stored id with a shown label: the combo shows toString, equality uses only the id, and
   * sorting uses the label.
   */
  private static class EnumMapping implements Comparable<EnumMapping>,
      Serializable {
    int id;
    String name;

    private static final long serialVersionUID = 1L;

    EnumMapping(int id, String name) {
      this.id = id;
      this.name = name;
    }

    @Override
    public int compareTo(EnumMapping o) {
      return this.name.compareTo(o.name);
    }

    @Override
    public boolean equals(Object o) {
      return (o instanceof EnumMapping) ? (id == ((EnumMapping)o).id) : false;
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
