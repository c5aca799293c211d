/*
 * Builds the wizard's final, read-only page, which shows what earlier pages stored in the wizard
 * data under QUEUE_NAME, QUEUE_PRIORITY, QUEUE_CRITERIA_TEXT and POLICY_ASSIGNMENT_PANEL. The
 * construction happens in renderingPage rather than the constructor, so every visit lays out a
 * fresh set of components: a name and priority row, a criteria label, a scrollable criteria pane
 * and a table of applied escalation policies. createSelectedPolicyTable must run before
 * populatePolicyTable, because it sets up the policy manager and table model that the fill step
 * reads. allowBack clears the page so the next rendering starts empty.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.detail.EscSubview;
import com.ca.sam.client.escalation.EscalationPolicyManager;
import com.ca.sam.client.escalation.PolicyAssignmentPanel;
import com.ca.sam.common.escalation.EscalationPolicy;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * The summary page for the queue creation wizard.
 * Shows a summary of the user's selections and options on all the previous pages.
 */
public class CreateSummary extends WizardPage {

    private static final long serialVersionUID = 1;

    /**
     * Pixel gap used in the layout arrays below: between cells, around the page edge, and doubled
     * between the name and priority groups.
     */
    private static final int BORDER = 10;

    /**
     * Shared by every instance: it is derived once from the first name label's font and then
     * reused for all bold labels.
     */
    private static Font boldFont = null;

    /**
     * Size specifications to the TableLayout. Specifies the contents and location
     * of the component.
     */
    private static final double sizes[][] = {{BORDER, -1, BORDER},
            {BORDER, -2, BORDER, -2, BORDER, -2, BORDER, -1, BORDER}};

    /**
     * Sizes for the queue name and priority panel.
     */
    private static final double nameSizes[][] = {{0, -2, BORDER, -2, 2 * BORDER, -2, BORDER, -2, 0},
            {-2}};

    /**
     * Sizes for the criteria panel.
     */
    private static final double criteriaSizes[][] = {{-1},
            {-2}};

    private List assocsList = null;
    private JToolBarButton tbBtn;
    private EscSubview thisObj;
    private boolean firstTime = true;
    private AbstractToolBar toolBar;
    boolean retrieving = false;

    private CsModelHandle serviceMH;
    private EscalationPolicyManager policyMgr;
    private DefaultAttributeTableModel policyTableModel;
    private JTablePanel policyTablePanel;
    private ClientApplicationContext context;


    private JPanel criteriaPanel;
    private JEditorPane criteriaPane;

    /**
     * Extra column ID whose cell holds the EscalationPolicy object itself, not a display string.
     */
    private static final int ESC_POLICY_ATTRID = 1;

    /**
     * Construct the summary page.
     */
    public CreateSummary() {

        try {
            // Only triggers a repaint; the real components are added later in renderingPage. Any
            // Throwable here is printed and logged instead of escaping the constructor.
            initComponents();
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorLog.logException("", t, true);
        }
    }

    /**
     * Get the description for the page
     *
     * @return String description
     */
    public static final String getDescription() {
        // Reads the "Desc" entry from this class's resource bundle.
        return getString("Desc");
    }

    protected String validateContents(Component component, Object o) {
        // Returning null reports no problem, so this page never blocks wizard navigation.
        return null;
    }

    private void initComponents() {
        repaint();
    }

    /**
     * Show the queue name and priority, the queue criteria and the applied policies.
     */
    protected void renderingPage() {

        // In the page grid, columns 0 and 2 and the even-numbered rows are BORDER gaps. Content
        // goes into column 1 at rows 1 (name and priority), 3 (criteria label), 5 (criteria pane)
        // and 7 (policy table).
        setLayout(new TableLayout(sizes));

        // Queue Name components.
        JPanel namePanel = new JPanel(new TableLayout(nameSizes));
        JLabel nameLbl = new JLabel(ResourceManager.getString(
            "com.ca.sam.client.alarm.console.QueueCriteria.QueueName"));
        if (CreateSummary.boldFont == null) {
            // The bold font is derived from the label's default font only on the first call, then
            // cached in the static field.
            CreateSummary.boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        }
        nameLbl.setFont(CreateSummary.boldFont);
        namePanel.add(nameLbl, "1,0");

        JTextField nameTF = new JTextField(30);
        // A missing QUEUE_NAME entry gives null text, which a JTextField shows as an empty field.
        nameTF.setText((String) getWizardData("QUEUE_NAME"));
        nameTF.setEditable(false);
        namePanel.add(nameTF, "3,0");


        JLabel priorityLbl = new JLabel(ResourceManager.getString(
            "com.ca.sam.client.alarm.console.QueueCriteria.QueuePriority"));
        priorityLbl.setFont(CreateSummary.boldFont);
        namePanel.add(priorityLbl, "5,0");
        // QUEUE_PRIORITY must be present and must be an Integer; the cast and toString assume
        // both.
        namePanel.add(new JLabel(((Integer) getWizardData("QUEUE_PRIORITY")).toString()), "7,0");

        add(namePanel, "1,1");

        JLabel criteriaLbl = new JLabel(ResourceManager.getString(
            "com.ca.sam.client.alarm.console.QueueCriteria.Title"));
        criteriaLbl.setFont(CreateSummary.boldFont);
        add(criteriaLbl, "1,3");


        // The order of these calls matters: the criteria panel goes into row 5 and the policy
        // table into row 7, and populatePolicyTable reads policyMgr and policyTableModel, which
        // createSelectedPolicyTable assigns.
        showQueueCriteria();

        createSelectedPolicyTable();
        populatePolicyTable();

    }


    private void showQueueCriteria() {

        //Criteria components
        criteriaPanel = new JPanel(new TableLayout(criteriaSizes));

        criteriaPane = new JEditorPane();
        // When no criteria text was stored, the localized "NoCriteria" message is shown instead.
        if ((String) getWizardData("QUEUE_CRITERIA_TEXT") != null) {
            criteriaPane.setText((String) getWizardData("QUEUE_CRITERIA_TEXT"));
        } else {
            criteriaPane.setText(CreateSummary.getString("NoCriteria"));
        }
        criteriaPane.setEditable(false);
        // Giving the non-editable pane the panel's background makes the criteria read as plain
        // text rather than as an input field.
        criteriaPane.setBackground(criteriaPanel.getBackground());

        JScrollPane criteriaJSP = new JScrollPane(criteriaPane,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        ComponentUtils.setPreferredSize(criteriaJSP, criteriaPane, 5, 50);

        criteriaPanel.add(criteriaJSP, "0,0");

        add(criteriaPanel, "1,5");

    }


    private void populatePolicyTable() {
        List<ObjectRowList> rowList = new ArrayList<ObjectRowList>();
        // Reads the selections back from the assignment panel that an earlier page stored in the
        // wizard data.
        PolicyAssignmentPanel pa = (PolicyAssignmentPanel) getWizardData("POLICY_ASSIGNMENT_PANEL");
        List<EscalationPolicy> selectedPolicies = pa.getSelectedNonGlobalPolicies();
        List<EscalationPolicy> policyList = policyMgr.getAllPolicies();
        boolean applyGlobal = pa.applyGlobal();
        if (selectedPolicies != null) {
            // Walks every known policy, in the manager's order. A global policy is kept when
            // applyGlobal is set; any other policy is kept when the selected list contains it.
            // Example: policies [A global, B, C], applyGlobal true and selected [C] give rows A
            // and C, in that order.
            for (EscalationPolicy p : policyList) {
                if (p != null) {
                    if (p.getGlobal() && applyGlobal) {
                        rowList.add(makePolicyORL(p));
                    } else if (selectedPolicies.contains(p)) {
                        rowList.add(makePolicyORL(p));
                    }
                }
            }
            // Runs even when no row matched, in which case an empty list is added.
            policyTableModel.addRowsAndFire(rowList);
        }
    }


    private void createSelectedPolicyTable() {
        try {
            // A new "sam" client context is created on each call. The policy manager, table
            // configuration factory and security manager are all looked up through it.
            context = new ClientApplicationContext("sam");
            policyMgr = (EscalationPolicyManager) ContextFactory.getContextObject(
                    "com.ca.sam.client.escalation.EscalationPolicyManager", "global", context);
            TableConfig tableConfig = null;
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory
                    .getContextObject("com.rendato.util.table.config.tableConfigFactory",
                            "sub-application", context);
            UserSecurityManager userSec = (UserSecurityManager) ContextFactory
                    .getContextObject("com.rendato.UserSecurityManager", "global", context);
            // The table's display settings come from the "table-policy-config" configuration,
            // parsed with the render context's parse context.
            tableConfig = tableConfigFactory.newInstance("table-policy-config", pc, context, null);
            List<Integer> attrIDList = new ArrayList<Integer>();
            attrIDList.add(new Integer(AttributeID.MODEL_NAME));
            attrIDList.add(new Integer(AttributeID.MODEL_DESCRIPTION));
            attrIDList.add(new Integer(AttributeID.CREATED_TIME));
            attrIDList.add(new Integer(AttributeID.CREATED_BY));
            attrIDList.add(new Integer(ESC_POLICY_ATTRID));
            // The model's columns follow this ID list, and makePolicyORL looks up each cell's
            // index through the model's column map rather than by position.
            policyTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());

            policyTablePanel = new JTablePanel(policyTableModel, tableConfig, context);
            policyTablePanel.setPrintableName(CreateSummary.getString("AppliedPolicies"));
            policyTablePanel.autoSetColors(false);
            policyTablePanel.setBorder(BorderFactory.createTitledBorder(CreateSummary.getString("AppliedPolicies")));


            JAttributeTable table = (JAttributeTable) policyTablePanel.getTable();
            table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            ComponentUtils.setPreferredSize(policyTablePanel.getScrollPane(), table, 7, 75);

            // Any failure while building the table is caught below, printed and logged, so the
            // page still shows without the table.
            add(policyTablePanel, "1,7");


        } catch (Throwable t) {
            t.printStackTrace();
            ErrorLog.logException("", t, true);
        }
    }

    private ObjectRowList makePolicyORL(EscalationPolicy p) {
        AttributeColumnMap acm = policyTableModel.getAttrColumnMap();

        // Each row is keyed by the policy's unique ID.
        ObjectRowList row = new ObjectRowList(p.getUniqueID());

        row.setAt(acm.getColumnIndex(AttributeID.MODEL_NAME), p.getName());
        row.setAt(acm.getColumnIndex(AttributeID.MODEL_DESCRIPTION), p.getDescription());
        // Boolean flags are turned into localized strings from the policy editor dialog's
        // resources, so the table shows text instead of true or false.
        if (p.getEnabled()) {
            row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED),
                    ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Enabled"));
        } else {
            row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED),
                    ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Disabled"));
        }
        if (p.getGlobal()) {
            row.setAt(acm.getColumnIndex(AttributeID.ESC_IS_GLOBAL), ResourceManager
                    .getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.PolicyTypeShort.Global"));
        } else {
            row.setAt(acm.getColumnIndex(AttributeID.ESC_IS_GLOBAL), ResourceManager.getString(
                    "com.ca.sam.client.escalation.EscalationPolicyEditorDialog.PolicyTypeShort.ServiceLevel"));
        }
        row.setAt(acm.getColumnIndex(AttributeID.CREATED_TIME), p.getCreatedTime());
        row.setAt(acm.getColumnIndex(AttributeID.CREATED_BY), p.getCreatedBy());
        // The policy object itself is stored in the ESC_POLICY_ATTRID column.
        row.setAt(acm.getColumnIndex(ESC_POLICY_ATTRID), p);

        return row;
    }

    /**
     * Selected a previous panel in the wizard
     *
     * @param stepName name of the current panel
     * @param settings all the wizard settings
     * @param wizard   the wizard object.
     * @return proceed result to show next panel.
     */
    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {

        // renderingPage adds a complete set of components each time it runs, so clearing them here
        // keeps a later visit from showing everything twice.
        removeAll();

        return WizardPanelNavResult.PROCEED;
    }

    private static String getString(String tag) {
        // Resource keys are resolved relative to this class.
        return ResourceManager.getString(CreateSummary.class, tag);
    }
}
