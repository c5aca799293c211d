/*
 * Builds and runs the Swing editor for a custom threshold policy on one relation, with four
 * ordered rules and each rule row holding a percentage spinner, a threshold slider, an impact or
 * severity combo and, except for default policies, an alert-type combo. The constructors lay out
 * the panel from the RelPropRecord's CustomThreshold and fall back to the default threshold where
 * a stored percent is -1. Listeners keep the sliders and impact combos ordered across rows,
 * refresh each rule's HTML description and schedule a debounced check for redundant rules.
 * checkUpdate compares the widgets with the record and can write the changes back. The
 * automatic-maintenance box is kept in step with other panels through WindowBus messages.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.policy.DefaultPolicyModel.CustomThreshold;
import com.ca.sam.client.service.policy.DefaultPolicyModel.RelPropRecord;
import com.ca.sam.client.service.policy.DefaultPolicyModel.RulesRecord;
import com.ca.sam.client.topology.tsgraph.ImpactInfo;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.common.policy.CustomConfigPolicyTypeData;
import com.ca.sam.common.policy.GenericRulePolicyTypeData;
import com.ca.sam.common.policy.PolicyGroupData;
import com.ca.sam.common.policy.PolicyRuleData.AlertType;
import com.ca.sam.common.policy.PolicyTypeData;
import com.ca.sam.common.policy.PolicyTypeData.DATA_OPTION;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implementing the switch listener lets WindowBus hand other panels' automatic-maintenance
 * broadcasts to autoMaintSwitchRequest once createTopPanel has registered this panel.
 */
public class CustomConfigThresholdPanel extends JPanel implements PolicyAutoMaintSwitchListener {
    private static final long serialVersionUID = 1L;

    /**
     * A rule whose stored threshold equals this value is treated as switched off:
     * createMeaningPanel leaves its box unticked and fieldsPanel disables the boxes that follow a
     * run of such rules.
     */
    public static final short RULE_DISABLED = (short)-1;
    /**
     * Lower bound of every percentage spinner; stored percents below it, including the -1
     * placeholder, are raised to 1 before display.
     */
    private static final short MINPCT = 1;
    private final short NUMRULES = 4;

    /**
     * Eleven columns for the policy-type row: components go in the even columns (type label, type
     * combo, warning label, relation label and name, auto-maintenance box) and the odd columns are
     * fixed gaps; column 4 is FILL so the centred warning label takes any spare width.
     */
    final double[][] POLICYTYPESIZE = {
            {TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
             10, TableLayout.FILL, 10, TableLayout.PREFERRED,
             5, TableLayout.PREFERRED,
             10, TableLayout.PREFERRED},
             {TableLayout.PREFERRED,}
    };

    /**
     * Nineteen columns for one rule row; the even columns hold the spinner label, spinner,
     * threshold label, slider, value label, state label, impact label, impact combo panel,
     * alert-type label and alert-type combo panel, and the odd columns are gaps of 1 to 10 pixels.
     */
    final double [][] TABTOPSIZE = {
            {TableLayout.PREFERRED, 5,
              TableLayout.PREFERRED, 10,
              TableLayout.PREFERRED, 5,
              TableLayout.PREFERRED, 1,
              TableLayout.PREFERRED, 3,
              TableLayout.PREFERRED, 10,
              TableLayout.PREFERRED, 5,
              TableLayout.PREFERRED, 10,
              TableLayout.PREFERRED, 5,
              TableLayout.PREFERRED},
              {TableLayout.PREFERRED,}
    };
    /**
     * One preferred-size cell, used to wrap each impact and alert-type combo so it can be centred
     * with the "c,c" constraint.
     */
    final double [][] IMPACTSIZE = {
            {TableLayout.PREFERRED},   //cols
            {TableLayout.PREFERRED},   //rows
    };
    /**
     * Filled in by the constructors: one column and ten rows, addressed as "column,row" by the add
     * calls in fieldsPanel.
     */
    double [][] PANELSIZE = new double[2][10];

    /**
     * Invisible label whose default font and colours serve as the reference for the fonts and the
     * rule description panes.
     */
    private final JLabel dummyLabel;
    private final Font regularFont;
    private final Font boldFont;

    // current list of impact severity filter global strings
    private static final String impactPkg = "com.rendato.spectrum.app.alarm.client.render";
    /**
     * Impact names shown in the state labels and, in service context, in the impact combos; each
     * keeps the resource text from the tenth character on.
     */
    public static final String [] impacts = {
        ResourceManager.getString(impactPkg+".NormalServiceSeverity" ).substring(9),
        ResourceManager.getString(impactPkg+".SignaledServiceSeverity" ).substring(9),
        ResourceManager.getString(impactPkg+".MajorServiceSeverity" ).substring(9),
        ResourceManager.getString(impactPkg+".CriticalServiceSeverity" ).substring(9),
        ResourceManager.getString(impactPkg+".DownServiceSeverity" ).substring(9) } ;

    // severity (for alerts instead of impact in service context)
    public static final String [] severity = {
        ResourceManager.getString("com.ca.sam.alarm.severity.0"),
        ResourceManager.getString("com.ca.sam.alarm.severity.1"),
        ResourceManager.getString("com.ca.sam.alarm.severity.2"),
        ResourceManager.getString("com.ca.sam.alarm.severity.3"),
        ResourceManager.getString("com.ca.sam.alarm.severity.4")
    };

    //I18n_ Alert type
    public static final String [] alertType = {
        ResourceManager.getString("com.ca.sam.client.service.CustomConfigThresholdPanel.risk") ,
        ResourceManager.getString("com.ca.sam.client.service.CustomConfigThresholdPanel.quality")
    };

    /**
     * Type selector whose selected GenericRulePolicyTypeData decides whether percentages apply and
     * which rule text resource is used.
     */
    JComboBox cbPolicies;
    ActionListener m_cbpal;
    /**
     * Every per-rule array below is indexed by rule number 0 to 3 and filled once in fieldsPanel
     * or createMeaningPanel.
     */
    final JSpinner spinners[] = new JSpinner[NUMRULES];
    final ChangeListener spinChangeListeners[] = new ChangeListener[NUMRULES];
    final JLabel spinLabels[] = new JLabel[NUMRULES];
    final JLabel threshLabels[] = new JLabel[NUMRULES];
    final JSlider threshSliders[] = new JSlider[NUMRULES];
    final ChangeListener slideChangeListeners[] = new ChangeListener[NUMRULES];
    final JLabel sliderValues[] = new JLabel[NUMRULES];
    final JLabel stateLabels[] = new JLabel[NUMRULES];
    final JLabel impactLabels[] = new JLabel[NUMRULES];
    final JComboBox impactCBs[] = new JComboBox[NUMRULES];
    final ActionListener impactCBAL[] = new ActionListener[NUMRULES];
    final JCheckBox ruleCBs[] = new JCheckBox[NUMRULES];
    final JEditorPane ruleEPs[] = new JEditorPane[NUMRULES];
    final JLabel lblPolicyWarning = new JCommonLabel();
    final JCheckBox cbAutoMaint = new JCheckBox();

    /**
     * Left null when bDefaultPolicy is set, so every access to these arrays is guarded by that
     * flag.
     */
    final JLabel alertTypeLabels[] = new JLabel[NUMRULES];
    final JComboBox alertTypeCBs[] = new JComboBox[NUMRULES];
    final ActionListener alertTypeCBAL[] = new ActionListener[NUMRULES];

    final boolean cbPoliciesDefault = false;

    GenericRulePolicyTypeData [] policyTypes;
    RelPropRecord rpr;
    CustomThreshold defaultThresh;
    Component parent;
    String relName;
    /**
     * Chooses the impact names over the severity names for the impact combos and rule text, and
     * decides whether the etched and empty borders are added.
     */
    boolean bInServiceCtxt; /* else pulsar context */
    /**
     * Set while the rule-box handler unticks or enables later boxes, so the handler ignores events
     * it would otherwise process during that cascade.
     */
    boolean bInEnabledAdjustment;
    boolean bDefaultPolicy = false;
    /**
     * Single-shot timer behind checkWarnings; null when no warning update is pending.
     */
    private Timer updateTimer;
    private Border noneBorder;
    private Border warnBorder;
    private JComboBox dummy;
    /**
     * The "x" borders wrap a combo's default border in a line border; both line borders are one
     * pixel wide, so swapping the background-coloured one for the red one marks a warning without
     * changing the widget's size.
     */
    private Border xnoneBorder;
    private Border xwarnBorder;

    /**
     * Builds the panel for a non-default policy; alert-type controls are shown because
     * bDefaultPolicy keeps its false initial value.
     */
    public CustomConfigThresholdPanel(GenericRulePolicyTypeData [] p_policyTypes, RelPropRecord p_rpr, CustomThreshold p_custDefaultThresh, Component p_parent, String p_relName, boolean p_bInServiceContext) {
        // The first array of a TableLayout size holds the column widths and the second the row
        // heights: one column, then rows for the policy-type strip, a 5-pixel gap and a threshold
        // row plus a meaning row per rule.
        PANELSIZE[0] = new double[1];   //this will be the Policy type threshold panel
        PANELSIZE[0][0] =  TableLayout.PREFERRED;
        PANELSIZE[1] = new double[10]; //this will contain all data panels
        PANELSIZE[1][0] =  TableLayout.PREFERRED;
        PANELSIZE[1][1] =  5;
        // Rule i uses rows 2+2i and 3+2i, so i = 3 fills rows 8 and 9 and the ten entries are used
        // up exactly.
        for (int i = 0 ; i < NUMRULES; i++) {
            PANELSIZE[1][2 + (i * 2)] =  TableLayout.PREFERRED;
            PANELSIZE[1][3 + (i * 2)] =  TableLayout.PREFERRED;
        }
        dummyLabel = new JLabel("");
        regularFont = dummyLabel.getFont();
        boldFont = regularFont.deriveFont(Font.BOLD);

        noneBorder = BorderFactory.createLineBorder(this.getBackground());
        warnBorder = BorderFactory.createLineBorder(Color.RED);
        dummy = new JComboBox();
        xnoneBorder = BorderFactory.createCompoundBorder(noneBorder, dummy.getBorder());
        xwarnBorder = BorderFactory.createCompoundBorder(warnBorder, dummy.getBorder());

        // With any other threshold type the constructor stops here, leaving the panel empty and
        // the policy fields, combo and rule arrays unset, so later calls into this object would
        // find them null.
        if (! (p_rpr.getThreshold() instanceof CustomThreshold))
            return;
        policyTypes = p_policyTypes;
        rpr = p_rpr;
        defaultThresh = p_custDefaultThresh;
        parent = p_parent;
        relName = p_relName;
        bInServiceCtxt = p_bInServiceContext;
        bInEnabledAdjustment = false;
        this.add(createTopPanel());
    }

    /**
     * Same as the other constructor but also records whether this is the default policy, which
     * hides the alert-type controls and skips their comparison in checkUpdate.
     */
    public CustomConfigThresholdPanel(GenericRulePolicyTypeData [] p_policyTypes, RelPropRecord p_rpr, CustomThreshold p_custDefaultThresh, Component p_parent, String p_relName, boolean p_bInServiceContext, boolean p_bDefaultPolicy) {
        PANELSIZE[0] = new double[1];   //this will be the Policy type threshold panel
        PANELSIZE[0][0] =  TableLayout.PREFERRED;
        PANELSIZE[1] = new double[10]; //this will contain all data panels
        PANELSIZE[1][0] =  TableLayout.PREFERRED;
        PANELSIZE[1][1] =  5;
        for (int i = 0 ; i < NUMRULES; i++) {
            PANELSIZE[1][2 + (i * 2)] =  TableLayout.PREFERRED;
            PANELSIZE[1][3 + (i * 2)] =  TableLayout.PREFERRED;
        }
        dummyLabel = new JLabel("");
        regularFont = dummyLabel.getFont();
        boldFont = regularFont.deriveFont(Font.BOLD);

        noneBorder = BorderFactory.createLineBorder(this.getBackground());
        warnBorder = BorderFactory.createLineBorder(Color.RED);
        dummy = new JComboBox();
        xnoneBorder = BorderFactory.createCompoundBorder(noneBorder, dummy.getBorder());
        xwarnBorder = BorderFactory.createCompoundBorder(warnBorder, dummy.getBorder());

        if (! (p_rpr.getThreshold() instanceof CustomThreshold))
            return;
        policyTypes = p_policyTypes;
        rpr = p_rpr;
        defaultThresh = p_custDefaultThresh;
        parent = p_parent;
        relName = p_relName;
        bInServiceCtxt = p_bInServiceContext;
        bDefaultPolicy = p_bDefaultPolicy;
        bInEnabledAdjustment = false;
        this.add(createTopPanel());
    }

    /**
     * Stacks the fields panel in a vertical box, etching its border outside service context, and
     * queues the WindowBus registration.
     */
    private JPanel createTopPanel()
    {
        JPanel retPanel = new JPanel();
        retPanel.setLayout(new BoxLayout(retPanel, BoxLayout.Y_AXIS));
        JPanel fieldsPanel = fieldsPanel();
        if (false == bInServiceCtxt) {   // pulsar context
            fieldsPanel.setBorder(BorderFactory.createEtchedBorder());
        }
        retPanel.add(fieldsPanel);
        final CustomConfigThresholdPanel f_tabComp = this;
        // The registration runs on the event thread after the constructor has returned; no
        // auto-maintenance requests reach this panel before it runs.
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                WindowBus.getBus(f_tabComp).registerMessageListener(f_tabComp);
            }
        });
        return retPanel;
    }

    /**
     * Lays out the policy-type strip and one threshold row and meaning row per rule, then loads
     * the stored values from back to front so the ordering listeners keep them intact.
     */
    private JPanel fieldsPanel()
    {
        JPanel retPanel = new JPanel(new TableLayout(PANELSIZE));
        JLabel policyType = new JLabel(ResourceManager.getString(PolicyTab.class, "PolicyType"));
        policyType.setToolTipText(ResourceManager.getString(PolicyTab.class, "PolicyTypeTT"));
        // XOR with BOLD flips the style: a plain label font turns bold and a bold one turns plain.
        policyType.setFont(policyType.getFont().deriveFont(policyType.getFont().getStyle() ^ Font.BOLD));
        cbPolicies = new JComboBox(policyTypes);
        cbPolicies.setToolTipText( ResourceManager.getString(PolicyTab.class, "PolicyTypeTT") );
        cbPolicies.setRenderer(new cbPoliciesRenderer());
        cbPolicies.setToolTipText( ResourceManager.getString(PolicyTab.class, "PolicyTypeTT") );
        // One pixel is added to the preferred width and reused as the minimum so the layout cannot
        // squeeze the combo below its content size.
        Dimension dim = new Dimension(cbPolicies.getPreferredSize().width + 1, cbPolicies.getPreferredSize().height);
        cbPolicies.setMinimumSize(dim);
        cbPolicies.setPreferredSize(dim);
        // Changing the policy type re-enables or disables the spinners, redraws every rule's text
        // and schedules the redundancy check.
        m_cbpal = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setThreshValues(cbPolicies.getSelectedItem());
                checkWarnings();
            }
        };
        cbPolicies.addActionListener(m_cbpal);
        JPanel ptPanel = new JPanel(new TableLayout(POLICYTYPESIZE));
        ptPanel.add(policyType,  "0,0");
        ptPanel.add(cbPolicies,  "2,0");
        if (false == bInServiceCtxt)  {  //pulsar context
            ptPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        }
        retPanel.add(ptPanel, "0,0");

        // Policy warning label
        ptPanel.add(lblPolicyWarning, "4,0");
        // The label stays empty until updateWarnings finds redundant rules, then shows the red
        // bold warning.
        lblPolicyWarning.setFont(boldFont);
        lblPolicyWarning.setForeground(Color.RED);
        lblPolicyWarning.setHorizontalAlignment(SwingConstants.CENTER);

        // The relation name pair is added only when a name was given; otherwise columns 6 and 8
        // stay empty.
        if (null != relName) {
            JLabel relNameLabel = new JLabel(ResourceManager.getString(PolicyTab.class, "RelName"));
            relNameLabel.setToolTipText(ResourceManager.getString(PolicyTab.class, "RelNameTT"));
            relNameLabel.setFont(policyType.getFont());
            JLabel relNameField = new JLabel(this.relName);
            ptPanel.add(relNameLabel, "6,0");
            ptPanel.add(relNameField, "8,0");
        }

        // Automatic maintenance checkbox setup
        cbAutoMaint.setText( ResourceManager.getString(PolicyTab.class, "AutoMaint") );
        cbAutoMaint.setToolTipText( ResourceManager.getString(PolicyTab.class, "AutoMaintTT") );
        cbAutoMaint.setFont(boldFont);
        cbAutoMaint.setHorizontalTextPosition(SwingConstants.LEFT);
        // Starts from the record's stored state; a click broadcasts the change and may be undone
        // if another panel refuses.
        cbAutoMaint.setSelected(rpr.getAutoMaint());
        cbAutoMaint.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    reconcileAutoMaintState(cbAutoMaint.isSelected());
                }
        });
        ptPanel.add(cbAutoMaint, "10,0");

        // Rule values are read from the record's threshold, which the constructor has already
        // checked is a CustomThreshold.
        SpinnerNumberModel[] spinModels = new SpinnerNumberModel[NUMRULES];
        CustomThreshold customThreshold = (CustomThreshold)(rpr.getThreshold());

        final String labelPct = ResourceManager.getString(PolicyTab.class, "pctCIs");
        final String labelPctTT = ResourceManager.getString(PolicyTab.class, "pctCIsTT");
        final String labelImpact = ResourceManager.getString(PolicyTab.class, "setImpact");
        final String cbImpactTT = ResourceManager.getString(PolicyTab.class, "cbImpactTT");
        final String cbAlertTypeTT = ResourceManager.getString(PolicyTab.class, "cbAlertTypeTT");
        final String labelAlertType =  ResourceManager.getString(PolicyTab.class, "alertType");

        for (short iRule = 0; iRule < NUMRULES; iRule++) {
            spinLabels[iRule] = new JLabel(labelPct);
            spinLabels[iRule].setToolTipText(labelPctTT);
            int pctVal = customThreshold.getRules()[iRule].getPercent();
            // Clamped to MINPCT so an unset or zero percent does not fall outside the 1 to 100
            // range; for example -1 is shown as 1.
            spinModels[iRule] = new SpinnerNumberModel((pctVal < MINPCT) ? MINPCT : pctVal, MINPCT, 100, 1);
            spinners[iRule] = new JSpinner(spinModels[iRule]);
            spinners[iRule].setToolTipText(labelPctTT);
            spinners[iRule].setBorder(xnoneBorder);
            // Effectively final copy of the loop index for the anonymous listeners, which must
            // refer to their own row after the loop has moved on.
            final int rowIndex = iRule;
            spinChangeListeners[iRule] = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    setRuleText(rowIndex);
                    checkWarnings();
                }
            };
            spinners[iRule].addChangeListener(spinChangeListeners[iRule]);

            //threshold slider
            String tmpStr = ResourceManager.formatString(PolicyTab.class, "threshold", new Object[] {Integer.valueOf(iRule)});
            threshLabels[iRule] = new JLabel(tmpStr);
            threshLabels[iRule].setToolTipText(tmpStr);
            threshLabels[iRule].setHorizontalAlignment(SwingConstants.RIGHT);
            // Thresholds run from 1 to 40 and start at 1, the value a disabled rule keeps because
            // the stored -1 is never applied to the slider.
            threshSliders[iRule] = new JSlider(1, 40, 1);
            threshSliders[iRule].setMinorTickSpacing(10);
            threshSliders[iRule].setPaintTicks(false);
            threshSliders[iRule].setBorder(noneBorder);
            slideChangeListeners[rowIndex] = new ChangeListener() {
                public void stateChanged(ChangeEvent e)
                {
                    // Updates this row's number and state text first, then pushes neighbours so
                    // thresholds never decrease from rule 1 to rule 4.
                    int val = ((JSlider) e.getSource()).getValue();
                    setSliderVal(sliderValues[rowIndex], stateLabels[rowIndex], val);
                    //keep the values in the correct order
                    if ((rowIndex < threshSliders.length - 1) && (val > threshSliders[rowIndex + 1].getValue())) {
                        // Setting the next slider fires that slider's listener too, so the push
                        // can cascade: with 5, 10, 15, 20, dragging rule 1 to 18 lifts rule 2 to
                        // 18, whose listener lifts rule 3 to 18, while rule 4 at 20 stays.
                        threshSliders[rowIndex + 1].setValue(val);
                        setSliderVal(sliderValues[rowIndex + 1], stateLabels[rowIndex + 1], val);
                    }
                    if ((rowIndex > 0) && (val < threshSliders[rowIndex - 1].getValue())) {
                        threshSliders[rowIndex - 1].setValue(val);
                        setSliderVal(sliderValues[rowIndex - 1], stateLabels[rowIndex - 1], val);
                    }
                    setRuleText(rowIndex);
                    checkWarnings();
                }
            };
            threshSliders[iRule].addChangeListener(slideChangeListeners[iRule]);
            sliderValues[iRule] = new JLabel(String.valueOf(threshSliders[iRule].getValue()));
            sliderValues[iRule].setOpaque(true);
            sliderValues[iRule].setBorder(new EtchedBorder());
            sliderValues[iRule].setHorizontalAlignment(SwingConstants.CENTER);
            Dimension sliderValPS = sliderValues[iRule].getPreferredSize();
            FontMetrics fm = sliderValues[iRule].getFontMetrics(sliderValues[iRule].getFont());
            Insets insets = sliderValues[iRule].getInsets();
            // Width fits two digits plus the border insets, enough for the slider's maximum of 40,
            // so the value label does not resize while dragging.
            sliderValPS = new Dimension(fm.stringWidth("00") + insets.left + insets.right, sliderValPS.height);
            sliderValues[iRule].setPreferredSize(sliderValPS);

            stateLabels[iRule] = new JLabel("");
            stateLabels[iRule].setHorizontalAlignment(SwingConstants.CENTER);
            stateLabels[iRule].setBorder(BorderFactory.createLoweredBevelBorder());
            Dimension statePS = stateLabels[iRule].getPreferredSize();
            fm = stateLabels[iRule].getFontMetrics(stateLabels[iRule].getFont());
            int maxWidth = 0;
            for (String imp : impacts) {
                int w = fm.stringWidth(imp);
                if (w > maxWidth) {
                    maxWidth = w;
                }
            }
            insets = stateLabels[iRule].getInsets();
            // Width is the widest impact name plus 4 pixels and the insets, so any state text fits
            // without the row jumping.
            statePS = new Dimension(maxWidth + 4 + insets.left + insets.right, statePS.height);
            stateLabels[iRule].setPreferredSize(statePS);

            //impact ComboBox
            impactLabels[iRule] = new JLabel(labelImpact);
            impactLabels[iRule].setToolTipText(labelImpact);
            impactLabels[iRule].setHorizontalAlignment(SwingConstants.RIGHT);
            // Index i in either list is the value stored as the rule's impact, so both lists must
            // keep the same length and order.
            impactCBs[iRule] = new JComboBox(bInServiceCtxt ? impacts : severity);
            impactCBs[iRule].setToolTipText(cbImpactTT);
            impactCBs[iRule].setBorder(xnoneBorder);
            // Keeps impact selections non-decreasing down the rules in the same way the slider
            // listener does for thresholds, with the same possible cascade through neighbouring
            // combos.
            impactCBAL[iRule] = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int selIndex = impactCBs[rowIndex].getSelectedIndex();
                    if ((rowIndex < impactCBs.length - 1) && (selIndex > impactCBs[rowIndex + 1].getSelectedIndex())) {
                        impactCBs[rowIndex + 1].setSelectedIndex(selIndex);
                    }
                    if ((rowIndex > 0) && (selIndex < impactCBs[rowIndex -1].getSelectedIndex())) {
                        impactCBs[rowIndex - 1].setSelectedIndex(selIndex);
                    }
                    setRuleText(rowIndex);
                    checkWarnings();
                }
            };
            impactCBs[iRule].addActionListener(impactCBAL[iRule]);

            // Default policies get no alert-type controls, so their array slots stay null.
            if(!bDefaultPolicy){
                //alert type ComboBox
                alertTypeLabels[iRule] = new JLabel(labelAlertType);
                alertTypeLabels[iRule].setToolTipText(labelAlertType);
                alertTypeLabels[iRule].setHorizontalAlignment(SwingConstants.RIGHT);
                alertTypeCBs[iRule] = new JComboBox(alertType);
                alertTypeCBs[iRule].setToolTipText(cbAlertTypeTT);
                alertTypeCBs[iRule].setBorder(xnoneBorder);
                alertTypeCBs[iRule].addActionListener(alertTypeCBAL[iRule]);
            }

            // The alert-type wrapper is created even when it stays unused for default policies.
            JPanel alertTypePanel = new JPanel(new TableLayout(IMPACTSIZE));
            JPanel threshPanel = new JPanel(new TableLayout(TABTOPSIZE));
            JPanel impactPanel = new JPanel(new TableLayout(IMPACTSIZE));
            threshPanel.add(spinLabels[iRule], "0,0");
            threshPanel.add(spinners[iRule], "2,0");
            threshPanel.add(threshLabels[iRule], "4,0");
            threshPanel.add(threshSliders[iRule], "6,0");
            threshPanel.add(sliderValues[iRule], "8,0");
            threshPanel.add(stateLabels[iRule], "10,0");
            threshPanel.add(impactLabels[iRule], "12,0");
            impactPanel.add(impactCBs[iRule], "0,0,c,c");
            threshPanel.add(impactPanel, "14,0");
            if(!bDefaultPolicy){
                threshPanel.add(alertTypeLabels[iRule], "16,0");
                alertTypePanel.add(alertTypeCBs[iRule], "0,0,c,c");
                threshPanel.add(alertTypePanel, "18,0");
            }
            threshPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

            // Threshold row at 2(i+1) and its meaning row just below it: rule 0 lands in rows 2
            // and 3, rule 3 in rows 8 and 9.
            retPanel.add(threshPanel, "0," + ((iRule + 1) * 2));
            retPanel.add(createMeaningPanel(iRule), "0," +(((iRule + 1) * 2) + 1));
        }

        //set values
        for (int i = 0; i < cbPolicies.getItemCount(); i++) {
            // Selects the type whose data option matches the stored one; the selection can fire
            // m_cbpal, which refreshes spinner enabling and rule text.
            GenericRulePolicyTypeData gptd = (GenericRulePolicyTypeData)cbPolicies.getItemAt(i);
            if (gptd.getDataOption() == customThreshold.getDataOption()) {
                cbPolicies.setSelectedItem(gptd);
            }
        }
        // Values are applied from the last rule back to the first: when the stored values are
        // already ordered, each new slider or combo value is at or below the one set after it and
        // at or above the untouched value 1 or index 0 before it, so the ordering listeners move
        // nothing.
        for (int i = NUMRULES - 1; i >= 0; i--) {
            RulesRecord rule = customThreshold.getRules()[i];
            int iPct = rule.getPercent();
            // A -1 percent means the record has none; the default threshold's percent for the same
            // rule is used, then raised to MINPCT if still below it.
            if (iPct == -1) {
                iPct = defaultThresh.getRules()[i].getPercent();
            }
            if (iPct < MINPCT) {
                iPct = MINPCT;
            }
            spinners[i].setValue(iPct);
            // A disabled rule keeps its slider at 1 and its alert type unselected.
            if (rule.getThresh() != -1) {
                threshSliders[i].setValue(rule.getThresh());   //setting the value sets the text too
                if(!bDefaultPolicy && null != rule.getAlertType()){
                    alertTypeCBs[i].setSelectedIndex(rule.getAlertType().ordinal()) ;
                }
            }

            // Impact -1 leaves the combo on its first entry.
            if (rule.getImpact() != -1) {
                impactCBs[i].setSelectedIndex(rule.getImpact());
            }
        }

        // Walks down from rule 4 and disables each box whose preceding rule is disabled, stopping
        // at the first enabled predecessor: with thresholds 5, -1, -1, -1 boxes 4 and 3 are
        // disabled and box 2 stays usable so the next rule can be switched on.
        for (int i = NUMRULES - 1; i > 0; i--) {
            RulesRecord rule = customThreshold.getRules()[i-1];
            if (RULE_DISABLED == rule.getThresh()) {
                ruleCBs[i].setEnabled(false);
            }
            else {
                break;
            }
        }
        return retPanel;
    }

    /**
     * Builds a rule's checkbox and read-only HTML description pane; the box listener keeps the
     * ticked rules a leading run starting at rule 1.
     */
    private JPanel createMeaningPanel(final short index)
    {
        final short finalIndex = index;
        ruleCBs[index] = new JCheckBox();
        ruleEPs[index] = new JEditorPane();
        ruleCBs[index].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Events arriving while the cascade below is running are ignored.
                if (bInEnabledAdjustment) {
                    return;
                }
                JCheckBox ruleCB = (JCheckBox)e.getSource();
                boolean isSelected = ruleCB.isSelected();
                // Unticking rule 1 is refused with a dialog, and the box is ticked again so at
                // least one rule stays on.
                if (false == handleRuleCBAction(finalIndex, ruleCB, isSelected)) {
                    ruleCB.setSelected(true);
                    return;
                }
                // Ticking a rule only enables the next box; unticking one unticks, disables and
                // greys out every later rule: unticking rule 2 of three ticked rules also clears
                // rule 3 while box 2 stays usable.
                if (finalIndex + 1 < NUMRULES) {
                    bInEnabledAdjustment = true;
                    if (isSelected) {
                        if (null != ruleCBs[finalIndex + 1]) {
                            ruleCBs[finalIndex + 1].setEnabled(true);
                        }
                    }
                    else {
                        for (int i = finalIndex + 1; i < NUMRULES; i++) {
                            if (null != ruleCBs[i]) {
                                ruleCBs[i].setSelected(false);
                                handleRuleCBAction((short)i, ruleCBs[i], false);
                                ruleCBs[i].setEnabled(false);
                            }
                        }
                    }
                    bInEnabledAdjustment = false;
                }
                checkWarnings();
            }
        });
        // Initial tick state comes from the stored threshold; handleRuleCBAction then enables or
        // disables the row's controls, which were all created earlier in the same loop pass.
        CustomThreshold customThreshold = (CustomThreshold)(rpr.getThreshold());
        boolean isSelected = customThreshold.getRules()[index].getThresh() != RULE_DISABLED;
        ruleCBs[index].setSelected(isSelected);
        handleRuleCBAction(index, ruleCBs[index], isSelected);

        String ruleStr = ResourceManager.formatString(PolicyTab.class, "rule", new Object[] {Integer.valueOf(index + 1)});  // I18n_string
        ruleCBs[index].setText(ruleStr);
        // Keys 1 to 4 act as mnemonics for rules 1 to 4.
        ruleCBs[index].setMnemonic(Character.forDigit(index + 1, 10));
        ruleCBs[index].setFont(boldFont);

        ruleEPs[index].setEditable(false);
        // The pane shows the HTML built by getRuleText; font and colours are copied from the
        // reference label so it blends in with the labels around it.
        ruleEPs[index].setContentType("text/html");
        ruleEPs[index].setFont(dummyLabel.getFont());
        ruleEPs[index].setForeground(dummyLabel.getForeground());
        ruleEPs[index].setBackground(dummyLabel.getBackground());

        JPanel retPanel = new JPanel();
        retPanel.setLayout(new BoxLayout(retPanel, BoxLayout.X_AXIS));
        retPanel.add(ruleCBs[index]);
        retPanel.add(ruleEPs[index]);
        return retPanel;
    }

    /**
     * Reports the current state of the auto-maintenance box, not the stored value.
     */
    protected boolean testAutoMaintSelection() {
        return cbAutoMaint.isSelected();
    }

    /**
     * Broadcasts the new state with this panel's relation type and group name; any listener
     * answering false unticks the box again.
     */
    void reconcileAutoMaintState(boolean bIsSelected) {
        // Set the state on other tab instances.
        String tabName = "";
        if (parent instanceof PolicyTab) {
            tabName = ((PolicyTab)parent).getPolicyGroupData().getGroupName();
        }
        PolicyAutoMaintSwitchMessage msg = new PolicyAutoMaintSwitchMessage(this, rpr.getRelType(), tabName, bIsSelected);
        // The reply is read as a list of the listeners' answers; null replies, such as this
        // panel's own, are skipped by the instanceof test.
        Object broadcastResp = WindowBus.getBus(this).broadcast(msg);
        if (null != broadcastResp) {
            Object res;
            // Only a Boolean false counts as a refusal; the first one found ends the scan.
            for (@SuppressWarnings("unchecked") Iterator<Object> iterator = ((List<Object>)broadcastResp).iterator(); iterator.hasNext();) {
                res = iterator.next();
                if (res instanceof Boolean && false == (Boolean)res) {
                    // another tab refused the switch
                    cbAutoMaint.setSelected(false);
                    break;
                }
            }
        }
        return;
    }

    /**
     * Answers another panel's broadcast: null for its own message, true when its group data is
     * missing or deleted, the user's answer when asked, and true otherwise.
     */
    @Nullable
    public Boolean autoMaintSwitchRequest(Object eventSource, String eventSourceLabel, int relationID, boolean state) {
        // ignore our own broadcast
        if (this == eventSource) return null;

        String tabName = "";
        if (parent instanceof PolicyTab) {
            PolicyGroupData pgd = ((PolicyTab)parent).getPolicyGroupData();
            // A panel whose group is gone does not block the switch and shows no dialog.
            if(null == pgd || pgd.isDeletedData()){
                return Boolean.TRUE;
            }
            tabName = pgd.getGroupName();
        }
        boolean bAgreed = true;
        // The user is asked only when another tab ticks automatic maintenance for the relation this
        // tab holds it for. Answering yes (option 0) clears our box; answering no returns false.
        if (state && relationID == rpr.getRelType() && cbAutoMaint.isSelected()) {
            int iOption = AutoOptionPane.showConfirmDialog(TopoPref.Item.qry_automaint_switch, null, this,
                                             ResourceManager.formatString(getClass(), "automaint_msg", new Object[] {tabName, eventSourceLabel}),
                                             ResourceManager.getString(getClass(), "automaint_title"),
                                             JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            bAgreed = 0 == iOption;
            if (bAgreed) {
                cbAutoMaint.setSelected(false);
            }
        }
        return bAgreed;
    }

    /* either enable or disable UI controls for the rule. */
    private void enableRule(boolean enable, short index)
    {
        // Reads the selected type so the spinner is only switched for percentage policies; for
        // other types setThreshValues keeps it disabled.
        DATA_OPTION dataOption = ((GenericRulePolicyTypeData)cbPolicies.getSelectedItem()).getDataOption();
        // The null test skips rows whose controls are not yet built.
        if (null != impactCBs[index]) {
            if (dataOption.equals(PolicyTypeData.DATA_OPTION.PERCENTAGE)) {
                spinners[index].setEnabled(enable);
                spinLabels[index].setEnabled(enable);
            }
            threshLabels[index].setEnabled(enable);
            threshSliders[index].setEnabled(enable);
            sliderValues[index].setEnabled(enable);
            stateLabels[index].setEnabled(enable);
            impactLabels[index].setEnabled(enable);
            impactCBs[index].setEnabled(enable);
            if(!bDefaultPolicy){
                alertTypeLabels[index].setEnabled(enable);
                alertTypeCBs[index].setEnabled(enable);
            }

            // Foreground and background are reapplied from the reference label after the enabled
            // state changes so the pane keeps the label colours.
            ruleEPs[index].setEnabled(enable);
            ruleEPs[index].setForeground(dummyLabel.getForeground());
            ruleEPs[index].setBackground(dummyLabel.getBackground());
        }
    }

    /** Check for redundant rules not meaningful to users but also to impact automation
     * just display warning if by 1-sec. timer if user interactions have stopped by then.
     *
     * <br/> Side effect: restarts a pending timer or starts a new one.
     */
    void checkWarnings() {
        // Each call within a second of the last restarts the countdown: three edits 300 ms apart
        // lead to one update a second after the third.
        if (null != updateTimer) {
            updateTimer.restart();
        }
        else {
            // On firing it updates the borders and warning text, then clears the field so the next
            // call creates a new timer.
            updateTimer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateWarnings(true);
                    updateTimer = null;   // turn this off
                }
            });
            updateTimer.setRepeats(false);
            updateTimer.start();
        }
    }

    /** check for redundant rules
     * @return true if any warnings exist
     */
    public boolean hasWarnings() {
        // Runs the same check without touching borders or the warning label.
        return updateWarnings(false);
    }

    /**
     * Compares the ticked rules with earlier ones, collects which spinner, slider and impact combo
     * are involved in a match, and returns whether any match was found; with bUpdateUI the borders
     * and warning label are redrawn.
     */
    boolean updateWarnings(boolean bUpdateUI) {
        boolean bHasWarnings = false;
        boolean[] arrWarnPercent = new boolean[NUMRULES];
        boolean[] arrWarnThresh = new boolean[NUMRULES];
        boolean[] arrWarnImpact = new boolean[NUMRULES];
        Object policyObj = cbPolicies.getSelectedItem();
        if (policyObj instanceof GenericRulePolicyTypeData) {
            GenericRulePolicyTypeData policyTypeData = (GenericRulePolicyTypeData)policyObj;
            boolean bPercentRule = (DATA_OPTION.PERCENTAGE == policyTypeData.getDataOption());
            // Starts at rule 2 because rule 1 has nothing before it; rule 1 can still be flagged
            // as the earlier partner of a later rule.
            for (int iRule = 1; iRule < NUMRULES; ++iRule) {
                if (ruleCBs[iRule].isSelected()) {
                    // Percentage rules are compared with every earlier rule, the branches running
                    // from three matching fields down to two so only the first matching
                    // combination is flagged for that pair.
                    if (bPercentRule) {
                        // checking for redundancy for any previous rules
                        for (int iOther = iRule - 1; iOther >= 0; --iOther) {
                            // The spinner values are compared with == on the objects getValue
                            // returns, while threshold and impact use int values.
                            if (spinners[iOther].getValue() == spinners[iRule].getValue()
                                && threshSliders[iOther].getValue() == threshSliders[iRule].getValue()
                                && impactCBs[iOther].getSelectedIndex() == impactCBs[iRule].getSelectedIndex()) {
                                arrWarnPercent[iRule] = arrWarnPercent[iOther] = true;
                                arrWarnThresh[iRule] = arrWarnThresh[iOther] = true;
                                arrWarnImpact[iRule] = arrWarnImpact[iOther] = true;
                                bHasWarnings = true;
                            }
                            else if (threshSliders[iOther].getValue() == threshSliders[iRule].getValue()
                                     && impactCBs[iOther].getSelectedIndex() == impactCBs[iRule].getSelectedIndex()) {
                                arrWarnThresh[iRule] = arrWarnThresh[iOther] = true;
                                arrWarnImpact[iRule] = arrWarnImpact[iOther] = true;
                                bHasWarnings = true;
                            }
                            else if (spinners[iOther].getValue() == spinners[iRule].getValue()
                                     && impactCBs[iOther].getSelectedIndex() == impactCBs[iRule].getSelectedIndex()) {
                                arrWarnPercent[iRule] = arrWarnPercent[iOther] = true;
                                arrWarnImpact[iRule] = arrWarnImpact[iOther] = true;
                                bHasWarnings = true;
                            }
                            else if (spinners[iOther].getValue() == spinners[iRule].getValue()
                                     && threshSliders[iOther].getValue() == threshSliders[iRule].getValue()) {
                                arrWarnPercent[iRule] = arrWarnPercent[iOther] = true;
                                arrWarnThresh[iRule] = arrWarnThresh[iOther] = true;
                                bHasWarnings = true;
                            }
                        }
                    }
                    else {
                        // Non-percentage rules are compared only with the rule right before them,
                        // and threshold and impact are flagged independently, so both can be
                        // marked for the same pair.
                        if (threshSliders[iRule-1].getValue() == threshSliders[iRule].getValue()) {
                            arrWarnThresh[iRule] = arrWarnThresh[iRule - 1] = true;
                            bHasWarnings = true;
                        }
                        if (impactCBs[iRule-1].getSelectedIndex() == impactCBs[iRule].getSelectedIndex()) {
                            arrWarnImpact[iRule] = arrWarnImpact[iRule - 1] = true;
                            bHasWarnings = true;
                        }
                    }
                }
            }
        }
        // Every rule's borders are reset, so warnings that no longer apply are cleared along with
        // new ones being drawn.
        if (bUpdateUI) {
            for (int iRule = 0; iRule < NUMRULES; ++iRule) {
                spinners[iRule].setBorder(arrWarnPercent[iRule] ? xwarnBorder : xnoneBorder);
                threshSliders[iRule].setBorder(arrWarnThresh[iRule] ? warnBorder : noneBorder);
                impactCBs[iRule].setBorder(arrWarnImpact[iRule] ? xwarnBorder : xnoneBorder);
            }
            lblPolicyWarning.setText(bHasWarnings ? ResourceManager.getString(PolicyTab.class, "hasRedundant") : "");
        }
        return bHasWarnings;
    }

    // This will return whether or not there is a change and optionally update the
    // rpr object passed in with the data from the field editor
    public boolean checkUpdate(boolean update) {
        // With update false the result is only whether anything differs, and later checks are
        // skipped once a change is found; with update true every setter runs so all changes reach
        // the record.
        boolean retVal = false;
        CustomThreshold rprThresh = (CustomThreshold)(rpr.getThreshold());
        // A different data option alone counts as a change; when update is false this returns at
        // once.
        retVal = setNewDataOption(rprThresh, update);
        if (retVal && !update) {
            // if we found a change, don't bother looking for more.
            return retVal;
        }
        // Rule enabling is always compared, even after a change has been found.
        if (true == setNewRuleEnable(rprThresh, update)) {
            retVal = true;
        }
        // The (!retVal || update) guard skips the remaining checks once a change is known, unless
        // values are being written.
        if ((!retVal || update) && true == setNewPercent(rprThresh, update)) {
            retVal = true;
        }
        if ((!retVal || update) && true == setNewThreshVal(rprThresh, update)) {
            retVal = true;
        }
        if ((!retVal || update) && true == setNewImpactVal(rprThresh, update)) {
            retVal = true;
        }
        if(!bDefaultPolicy){
            if ((!retVal || update) && true == setNewAlertTypeVal(rprThresh, update)) {
                retVal = true;
            }
        }
        // Auto-maintenance is compared last against the record, not the threshold, and written
        // only when update is set.
        if (!retVal || update) {
            boolean newVal = cbAutoMaint.isSelected();
            if (newVal != rpr.getAutoMaint()) {
                retVal = true;
                if (update) {
                    rpr.setAutoMaint(newVal);
                }
            }
        }
        return retVal;
    }

    /**
     * Compares the selected type's data option with the stored one and stores the new option only
     * when update is set.
     */
    private boolean setNewDataOption(CustomThreshold rprThresh, boolean update)
    {
        DATA_OPTION currentOption = getSelectedItem().getDataOption();
        boolean retVal = (currentOption != rprThresh.getDataOption());
        if (update && retVal) {
            rprThresh.setDataOption(currentOption);
        }
        return retVal;
    }

    /**
     * Casts the selection; the combo only holds the policy types passed to the constructor.
     */
    protected GenericRulePolicyTypeData getSelectedItem()
    {
        return (GenericRulePolicyTypeData)cbPolicies.getSelectedItem();
    }

    /**
     * Compares each rule's tick with the stored enabled flag, copying it across when update is
     * set.
     */
    private boolean setNewRuleEnable(CustomThreshold rprThresh, boolean update)
    {
        boolean retVal = false;
        for (int i = 0; i < NUMRULES; i++) {
            boolean btnSelected = ruleCBs[i].isSelected();
            if (btnSelected != rprThresh.getRules()[i].isEnabled()) {
                retVal = true;
                if (update) {
                    rprThresh.getRules()[i].setEnabled(btnSelected);
                }
            }
        }
        return retVal;
    }

    /**
     * Ignores unticked rules, so a disabled rule's spinner value never counts as a change or gets
     * written.
     */
    private boolean setNewPercent(CustomThreshold rprThresh, boolean update)
    {
        boolean retVal = false;
        for (int i = 0; i < NUMRULES; i++) {
            Integer newVal = (Integer)spinners[i].getValue();
            if (ruleCBs[i].isSelected() && (newVal != rprThresh.getRules()[i].getPercent())) {
                retVal = true;
                if (update) {
                    rprThresh.getRules()[i].setPercent(newVal);
                }
            }
        }
        return retVal;
    }

    /**
     * As with percentages, only ticked rules are compared and written; the stored -1 of a disabled
     * rule is left as is.
     */
    private boolean setNewThreshVal(CustomThreshold rprThresh, boolean update)
    {
        boolean retVal = false;
        for (int i = 0; i < NUMRULES; i++) {
            Integer newVal = threshSliders[i].getValue();
            if (ruleCBs[i].isSelected() && (newVal != rprThresh.getRules()[i].getThresh())) {
                retVal = true;
                if (update) {
                    rprThresh.getRules()[i].setThresh(newVal);
                }
            }
        }
        return retVal;
    }

    /**
     * Stores the selected combo index as the impact; unticked rules are left alone.
     */
    private boolean setNewImpactVal(CustomThreshold rprThresh, boolean update)
    {
        boolean retVal = false;
        for(int i = 0; i < NUMRULES; i++) {
            Integer newVal = impactCBs[i].getSelectedIndex();
            if (ruleCBs[i].isSelected() && (newVal != rprThresh.getRules()[i].getImpact())) {
                retVal = true;
                if (update) {
                    rprThresh.getRules()[i].setImpact(newVal);
                }
            }
        }
        return retVal;
    }

    /**
     * Maps the combo index to the AlertType stored on each ticked rule; a rule with no stored type
     * counts as changed.
     */
    private boolean setNewAlertTypeVal(CustomThreshold rprThresh, boolean update)
    {
        boolean retVal = false;
        try{
            for(int i = 0; i < NUMRULES; i++) {
                Integer newVal = alertTypeCBs[i].getSelectedIndex();
                if (ruleCBs[i].isSelected() && (null == rprThresh.getRules()[i].getAlertType() || newVal != rprThresh.getRules()[i].getAlertType().ordinal())) {
                    retVal = true;
                    if (update) {
                        // Index 0 is stored as RISK and any other index as QUALITY, matching the
                        // order of the alertType labels.
                        if(newVal == 0) {
                            rprThresh.getRules()[i].setAlertType(AlertType.RISK);
                        } else {
                            rprThresh.getRules()[i].setAlertType(AlertType.QUALITY);
                        }
                    }
                }
            }
        }catch (Exception e) {
            // treat old policy data with no AlertType set as changed
            retVal = true;
        }
        return retVal;
    }

    /**
     * Shows each policy type by the localized text keyed by its data option's enum name instead of
     * its toString.
     */
    static class cbPoliciesRenderer implements ListCellRenderer
    {
        public cbPoliciesRenderer() { }

        private final DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Reuses the default renderer for selection colours and focus, then replaces only the
            // text.
            JLabel label = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value != null) {
                // Casts to CustomConfigPolicyTypeData, so the combo is expected to hold that
                // subtype; the null test covers an empty selection.
                label.setText(ResourceManager.getString(PolicyTab.class, ((CustomConfigPolicyTypeData)value).getDataOption().name()));
            }
            return label;
        }
    }

    /**
     * Rebuilds one rule's description from the current spinner, slider and impact selection and
     * puts it in both the pane text and its tooltip.
     */
    void setRuleText(int i)
    {
        GenericRulePolicyTypeData grpd = (GenericRulePolicyTypeData)cbPolicies.getSelectedItem();
        // The enum name of the selected data option picks which meaning resource is formatted.
        String ruleText = getRuleText(grpd.getDataOption().name(),
                                        (Integer)spinners[i].getValue(), threshSliders[i].getValue(), impactCBs[i].getSelectedIndex());
        ruleEPs[i].setText(ruleText);
        ruleEPs[i].setToolTipText(ruleText);
        ruleEPs[i].invalidate();
    }

    /**
     * Formats the meaning resource with the percent, threshold, chosen impact or severity name and
     * the impact name for the threshold's state, then wraps it in HTML carrying the regular font.
     */
    String getRuleText(String optionName, Number percentageVal, int threshVal, int impactIndex)
    {
        // Maps the threshold to an index into impacts, the same mapping setSliderVal uses for the
        // state label.
        int threshStateIndex = ImpactInfo.getImpactIndex(threshVal);

        // A combo with no selection reports -1; it is treated as the first entry so the array
        // lookup stays in range.
        if (impactIndex < 0) {
            impactIndex = 0;
        }

        // The key is PolicyTab's canonical name plus ".meaning" plus the option name, so every
        // data option needs its own resource.
        String ruleText = ResourceManager.formatString(
                            PolicyTab.class.getCanonicalName() + ".meaning" + optionName,
                            new Object[] { percentageVal, threshVal,  bInServiceCtxt? impacts[impactIndex] : severity[impactIndex],  impacts[threshStateIndex] });
        // The inline font family and point size make the HTML match the surrounding labels instead
        // of the editor pane's own default style.
        ruleText = "<html><div style=font-family:" + regularFont.getName() + ";font-size:" + regularFont.getSize() + "pt;>" + ruleText;
        ruleText += "</div></html>";
        return ruleText;
    }

    /**
     * Called when the policy type changes: a percentage policy enables each spinner only for
     * ticked rules, any other policy disables all spinners, and every rule's text is rebuilt.
     */
    void setThreshValues(Object selObject)
    {
        // Anything other than a policy type is logged and leaves the controls unchanged.
        if (!(selObject instanceof GenericRulePolicyTypeData)) {
            ErrorLog.log("Error: PolicyTab.setThreshValues() " + selObject.toString());
            return;
        }
        GenericRulePolicyTypeData selItem = (GenericRulePolicyTypeData) selObject;

        if (selItem.getDataOption() == PolicyTypeData.DATA_OPTION.PERCENTAGE) {
            for (short i = 0; i < NUMRULES; i++) {
                spinners[i].setEnabled(ruleCBs[i].isSelected());
                spinLabels[i].setEnabled(ruleCBs[i].isSelected());
            }
        } else {
            for (short i = 0; i < NUMRULES; i++) {
                spinners[i].setEnabled(false);
                spinLabels[i].setEnabled(false);
            }
        }
        // Every rule is redrawn, including disabled ones, because the meaning text depends on the
        // policy type.
        for (short i = 0; i < NUMRULES; i++) {
            setRuleText(i);
        }
        return;
    }

    /**
     * Shows the numeric threshold and the impact name for that threshold in the row's two labels.
     */
    void setSliderVal(JLabel lowHighSliderVal, JLabel lowHighState, int val)
    {
        // ImpactInfo turns a threshold such as 25 into an index into impacts, and that name is
        // shown.
        int iImpactIndex = ImpactInfo.getImpactIndex(val);
        lowHighSliderVal.setText(Integer.toString(val));
        lowHighState.setText(impacts[iImpactIndex]);
        return;
    }

    /**
     * Returns false and shows an error when the first rule would be unticked; otherwise enables or
     * disables the row and returns true.
     */
    boolean handleRuleCBAction(short index, JCheckBox ruleCB, boolean isSelected)
    {
        // At least one rule must be enabled.
        if (! isSelected && index == 0) {
            // show message ...  one rule must be enabled.
            String clsName = PolicyTab.class.getName();
            WindowUtils.showMessageDialog(parent, ResourceManager.getString(clsName + ".oneruleenable"),
                                                    ResourceManager.getString(clsName + ".invalidrule"),
                                                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Enabling and disabling go through enableRule, so the spinner rule for non-percentage
        // types applies here too.
        enableRule(isSelected, index);
        return true;
    }

    // release listeners and references to help garbage collection
    public void clear()
    {
        // A pending warning update is stopped so it cannot fire against the nulled widgets.
        if (null != updateTimer) {
            updateTimer.stop();
            updateTimer = null;
        }
        // After this the combo, spinners, sliders and impact combos are null, so methods that read
        // them must not be called again on this panel.
        cbPolicies.removeActionListener(m_cbpal);
        m_cbpal = null;
        cbPolicies = null;
        // Listeners are removed before the references are dropped so the widgets no longer refer
        // to this panel.
        for (short i = 0; i < NUMRULES; i++) {
            spinners[i].removeChangeListener(spinChangeListeners[i]);
            spinChangeListeners[i] = null;
            spinners[i] = null;
        }
        for (short i = 0; i < NUMRULES; i++) {
            threshSliders[i].removeChangeListener(slideChangeListeners[i]);
            slideChangeListeners[i] = null;
            threshSliders[i] = null;
        }
        for (short i = 0; i < NUMRULES; i++) {
            impactCBs[i].removeActionListener(impactCBAL[i]);
            impactCBAL[i] = null;
            impactCBs[i] = null;
        }
    }
}
