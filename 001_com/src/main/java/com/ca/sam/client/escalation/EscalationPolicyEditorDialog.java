/*
 * Swing modal dialog that creates a new escalation policy or edits an existing one, across four
 * top-level tabs: details, ordered actions, service assignments and alert-queue assignments. The
 * constructor builds every tab and applies the policy-type defaults, then copies an existing
 * policy into the widgets through setFields. It then starts three background loaders that fetch
 * the available actions, services and alert queues and, back on the event thread, move the ones
 * already linked to the edited policy into the current lists. OK runs create(): validateEntry
 * checks the input, verifyFields builds returnPolicy with its XML filter string, and a pool thread
 * saves it with its schedule, service and alert-queue associations while a progress dialog shows.
 * actionPerformed keeps widget enablement in step with the checkboxes and the policy type.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.alarm.client.preferences.AlarmFilterParserContext;
import com.rendato.spectrum.app.alarm.client.preferences.AttributeFilterPanel;
import com.rendato.spectrum.app.alarm.client.preferences.SimpleAlarmFilterLogicalNode;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.JOrderList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.UnsignedIntInputVerifier;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.CreateModelPanel;
import com.rendato.spectrum.app.topo.client.util.ModifySchedulesPanel;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.alarm.console.QueueManager;
import com.ca.sam.common.escalation.EscalationAction;
import com.ca.sam.common.escalation.EscalationActionLink;
import com.ca.sam.common.escalation.EscalationPolicy;
import com.ca.sam.common.queue.AlertQueue;
import com.ca.sam.common.topology.servlet.CheckScheduleOverlapRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.omg.CORBA.BooleanHolder;
import org.xml.sax.InputSource;

/**
 * Registers itself as the ActionListener of every button, checkbox and radio button it creates, so
 * actionPerformed tells events apart only by comparing the event source with the fields; a new
 * control needs both an addActionListener call and a matching branch there.
 */
public class EscalationPolicyEditorDialog extends DDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Pixel gap that all the TableLayout tables below put between content rows and columns; the
     * tables reference it by name, so changing it changes the spacing everywhere at once.
     */
    private static final int BORDER = 10;
    /**
     * Index of the service-assignment tab: the details tab is added first (0), actions second (1),
     * services third (2) and alert queues fourth (3), so this constant and ALERTQUEUE_TAB only
     * hold while the constructor keeps calling the create methods in that order.
     */
    private static final int SERVICE_TAB = 2;
    private static final int ALERTQUEUE_TAB = 3;
    /**
     * Shared by every instance of the dialog and derived lazily from the first name label's font,
     * so all later dialogs reuse the bold font of the first one built.
     */
    private static Font boldFont = null;
    /**
     * Outer content-pane grid: the tabbed pane fills cell (1,1) and the OK/Cancel button row sits
     * at (1,3), both framed by BORDER gaps.
     */
    private static final double SIZES[][] = { { BORDER, TableLayout.FILL, BORDER },
        { BORDER, TableLayout.FILL, BORDER, TableLayout.PREFERRED, BORDER } };
    /**
     * Row plan for the details tab: name row 1, description 3, policy type 5, definition sub-tabs
     * 7, show/hide button 9, and row 11, which stays empty until addSummaryPanel places the
     * summary there; the required-field note is at row 15.
     */
    private static final double DETAILS_SIZES[][] = {
        { BORDER, TableLayout.FILL, BORDER },
        { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED,
            BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED,
            2, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER } };
    /**
     * Columns of the name row: label 1, text field 3, enabled caption 5, then the Enabled and
     * Disabled radio buttons at 7 and 9, separated by only a 1-pixel gap so they read as a pair.
     */
    private static final double NAME_SIZES[][] = {
        { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, 
            BORDER, TableLayout.PREFERRED, 1, TableLayout.PREFERRED, BORDER},
        { TableLayout.PREFERRED } };
    private static final double DESC_SIZES[][] = {
        { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.FILL },
        { TableLayout.PREFERRED } };
    private static final double SUMMARY_SIZES[][] = {
        { 0, TableLayout.FILL, BORDER, TableLayout.PREFERRED},
        { TableLayout.PREFERRED } };
    /**
     * Policy-type row: caption at column 1, Global and Service Level radio buttons at 3 and 5 with
     * a 1-pixel gap, and the HTML help label at 7.
     */
    private static final double POLICY_TYPE_SIZES[][] = { 
        { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, 1, TableLayout.PREFERRED, BORDER,  
            TableLayout.PREFERRED, BORDER }, { TableLayout.PREFERRED } };
    private static final double ALARM_SELECTION_SIZES[][] = 
        { { BORDER, TableLayout.FILL, BORDER },
        { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER } };
    /**
     * The 25-pixel first column indents the alarm checkboxes under the "applies to" caption; rows
     * 1, 3, 5, 7 and 9 hold service alarms, infrastructure alarms, the class-type panel, CI
     * maintenance and service maintenance.
     */
    private static final double ALARM_CRITERIA_SIZES[][] = 
        {
        { 25, TableLayout.PREFERRED, BORDER },
        { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED,
            BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER } };
    /**
     * Only columns 5, 7 and 9 receive components (caption, root cause, symptom), so the leading
     * columns push the class-type choices further right than the infrastructure checkbox they
     * qualify.
     */
    private static final double CLASS_TYPE_SIZES[][] = 
        {
        { 25, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, 
            BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER },                  
        { TableLayout.PREFERRED } };
    /**
     * Rows 0, 2, 4, 6, 8 and 10 of the time tab hold the any/all choice followed by the
     * acknowledged, assigned, ticketed, alarm-age and queue-age rows, each separated by a BORDER
     * gap.
     */
    private static final double BASIC_POLICY_DEFN_SIZES[][] = 
        {
        { BORDER, TableLayout.PREFERRED, BORDER },
        { TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, 
            BORDER, TableLayout.PREFERRED, 
            BORDER, TableLayout.PREFERRED, 
            BORDER, TableLayout.PREFERRED, BORDER,
            TableLayout.PREFERRED, BORDER,
            TableLayout.PREFERRED, BORDER } };
    private static final double ANY_ALL_CRITERIA_SIZES[][] = 
        { { TableLayout.PREFERRED,  BORDER, TableLayout.PREFERRED, BORDER }, 
          { BORDER, TableLayout.PREFERRED, BORDER } };
    /**
     * Shared by all five age rows in the time tab: checkbox at column 1, caption at 3, minutes
     * field at 5 and the unit label at 7, with a 20-pixel indent before the checkbox.
     */
    private static final double AGE_SIZES[][] = {
        { 20, TableLayout.PREFERRED,  5, TableLayout.PREFERRED, 5, 
            TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
        { TableLayout.PREFERRED } };
    /**
     * Same columns as AGE_SIZES but with no left indent and an extra column 9 for the delay-timer
     * help label on the actions tab.
     */
    private static final double DELAY_AGE_SIZES[][] = {
        { 0, TableLayout.PREFERRED,  5, TableLayout.PREFERRED, 5, 
            TableLayout.PREFERRED, 5, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED },
        { TableLayout.PREFERRED } };
    /**
     * Schedule tab: the three schedule radio buttons in rows 1, 3 and 5, and the schedule editor
     * panel in the filling row 7.
     */
    private static final double SCHEDULE_SIZES[][] = {
        { BORDER, TableLayout.FILL, BORDER },
        { BORDER, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
            5, TableLayout.FILL, BORDER } };
    /**
     * Actions tab: delay-timer row at 1, and after a 15-pixel gap the left/right action lists fill
     * row 3.
     */
    private static final double ACTIONS_SIZES[][] = {
        { BORDER, TableLayout.FILL, BORDER },
        { BORDER, TableLayout.PREFERRED, 15, TableLayout.FILL, BORDER } };
    /**
     * Both assignment tabs use this single filling cell for their left/right list component.
     */
    private static final double ASSOC_POLICY_SIZES[][] = {
        { BORDER, TableLayout.FILL, BORDER },
        { BORDER, TableLayout.FILL, BORDER } };
    
    
    /**
     * Top-level tabs; getTabCount is checked against SERVICE_TAB before indices 2 and 3 are
     * touched, because actionPerformed can run before those tabs exist.
     */
    private JTabbedPane tabbedPane;

    // Buttons
    private JButton okButton;
    private JButton cancelButton;
    // model fields
    private JTextField nameTF;
    private JEditorPane descPane;
    private JTextField ackAgeTF;  
    private JTextField delayTimerTF;  
    private JTextField assignedAgeTF;
    private JTextField ticketedAgeTF; 
    private JCheckBox delayTimerCB;
    private JCheckBox ackAgeCB;
    private JCheckBox assignedAgeCB;
    private JCheckBox ticketedAgeCB;
    private JLeftRightList actionList;
    private DefaultListModel currentActionsLM;
    private SortedListModel availActionsLM;
    private JButton createActionBtn;
    private JRadioButton anyCriteriaRB;  
    private JRadioButton allCriteriaRB;  
    private JRadioButton enabledRB;  
    private JRadioButton disabledRB;
    private JCheckBox serviceAlarmsCB;  
    private JCheckBox infraAlarmsCB;  
    private JCheckBox rootCauseAlarmsCB;  
    private JCheckBox symptomAlarmsCB;  
    private JCheckBox onMaintCB1;
    private JCheckBox onMaintCB2;
    private JTextField alarmAgeTF;  
    private JTextField queueAgeTF;  
    private JCheckBox alarmAgeCB;
    private JCheckBox queueAgeCB;
    private JRadioButton policyTypeGlobalRB;  
	private JRadioButton policyTypeServiceLevelRB;
    /**
     * The pane created here is replaced by a new one in createDetailsPanel before any tabs are
     * added.
     */
    private JTabbedPane policyDefnTabbedPane = new JTabbedPane();

    
    // panels
    // basic panel
    JScrollPane advancedPolicyDefnPanel;
    JPanel basicPolicyDefnPanel;
    /**
     * Root of the attribute filter that attrPanel edits; attrPanel.applyChanges writes the panel's
     * state into it before the summary, validation and the save read its attribute filter.
     */
    private SimpleAlarmFilterLogicalNode node;
    private AttributeFilterPanel attrPanel;
    
    private JPanel detailsPanel;
    private JEditorPane summaryPane;
    private JButton updateButton;
    
    /**
     * Domain passed in by the caller; used for new schedule panels, overlap checks, policy
     * creation and the action editor.
     */
    private long domainID;
    /**
     * Looked up in the constructor; if the lookup throws, the error is only logged and this stays
     * null, which later background calls would then hit.
     */
    private EscalationPolicyManager policyMgr;
    private QueueManager alertQueueManager;        
    /**
     * Built by verifyFields on OK and returned by getEscalationPolicy; Cancel sets it back to
     * null.
     */
    private EscalationPolicy returnPolicy;
    /**
     * Null when creating a new policy; when editing, its IDs, name and created metadata are
     * carried into returnPolicy and it drives the loaders' selection of current items.
     */
    private EscalationPolicy policyToEdit;
    
    private JPanel summaryPanel;
    /**
     * Mirrors whether summaryPanel is currently in detailsPanel; addSummaryPanel and
     * removeSummaryPanel check and flip it so each acts only once.
     */
    private boolean showing = false;
    private JButton showHideSummaryBtn;

    private JRadioButton bHrs24x7RB;
    private JRadioButton bHrsServiceBHrsRB;
    private JRadioButton bHrsOtherRB;
    private JPanel BusinessHrsPanel;
    /**
     * Starts as a domain-level schedule editor; setFields replaces it with one bound to the
     * policy's handle when the loaded policy uses other schedules.
     */
    private ModifySchedulesPanel modifyPanel;
    
    protected RelationRepository relationRepository;
    /**
     * Handle of the edited policy, built only when its schedule type is 2 so the replacement
     * schedule panel can load that policy's schedules.
     */
    private CsModelHandle aPolicyMh;
    private JLeftRightList serviceList;
    /**
     * Service names currently assigned; create() sends this list's contents to
     * createOrUpdateServiceAssociations, so whatever the user leaves here becomes the full set of
     * assignments.
     */
    private DefaultListModel currentServicesLM;
    /**
     * Filled from policyMgr.getAllServices on the event thread after the background fetch;
     * setCurrentServices removes assigned names from it.
     */
    private DefaultListModel availServicesLM;
    private JLeftRightList alertqueuesList;
    /**
     * Queue names currently assigned; create() sends this list's contents to
     * createOrUpdateAlertQueueAssociations.
     */
    private DefaultListModel currentAlertQueuesLM;
    private DefaultListModel availAlertQueuesLM;
    /**
     * Application context shared by the attribute panel, the schedule panels and the manager
     * lookups in the constructor.
     */
    private ApplicationContext context = new ClientApplicationContext();

    /**
     * Constructor. This one is called when creating a new <code>EscalationPolicy</code>.
     * @param domainID The domain the policy is created in
     * @param parentComponent Parent component of the dialog
     * @param globalPolicy Whether the new policy defaults to the global policy type
     */
    public EscalationPolicyEditorDialog(long domainID, Component parentComponent, boolean globalPolicy) {
        // Passes null as the policy to edit, so setFields is skipped and the background loaders
        // find nothing to move into the current lists.
        this(domainID, parentComponent, null, globalPolicy);
    }

    /**
     * Constructor. This one is called when editing an existing policy.
     * @param domainID The domain of the policy
     * @param parentComponent The parent component of this dialog
     * @param policyToEdit The policy to edit
     */
    public EscalationPolicyEditorDialog(long domainID, Component parentComponent, EscalationPolicy policyToEdit) {
        // Always passes false for globalPolicy; the false branch sets service-level defaults, and
        // setFields then overrides the type buttons from the policy itself.
        this(domainID, parentComponent, policyToEdit, false);
    }

    /**
     * Base Constructor, which is called from the other Constructors.
     * @param domainID The domain of the policy
     * @param parentComponent The parent component of the dialog
     * @param policyToEdit The policy to edit, or null when creating a new one
     * @param globalPolicy Whether the policy type defaults to global
     */
    private EscalationPolicyEditorDialog(long domainID, Component parentComponent, EscalationPolicy policyToEdit, boolean globalPolicy) {
        // Modal dialog titled from this class's resources; the parent is used only for centring
        // via getFrameForComponent.
        super(parentComponent, getString("title"), true);

        this.domainID = domainID;

        // The outer grid must be installed before the tabbed pane and button row are added at
        // their cell positions.
        getContentPane().setLayout(new TableLayout(SIZES));

        // Create root tabbed pane
        tabbedPane = new JTabbedPane(SwingConstants.TOP);
        getContentPane().add(tabbedPane, "1, 1");

        try {
            // Both managers are fetched under the "global" key; any Throwable, not just an
            // exception, is caught and logged so the dialog still builds.
            policyMgr = (EscalationPolicyManager) ContextFactory.getContextObject(
                    EscalationPolicyManager.class.getName(), "global", context);
            alertQueueManager = (QueueManager) ContextFactory.getContextObject(
                    QueueManager.class.getName(), "global", context);
        } catch (Throwable th) {
            ErrorLog.logExceptionWithStack(th);
        }
        
        // details panel
        createDetailsPanel();
        
        // Set the default policy type; the other type is only selectable
        // when launched from the escalation policies dialog.
        if(globalPolicy) {
        	// setSelected raises no action event, so the enablement that actionPerformed would
        	// apply for this button is set by hand in this branch; the other type stays selectable
        	// only when the parent is EscalationPoliciesDialog.
        	policyTypeGlobalRB.setSelected(true);
        	// If launched from escalation policies dialog, enable service level policy type.
        	if(parentComponent instanceof EscalationPoliciesDialog)
        		policyTypeServiceLevelRB.setEnabled(true);
        	else
        		policyTypeServiceLevelRB.setEnabled(false);
        	// disable the service maintenance flag
        	onMaintCB2.setEnabled(false);
        } else {
        	// Service-level default: the Global button is enabled only when launched from
        	// EscalationPoliciesDialog, and the service-maintenance checkbox is enabled because it
        	// only applies to service-level policies.
        	policyTypeServiceLevelRB.setSelected(true);
        	
            // Service Business Hours is available for service level policies
            if ( (bHrsServiceBHrsRB != null) && (bHrs24x7RB != null) ) {
            	// The schedule tab has been built by createDetailsPanel at this point, so the null
            	// checks pass here; they guard the same code as in actionPerformed.
            	bHrsServiceBHrsRB.setEnabled(true);
            }
        	// If launched from escalation policies dialog, enable global policy type.
        	if(parentComponent instanceof EscalationPoliciesDialog)
        		policyTypeGlobalRB.setEnabled(true);
        	else
        		policyTypeGlobalRB.setEnabled(false);
        	// enable the service maintenance flag
        	onMaintCB2.setEnabled(true);
        }
        
        // actions panel
        createActionsPanel();

        // assignment panels
        createAssignmentPanel();

        // Must come after createAssignmentPanel so the alert-queue tab lands at index
        // ALERTQUEUE_TAB (3).
        createAlertQueueAssignmentPanel();

        // Set fields only after all panels are created
        this.policyToEdit = policyToEdit;
        if (policyToEdit != null) {
            // Runs after all four tabs exist because setFields enables or disables tabs 2 and 3
            // and overwrites radio and checkbox states that the default logic above set.
            setFields(policyToEdit);            
        }
        
        // Create Dialog bottom buttons
        {
            // Right-aligned row with BORDER spacing between the OK and Cancel buttons, placed in
            // the content pane's bottom cell.
            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, 0));

            // Save button setup
            okButton = new JButton(StandardLabels.OK);
            okButton.setMnemonic(StandardLabels.OK_HOTKEY);
            okButton.addActionListener(this);

            cancelButton = new JButton(StandardLabels.CANCEL);
            cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
            cancelButton.addActionListener(this);

            btnPanel.add(okButton);
            btnPanel.add(cancelButton);
            getContentPane().add(btnPanel, "1, 3");
        } // end btnPan

        // Sizes the dialog to its packed preferred size, then centres it over the parent's frame.
        pack();
        this.setSize(getPreferredSize());
        this.setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
        // The three loaders start last so every list model they fill already exists; each queues
        // its event-thread callback, which therefore runs after this constructor has finished.
        getEscActionModels();  
        getEscServicesAssignments();
        getEscAlertQueuesAssignments();
    } // end constructor()

    /**
     * Create the details panel.
     */
    private void createDetailsPanel() {
        // Builds tab 0. The policy-type click inside fires actionPerformed before the sub-tabs,
        // the schedule buttons or the other top-level tabs exist.
        detailsPanel = new JPanel(new TableLayout(DETAILS_SIZES));

        // name
        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));
        JLabel nameLbl = new JLabel(ResourceManager.getString("com.rendato.spectrum.app.util.render.ModelNameColumn") + " *");
        // Derived once from the first label created and then shared by every dialog instance.
        if (boldFont == null) {
            boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        }
        nameLbl.setFont(boldFont);
        namePanel.add(nameLbl, "1, 0");
        nameTF = new JTextField(30);
        namePanel.add(nameTF, "3, 0");
        // Caption for the enabled/disabled pair, placed between the name field and the radio
        // buttons.
        namePanel.add(new JLabel(getString("EnabledLabel")), "5, 0");

        enabledRB = new JRadioButton(getString("Enabled"));
        enabledRB.addActionListener(this);
        namePanel.add(enabledRB, "7, 0");
        disabledRB = new JRadioButton(getString("Disabled"));
        disabledRB.addActionListener(this);
        namePanel.add(disabledRB,"9, 0");
        // group the radio buttons.
        ButtonGroup enabledgroup = new ButtonGroup();
        enabledgroup.add(enabledRB);
        // The click that follows selects Enabled by default; it also reaches actionPerformed,
        // where no branch matches enabledRB, so only the selection changes.
        enabledgroup.add(disabledRB);
        // default to enabled
        enabledRB.doClick();
        detailsPanel.add(namePanel, "1, 1");

        // description
        JPanel descPanel = new JPanel(new TableLayout(DESC_SIZES));
        descPane = new JEditorPane();
        JScrollPane descJSP = new JScrollPane(descPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentUtils.setPreferredSize(descJSP, descPane, 3, 50); // make description editor
                                                                   // panel to have 3 rows by default
        descPanel.add(new JLabel(ResourceManager.getString("com.ca.sam.client.Description")), "1, 0");
        descPanel.add(descJSP, "3, 0");
        detailsPanel.add(descPanel, "1, 3");

        // policy type
        JPanel policyTypePanel = new JPanel(new TableLayout(POLICY_TYPE_SIZES));
        policyTypePanel.add(new JLabel(getString("PolicyType")), "1, 0");
        
        // Radio labels and mnemonics come from separate resource lookups on the same tag.
        policyTypeGlobalRB = new JRadioButton(getMenuString("PolicyType.Global"));
        policyTypeGlobalRB.setMnemonic(getHotKey("PolicyType.Global"));
        policyTypeGlobalRB.addActionListener(this);
        policyTypePanel.add(policyTypeGlobalRB, "3, 0");
        
        policyTypeServiceLevelRB = new JRadioButton(getString("PolicyType.ServiceLevel"));
        policyTypeServiceLevelRB.setMnemonic(getHotKey("PolicyType.ServiceLevel"));
        policyTypeServiceLevelRB.addActionListener(this);
        policyTypePanel.add(policyTypeServiceLevelRB, "5, 0");
        
        JHTMLLabel helpLabel = new JHTMLLabel(getString("PolicyType.helpLabel"));
        policyTypePanel.add(helpLabel, "7, 0");
        
        // group the radio buttons.
        ButtonGroup policyTypeGroup = new ButtonGroup();
        policyTypeGroup.add(policyTypeGlobalRB);
        // The default click on Global that follows runs the Global branch of actionPerformed while
        // bHrs24x7RB, bHrsServiceBHrsRB, onMaintCB2 and tabs 2 and 3 do not exist yet; this is why
        // that branch null-checks them and tests getTabCount.
        policyTypeGroup.add(policyTypeServiceLevelRB);
        // default to global
        policyTypeGlobalRB.doClick();
        
        detailsPanel.add(policyTypePanel, "1, 5");

        // Policy Definition
        this.policyDefnTabbedPane = new JTabbedPane();
        // Builds the alarm-selection, time, attributes and schedule sub-tabs, creating the
        // checkboxes, age fields, attrPanel and modifyPanel that later methods read.
        createSubPolicyTabs();
        detailsPanel.add(policyDefnTabbedPane, "1, 7");
        
        // advanced button
        JPanel advBtnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Toggles the summary panel; its text and tooltip are swapped by addSummaryPanel and
        // removeSummaryPanel.
        showHideSummaryBtn = new JButton(getMenuString("ShowPolicySummary"));
        showHideSummaryBtn.setMnemonic(getHotKey("ShowPolicySummary"));
        showHideSummaryBtn.setToolTipText(getString("ShowPolicySummaryTT"));
        showHideSummaryBtn.addActionListener(this);
        advBtnPanel.add(showHideSummaryBtn);
        detailsPanel.add(advBtnPanel, "1, 9");

        // summary panel
        summaryPanel = new JPanel(new TableLayout(SUMMARY_SIZES));
        // Read-only and given the dialog's background so the generated summary reads as text
        // rather than an input.
        summaryPane = new JEditorPane();
        summaryPane.setBackground(this.getBackground());
        summaryPane.setEditable(false);
        JScrollPane summaryJSP = new JScrollPane(summaryPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        ComponentUtils.setPreferredSize(summaryJSP, summaryPane, 5, 50); // make summary editor
                                                                         // panel to have 5 rows by
                                                                         // default
        summaryPanel.add(summaryJSP, "1, 0");
        // Recomputes the summary on demand, since it is otherwise refreshed only when the panel is
        // shown or a policy is loaded.
        updateButton = new JButton(getMenuString("Update"));
        updateButton.setToolTipText(getString("UpdateTT"));
        updateButton.setMnemonic(getHotKey("Update"));
        updateButton.addActionListener(this);
        summaryPanel.add(updateButton, "3, 0");

        // required field message
        detailsPanel.add(new JLabel(ResourceManager.getString(CreateModelPanel.class, "requiredLabel")), "1, 15");
        
        //Create a scroll pane for details panel
        JScrollPane scrollPane = new JScrollPane(detailsPanel);
        // Added first, so it is tab index 0, the tab verifyField switches to when a field fails.
        tabbedPane.addTab(getString("details"), scrollPane);
    } // end createDetailsPanel()
    
    /**
     * Adds the four definition sub-tabs; the first three are wrapped in border-less scroll panes,
     * while the schedule panel is added directly.
     */
    private void createSubPolicyTabs() {
    	JScrollPane jcp;
    	// [1] Service/Infra Tab
    	jcp = new JScrollPane(createAlarmSelectionPanel());
    	jcp.setBorder(BorderFactory.createEmptyBorder());
    	this.policyDefnTabbedPane.addTab(getString("AlarmSelection"), jcp);
    	
    	// [2] Times Tab
    	jcp = new JScrollPane(createTimePanel());
    	jcp.setBorder(BorderFactory.createEmptyBorder());
    	this.policyDefnTabbedPane.addTab(getString("Time"), jcp);
    	
    	// [3] Attributes Tab
    	jcp = new JScrollPane(createAttributesPanel());
    	jcp.setBorder(BorderFactory.createEmptyBorder());
    	this.policyDefnTabbedPane.addTab(getString("Attributes"), jcp);
    	
    	// [4] Business Hours Tab
    	this.policyDefnTabbedPane.addTab(getString("EscalationSchedule"), 
    			createSchedulePanel());
    }
    
    /**
     * Defaults: service alarms, infrastructure alarms and both maintenance-mode checkboxes start
     * checked; root cause and symptom start unchecked.
     */
    private JPanel createAlarmSelectionPanel() {
    	JPanel alarmSelectionPanel = new JPanel(new TableLayout(ALARM_SELECTION_SIZES));
    	JPanel alarmCriteriaPanel = new JPanel(new TableLayout(ALARM_CRITERIA_SIZES));
    	alarmSelectionPanel.add(new JLabel(getString("AppliesTo")), "1, 1");
    	// Service Alarms
    	this.serviceAlarmsCB = new JCheckBox(getMenuString("ServiceAlarms"), true);
    	this.serviceAlarmsCB.setMnemonic(getHotKey("ServiceAlarms"));
    	this.serviceAlarmsCB.addActionListener(this);
    	alarmCriteriaPanel.add(this.serviceAlarmsCB, "1, 1");
    	
    	// Infrastructure Alarms
    	this.infraAlarmsCB = new JCheckBox( getMenuString("InfraAlarms"), true);
    	this.infraAlarmsCB.setMnemonic(getHotKey("InfraAlarms"));
    	this.infraAlarmsCB.addActionListener(this);
    	alarmCriteriaPanel.add(this.infraAlarmsCB, "1, 3");
    	{
    		// Class type classifications panel
    		JPanel classTypePanel = new JPanel(new TableLayout(CLASS_TYPE_SIZES));
    		// The class-type qualifiers sit in their own nested panel at row 5, visually under the
    		// infrastructure checkbox they refine.
    		classTypePanel.add(new JLabel(getString("Type")), "5, 0");
    		
    		// Root Cause Alarms
    		this.rootCauseAlarmsCB = new JCheckBox(getMenuString("RootCauseAlarms"));
    		this.rootCauseAlarmsCB.setMnemonic(getHotKey("RootCauseAlarms"));
    		this.rootCauseAlarmsCB.addActionListener(this);
    		classTypePanel.add(this.rootCauseAlarmsCB, "7, 0");
    		
    		// Symptom Alarms
    		this.symptomAlarmsCB = new JCheckBox(getMenuString("SymptomAlarms"));
    		this.symptomAlarmsCB.setMnemonic(getHotKey("SymptomAlarms"));
    		this.symptomAlarmsCB.addActionListener(this);
    		classTypePanel.add(this.symptomAlarmsCB, "9, 0");
    		alarmCriteriaPanel.add(classTypePanel, "1, 5");
    	}
    	
    	// On CI Maintenance Mode Alarms
    	this.onMaintCB1 = new JCheckBox(getMenuString("OnCIMaintMode"), true);
    	this.onMaintCB1.setMnemonic(getHotKey("OnCIMaintMode"));
    	this.onMaintCB1.addActionListener(this);
    	alarmCriteriaPanel.add(this.onMaintCB1, "1, 7");
    	
    	// On Service Maintenance Mode Alarms
    	this.onMaintCB2 = new JCheckBox(getMenuString("OnServiceMaintMode"), true);
    	this.onMaintCB2.setMnemonic(getHotKey("OnServiceMaintMode"));
    	this.onMaintCB2.addActionListener(this);
    	alarmCriteriaPanel.add(this.onMaintCB2, "1, 9");
    	alarmSelectionPanel.add(alarmCriteriaPanel, "1, 3");
    	return alarmSelectionPanel;
    }
    
    /**
     * Builds the any/all choice and five age rows; each row's checkbox enables its minutes field
     * through actionPerformed.
     */
    private JPanel createTimePanel() {
    	JPanel basicPolicyDefnPanel = new JPanel(new TableLayout(BASIC_POLICY_DEFN_SIZES)); 
    	String minutes = getString("minutes");
    	JPanel anyAllCriteriaPanel = new JPanel(new TableLayout(ANY_ALL_CRITERIA_SIZES));
    	ButtonGroup group = new ButtonGroup();
    	this.anyCriteriaRB = new JRadioButton(getString("anyCriteria"));
    	// "Any" is the default, so the age criteria are combined with "or" in both the summary and
    	// the saved filter unless changed.
    	this.anyCriteriaRB.setSelected(true);
    	group.add(this.anyCriteriaRB);
    	anyAllCriteriaPanel.add(this.anyCriteriaRB, "0, 1");
    	this.allCriteriaRB = new JRadioButton(getString("allCriteria"));
    	group.add(this.allCriteriaRB);
    	anyAllCriteriaPanel.add(this.allCriteriaRB, "2, 1");
    	basicPolicyDefnPanel.add(anyAllCriteriaPanel, "1, 0");
    	
    	// ack    	
    	JPanel ackPanel = new JPanel(new TableLayout(AGE_SIZES));
    	this.ackAgeCB = new JCheckBox();
    	this.ackAgeCB.addActionListener(this);
    	ackPanel.add(this.ackAgeCB, "1, 0");   
    	ackPanel.add(new JLabel(getString("ackText")), "3, 0");
    	String title = getString("ack");
    	this.ackAgeTF = new JTextField(4);
    	// The verifier is only run by verifyField during validation and only when the row's
    	// checkbox is ticked; the field stays disabled until then.
    	this.ackAgeTF.setInputVerifier(new UnsignedIntInputVerifier(title, false, false));
    	this.ackAgeTF.setEnabled(false);
    	ackPanel.add(this.ackAgeTF, "5, 0");
    	ackPanel.add(new JLabel(minutes), "7, 0");
    	basicPolicyDefnPanel.add(ackPanel, "1, 2");
    	
    	JPanel assignedPanel = new JPanel(new TableLayout(AGE_SIZES));
    	this.assignedAgeCB = new JCheckBox();
    	this.assignedAgeCB.addActionListener(this);
    	assignedPanel.add(this.assignedAgeCB, "1, 0");
    	assignedPanel.add(new JLabel(getString("assignedText")), "3, 0");
    	title = getString("assigned");
    	this.assignedAgeTF = new JTextField(4);
    	this.assignedAgeTF.setInputVerifier(new UnsignedIntInputVerifier(title, false, false));
    	this.assignedAgeTF.setEnabled(false);
    	assignedPanel.add(this.assignedAgeTF, "5, 0");
    	assignedPanel.add(new JLabel(minutes), "7, 0");
    	basicPolicyDefnPanel.add(assignedPanel, "1, 4");
    	
    	JPanel ticketedPanel = new JPanel(new TableLayout(AGE_SIZES));
    	this.ticketedAgeCB = new JCheckBox();
    	this.ticketedAgeCB.addActionListener(this);
    	ticketedPanel.add(this.ticketedAgeCB, "1, 0");
    	ticketedPanel.add(new JLabel(getString("ticketedText")), "3, 0");
    	title = getString("ticketed");
    	this.ticketedAgeTF = new JTextField(4);
    	this.ticketedAgeTF.setInputVerifier(new UnsignedIntInputVerifier(title, false, false));
    	this.ticketedAgeTF.setEnabled(false);
    	ticketedPanel.add(this.ticketedAgeTF, "5, 0");
    	ticketedPanel.add(new JLabel(minutes), "7, 0");
    	basicPolicyDefnPanel.add(ticketedPanel, "1, 6");
    	
    	JPanel agePanel = new JPanel(new TableLayout(AGE_SIZES));
    	this.alarmAgeCB = new JCheckBox();
    	this.alarmAgeCB.addActionListener(this);
    	agePanel.add(this.alarmAgeCB, "1, 0");
    	agePanel.add(new JLabel(getString("AlarmAgeExceeds")), "3, 0");
    	title = getString("AlarmAge");
    	this.alarmAgeTF = new JTextField(4);
    	this.alarmAgeTF.setInputVerifier(new UnsignedIntInputVerifier(title, false, false));
    	this.alarmAgeTF.setEnabled(false);
    	agePanel.add(this.alarmAgeTF, "5, 0");
    	agePanel.add(new JLabel(minutes), "7, 0");
    	basicPolicyDefnPanel.add(agePanel, "1, 8");
    	
    	JPanel queueAgePanel = new JPanel(new TableLayout(AGE_SIZES));
    	this.queueAgeCB = new JCheckBox();
    	this.queueAgeCB.addActionListener(this);
    	queueAgePanel.add(this.queueAgeCB, "1, 0");
    	queueAgePanel.add(new JLabel(getString("QueueAgeExceeds")), "3, 0");
    	title = getString("QueueAge");
    	this.queueAgeTF = new JTextField(4);
    	this.queueAgeTF.setInputVerifier(new UnsignedIntInputVerifier(title, false, false));
    	this.queueAgeTF.setEnabled(false);
    	queueAgePanel.add(this.queueAgeTF, "5, 0");
    	queueAgePanel.add(new JLabel(minutes), "7, 0");
    	basicPolicyDefnPanel.add(queueAgePanel, "1, 10");
        return basicPolicyDefnPanel;
    }
    
    /**
     * Wraps the shared attribute filter panel; the node it edits is the same object read by
     * updateSummary, validateEntry and verifyFields.
     */
    private JPanel createAttributesPanel() {
    	this.attrPanel = new AttributeFilterPanel(false);
    	this.attrPanel.setFilterEditorTypeFlag(3);
    	
    	// Starts empty; setFields replaces its attribute filter from the policy XML and
    	// re-initialises the panel with it.
    	this.node = new SimpleAlarmFilterLogicalNode();
    	this.attrPanel.initialize(this.node, this.context);
    	return attrPanel;
    }
    
    /**
     * 24x7 starts selected; the service-business-hours option starts disabled and is enabled only
     * for service-level policies.
     */
    private JPanel createSchedulePanel() {
    	this.BusinessHrsPanel = new JPanel(new TableLayout(SCHEDULE_SIZES));
    	this.bHrs24x7RB = new JRadioButton(getString("BHrsType.24x7"), true);
    	this.bHrs24x7RB.addActionListener(this);
    	
    	this.bHrsServiceBHrsRB = new JRadioButton(getString("BHrsType.ServiceBHrs"), false);
    	this.bHrsServiceBHrsRB.addActionListener(this);
    	
    	this.bHrsOtherRB = new JRadioButton(getString("BHrsType.other"), false);
    	this.bHrsOtherRB.addActionListener(this);
    	ButtonGroup bHrsGroup = new ButtonGroup();
    	bHrsGroup.add(bHrs24x7RB);
    	bHrsGroup.add(bHrsServiceBHrsRB);
    	bHrsGroup.add(bHrsOtherRB);
    	bHrs24x7RB.setSelected(true);

        BusinessHrsPanel.add(this.bHrs24x7RB, "1,1");
        BusinessHrsPanel.add(this.bHrsServiceBHrsRB, "1,3");
        BusinessHrsPanel.add(this.bHrsOtherRB, "1,5");

        // Service Business Hours is disabled until a service level policy type is chosen
        bHrsServiceBHrsRB.setEnabled(false);

        // Built against the domain without a policy handle and disabled until "other" schedules is
        // chosen.
        modifyPanel = new ModifySchedulesPanel(context, Association.ESC_SCHEDULE_REL_ID, domainID, 
                                                             null, null, 2);
        modifyPanel.enableOrDisable(false);

        BusinessHrsPanel.add(modifyPanel, "1, 7");    	
    	return this.BusinessHrsPanel;
    }

    /**
     * Create the actions panel.
     */
    private void createActionsPanel() {
        // Builds tab 1: the delay-timer row plus the ordered current-actions list and the
        // available-actions list.
        JPanel actionsPanel = new JPanel(new TableLayout(ACTIONS_SIZES));
        String minutesDelay = getString("minutesDelay");
        JPanel delayPanel = new JPanel(new TableLayout(DELAY_AGE_SIZES));
        this.delayTimerCB = new JCheckBox();
        this.delayTimerCB.addActionListener(this);
        delayPanel.add(this.delayTimerCB, "1, 0");   
        delayPanel.add(new JLabel(getString("delayTimerText")), "3, 0");
        String title = getString("delayTimer");
        this.delayTimerTF = new JTextField(4);
        this.delayTimerTF.setInputVerifier(new UnsignedIntInputVerifier(title, false, false));
        this.delayTimerTF.setEnabled(false);
        delayPanel.add(this.delayTimerTF, "5, 0");
        delayPanel.add(new JLabel(minutesDelay), "7, 0");
        JHTMLLabel helpLabel = new JHTMLLabel(getString("DelayTimer.helpLabel"));
        delayPanel.add(helpLabel, "9, 0");
        actionsPanel.add(delayPanel, "1, 1");
        // The order of this list is saved as each action link's sequence (1, 2, 3 …) in
        // verifyFields.
        this.currentActionsLM = new DefaultListModel<EscalationAction>();
        // Sorted model, so available actions stay ordered as the background loader adds them.
        this.availActionsLM = new SortedListModel();
        JOrderList currentList = new JOrderList(this.currentActionsLM);
        JFilterList availList = new JFilterList(this.availActionsLM);
        actionList = new JLeftRightList(getString("availActions"), availList, getString("currentActions"),
                currentList);
        // add order and create buttons
        JPanel orderPanel = currentList.getOrderComponent();
        // The New button goes into the order list's own button strip, after a 5-pixel strut.
        orderPanel.add(Box.createHorizontalStrut(5));
        createActionBtn = new JButton(StandardLabels.NEW);
        createActionBtn.setMnemonic(StandardLabels.NEW_HOTKEY);
        createActionBtn.setToolTipText(getString("createActionTT"));
        createActionBtn.addActionListener(this);
        orderPanel.add(createActionBtn);

        actionsPanel.add(actionList, "1, 3");

        //Create a scroll pane for Actions panel
        JScrollPane scrollPane = new JScrollPane(actionsPanel);
        tabbedPane.addTab(getString("PolicyActions"), scrollPane);
    } // end createActionsPanel()

    /**
     * Builds tab 2, which starts disabled; policy-type handling and setFields enable it only for
     * service-level policies.
     */
    private void createAssignmentPanel() {
        JPanel assignmentPanel = new JPanel(new TableLayout(ASSOC_POLICY_SIZES));
        this.currentServicesLM = new DefaultListModel<String>();
        this.availServicesLM = new DefaultListModel<String>();
        JFilterList currentList = new JFilterList(this.currentServicesLM);
        JFilterList availList = new JFilterList(this.availServicesLM);
        serviceList = new JLeftRightList(getString("availServices"), availList, getString("currentServices"),
                currentList);
        assignmentPanel.add(serviceList, "1, 1");
        
        //Create a scroll pane for escalation assignment panel
        JScrollPane scrollPane = new JScrollPane(assignmentPanel);
        tabbedPane.addTab(getString("PolicyAssignment"), scrollPane);
        tabbedPane.setEnabledAt(SERVICE_TAB, false);
    }

    /**
     * Builds tab 3 in the same way as the service tab, also disabled at first.
     */
    private void createAlertQueueAssignmentPanel()
    {
        JPanel assignmentAlertQueuesPanel = new JPanel(new TableLayout(ASSOC_POLICY_SIZES));
        this.currentAlertQueuesLM = new DefaultListModel<String>();
        this.availAlertQueuesLM = new DefaultListModel<String>();
        JFilterList currentList = new JFilterList(this.currentAlertQueuesLM);
        JFilterList availList = new JFilterList(this.availAlertQueuesLM);
        alertqueuesList = new JLeftRightList(getString("availAlertQueues"), availList, getString("currentAlertQueues"), currentList);
        assignmentAlertQueuesPanel.add(alertqueuesList, "1, 1");
        
        //Create a scroll pane for escalation alert queue assignment panel
        JScrollPane scrollPane = new JScrollPane(assignmentAlertQueuesPanel);
        tabbedPane.addTab(getString("PolicyAlertQueueAssignment"), scrollPane);
        tabbedPane.setEnabledAt(ALERTQUEUE_TAB, false);
    }
    
    /**
     * Linear search for the first available action whose unique ID equals actionUID; it removes
     * and returns that action, or returns null when none matches, for example before the
     * background load has filled the list.
     */
    private EscalationAction removeFromAvailActions(String actionUID) {
        EscalationAction retAction = null;
        for (int i = 0; i < this.availActionsLM.getSize(); i++) {
            EscalationAction ea = (EscalationAction) this.availActionsLM.get(i);
            if (ea.getUniqueID().equals(actionUID)) {
                retAction = ea;
                this.availActionsLM.removeElementAt(i);
                break;
            }
        }
        return retAction;
    }

    /**
     * Copies a stored policy into every widget; called once from the constructor before the
     * background loaders have filled any list.
     */
    private void setFields(EscalationPolicy policy) {
        nameTF.setText(policy.getName());
        this.enabledRB.setSelected(policy.getEnabled());
        this.disabledRB.setSelected(!policy.getEnabled());
        descPane.setText(policy.getDescription());
        this.policyTypeGlobalRB.setSelected(policy.getGlobal());
        this.policyTypeServiceLevelRB.setSelected(!policy.getGlobal());

        // Policy type cannot be modified, disable editing
        this.policyTypeGlobalRB.setEnabled(false);
        // The type buttons stay disabled for an existing policy, so none of the type branches in
        // actionPerformed can run while editing.
        this.policyTypeServiceLevelRB.setEnabled(false);

        // If policy type is Service Level, disable the Service Business Hours option
        // and the assignment tabs; they are re-evaluated below.
        if(policyTypeServiceLevelRB.isSelected())
        {
            // Disable Service Business Hours option for the escalation policy
            bHrsServiceBHrsRB.setEnabled(false);
            // These disables are overridden by the global/non-global block further down, which for
            // a service-level policy re-enables the service-hours option and both assignment tabs.
            if(tabbedPane != null && tabbedPane.getTabCount() > SERVICE_TAB)
            {
                tabbedPane.setEnabledAt(SERVICE_TAB,false);
                tabbedPane.setEnabledAt(ALERTQUEUE_TAB, false);
            }
        }

        // Plain copies of the stored flags; root cause and symptom stay enabled whatever the
        // infrastructure flag is, because only a click on infraAlarmsCB changes their enablement.
        this.serviceAlarmsCB.setSelected(policy.getServiceAlarm());
        this.infraAlarmsCB.setSelected(policy.getInfrastructureAlarm());
        this.rootCauseAlarmsCB.setSelected(policy.getRootCause());
        this.symptomAlarmsCB.setSelected(policy.getSymptom());
        this.onMaintCB1.setSelected(policy.getMaintenanceMode());
        this.onMaintCB2.setSelected(policy.getServiceMaintenanceMode());
        
        if (policy.getGlobal()) {
        	// Disable the On Service Maintenance Mode button
        	onMaintCB2.setEnabled(false);
        }
        
        // schedule type: 0 = 24x7, 1 = service business hours, 2 = other schedules
        if(policy.getScheduleType() != null){                
            // A null schedule type leaves the 24x7 default in place; values other than 0, 1 or 2
            // select nothing new.
            if(policy.getScheduleType().intValue() == 0){
                bHrs24x7RB.setSelected(true);
            }else if (policy.getScheduleType().intValue() == 1){
                bHrsServiceBHrsRB.setSelected(true);
            }else if (policy.getScheduleType().intValue() == 2){
                bHrsOtherRB.setSelected(true);
                
                // The schedule panel is swapped for one bound to this policy's handle so it shows
                // the schedules already associated with the policy; the new panel must go back
                // into the same cell (1,7).
                aPolicyMh = new CsModelHandle(policy.getEscalationID());
                BusinessHrsPanel.remove(modifyPanel);
                modifyPanel = new ModifySchedulesPanel(context, Association.ESC_SCHEDULE_REL_ID, 
                                                       aPolicyMh, false, null, null, 2);
                modifyPanel.enableOrDisable(true);
                BusinessHrsPanel.add(modifyPanel, "1, 7");    	

            }                   
        }
        
        // If the policy type is Global then the assignment tabs are disabled.
        if (policy.getGlobal()) {
            // Disable Service Business Hours option for the Global level policy
            // and the assignment tabs
            bHrsServiceBHrsRB.setEnabled(false);
            // Global policies get no service-hours option and no assignment tabs, matching the
            // Global branch in actionPerformed.
            if (tabbedPane != null && tabbedPane.getTabCount() > SERVICE_TAB) {
                   tabbedPane.setEnabledAt(SERVICE_TAB, false);
                   tabbedPane.setEnabledAt(ALERTQUEUE_TAB, false);
            }
        }
        else
        {
            // Enable Service Business Hours option and the assignment tabs
            bHrsServiceBHrsRB.setEnabled(true);            
            // Service-level policies get both assignment tabs and the service-hours option,
            // matching the Service Level branch in actionPerformed.
            if (tabbedPane != null && tabbedPane.getTabCount() > SERVICE_TAB) {
                   tabbedPane.setEnabledAt(SERVICE_TAB, true);
                   tabbedPane.setEnabledAt(ALERTQUEUE_TAB, true);
            }
        }
        
        try {
            // An absent or blank XML string skips all filter parsing, leaving the time fields and
            // attribute panel at their defaults.
            if (policy.getXmlPolicyString() != null && policy.getXmlPolicyString().trim().length() > 0) {
                
                SAXBuilder saxBuilder = new SAXBuilder();
                saxBuilder.setValidation(false);
                // The parser is told not to resolve external general or parameter entities, so
                // only the stored string itself is read.
                saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = saxBuilder.build(new InputSource (new StringReader(policy.getXmlPolicyString())));
                
                if(doc.getRootElement() != null) {
                    // The stored document's root holds an optional time-filter and an optional
                    // attr-filter, the same layout that verifyFields writes.
                    Element timeElement = doc.getRootElement().getChild("time-filter");
                    Element attrElement = doc.getRootElement().getChild("attr-filter");
                    if(timeElement != null) {
                        Element orElement = timeElement.getChild("or");
                        Element andElement = timeElement.getChild("and");
                        AlarmFilterParserContext context = new AlarmFilterParserContext();
                        AttributeFilterLogicalNode timeNode = null;
                        if(orElement != null)
                        {
                            // A top-level "or" means the ages were saved with "any" and no delay
                            // timer; with a delay timer verifyFields always writes an "and" root.
                            timeNode = new AttributeFilterLogicalNode(orElement, context);
                            anyCriteriaRB.setSelected(true);
                        } else if(andElement != null) {
                            // A top-level "and" comes either from "all" with no delay, or from the
                            // delay wrapper. Example: delay 5 plus ack 15 with "any" is stored as
                            // and[delay>5, or[ack>15]], so the nested "or" restores "any"; a
                            // delay-only filter has no nested node and falls back to "all".
                            timeNode = new AttributeFilterLogicalNode(andElement, context);
                            Element orElement2 = andElement.getChild("or");
                            Element andElement2 = andElement.getChild("and");
                            if(orElement2 != null) {
                                anyCriteriaRB.setSelected(true);
                            }else if (andElement2 != null) {
                                allCriteriaRB.setSelected(true);
                            } else {
                                allCriteriaRB.setSelected(true);
                            }
                        }
                        // setTimerFields walks the whole tree, so the delay timer and the nested
                        // ages are filled from a single call.
                        if(timeNode != null){
                            setTimerFields(timeNode);
                        } 
    
                    } // end if - time filter node found
                    
                	// Only an "and" or "or" child of attr-filter is read; the panel is
                	// re-initialised so it shows the replaced filter.
                	if(attrElement!= null && attrElement.getChild("and") != null) {
                		AttributeFilterLogicalNode attributeNode = new AttributeFilterLogicalNode(attrElement.getChild("and"), new AttributeFilterParserContext());
                		node.setAttributeFilter(attributeNode);
                		attrPanel.initialize(node, context);
                    }else if (attrElement!= null && attrElement.getChild("or") != null) {
                		AttributeFilterLogicalNode attributeNode = new AttributeFilterLogicalNode(attrElement.getChild("or"), new AttributeFilterParserContext());
                		node.setAttributeFilter(attributeNode);
                		attrPanel.initialize(node, context);
                    } // end if - attr element file node found
                    
                    
                } // end if - doc root not null
                
            } // end if - policy xml is not null and has length

        } catch (Exception ex) {
            // A parse failure is only logged; the summary and the current actions are still set
            // below.
            ErrorLog.logExceptionWithStack(ex);
        } // end try/catch block

        // Update the summary text
        updateSummary();
        // set current actions
        setCurrentActions(policy);
    } // setFields()
    
    /**
     * Recursive walk of the filter tree: each attribute leaf whose ID matches one of the six
     * escalation timers ticks that checkbox, enables its field and copies the value; logical nodes
     * are descended into and unknown IDs are ignored.
     */
    private void setTimerFields(AttributeFilterLogicalNode attrFilterLogicalNode) {
        for( int i = 0; i < attrFilterLogicalNode.getFilterNodeList().size(); i++)
        {
            AttributeFilterNode attrFilterNode = attrFilterLogicalNode.getFilterNodeList().get(i);
            if(attrFilterNode instanceof AttributeFilterAttrNode) {
                AttributeFilterAttrNode attrFilterAttrNode = (AttributeFilterAttrNode)attrFilterNode;
                String value = attrFilterAttrNode.getValue();
                if (attrFilterAttrNode.getAttrID() == AttributeID.ESC_DELAY_TIME) // delay timer
                {
                    this.delayTimerCB.setSelected(true);
                    this.delayTimerTF.setEnabled(true);
                    this.delayTimerTF.setText(value);
                } else if (attrFilterAttrNode.getAttrID() == AttributeID.ESC_ACK_AGE) // acknowledged age
                {
                    this.ackAgeCB.setSelected(true);                    
                    this.ackAgeTF.setEnabled(true);
                    this.ackAgeTF.setText(value);
                } else if (attrFilterAttrNode.getAttrID() == AttributeID.ESC_ASSIGN_AGE) // assigned age
                {
                    this.assignedAgeCB.setSelected(true);                    
                    this.assignedAgeTF.setEnabled(true);
                    this.assignedAgeTF.setText(value);
                } else if (attrFilterAttrNode.getAttrID() == AttributeID.ESC_TICKET_AGE) // ticketed age
                {
                    this.ticketedAgeCB.setSelected(true);                    
                    this.ticketedAgeTF.setEnabled(true);
                    this.ticketedAgeTF.setText(value);
                } else if (attrFilterAttrNode.getAttrID() == AttributeID.ESC_ALARM_AGE) // alarm age
                {
                    this.alarmAgeCB.setSelected(true);                    
                    this.alarmAgeTF.setEnabled(true);
                    this.alarmAgeTF.setText(value);
                } else if (attrFilterAttrNode.getAttrID() == AttributeID.ESC_QUEUE_AGE) // queue age
                {
                    this.queueAgeCB.setSelected(true);                    
                    this.queueAgeTF.setEnabled(true);
                    this.queueAgeTF.setText(value);
                }
            }else if(attrFilterNode instanceof AttributeFilterLogicalNode) {
                this.setTimerFields((AttributeFilterLogicalNode)attrFilterNode);
            }
                
        }
    } // end setTimerFields()
    
    /**
     * Update the summary.
     */
    private void updateSummary() {
        // Builds the human-readable text in three parts: the applies-to block, then a "when" block
        // combining the time criteria and the attribute filter, then an optional delay line.
        StringBuffer summaryText = new StringBuffer();
        // applies Text
        StringBuffer applyText = new StringBuffer();
        // origStr is kept so that, after all appends, an unchanged buffer can be recognised as
        // "nothing selected".
        String origStr = getString("ApplyTo") + ": \n";
        applyText.append(origStr);
        // Commas are added only when a later item will follow. Example: service plus
        // infrastructure with root cause only and no maintenance gives "Service, Infra
        // (RootCause)".
        if(this.serviceAlarmsCB.isSelected()) {
        	applyText.append(getString("ApplyTo.Service"));
        	if (this.infraAlarmsCB.isSelected() || this.onMaintCB1.isSelected() || this.onMaintCB2.isSelected() ) {
        		applyText.append(", ");
        	}
        }
        if(this.infraAlarmsCB.isSelected()) {
        	applyText.append(getString("ApplyTo.Infra"));
        	if (this.rootCauseAlarmsCB.isSelected() || this.symptomAlarmsCB.isSelected() ) {
        		applyText.append(" (");
        	}
        	if (this.rootCauseAlarmsCB.isSelected()) {
        		applyText.append(getString("ApplyTo.RootCause"));
        	}
	    	if (this.rootCauseAlarmsCB.isSelected() && this.symptomAlarmsCB.isSelected() ) {
	    		applyText.append(", ");
	    	}
        	if (this.symptomAlarmsCB.isSelected()) {
        		applyText.append(getString("ApplyTo.Symptom"));
        	}
        	if (this.rootCauseAlarmsCB.isSelected() || this.symptomAlarmsCB.isSelected() ) {
        		applyText.append(")");
        	}
        	if (this.onMaintCB1.isSelected() || this.onMaintCB2.isSelected() ) {
        		applyText.append(", ");
        	}
        }

    	if (this.onMaintCB1.isSelected()) {
    		applyText.append(getString("OnCIMaintMode"));
        	if (this.onMaintCB2.isSelected()) {
        		applyText.append(", ");
        	}
        }
    	
    	if (this.onMaintCB2.isSelected()) {
    		applyText.append(getString("OnServiceMaintMode"));
        }
    	
    	// If no alarm checkbox added anything, the buffer still equals the heading, so the "none"
    	// text is appended instead.
    	if (applyText.toString().equalsIgnoreCase(origStr)) {
    		applyText.append(getString("ApplyTo.None"));
    	}

    	
        String op;
        // The join word matches the any/all radio choice, the same choice verifyFields saves as
        // the logical operator.
        if(this.anyCriteriaRB.isSelected())
            op = " or ";
        else
            op = " and ";
        
        summaryText.append(applyText);
        
        // timer text
        StringBuffer timeText = new StringBuffer();
        // Each ticked age adds "caption value minutes", preceded by op when text already exists.
        // Example: ack 15 and alarm age 30 under "any" give "ackText 15 minutes or AlarmAgeExceeds
        // 30 minutes".
        if(this.ackAgeCB.isSelected()){
            if(timeText.length() > 0)
                timeText.append(op);
            timeText.append(getString("ackText") + " ");
            timeText.append(this.ackAgeTF.getText());
            timeText.append(" " + getString("minutes"));
        } // end if - acknowledged age criteria used
        
        if(this.assignedAgeCB.isSelected()){
            if(timeText.length() > 0)
                timeText.append(op);
            timeText.append(getString("assignedText") + " ");
            timeText.append(this.assignedAgeTF.getText());
            timeText.append(" " + getString("minutes"));
        } // end if - assigned age criteria used
        
        if(this.ticketedAgeCB.isSelected()){
            if(timeText.length() > 0)
                timeText.append(op);
            timeText.append(getString("ticketedText") + " ");
            timeText.append(this.ticketedAgeTF.getText());
            timeText.append(" " + getString("minutes"));
        } // end if - ticketed age used

        if(this.alarmAgeCB.isSelected()){
            if(timeText.length() > 0)
                timeText.append(op);
            timeText.append(getString("AlarmAgeExceeds") + " ");
            timeText.append(this.alarmAgeTF.getText());
            timeText.append(" " + getString("minutes"));
        } // end if - alarm age used
        
        
        if(this.queueAgeCB.isSelected()){
            if(timeText.length() > 0)
                timeText.append(op);
            timeText.append(getString("QueueAgeExceeds") + " ");
            timeText.append(this.queueAgeTF.getText());
            timeText.append(" " + getString("minutes"));
        } // end if - queue age used
        // The time criteria are printed in parentheses so that an attribute filter appended after
        // them reads as a separate "and" term.
        if(timeText.length() > 0){
        	summaryText.append("\n" + getString("ApplyTo.When") + ":\n");
            summaryText.append("(" + timeText + ") ");
        }
        // Pushes the attribute panel's current edits into node, so the summary reflects unsaved
        // changes.
        this.attrPanel.applyChanges(this.node, context);

        // The "when" heading is printed only once: the attribute filter either joins the time text
        // with "and" or starts the heading itself.
        if(this.node != null && this.node.getAttributeFilter() != null) {
        	if(timeText.length() > 0){
            	summaryText.append("and ");
        	}else {
        		summaryText.append("\n" + getString("ApplyTo.When") + ":\n");
        	}
        	summaryText.append(this.node.getAttributeFilter().toStringDesc(""));
        }
        // delay timer
        if(this.delayTimerCB.isSelected()){
            // summaryText already holds the applies-to block here, so the delay line goes under
            // its own heading.
            if(summaryText.length() > 0)
                summaryText.append("\n" + getString("ApplyTo.And") + ":\n");
            summaryText.append(getString("delayTimerText") + " ");
            summaryText.append(this.delayTimerTF.getText());
            summaryText.append(" " + getString("minutesDelay"));
        } // end if - delay timer criteria used
        
        this.summaryPane.setText(summaryText.toString());
    } // end updateSummary()
    
    /**
     * Set the current actions
     * @param policy
     */
    private void setCurrentActions(EscalationPolicy policy) {
        // Moves each linked action from the available list to the current list in the links'
        // natural sort order. When this is called from setFields during construction the available
        // list is still empty, so the later call from the loader performs the move.
        if (policy != null) {
            Set<EscalationActionLink> actionLinks = policy.getActionLinks();
            if (actionLinks != null) {
                // Copy the actionLinks set to a list to sort them
                List<EscalationActionLink> list = new ArrayList<EscalationActionLink>(actionLinks);
                Collections.sort(list);
                // Add the Actions to the current list
                for (EscalationActionLink al : list) {
                    EscalationAction ea = removeFromAvailActions(al.getActionUID()); 
                    if (ea != null) {
                       this.currentActionsLM.addElement(ea); 
                    }                        
                }                
            } // end if - actionLinks set found
        } // end if - escalation policy is not null
    } // end setCurrentActions()
    
    /**
     * Get Action Models (background processing please)
     */
    private void getEscActionModels() {
        
        /* Background Visual Initializations. */
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            // define performTask to do background work
            public void performTask() {
                // Runs on a pool thread; only the list-model updates are posted to the event
                // thread, since Swing models must be changed there.
                final List<EscalationAction> actionList = policyMgr.getAllActions();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // on completion, use SwingUtilities to execute GUI work
                        for (EscalationAction ea : actionList) {
                            availActionsLM.addElement(ea);
                        }
                        // Runs after the available list is filled, so linked actions are found and
                        // moved; for a new policy policyToEdit is null and nothing moves.
                        setCurrentActions(policyToEdit);
                    }
                });
            }

            
            public String getName() {
                return "EscalationPolicyEditorDialog";
            }
        });
    } // end getEscActionModels()

    private void getEscServicesAssignments() {

        /* Background Visual Initializations. */
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            // define performTask to do background work
            public void performTask() {
                // Fetches every service name off the event thread; the names are then added to the
                // available list and setCurrentServices moves the assigned ones.
                final List<String> servicesList = policyMgr.getAllServices();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // on completion, use SwingUtilities to execute GUI work
                        for (String ea : servicesList) {
                            availServicesLM.addElement(ea);
                        }
                        setCurrentServices(policyToEdit);
                    }
                });
            }

            
            public String getName() {
                return "EscalationPolicyEditorDialog";
            }
        });

    } // end getEscServicesAssignments()

    //Create a separate background thread
    private void getEscAlertQueuesAssignments() {

        /* Background Visual Initializations. */
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            // define performTask to do background work
            public void performTask() {
                // Only each queue's name is kept in the available list, so assignments later
                // travel as names.
                final List<AlertQueue> alertQueuesList = alertQueueManager.getAllQueues();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // on completion, use SwingUtilities to execute GUI work
                        for (AlertQueue ea : alertQueuesList)
                        {
                            availAlertQueuesLM.addElement(ea.getQueueName());
                        }
                        setCurrentAlertQueues(policyToEdit);
                    }
                });
            }

            
            public String getName() {
                return "EscalationPolicyEditorDialog";
            }
        });

    } // end getEscAlertQueuesAssignments()

    /**
     * Association type 0 returns the service handles linked to the policy; each handle is turned
     * into a name, and a name missing from the available list is skipped.
     */
    private void setCurrentServices(EscalationPolicy policy) {
        if (policy != null){

            // association type 0: services
            List<CsModelHandle> mhList = policyMgr.getAssocMHList(policy.getEscalationID(),
                    0);
            if (mhList != null) {
                for (CsModelHandle al : mhList) 
                {
                    // Because the item is removed from the available side, a service appears on
                    // only one side of the left/right list.
                    String ea = removeFromAvailServices(policyMgr.getService(al)); 
                    if (ea != null) 
                    {
                       this.currentServicesLM.addElement(ea); 
                    }                                                            
                } // end for - mhList pass
            } // end if - mhList is not null            
        } // end if - policy is not null
        
    } // end setCurrentServices()
    
    /**
     * Association type 1 returns the queue handles; each is converted to a name through getService
     * and moved across when found.
     */
    private void setCurrentAlertQueues(EscalationPolicy policy) {
        if (policy != null){

            // association type 1: alert queues
            List<CsModelHandle> mhList = policyMgr.getAssocMHList(policy.getEscalationID(), 1);
            if (mhList != null) 
            {
                for (CsModelHandle al : mhList)
                {
                    String ea = removeFromAvailAlertQueues(policyMgr.getService(al));
                    if (ea != null)
                        this.currentAlertQueuesLM.addElement(ea);
                }
            }
        }
    }
        
    /**
     * Removes and returns the first exact match, or returns null when the name is absent or null,
     * which the callers use to skip that entry.
     */
    private String removeFromAvailServices(String service)
    {
        String retService = null;
        for (int i = 0; i < this.availServicesLM.getSize(); i++) {
            String ea = (String) this.availServicesLM.get(i);
            if (ea.equals(service)) {
                retService = ea;
                this.availServicesLM.removeElementAt(i);
                break;
            }
        }
        return retService;
    }
    
    /**
     * Same first-match removal as removeFromAvailServices, over the alert-queue model.
     */
    private String removeFromAvailAlertQueues(String service)
    {
        String retService = null;
        for (int i = 0; i < this.availAlertQueuesLM.getSize(); i++)
        {
            String ea = (String) this.availAlertQueuesLM.get(i);
            if (ea.equals(service))
            {
                retService = ea;
                this.availAlertQueuesLM.removeElementAt(i);
                break;
            }
        }
        return retService;
    }
    
    /**
     * Get the string using the resource bundle
     * @param tag
     * @return the string
     */
    private static String getString(String tag) {
        // All labels, tooltips and messages are looked up under this class's resource tags.
        return ResourceManager.getString(EscalationPolicyEditorDialog.class, tag);
    }

    /**
     * Get the menu string using the resource bundle
     * @param tag
     * @return the string
     */
    private static String getMenuString(String tag) {
        return ResourceManager.getMenuString(EscalationPolicyEditorDialog.class, tag);
    }
    /**
     * Get the HotKey using the resource bundle
     * @param tag
     * @return the hotkey
     */
    private static int getHotKey(String tag) {
        return ResourceManager.getHotKey(EscalationPolicyEditorDialog.class, tag);
    }

    
    /**
     * A component without a verifier counts as valid; on failure the dialog switches to tab 0 so
     * the user sees the definition fields.
     */
    private boolean verifyField(JComponent tf) {
        boolean result = true;
        InputVerifier iv = tf.getInputVerifier();

        if (iv != null) {
            result = iv.verify(tf);
            if (result == false) {
                // select the details tab to show the incorrect fields
            	if(tabbedPane.getSelectedIndex() != 0)
            		tabbedPane.setSelectedIndex(0);
            }
        }
        return result;
    } // end verifyField()
    
    
    // check for duplicate policy name
    private boolean duplicatePolicy(String name)
    {
        // Fetches every policy from the manager and compares names exactly and case-sensitively;
        // the first match returns true.
        List<EscalationPolicy> policyList = this.policyMgr.getAllPolicies();
        
        for(EscalationPolicy p:policyList)
        {
            if(p.getName().equals(name))
                return true; 
        }
        return false;
    }
    
    /**
     * Collects every problem instead of stopping at the first one, so the user sees all messages
     * in one dialog; an empty list means the entry passed.
     */
    private List<String> validateEntry()
    {
        List<String> errorList = new ArrayList<String>();
        
        // Name
        if ((nameTF.getText() == null) || (nameTF.getText().trim().isEmpty()))
        {
            errorList.add(getString("EscNameRequired"));
        }
        else
        {
        	// The 80-character limit is measured on the untrimmed text, while the emptiness check
        	// above trims.
        	if(nameTF.getText().length() > 80)
        		errorList.add(getString("EscNameTooLong"));
        	else
        		if(this.duplicatePolicy(nameTF.getText()) && (policyToEdit == null || !nameTF.getText().equals(policyToEdit.getName()))) {
        			// The duplicate check is skipped when editing with the name unchanged.
        			// Example: renaming policy "A" to "B" when "B" exists fails, but saving "A" as
        			// "A" passes.
        			errorList.add(getString("EscNameAlreadyExist"));
        		}
        }
        // The description limit is 256 characters.
        if(descPane.getText() != null && descPane.getText().length() > 256)
        	errorList.add(getString("DescriptionTooLong"));
        // At least one of service or infrastructure alarms must be ticked; maintenance modes alone
        // do not satisfy this.
        if(!this.serviceAlarmsCB.isSelected() && !this.infraAlarmsCB.isSelected())
            errorList.add(getString("AlarmTypeReqd"));

        // Age and delay values are verified only when their checkbox is ticked; unticked fields
        // may hold any text because they are not saved.
        if (delayTimerCB.isSelected() && !(verifyField(delayTimerTF))) {
            errorList.add(getString("noDelayTimer"));
        }
        if (ackAgeCB.isSelected() && !(verifyField(ackAgeTF))) {
            errorList.add(getString("noAckAge"));
        }
        if (assignedAgeCB.isSelected() && !(verifyField(assignedAgeTF))) {
            errorList.add(getString("noAssignedAge"));
        }
        if (ticketedAgeCB.isSelected() && !(verifyField(ticketedAgeTF))) {
            errorList.add(getString("noTicketedAge"));
        }
        if (alarmAgeCB.isSelected() && !(verifyField(alarmAgeTF))) {
            errorList.add(getString("noAlarmAge"));
        }
        if (queueAgeCB.isSelected() && !(verifyField(queueAgeTF))) {
            errorList.add(getString("noQueueAge"));
        }
        
        // check the filter expression
        AlarmFilterParserContext context = new AlarmFilterParserContext();        
        // The local parser context shadows the field; applyChanges gets the dialog's application
        // context, and isValid below gets the local one.
        this.attrPanel.applyChanges(this.node, this.context);

        context.setSimpleAlarmFilterLogicalNode(this.node);
        
        // Expression validity is checked only when the attribute filter has more than one child
        // node; a single condition is not passed to isValid.
        if(((AttributeFilterLogicalNode)this.node.getAttributeFilter())!= null && 
                ((AttributeFilterLogicalNode)this.node.getAttributeFilter()).getFilterNodeList().size() > 1 && !this.node.isValid(context))
            errorList.add(getString("AttributeExpressionError"));

        // "Other" schedules requires at least one selected schedule.
        if (this.bHrsOtherRB.isSelected()) {
            CsModelHandle mhBizHoursList[] = modifyPanel.getCurrentSchedules();
            if( (mhBizHoursList == null) || (mhBizHoursList.length < 1) )
                errorList.add(getString("noScheduleSelected"));
            
            // Check whether any of the configured business hours overlap.
            if(null != mhBizHoursList && mhBizHoursList.length >= 1)
            {
                try
                {
                    TopoUtilRequestHandler reqHandler = new TopoUtilRequestHandler();
                    // The overlap request is sent whenever there is at least one schedule, but its
                    // result is examined below only when there are two or more.
                    CheckScheduleOverlapRes checkRes = reqHandler.checkScheduleOverlap(domainID, 
                                                                                       2, mhBizHoursList, 0, 0, 0, 
                                                                                       LocaleManager.getApplicationLocale(), 
                                                                                       TimeZone.getDefault());
                    if(mhBizHoursList.length > 1)
                    {
                        // A failed HTTP status or a missing response is logged with the URL and
                        // status and reported as a back-end error.
                        if(false == reqHandler.isOK() || null == checkRes)
                        {
                            String strMsg = MessageFormat.format("BH Overlap Check encountered a problem.\nURL {0}\n" +
                                                                 "returned error status: {1}", 
                                                                 reqHandler.getStringURL(), String.valueOf(reqHandler.getHttpStatus())); 
                            ErrorLog.log("checkScheduleOverlap(): " + strMsg);
                            errorList.add(getString("BHrsOverlapChkBackendError"));
                        }
                        else if(checkRes.isSuccess()) 
                        {
                            // A successful check that still carries an error message is treated as
                            // an overlap.
                            String strErrorMsg = checkRes.getErrorMsg();
                            if(null != strErrorMsg && strErrorMsg.length() > 0)
                            {
                                errorList.add(getString("BHrsOverlapError"));                            
                            }
                        }
                        else
                        {
                            ErrorLog.log("Problem executing back-end BH Overlap Check");
                            errorList.add(getString("BHrsOverlapChkBackendError"));
                        }
                    }
                }
                catch(Throwable th)
                {
                    // Any Throwable from the overlap check is only logged and adds no error, so
                    // validation can still pass.
                    ErrorLog.log(th.toString());
                }                
           }
        }
    
        return errorList;
    }
    // verify the entry, return true or false
    private boolean verifyFields() {
        boolean result = true;
        // validate the entered values
        List<String> errorList = validateEntry();
        
        // On any error the dialog lists the messages and returns false before returnPolicy is
        // rebuilt.
        if(errorList.size() > 0) {
            ActionUtils.showMessageListDialog(errorList.toArray(), StandardLabels.SAVE, getString("err"),
                    JOptionPane.OK_OPTION, this);
            return false;
        }
        
        try {
            // A fresh policy object is built from the widgets on each OK; the fields of
            // policyToEdit are not changed.
            returnPolicy = new EscalationPolicy();
            returnPolicy.setName(nameTF.getText());
            returnPolicy.setEnabled(enabledRB.isSelected());
            returnPolicy.setDescription(descPane.getText());
            returnPolicy.setGlobal(policyTypeGlobalRB.isSelected());
            returnPolicy.setServiceAlarm(serviceAlarmsCB.isSelected());
            returnPolicy.setInfrastructureAlarm(infraAlarmsCB.isSelected());
            // Root cause and symptom are written only when infrastructure alarms are ticked;
            // otherwise they keep the new object's defaults.
            if(infraAlarmsCB.isSelected()) {
                returnPolicy.setRootCause(rootCauseAlarmsCB.isSelected());
                returnPolicy.setSymptom(symptomAlarmsCB.isSelected());
            }
            returnPolicy.setMaintenanceMode(onMaintCB1.isSelected());
            // Service maintenance mode is saved only while its checkbox is enabled, so a global
            // policy always stores false even if the box stays ticked.
            returnPolicy.setServiceMaintenanceMode(onMaintCB2.isEnabled() && onMaintCB2.isSelected());
            
            // Set the Business hours information.
            if(bHrs24x7RB.isSelected()){
                // The schedule type values match the ones setFields reads back: 0 for 24x7, 1 for
                // service hours, 2 for other.
                returnPolicy.setScheduleType(new Integer(0));
            }else if(bHrsServiceBHrsRB.isSelected()){
                returnPolicy.setScheduleType(new Integer(1));
            }else if(bHrsOtherRB.isSelected()){
                returnPolicy.setScheduleType(new Integer(2));
            }                
            
            
            // Holds whichever time filter is built so the parser context can serialise it.
            SimpleAlarmFilterLogicalNode timerNode = new SimpleAlarmFilterLogicalNode();
            ArrayList<AttributeFilterNode>  timerFilterNodeList = new ArrayList<AttributeFilterNode> ();
            AttributeFilterLogicalNode timerFilterNode = new AttributeFilterLogicalNode();
            // The any/all choice becomes the operator of the node that groups the ticked ages.
            if(anyCriteriaRB.isSelected())
                timerFilterNode.setLogicalOp("or");
            else
                timerFilterNode.setLogicalOp("and");
            
            // do the others - ages - if they exist
            if(ackAgeCB.isSelected()){
                // Every age criterion is stored as "greater-than" with the raw text of its field,
                // and the value has already passed its verifier.
                AttributeFilterAttrNode aNode = new AttributeFilterAttrNode(AttributeID.ESC_ACK_AGE, ackAgeTF.getText(), "greater-than");
                timerFilterNodeList.add(aNode);
            } // end if - acknowledged age used
            if(assignedAgeCB.isSelected()){
                AttributeFilterAttrNode aNode = new AttributeFilterAttrNode(AttributeID.ESC_ASSIGN_AGE, assignedAgeTF.getText(), "greater-than");
                timerFilterNodeList.add(aNode);
            } // end if - assigned age used
            if(ticketedAgeCB.isSelected()){
                AttributeFilterAttrNode aNode = new AttributeFilterAttrNode(AttributeID.ESC_TICKET_AGE, ticketedAgeTF.getText(), "greater-than");
                timerFilterNodeList.add(aNode);
            } // end if - ticketed age used
            if(alarmAgeCB.isSelected()){
                AttributeFilterAttrNode aNode = new AttributeFilterAttrNode(AttributeID.ESC_ALARM_AGE, alarmAgeTF.getText(), "greater-than");
                timerFilterNodeList.add(aNode);
            } // end if - alarm age used
            if(queueAgeCB.isSelected()){
                AttributeFilterAttrNode aNode = new AttributeFilterAttrNode(AttributeID.ESC_QUEUE_AGE, queueAgeTF.getText(), "greater-than");
                timerFilterNodeList.add(aNode);
            } // end if - queue age used
            
            // The stored string wraps an optional time-filter and an optional attr-filter inside
            // esc-policy, the shape setFields parses.
            StringBuffer policyString = new StringBuffer();
            policyString.append("<esc-policy>");

            XMLOutputter xo = new XMLOutputter();
            AlarmFilterParserContext context = new AlarmFilterParserContext();            

            // delay timer
            if(delayTimerCB.isSelected()){
                // With a delay timer the time filter is always an "and" root: the delay leaf plus,
                // if any ages are ticked, the any/all node. Example: delay 5, ack 15, alarm age
                // 30, "any" gives and[delay>5, or[ack>15, alarmAge>30]].
                AttributeFilterAttrNode aNode = new AttributeFilterAttrNode(AttributeID.ESC_DELAY_TIME, delayTimerTF.getText(), "greater-than");
                ArrayList<AttributeFilterNode>  timerFilterNodeList2 = new ArrayList<AttributeFilterNode> ();
                timerFilterNodeList2.add(aNode);
                if(timerFilterNodeList != null && timerFilterNodeList.size() > 0){
                    timerFilterNode.setFilterNodeList(timerFilterNodeList);
                    timerFilterNodeList2.add(timerFilterNode);
                }
                
                // This "and" wrapper is what setFields relies on to tell a delay-timer filter from
                // an "any" filter without a delay.
                AttributeFilterLogicalNode timerFilterNode2 = new AttributeFilterLogicalNode();
                timerFilterNode2.setLogicalOp("and");
                timerFilterNode2.setFilterNodeList(timerFilterNodeList2);
                
                timerNode.setAttributeFilter(timerFilterNode2);
                context.setSimpleAlarmFilterLogicalNode(timerNode);
                String xmlStr = xo.outputString(timerNode.getAttributeFilter().toXML(context));
                policyString.append("<time-filter>");
                policyString.append(xmlStr);
                policyString.append("</time-filter>");
            } else {
                // add the time filter node here if it exists
                if(timerFilterNodeList != null && timerFilterNodeList.size() > 0){
                    // Without a delay timer the any/all node itself is the root; when no age is
                    // ticked, no time-filter element is written.
                    timerFilterNode.setFilterNodeList(timerFilterNodeList);
                    timerNode.setAttributeFilter(timerFilterNode);
                    context.setSimpleAlarmFilterLogicalNode(timerNode);
                    String xmlStr = xo.outputString(timerNode.getAttributeFilter().toXML(context));
                    policyString.append("<time-filter>");
                    policyString.append(xmlStr);
                    policyString.append("</time-filter>");
                }
            }
            // Re-applies the panel's edits, so what is saved matches what validateEntry just
            // checked.
            this.attrPanel.applyChanges(this.node, this.context);

            context.setSimpleAlarmFilterLogicalNode(this.node);
            
            if(this.node.getAttributeFilter() != null) {
                xo = new XMLOutputter();
                String xmlStr = xo.outputString(this.node.getAttributeFilter().toXML(context));
                policyString.append("<attr-filter>");
                policyString.append(xmlStr);
                policyString.append("</attr-filter>");
            }   
            policyString.append("</esc-policy>");
            this.returnPolicy.setXmlPolicyString(policyString.toString());
            // Copying both IDs makes the save target the existing policy instead of creating a
            // second one.
            if (policyToEdit != null) {
                this.returnPolicy.setUniqueID(policyToEdit.getUniqueID());
                this.returnPolicy.setEscalationID(policyToEdit.getEscalationID());
            }
            Set<EscalationActionLink> actionLinks = new HashSet<EscalationActionLink>();
            // Action IDs and sequences both follow list position, starting at 1, so the order in
            // the current list becomes the execution order.
            for(int i = 0; i < this.currentActionsLM.getSize(); i++) {
                EscalationAction action = (EscalationAction)this.currentActionsLM.get(i);
                EscalationActionLink link = new EscalationActionLink();
                link.setActionID(i+1);
                link.setActionUID(action.getUniqueID());
                link.setSequence(i+1);
                actionLinks.add(link);
            }
            returnPolicy.setActionLinks(actionLinks);
        }catch(Exception e) {
            // A build failure is logged and returns false without a message dialog, so OK leaves
            // the dialog open.
            ErrorLog.logExceptionWithStack(e);
            result = false;
        }
        return result;
    } // end verifyFields()


    /**
     * Create policy and create/Update its associations if necessary.
     * @return true is created otherwise false
     */
    private boolean create() {
        // Validation and building run on the event thread; only the manager calls run on a pool
        // thread.
        boolean result = verifyFields();
        if(result){
            // A holder object lets the anonymous task report success back, because captured locals
            // must be final.
            final BooleanHolder created = new BooleanHolder();
            created.value = false;
            final ProgressDialog pd = new ProgressDialog(this, getTitle());
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {
                    String error = null;
                    if (policyToEdit != null) {
                        // Editing saves and creating creates; either call returns null on success
                        // or an error message.
                        error = policyMgr.savePolicy(returnPolicy);
                        // The created time and creator are copied after savePolicy has returned.
                        returnPolicy.setCreatedTime(policyToEdit.getCreatedTime());
                        returnPolicy.setCreatedBy(policyToEdit.getCreatedBy());
                    } else {
                        error = policyMgr.createPolicy(returnPolicy, domainID);                        
                    }                    
                    final String errorMsg = error;
                    
                    // Associations are updated only after the policy itself was stored
                    // successfully.
                    if(errorMsg == null) {
                        created.value = true;
                        // Set relation for Business hours as per the policy settings
                        CsModelHandle mh = new CsModelHandle(returnPolicy.getEscalationID());
                        // The handle gets this fixed model type ID before it is passed to the
                        // schedule panel and the association calls.
                        mh.setMTypeID(67108864);
                        // Type 2 points the schedule panel at the saved policy and applies its
                        // additions and removals; any other type clears all schedules first, so
                        // earlier "other" schedules are removed.
                        if(returnPolicy.getScheduleType().intValue() == 2){
                            modifyPanel.updateMH(mh);
                            modifyPanel.addRemoveSchedulesAssocs();
                        }
                        else {
                            // Remove all the associations if any are there previously for this
                            modifyPanel.removeAllSchedules();
                            modifyPanel.addRemoveSchedulesAssocs();
                        }

                        // Global policies skip both association updates, so assignment lists left
                        // from earlier are not sent.
                        if (!returnPolicy.getGlobal()) {
                            // Update the services and remove the ones unchecked
                            List<String> services = new ArrayList<String>();
    
                            for (int i = 0; i < currentServicesLM.getSize(); i++) {
                                services.add((String) currentServicesLM.get(i));
                            }
                            // The full current list is sent; the manager adds missing associations
                            // and removes those no longer listed.
                            List<String> errorList = policyMgr.createOrUpdateServiceAssociations(services, mh);
                            if (errorList.size() > 0) {
                                ActionUtils.showMessageListDialog(errorList.toArray(), StandardLabels.SAVE,
                                      getString("err"), JOptionPane.OK_OPTION, EscalationPolicyEditorDialog.this);
                            }

                            // Update the Alert Queues and remove the ones unchecked
                            List<String> alertQueues = new ArrayList<String>();
    
                            for (int i = 0; i < currentAlertQueuesLM.getSize(); i++)
                            {
                                alertQueues.add((String) currentAlertQueuesLM.get(i));
                            }
                            List<String> errorList2 = policyMgr.createOrUpdateAlertQueueAssociations(alertQueues, mh);                        
                            if (errorList2.size() > 0)
                            {
                                ActionUtils.showMessageListDialog(errorList2.toArray(), StandardLabels.SAVE, getString("err"), 
                                                                  JOptionPane.OK_OPTION, EscalationPolicyEditorDialog.this);
                            }                        
                        } // end if - policy is not Global
                        
                        // The progress dialog is stopped on both paths, after the association
                        // updates here and before the error is shown on the other path.
                        pd.stop(); // clean up progress dialog
                    } else {
                        pd.stop(); // clean up progress dialog
                        ActionUtils.showError(JOptionPane.getFrameForComponent(EscalationPolicyEditorDialog.this),
                                errorMsg, EscalationPolicyEditorDialog.this.getTitle());
                    }
                }

                public String getName() {
                    return "EscalationPolicyEditorDialog";
                }
            });
            // The result is read after pd.show() returns; the task sets created.value before it
            // stops the progress dialog.
            pd.show();
            result = created.value;
        }

        return result;
    } // end create()

    /**
     * Open the action editor and add a newly created action to the current actions.
     */
    private void createEscalationAction() {
        // The action editor is modal; a non-null result is added straight to the current actions,
        // not to the available list.
        EscalationActionEditorDialog d = new EscalationActionEditorDialog(domainID, EscalationPolicyEditorDialog.this);
        d.setVisible(true);
        EscalationAction action = d.getEscalationAction();
        if(action != null) {
            this.currentActionsLM.addElement(action);
        }
    }

    /**
     * Dispatches on event source; several branches null-check because the default policy-type
     * click arrives during createDetailsPanel.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            // The dialog stays open whenever validation, building or saving fails.
            if (create()) {
                closeDialog();
            }
        } else if (e.getSource() == cancelButton) {
        	// Make sure to set this to null, in case we have previously called
        	// create() and it has set these values
        	returnPolicy = null;
            // returnPolicy was cleared just before, so the caller sees null from
            // getEscalationPolicy.
            closeDialog();
        }else if (e.getSource() == createActionBtn) {
            createEscalationAction();
        } else if (e.getSource() == delayTimerCB) {
            // Each age and delay checkbox only toggles its field; the field's text is kept and
            // ignored while unticked.
            delayTimerTF.setEnabled(delayTimerCB.isSelected());
        } else if (e.getSource() == ackAgeCB) {
            ackAgeTF.setEnabled(ackAgeCB.isSelected());
        } else if (e.getSource() == assignedAgeCB) {
            assignedAgeTF.setEnabled(assignedAgeCB.isSelected());
        } else if (e.getSource() == ticketedAgeCB) {
            ticketedAgeTF.setEnabled(ticketedAgeCB.isSelected());
        } else if (e.getSource() == alarmAgeCB) {
            alarmAgeTF.setEnabled(alarmAgeCB.isSelected());
        }  else if (e.getSource() == queueAgeCB) {
            queueAgeTF.setEnabled(queueAgeCB.isSelected());
        } else if (e.getSource() == infraAlarmsCB) {
            // Root cause and symptom are usable only while infrastructure alarms is ticked,
            // matching verifyFields, which saves them only in that case.
            if(infraAlarmsCB.isSelected()){
                rootCauseAlarmsCB.setEnabled(true);
                symptomAlarmsCB.setEnabled(true);
            } else {
                rootCauseAlarmsCB.setEnabled(false);
                symptomAlarmsCB.setEnabled(false);
            }
        } else if (e.getSource() == updateButton) {
            updateSummary();
        } else if (e.getSource() == showHideSummaryBtn) {
            // The showing flag decides whether this click shows or hides the summary.
            if(!showing) {
                addSummaryPanel();
            }else {
                removeSummaryPanel();
            }
        } else if (e.getSource() == bHrs24x7RB){
        	// Only "other" schedules enables the schedule editor; 24x7 and service hours disable
        	// it.
        	this.modifyPanel.enableOrDisable(false);
        } else if (e.getSource() == bHrsServiceBHrsRB){
        	this.modifyPanel.enableOrDisable(false);
        } else if (e.getSource() == bHrsOtherRB){
        	this.modifyPanel.enableOrDisable(true);
        } else if (e.getSource() == this.policyTypeGlobalRB) {
        	// Global policies cannot use Service Business Hours; fall back to 24x7
        	// and disable that option.
            if(bHrsServiceBHrsRB != null && bHrs24x7RB != null)
            {
                // Moves a service-hours selection back to 24x7 before disabling that option, so a
                // global policy never keeps it selected.
                if(bHrsServiceBHrsRB.isSelected())
                    bHrs24x7RB.setSelected(true);

                bHrsServiceBHrsRB.setEnabled(false);
            }
            
            
            // Disable the On Service Maintenance Mode button
            if(onMaintCB2 !=null) {
               // A disabled service-maintenance checkbox is saved as false by verifyFields.
               onMaintCB2.setEnabled(false);
            }
            // For Global policies the assignment tabs are disabled.
            if (tabbedPane != null && tabbedPane.getTabCount() > SERVICE_TAB) {
                   tabbedPane.setEnabledAt(SERVICE_TAB, false);
                   tabbedPane.setEnabledAt(ALERTQUEUE_TAB, false);
            }
        } else if (e.getSource() == this.policyTypeServiceLevelRB) {
            // Service Level re-enables the service-hours option but keeps the current schedule
            // choice.
            if(bHrsServiceBHrsRB != null && bHrs24x7RB != null)
            {
                bHrsServiceBHrsRB.setEnabled(true);
            }
            
            // Enable the On Service Maintenance Mode button
            if(onMaintCB2 !=null) {
               onMaintCB2.setEnabled(true);
            }
            // For Service Level policies the assignment tabs are enabled.
            if (tabbedPane != null && tabbedPane.getTabCount() > SERVICE_TAB) {
                   tabbedPane.setEnabledAt(SERVICE_TAB, true);
                   tabbedPane.setEnabledAt(ALERTQUEUE_TAB, true);
            }
        }
    } // end actionPerformed(ActionEvent)

    /**
     * add the summary panel
     *
     */
    private void addSummaryPanel() {
        // Refreshes the text first so the panel never shows stale content when it appears in row
        // 11.
        if (!showing) {
            updateSummary();
            showing = true;
            // Re-packing lets the dialog grow to fit the new row, and removeSummaryPanel shrinks
            // it again.
            detailsPanel.add(summaryPanel, "1, 11");
            showHideSummaryBtn.setText(getString("HidePolicySummary"));
            showHideSummaryBtn.setToolTipText(getString("HidePolicySummaryTT"));
            pack();

            this.repaint();
        }
    } // end addSummaryPanel()

    /**
     * remove the summary panel
     *
     */
    private void removeSummaryPanel() {
        // Removes the panel from row 11 and restores the "show" text and tooltip so the next click
        // adds it back.
        if (showing) {
            showing = false;
            detailsPanel.remove(summaryPanel);
            showHideSummaryBtn.setText(getString("ShowPolicySummary"));
            showHideSummaryBtn.setToolTipText(getString("ShowPolicySummaryTT"));
            pack();

            this.repaint();
        }
    } // end removeSummaryPanel()
        
    /**
     * Get the EscalationPolicy that was created or saved if return value is not null.
     * @return returnPolicy The EscalationPolicy
     */
    public EscalationPolicy getEscalationPolicy() {
        // Null until OK has built a policy and null again after Cancel.
        return returnPolicy;
    }

} // end EscalationPolicyEditorDialog class
