/*
 * Builds a modeless window with two top tabs. The first holds a policy table above a split pane
 * showing the chosen policy's associated services, alert queues and action history; the second
 * holds an action table. Each row stores the policy or action object itself in its own column, and
 * every button handler, selection handler and listener callback reads that object back from the
 * selected rows. Loading, editing and deleting go through the EscalationPolicyManager fetched in
 * the constructor: slow calls run on the global thread pool and table updates are posted back with
 * invokeLater. Change callbacks keep both tables in step, keyed by each object's unique ID.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.topo.client.table.JAssociationModelTablePanel;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.spectrum.global.VersionResource;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.client.util.TimeFilterDialog;
import com.ca.sam.common.escalation.ActionHistoryRecord;
import com.ca.sam.common.escalation.ActionHistoryRequest;
import com.ca.sam.common.escalation.EscalationAction;
import com.ca.sam.common.escalation.EscalationPolicy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.omg.CORBA.StringHolder;

//-------------------------------------------------------------------------

/**
 * Dialog that allows a user to view policy and action history <p>
 *
 * The top level tabbed pane contains two tabs:
 *     Policies
 *     Actions
 */
public class EscalationPoliciesDialog
    extends DDialog
    implements ActionListener, ListSelectionListener,
               EscalationPolicyListener, EscalationActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Column keys for the action history table, passed to its DefaultAttributeTableModel together
     * with AttributeID.MODEL_NAME. getActionHistory fills each record's cells by looking these
     * keys up in that model's AttributeColumnMap, so a key's position in the list does not matter.
     */
    public static final int COMP_TIME_ATTRID = 1;
    public static final int ACTION_ATTRID = 2;
    public static final int SUCCEEDED_ATTRID = 3;
    public static final int MESSAGE_ATTRID = 4;
    public static final int ALARM_ATTRID = 5;
    public static final int RETRY_TIME_ATTRID = 6;

    /**
     * ESC_POLICY_ATTRID and ESC_ACTION_ATTRID share the value 1 but belong to separate table
     * models, so they never meet. Their columns hold the EscalationPolicy or EscalationAction
     * object itself, which getSelectedPolicy, getSelectedAction, valueChanged and the
     * enable/disable loops read back.
     */
    private static final int ESC_POLICY_ATTRID = 1;
    private static final int ESC_ACTION_ATTRID = 1;
    /**
     * Column key for the action type in the action table; makeActionORL and actionChanged store it
     * as an Integer from getOrdinalActionType.
     */
    private static final int ACTION_TYPE_ATTRID = 2;

    /**
     * Pixel gap shared by the empty borders, the TableLayout margins in SIZES and the horizontal
     * gap of the button panels.
     */
    private static final int BORDER = 10;

    /**
     * Scratch flag shared by the four enable/disable loops. It is reset at the start of every
     * iteration and set only when that iteration flipped the object's enabled state, so a failed
     * save is rolled back only for objects the loop itself changed.
     */
    private boolean enableFlag = false; 
    
    /**
     * Icons for the multi-row enable buttons of both tables, loaded once per class; the rollover
     * image is the same file as the normal one.
     */
    private static Icon ENAB_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/acknowledge.png");
	private static Icon ENAB_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/acknowledgeDisabled.png");
	private static Icon ENAB_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/acknowledge.png");
	

	/**
	 * Icons for the multi-row disable buttons of both tables, loaded once per class.
	 */
	private static Icon DISAB_ICON =MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unacknowledge.png");
	private static Icon DISAB_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unacknowledgeDisabled.png");
	private static Icon DISAB_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unacknowledge.png");

	
    // -1.0 fills the remaining space, -2.0 takes the preferred size
    private static final double[][] SIZES = {
        {BORDER, -1.0, BORDER},
        {BORDER, -1.0, BORDER, -2.0, BORDER}
    };

    /**
     * Starting history window in hours, copied into historyRequest in the constructor, so the
     * first range label reads as the last 24 hours up to now.
     */
    private static final int DEFAULT_HIST_HOURS = 24;

    /**
     * Source of all policy, action, history and association data. It is looked up at the end of
     * the constructor and stays null if that lookup throws.
     */
    private EscalationPolicyManager policyMgr;

    /**
     * Its handler also detaches this dialog from the manager's policy and action listener lists
     * before closing.
     */
    private final JButton closeButton;

    // Policy

    private JButton createPolicyBtn;
    /**
     * Policy toolbar buttons. valueChanged enables edit for exactly one selected row and delete
     * for one or more, and sets the enable and disable buttons from the enabled states of the
     * selected policies.
     */
    private JButton editPolicyBtn;
    private JButton deletePolicyBtn;
    private JButton enableMultiPolicyBtn;
    private JButton disableMultiPolicyBtn;
    private JButton enableMultiActionBtn;
    private JButton disableMultiActionBtn;
    /**
     * One row per policy, keyed by the policy's unique ID so that edits, deletes and change
     * callbacks can find and replace rows.
     */
    private DefaultAttributeTableModel policyTableModel;
    private JTablePanel policyTablePanel;

    // Action

    private JButton createActionBtn;
    /**
     * Action toolbar buttons, enabled by valueChanged with the same rules as the policy buttons.
     */
    private JButton editActionBtn;
    private JButton deleteActionBtn;
    /**
     * One row per action, keyed by the action's unique ID; its last column holds the
     * EscalationAction.
     */
    private DefaultAttributeTableModel actionTableModel;
    private JTablePanel actionTablePanel;

     // Action History

    private DefaultAttributeTableModel historyTableModel;
    /**
     * History table, label and buttons; all stay null if createHistoryTable fails.
     */
    private JTablePanel historyTablePanel;
    private JHTMLLabel historyTimeRangeLabel;
    private JButton refreshHistBtn;
    private JButton histFilterBtn;
    /**
     * Filter sent with each history fetch. getActionHistory stamps the selected policy's unique ID
     * into it, and setActionHistoryFilter swaps in a new object that carries only the new time
     * window.
     */
    private ActionHistoryRequest historyRequest;
    /**
     * Runs in indeterminate mode while a history fetch is in progress.
     */
    private StandardProgressBar histProgressBar;

    // Associated Service list table panels

    private JAssociationModelTablePanel assocServicesTablePanel;
    /**
     * Both association panels are filled by valueChanged when exactly one policy is selected, and
     * emptied after any policy delete.
     */
    private JAssociationModelTablePanel assocAlertQueuesTablePanel;


    // Tabbed panes

    private final JTabbedPane topTabbedPane;
    /**
     * Lower half of the policy split pane. It must be created before the three detail-tab builders
     * run, since each adds its tab here in call order.
     */
    private JTabbedPane policyTabbedPane;

    /**
     * Domain picked when the dialog opens; passed to every policy and action editor opened from
     * here.
     */
    private final long domainID;

    /**
     * Template formatter. getTimeRangeString always works on a clone, so applying a pattern never
     * alters this shared instance.
     */
    private final SimpleDateFormat _dateFormat = new SimpleDateFormat();

//----------------------------------------------------------------------------------------------------------------------
//  Constructors
//----------------------------------------------------------------------------------------------------------------------

    public EscalationPoliciesDialog(Component parentComponent) {
        // A null owner frame and false make the dialog modeless, so it can stay open beside other
        // windows.
        super((Frame) null, getString("PoliciesAndActionsTitle"), false); // false - modeless
        // The domain is chosen before any panel is built; the value is final and reused for every
        // editor dialog.
        this.domainID = ServiceMainFrame.selectDomain(this);

        String imageLocation = VersionResource.getProductSuiteAppImageLocation();

        // The window icon is set only when both the location and the image resolve; otherwise the
        // default icon is kept.
        if (imageLocation != null) {
            ImageIcon imageIcon = ImageMap.getImage(imageLocation);
            if (imageIcon != null) {
                this.setIconImage(imageIcon.getImage());
            }
        }

        // With SIZES, cell "1,1" is the centre cell that takes all spare space and "1,3" is the
        // preferred-height row below it, each framed by 10-pixel gaps.
        getContentPane().setLayout(new TableLayout(SIZES));

        topTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        getContentPane().add(topTabbedPane, "1,1");

        // Must exist before any history fetch or range label, because getActionHistory and
        // getTimeRangeString both read it; it starts as a last-24-hours window.
        historyRequest = new ActionHistoryRequest();
        historyRequest.lastNHours = DEFAULT_HIST_HOURS;

        // One context is shared by both table panels and by the manager lookup below, so their
        // table configs and the manager come from the same place.
        ClientApplicationContext appContext = new ClientApplicationContext("sam");

        // The policy panel is built first so Policies is the first top tab and Actions the second.
        createPolicyPanel(appContext);
        createActionPanel(appContext);

        // Button panel init.

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, 0));

        closeButton = new JButton(StandardLabels.CLOSE);
        closeButton.setMnemonic(StandardLabels.CLOSE_HOTKEY);
        closeButton.addActionListener(this);
        btnPanel.add(closeButton);

        getContentPane().add(btnPanel, "1,3");
        // pack lays out the content, then the window is fixed at its preferred size and placed
        // relative to the frame holding parentComponent.
        pack();
        setSize(getPreferredSize());
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));

        // The manager is fetched only after the tables exist, so loaded rows have models to land
        // in. A failure here is logged and both tables stay empty.
        try{
        	policyMgr = (EscalationPolicyManager) ContextFactory.getContextObject("com.ca.sam.client.escalation.EscalationPolicyManager",
            		"global", appContext);
        	getAllPoliciesAndActions();
        }catch (Throwable e) {
        	ErrorLog.logExceptionWithStack(e);
        }
    }

//----------------------------------------------------------------------------------------------------------------------
//  Methods
//----------------------------------------------------------------------------------------------------------------------

    private static String getString(String tag) {
        return(ResourceManager.getString(EscalationPoliciesDialog.class, tag));
    }

    private static String getString(String tag, String param) {
        // formatString takes an argument array, so the single parameter is wrapped in a
        // one-element array. For example, AssociatedActionError with an action name puts that name
        // into the message's first placeholder.
        Object[] paramList = {""};


        paramList[0] = param;

        return(ResourceManager.formatString(EscalationPoliciesDialog.class, tag, paramList));
    }


    /**
     * Builds the Policies tab: the policy table and its toolbar on top, and the association and
     * history tabs below in a split pane. A failed config lookup is logged and the table is then
     * built with a null TableConfig.
     */
    private void createPolicyPanel(ApplicationContext context) {

        TableConfig tableConfig = null;

        try {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();

            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            TableConfigFactory tableConfigFactory =
                (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
                                                                    "sub-application", context);

            // The config name selects the column setup for the policy table.
            tableConfig = tableConfigFactory.newInstance("table-policy-config", pc, context, null);
        } catch (Throwable e) {

            ErrorLog.logExceptionWithStack(e);
        }

        // Column list of the model. makePolicyORL fills cells by attribute ID, not position, and
        // the last column carries the EscalationPolicy object itself.
        List<Integer>  attrIDList = new ArrayList<Integer> ();
        attrIDList.add(new Integer(AttributeID.MODEL_NAME));
        attrIDList.add(new Integer(AttributeID.MODEL_DESCRIPTION));
        attrIDList.add(new Integer(AttributeID.ESC_POLICY_ENABLED));
        attrIDList.add(new Integer(AttributeID.ESC_IS_GLOBAL));
        attrIDList.add(new Integer(AttributeID.CREATED_TIME));
        attrIDList.add(new Integer(AttributeID.CREATED_BY));
        attrIDList.add(new Integer(ESC_POLICY_ATTRID));


        // The model starts empty; rows arrive later from getAllPoliciesAndActions on the event
        // thread.
        policyTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());
        policyTablePanel = new JTablePanel(policyTableModel, tableConfig, context);
        // This listener only starts the history fetch; button states come from the second
        // listener, this dialog, added below. Skipping adjusting events means a drag selection
        // fetches once, when it settles.
        policyTablePanel.getTable().getSelectionModel().addListSelectionListener
        (new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {

                if (ev.getValueIsAdjusting())
                    return;
                // With several rows selected, getSelectedPolicy returns the first selected row, so
                // history follows that row.
                getActionHistory();
            }
        });

        policyTablePanel.setPrintableName(getString("policies"));
        policyTablePanel.autoSetColors(false);
        policyTablePanel.setBorder(BorderFactory.createEmptyBorder(BORDER, BORDER, BORDER, BORDER));

        JAttributeTable table = (JAttributeTable) policyTablePanel.getTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Handles edit, delete, enable/disable, history buttons and association panels through
        // valueChanged.
        table.getSelectionModel().addListSelectionListener(this);

        ComponentUtils.setPreferredSize(policyTablePanel.getScrollPane(), table, 15, 100);

        // Buttons are inserted at explicit indexes 0 to 6, giving a fixed order: add, edit,
        // delete, enable, disable, print, export.
        JToolBar toolBar = policyTablePanel.getToolBar();

        // init buttons

        createPolicyBtn = new JButton(StandardLabels.ADD);
        createPolicyBtn.setMnemonic(StandardLabels.ADD_HOTKEY);
        createPolicyBtn.setIcon(StandardLabels.CREATE_ICON);
        createPolicyBtn.
            setRolloverIcon(StandardLabels.CREATE_ROLLOVER_ICON);
        createPolicyBtn.setDisabledIcon(StandardLabels.
                                CREATE_DISABLED_ICON);
        createPolicyBtn.setToolTipText(getString("newPolicyTT"));
        createPolicyBtn.addActionListener(this);
        toolBar.add(createPolicyBtn, 0);

        editPolicyBtn = new JButton(StandardLabels.EDIT);
        editPolicyBtn.setMnemonic(StandardLabels.EDIT_HOTKEY);
        editPolicyBtn.setIcon(StandardLabels.EDIT_ICON);
        editPolicyBtn.setRolloverIcon(StandardLabels.EDIT_ROLLOVER_ICON);
        editPolicyBtn.setDisabledIcon(StandardLabels.EDIT_DISABLED_ICON);
        editPolicyBtn.setToolTipText(getString("editPolicyTT"));
        // Stays off until valueChanged sees exactly one selected row.
        editPolicyBtn.setEnabled(false);
        editPolicyBtn.addActionListener(this);
        toolBar.add(editPolicyBtn, 1);

        deletePolicyBtn = new JButton(StandardLabels.DELETE);
        deletePolicyBtn.setMnemonic(StandardLabels.DELETE_HOTKEY);
        deletePolicyBtn.setIcon(StandardLabels.DELETE_ICON);
        deletePolicyBtn.setRolloverIcon(StandardLabels.DELETE_ROLLOVER_ICON);
        deletePolicyBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
        deletePolicyBtn.setToolTipText(getString("delPolicyTT"));
        // Stays off until at least one row is selected.
        deletePolicyBtn.setEnabled(false);
        deletePolicyBtn.addActionListener(this);
        toolBar.add(deletePolicyBtn, 2);
        
        enableMultiPolicyBtn = new JButton(getString("enablePolicies"));
        enableMultiPolicyBtn.setIcon(ENAB_ICON);

        // set acknowledge rollover icon
		enableMultiPolicyBtn.setRolloverIcon(ENAB_ROLLOVER_ICON);

		// set acknowledge disabled icon
		enableMultiPolicyBtn.setDisabledIcon(ENAB_DISABLED_ICON);

		enableMultiPolicyBtn.setToolTipText(getString("enableMultiplePolicies"));
        // Starts off; valueChanged turns it on when any selected policy is disabled.
        enableMultiPolicyBtn.setEnabled(false);
        enableMultiPolicyBtn.addActionListener(this);
        toolBar.add(enableMultiPolicyBtn, 3);

        disableMultiPolicyBtn = new JButton(getString("disablePolicies"));
        disableMultiPolicyBtn.setIcon(DISAB_ICON);

        // set acknowledge rollover icon
        disableMultiPolicyBtn.setRolloverIcon(DISAB_ROLLOVER_ICON);

		// set acknowledge disabled icon
        disableMultiPolicyBtn.setDisabledIcon(DISAB_DISABLED_ICON);

        disableMultiPolicyBtn.setToolTipText(getString("disableMultiplePolicies"));
        // Starts off; valueChanged turns it on when any selected policy is enabled.
        disableMultiPolicyBtn.setEnabled(false);
        disableMultiPolicyBtn.addActionListener(this);
        toolBar.add(disableMultiPolicyBtn, 4);

        // Prints and exports the policy table only, not the detail tabs.
        PrintButton pb = new PrintButton(this, (PrintableComponent) table);
        pb.setBorderPainted(false);

        toolBar.add(pb, 5);

        TableExportButton exportButton = new TableExportButton(table);

        toolBar.add(exportButton, 6);

        // init the tabbed panes

        policyTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        // Each builder below adds one tab to this pane, so the tab order is services, alert
        // queues, history.
        policyTabbedPane.setBorder(BorderFactory.createEmptyBorder(BORDER, BORDER, BORDER, BORDER));

        createAssociatedServicesTable(context);
        createAssociatedAlertQueuesTable(context);        
        createHistoryTable(context);

       // create split pane
       JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, policyTablePanel, policyTabbedPane);
       // The top side is the policy table and the bottom the detail tabs; the one-touch arrows let
       // the user collapse either side.
       splitPane.setOneTouchExpandable(true);
       splitPane.setOpaque(false);
       splitPane.setBorder(BorderFactory.createEmptyBorder());



        // The split pane, not the table panel, becomes the Policies tab.
        topTabbedPane.addTab(getString("policies"), splitPane);
    }

    /**
     * Builds the Actions tab the same way as the policy panel but with no detail tabs. Its only
     * selection listener is this dialog, so selecting an action never fetches history.
     */
    private void createActionPanel(ApplicationContext context) {

        TableConfig tableConfig = null;

        try {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();

            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            TableConfigFactory tableConfigFactory =
                (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
                                                                    "sub-application", context);

            // The config name selects the column setup for the action table.
            tableConfig = tableConfigFactory.newInstance("table-action-config", pc, context, null);
        } catch (Throwable e) {

            ErrorLog.logExceptionWithStack(e);
        }

        List<Integer>  attrIDList = new ArrayList<Integer> ();
        attrIDList.add(new Integer(AttributeID.MODEL_NAME));
        attrIDList.add(new Integer(AttributeID.MODEL_DESCRIPTION));
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_ENABLED));
        attrIDList.add(new Integer(AttributeID.CREATED_TIME));
        attrIDList.add(new Integer(AttributeID.CREATED_BY));
        // The action type column holds an Integer ordinal, and the last column carries the
        // EscalationAction itself.
        attrIDList.add(new Integer(ACTION_TYPE_ATTRID));
        attrIDList.add(new Integer(ESC_ACTION_ATTRID));

        actionTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());
        actionTablePanel = new JTablePanel(actionTableModel, tableConfig, context);
        actionTablePanel.setPrintableName(getString("actions"));

        actionTablePanel.autoSetColors(false);
        actionTablePanel.setBorder(BorderFactory.createEmptyBorder(BORDER, BORDER, BORDER, BORDER));

        JAttributeTable table = (JAttributeTable) actionTablePanel.getTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // Drives the edit, delete and enable/disable buttons through valueChanged.
        table.getSelectionModel().addListSelectionListener(this);

        JToolBar toolBar = actionTablePanel.getToolBar();

        // init buttons

        createActionBtn = new JButton(StandardLabels.ADD);
        createActionBtn.setMnemonic(StandardLabels.ADD_HOTKEY);
        createActionBtn.setIcon(StandardLabels.CREATE_ICON);
        createActionBtn.
            setRolloverIcon(StandardLabels.CREATE_ROLLOVER_ICON);
        createActionBtn.setDisabledIcon(StandardLabels.
                                CREATE_DISABLED_ICON);
        createActionBtn.setToolTipText(getString("newActionTT"));
        createActionBtn.addActionListener(this);
        // Same toolbar order as the policy table: add, edit, delete, enable, disable, print,
        // export.
        toolBar.add(createActionBtn, 0);

        editActionBtn = new JButton(StandardLabels.EDIT);
        editActionBtn.setMnemonic(StandardLabels.EDIT_HOTKEY);
        editActionBtn.setIcon(StandardLabels.EDIT_ICON);
        editActionBtn.setRolloverIcon(StandardLabels.EDIT_ROLLOVER_ICON);
        editActionBtn.setDisabledIcon(StandardLabels.EDIT_DISABLED_ICON);
        editActionBtn.setToolTipText(getString("editActionTT"));
        // Enabled only when exactly one action is selected.
        editActionBtn.setEnabled(false);
        editActionBtn.addActionListener(this);
        toolBar.add(editActionBtn, 1);

        deleteActionBtn = new JButton(StandardLabels.DELETE);
        deleteActionBtn.setMnemonic(StandardLabels.DELETE_HOTKEY);
        deleteActionBtn.setIcon(StandardLabels.DELETE_ICON);
        deleteActionBtn.setRolloverIcon(StandardLabels.
                                DELETE_ROLLOVER_ICON);
        deleteActionBtn.
            setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
        deleteActionBtn.setToolTipText(getString("delActionTT"));
        // Enabled when one or more actions are selected.
        deleteActionBtn.setEnabled(false);
        deleteActionBtn.addActionListener(this);
        toolBar.add(deleteActionBtn, 2);

        enableMultiActionBtn = new JButton(getString("enableActions"));
        enableMultiActionBtn.setIcon(ENAB_ICON);

        // set acknowledge rollover icon
		enableMultiActionBtn.setRolloverIcon(ENAB_ROLLOVER_ICON);

		// set acknowledge disabled icon
		enableMultiActionBtn.setDisabledIcon(ENAB_DISABLED_ICON);
        enableMultiActionBtn.setToolTipText(getString("enableMultipleActions"));
        // Turned on by valueChanged when any selected action is disabled.
        enableMultiActionBtn.setEnabled(false);
        enableMultiActionBtn.addActionListener(this);
        toolBar.add(enableMultiActionBtn, 3);

        disableMultiActionBtn = new JButton(getString("disableActions"));
        disableMultiActionBtn.setIcon(DISAB_ICON);
        // set acknowledge rollover icon
        disableMultiActionBtn.setRolloverIcon(DISAB_ROLLOVER_ICON);
		// set acknowledge disabled icon
        disableMultiActionBtn.setDisabledIcon(DISAB_DISABLED_ICON);

        disableMultiActionBtn.setToolTipText(getString("disableMultipleActions"));
        // Turned on by valueChanged when any selected action is enabled.
        disableMultiActionBtn.setEnabled(false);
        disableMultiActionBtn.addActionListener(this);
        toolBar.add(disableMultiActionBtn, 4);

        PrintButton pb = new PrintButton(this, (PrintableComponent)table);
        pb.setBorderPainted(false);

        toolBar.add(pb, 5);

        TableExportButton exportButton = new TableExportButton(table);

        toolBar.add(exportButton, 6);

        // Added after the Policies tab, so Actions is the second top tab.
        topTabbedPane.addTab( getString("actions"), actionTablePanel);
    }


    /**
     * Loads every policy and action once. Both manager calls run on a pool thread so the window
     * appears without waiting, and the dialog itself is passed to each call; the rows are then
     * built and added on the event thread, where Swing table models are changed.
     */
    private void getAllPoliciesAndActions() {

        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {

            	 // Both lists are final so the Runnable below can read them after this task has
            	 // finished.
            	 final List<EscalationPolicy> policyList = policyMgr.getAllPolicies(EscalationPoliciesDialog.this);
          		 final List<EscalationAction> actionList = policyMgr.getAllActions(EscalationPoliciesDialog.this);
                   
          		// Row building is posted to the event thread because it reads the table models'
          		// column maps and changes their contents.
          		SwingUtilities.invokeLater(new Runnable() {
                    public void run() {

                      List<ObjectRowList> rowList = new ArrayList<ObjectRowList> ();

                        for(EscalationPolicy p : policyList) {

                            rowList.add(makePolicyORL(p));
                        }

                        // The whole policy batch is added in one call.
                        policyTableModel.addRowsAndFire(rowList);

                        // A fresh list is used for actions because the previous one was handed to
                        // the policy model.
                        rowList = new ArrayList<ObjectRowList> ();

                        for(EscalationAction a : actionList) {
                            rowList.add(makeActionORL(a));
                        }

                        actionTableModel.addRowsAndFire(rowList);
                    }
                });
            }

            // Name the thread pool gets for this task.
            public String getName() {
                return "EscalationPolicyDialog";
            }
        });
    }


    /**
     * Builds the Action History tab. All steps, including adding the tab, sit in one try block, so
     * any failure is logged and the tab is left out.
     */
    private void createHistoryTable(ApplicationContext context) {
        try {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();

            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            TableConfigFactory tableConfigFactory =
                (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
                                                                    "sub-application", context);

            TableConfig tableConfig = tableConfigFactory.newInstance("table-actionhistory-config", pc, context, null);
            List<Integer>  attrIDList = new ArrayList<Integer> ();
            // Column keys are the public constants above plus the model name column;
            // getActionHistory fills one row per record.
            attrIDList.add(new Integer(COMP_TIME_ATTRID));
            attrIDList.add(new Integer(ACTION_ATTRID));
            attrIDList.add(new Integer(SUCCEEDED_ATTRID));
            attrIDList.add(new Integer(MESSAGE_ATTRID));
            attrIDList.add(new Integer(ALARM_ATTRID));
            attrIDList.add(new Integer(RETRY_TIME_ATTRID));
            attrIDList.add(new Integer(AttributeID.MODEL_NAME));

            historyTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());
            historyTablePanel = new JTablePanel(historyTableModel, tableConfig, context);
            historyTablePanel.autoSetColors(false);
            historyTablePanel.setPrintableName(getString("ActionHistory"));

            JAttributeTable table = (JAttributeTable) historyTablePanel.getTable();

            // Sets the preferred size of the history scroll pane from the table.
            ComponentUtils.setPreferredSize(historyTablePanel.getScrollPane(), table, 15, 100);

            // add the label and toolbar to the top of the panel

            JPanel topPanel = new JPanel();
            topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

            // A fresh toolbar is created here. The progress panel is appended first and the
            // buttons are then inserted at indexes 0 to 3, so the progress bar ends up last, on
            // the right.
            JToolBar toolBar = historyTablePanel.createToolBar();

            // add a progress bar on the far right side of the toolbar

            histProgressBar = new StandardProgressBar();

            JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, 0));
            progressPanel.add(histProgressBar);
            toolBar.add(progressPanel);

            refreshHistBtn = new JButton();
            refreshHistBtn.setIcon(StandardLabels.REFRESH_ICON);
            refreshHistBtn.setRolloverIcon(StandardLabels.REFRESH_ROLLOVER_ICON);
            refreshHistBtn.setDisabledIcon(StandardLabels.REFRESH_DISABLED_ICON);
            refreshHistBtn.setToolTipText(getString("histTT"));
            // Refresh and filter stay off until valueChanged sees exactly one selected policy.
            refreshHistBtn.setEnabled(false);
            refreshHistBtn.addActionListener(this);

            toolBar.add(refreshHistBtn, 0);

            histFilterBtn = new JButton();
            histFilterBtn.setIcon(StandardLabels.FILTER_ICON);
            histFilterBtn.setRolloverIcon(StandardLabels.FILTER_ROLLOVER_ICON);
            histFilterBtn.setDisabledIcon(StandardLabels.FILTER_DISABLED_ICON);
            histFilterBtn.setToolTipText(getString("filterTT"));
            histFilterBtn.setEnabled(false);
            histFilterBtn.addActionListener(this);

            toolBar.add(histFilterBtn, 1);

            PrintButton pb = new PrintButton(this, (PrintableComponent) table);
            pb.setBorderPainted(false);

            toolBar.add(pb, 2);

            TableExportButton exportButton = new TableExportButton(table);

            toolBar.add(exportButton, 3);
            // Left alignment keeps the toolbar and label flush inside the vertical BoxLayout.
            toolBar.setAlignmentX(Component.LEFT_ALIGNMENT);

            topPanel.add(toolBar);

            // Starts blank; setHistMessage later writes the range, count, error or cancel text
            // into it.
            historyTimeRangeLabel = new JHTMLLabel("");
            historyTimeRangeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            historyTimeRangeLabel.setHorizontalAlignment(SwingConstants.CENTER);

            topPanel.add(historyTimeRangeLabel);

           historyTablePanel.add(topPanel, BorderLayout.NORTH);

            // Added after the two association tabs, so history is the third detail tab.
            policyTabbedPane.addTab(getString("ActionHistory"), historyTablePanel);
        }
          catch (Throwable e) {

           ErrorLog.logExceptionWithStack(e);
        }
    }

    /**
     * Adds the Associated Services tab. Its content is set later by valueChanged through setList,
     * or emptied with setModelList(null).
     */
    private void createAssociatedServicesTable(ApplicationContext context) {

        assocServicesTablePanel = new JAssociationModelTablePanel(context,
                Association.SERVICE_ESC_POLICY_REL_ID,
                Side.RIGHT_SIDE, "table-servicelist-config",
                "sam", getString("AssocServices"));


        JTablePanel tablePanel = assocServicesTablePanel.getModelTablePanel();
        tablePanel.autoSetColors(false);

        JAttributeTable table = (JAttributeTable) tablePanel.getTable();

        JToolBar toolBar = tablePanel.getToolBar();

        PrintButton pb = new PrintButton(this, (PrintableComponent) table);
        pb.setBorderPainted(false);

        // Print and export are inserted first on the inner table panel's toolbar.
        toolBar.add(pb, 0);

        TableExportButton exportButton = new TableExportButton(table);

        toolBar.add(exportButton, 1);

        policyTabbedPane.addTab(getString("AssocServices"), assocServicesTablePanel);
    }

    /**
     * Built like the services panel, with the same relation ID and side. Only the table config and
     * title differ, and valueChanged hands it a different model list.
     */
    private void createAssociatedAlertQueuesTable(ApplicationContext context) {
        assocAlertQueuesTablePanel = new JAssociationModelTablePanel(context,
            Association.SERVICE_ESC_POLICY_REL_ID,
            Side.RIGHT_SIDE, "table-alertqueueslist-config",
            "sam", getString("AssocAlertQueues"));


        JTablePanel tablePanel = assocAlertQueuesTablePanel.getModelTablePanel();
        tablePanel.autoSetColors(false);

        JAttributeTable table = (JAttributeTable) tablePanel.getTable();

        JToolBar toolBar = tablePanel.getToolBar();

        PrintButton pb = new PrintButton(this, (PrintableComponent) table);
        pb.setBorderPainted(false);

        toolBar.add(pb, 0);

        TableExportButton exportButton = new TableExportButton(table);

        toolBar.add(exportButton, 1);

        policyTabbedPane.addTab(getString("AssocAlertQueues"), assocAlertQueuesTablePanel);
    }
    /**
     * Turns a policy into a row keyed by its unique ID, the key removeRowAndFire and getRowById
     * later match on. Enabled and global are shown as localized words; for example, a disabled
     * service-level policy shows the Disabled and ServiceLevel strings. The object in the last
     * column keeps the real booleans.
     */
    private ObjectRowList makePolicyORL(EscalationPolicy p) {
        AttributeColumnMap acm = policyTableModel.getAttrColumnMap();
        ObjectRowList row = new ObjectRowList(p.getUniqueID());
        row.setAt(acm.getColumnIndex(AttributeID.MODEL_NAME), p.getName());
        row.setAt(acm.getColumnIndex(AttributeID.MODEL_DESCRIPTION), p.getDescription());
       
        if (p.getEnabled())
        	row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Enabled"));
        else
        	row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Disabled"));
        
        if (p.getGlobal())
        	row.setAt(acm.getColumnIndex(AttributeID.ESC_IS_GLOBAL), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.PolicyTypeShort.Global"));
        else
        	row.setAt(acm.getColumnIndex(AttributeID.ESC_IS_GLOBAL), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.PolicyTypeShort.ServiceLevel"));
        
        row.setAt(acm.getColumnIndex(AttributeID.CREATED_TIME), p.getCreatedTime());
        row.setAt(acm.getColumnIndex(AttributeID.CREATED_BY), p.getCreatedBy());
        // Stores the instance itself, so later handlers read and change this same object.
        row.setAt(acm.getColumnIndex(ESC_POLICY_ATTRID), p);
        return(row);
    }

    /**
     * Returns the policy of the first selected row, or null when nothing is selected, since
     * getSelectedRow then gives -1.
     */
    private EscalationPolicy getSelectedPolicy() {
        EscalationPolicy p = null;
        int row = policyTablePanel.getTable().getSelectedRow();

        if (row >=  0) {
            ManagedTableModel mtm = policyTablePanel.getManagedTableModel();
            p = (EscalationPolicy)mtm.getValueByAttrID(row, ESC_POLICY_ATTRID);
        }
        return(p);
    }

    /**
     * Re-reads the selected policy by escalation ID on a pool thread, then opens the editor on the
     * event thread. A returned policy with a null name counts as a failed read and shows policyErr
     * with the old name.
     */
    private void editSelectedPolicy() {
        final EscalationPolicy selected = getSelectedPolicy();

        if (selected == null)
            return;
        
        // The task is queued first and the progress dialog is shown at the end of this method; the
        // task calls stop once the fetch returns.
        final ProgressDialog pd = new ProgressDialog(this,
                                                     StandardLabels.EDIT);

        ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {

                    final EscalationPolicy policy =
                        policyMgr.getPolicy(selected.getEscalationID());

                    // close the progress dialog

                    pd.stop();

                    // check for error

                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // A null name is the error signal from getPolicy here.
                                if (policy.getName() == null) {
                                    WindowUtils.showMessageDialog(EscalationPoliciesDialog.this, ResourceManager.formatString(EscalationPoliciesDialog.class, "policyErr", new Object[]{selected.getName()}), StandardLabels.EDIT, JOptionPane.ERROR_MESSAGE);
                                                               
                                } else {
                                    EscalationPolicyEditorDialog d =
                                        new EscalationPolicyEditorDialog(domainID,
                                                                         EscalationPoliciesDialog.this,
                                                                         policy);

                                    // The result is read right after setVisible returns; if it is
                                    // null the table is left as it is.
                                    d.setVisible(true);
                                    EscalationPolicy newPolicy = d.getEscalationPolicy();

                                    if (newPolicy != null) {

                                        // The old row is removed by the old unique ID before the
                                        // new row is added, so the table never holds both.
                                        policyTableModel.removeRowAndFire(selected.getUniqueID());
                                        policyTableModel.addRowAndFire(makePolicyORL(newPolicy));
                                    }
                                }
                            }
                        });
                }

                public String getName() {
                    return("EscalationPoliciesDialog");
                }
            });

        pd.show();
    }
    
    /**
     * Enables each selected disabled policy and saves every selected policy, one at a time on the
     * calling thread. If a save fails, its message is kept; when this loop had flipped the flag,
     * the policy is set back to disabled and saved again. All messages are shown together at the
     * end under polEnaErr.
     */
    private void enableSelectedPolicies() {
    	int[] rows = policyTablePanel.getTable().getSelectedRows();
        
    	if (rows == null || rows.length == 0)
            return;
        
        ManagedTableModel mtm = policyTablePanel.getManagedTableModel();
        EscalationPolicy[] selected = new EscalationPolicy[rows.length];
        List<String> errList = new ArrayList<String>();

        for(int i = 0; i< rows.length; i++){
        	// The object comes from the row's own column, so setEnabled changes the instance the
        	// table holds.
        	selected[i] = (EscalationPolicy) mtm.getValueByAttrID(rows[i], ESC_POLICY_ATTRID);
        	
        	enableFlag = false;
        	if(!selected[i].getEnabled()){
        		selected[i].setEnabled(true);
        		enableFlag = true;
        	}
        	AttributeColumnMap acm = policyTableModel.getAttrColumnMap();
            ObjectRowList row = new ObjectRowList(selected[i].getUniqueID());
            
            // savePolicy returns null on success and a message otherwise; policies that were
            // already enabled are saved too, unchanged.
            String error = policyMgr.savePolicy(selected[i]);
			if( error == null)
			{
				if(selected[i].getEnabled()) 
					row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Enabled"));
				else 
					row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Disabled"));
				// Each successful save turns enable off and disable on. For example, with two rows
				// where the second save fails, both buttons end up on, because the error branch
				// below turns enable back on.
				enableMultiPolicyBtn.setEnabled(false);
				disableMultiPolicyBtn.setEnabled(true);
			}
			if(error!=null)
			{
				
				errList.add(error);
				// Only a state this iteration changed is reverted; the result of the second save
				// is not checked.
				if (enableFlag)
				{
					selected[i].setEnabled(false);
					policyMgr.savePolicy(selected[i]);
					enableFlag = false;
				}
			}
		}
		// Messages from every failed row are shown in one list dialog after the loop.
		if (errList.size() > 0)
		{
			ActionUtils.showMessageListDialog(errList.toArray(),getTitle(),ResourceManager.getString(EscalationPoliciesDialog.class, "polEnaErr"),
					                         JOptionPane.ERROR_MESSAGE,this);
			enableMultiPolicyBtn.setEnabled(true);
		}
    }

    /**
     * Mirror of enableSelectedPolicies: it disables each enabled policy and saves every selected
     * one. A failed save of a policy it changed is rolled back to enabled and saved again.
     * Messages are listed under polDisErr.
     */
    private void disableSelectedPolicies() {
    	
    	int[] rows = policyTablePanel.getTable().getSelectedRows();
        
    	if (rows == null || rows.length == 0)
            return;
        
        ManagedTableModel mtm = policyTablePanel.getManagedTableModel();
        EscalationPolicy[] selected = new EscalationPolicy[rows.length];
        List<String> errList = new ArrayList<String>();

        for(int i = 0; i< rows.length; i++){
        	selected[i] = (EscalationPolicy) mtm.getValueByAttrID(rows[i], ESC_POLICY_ATTRID);
        	
        	enableFlag = false;
        	if(selected[i].getEnabled()){
        		selected[i].setEnabled(false);
        		enableFlag = true;
        	}
        	AttributeColumnMap acm = policyTableModel.getAttrColumnMap();
            ObjectRowList row = new ObjectRowList(selected[i].getUniqueID());
            
			String error = policyMgr.savePolicy(selected[i]);
			if( error == null)
			{
				if(selected[i].getEnabled()) 
					row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Enabled"));
				else 
					row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Disabled"));
				
				// Each successful save turns disable off and enable on.
				disableMultiPolicyBtn.setEnabled(false);
				enableMultiPolicyBtn.setEnabled(true);
			}
			if(error!=null)
			{
				
				errList.add(error);
				if (enableFlag)
				{
					selected[i].setEnabled(true);
					policyMgr.savePolicy(selected[i]);	
					enableFlag = false;
				}
			}
		}
		if (errList.size() > 0)
		{
			ActionUtils.showMessageListDialog(errList.toArray(),getTitle(),ResourceManager.getString(EscalationPoliciesDialog.class, "polDisErr"),
					                         JOptionPane.ERROR_MESSAGE,this);
			// Any error turns disable back on, so the user can try again.
			disableMultiPolicyBtn.setEnabled(true);				
		}  
    }
    
    
    /**
     * Same steps as enableSelectedPolicies, applied to actions and saved through saveAction;
     * messages are listed under actEnaErr.
     */
    private void enableSelectedActions() {
    	int[] rows = actionTablePanel.getTable().getSelectedRows();
        
    	if (rows == null || rows.length == 0)
            return;
        
        ManagedTableModel mtm = actionTablePanel.getManagedTableModel();
        EscalationAction[] selected = new EscalationAction[rows.length];
        List<String> errList = new ArrayList<String>();

        for(int i = 0; i< rows.length; i++){
        	selected[i] = (EscalationAction) mtm.getValueByAttrID(rows[i], ESC_ACTION_ATTRID);
        	
        	enableFlag = false;
        	if(!selected[i].getEnabled()){
        		selected[i].setEnabled(true);
        		enableFlag = true;
        	}
        	AttributeColumnMap acm = actionTableModel.getAttrColumnMap();
            ObjectRowList row = new ObjectRowList(selected[i].getUniqueID());
            
            String error = policyMgr.saveAction(selected[i]);
			if( error == null)
			{
				if(selected[i].getEnabled()) 
					row.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationActionEditorDialog.Enabled"));
				else 
					row.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationActionEditorDialog.Disabled"));
				// Each successful save turns enable off and disable on.
				enableMultiActionBtn.setEnabled(false);
				disableMultiActionBtn.setEnabled(true);
			}
			if(error!=null)
			{
				
				errList.add(error);
				if (enableFlag)
				{
					selected[i].setEnabled(false);
					policyMgr.saveAction(selected[i]);	
					enableFlag = false;
				}
			}
		}
		if (errList.size() > 0)
		{
			ActionUtils.showMessageListDialog(errList.toArray(),getTitle(),ResourceManager.getString(EscalationPoliciesDialog.class, "actEnaErr"),
					                         JOptionPane.ERROR_MESSAGE,this);
			enableMultiActionBtn.setEnabled(true);
		}
    }

    /**
     * Same steps as disableSelectedPolicies, applied to actions; messages are listed under
     * actDisErr.
     */
    private void disableSelectedActions() {
    	
    	int[] rows = actionTablePanel.getTable().getSelectedRows();
        
    	if (rows == null || rows.length == 0)
            return;
        
        ManagedTableModel mtm = actionTablePanel.getManagedTableModel();
        EscalationAction[] selected = new EscalationAction[rows.length];
        List<String> errList = new ArrayList<String>();

        for(int i = 0; i< rows.length; i++){
        	selected[i] = (EscalationAction) mtm.getValueByAttrID(rows[i], ESC_ACTION_ATTRID);
        	
        	enableFlag = false;
        	if(selected[i].getEnabled()){
        		selected[i].setEnabled(false);
        		enableFlag = true;
        	}
        	AttributeColumnMap acm = actionTableModel.getAttrColumnMap();
            ObjectRowList row = new ObjectRowList(selected[i].getUniqueID());
            
			String error = policyMgr.saveAction(selected[i]);
			if( error == null)
			{
				if(selected[i].getEnabled()) 
					row.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationActionEditorDialog.Enabled"));
				else 
					row.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationActionEditorDialog.Disabled"));
				
				// Each successful save turns disable off and enable on.
				disableMultiActionBtn.setEnabled(false);
				enableMultiActionBtn.setEnabled(true);
			}
			if(error!=null)
			{
				
				errList.add(error);
				if (enableFlag)
				{
					selected[i].setEnabled(true);
					policyMgr.saveAction(selected[i]);	
					enableFlag = false;
				}
			}
		}
		if (errList.size() > 0)
		{
			ActionUtils.showMessageListDialog(errList.toArray(),getTitle(),ResourceManager.getString(EscalationPoliciesDialog.class, "actDisErr"),
					                         JOptionPane.ERROR_MESSAGE,this);
			disableMultiActionBtn.setEnabled(true);				
		}  
    }





    /**
     * Deletes every selected policy once the user confirms the list of names. The policy objects
     * are collected before the confirm dialog, so the pool thread works on a fixed set even if the
     * selection changes later.
     */
    private void deleteSelectedPolicy() {
        int[] rows = policyTablePanel.getTable().getSelectedRows();

        if (rows == null || rows.length == 0)
            return;

        ManagedTableModel mtm = policyTablePanel.getManagedTableModel();
        final EscalationPolicy[] selected = new EscalationPolicy[rows.length];
        List<String> names = new ArrayList<String>();

        for(int i = 0; i< rows.length; i++) {
            selected[i] = (EscalationPolicy)mtm.getValueByAttrID(rows[i], ESC_POLICY_ATTRID);
            names.add(selected[i].getName());
        }

        if (!ActionUtils.confirmDelete(this, names))
            return;

        final ProgressDialog pd = new ProgressDialog(this, StandardLabels.DELETE);

        ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {
                    // Each policy is deleted on its own. Failures add their message and successes
                    // their unique ID, so one failure does not stop the rest.
                    final List<String> errList = new ArrayList<String> ();
                    final List<String> deletedList = new ArrayList<String> ();

                    for(EscalationPolicy p : selected) {
                        String error = policyMgr.deletePolicy(p);

                        if (error != null)
                            errList.add(error);
                        else
                            deletedList.add(p.getUniqueID());
                    }

                    // The progress dialog is stopped from the pool thread before the table update
                    // is posted.
                    pd.stop();

                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                            	// Only rows whose delete succeeded are removed; rows that failed
                            	// stay in the table.
                            	policyTableModel.removeRowsAndFire(deletedList);
                                
                                if (errList.size() > 0) {
                                    ActionUtils.showMessageListDialog(
                                            errList.toArray(), StandardLabels.DELETE,
                                            ResourceManager.getString(EscalationPoliciesDialog.class, "polDelErr"),
                                            JOptionPane.ERROR_MESSAGE, EscalationPoliciesDialog.this);
                                }

                                // Both association panels are emptied after every delete,
                                // whichever rows were removed.
                                assocServicesTablePanel.setModelList(null);
                                assocAlertQueuesTablePanel.setModelList(null);
                            }
                        });
                }

                public String getName() {
                    return("EscalationPoliciesDialog");
                }
            });

        pd.show();
    }


    /**
     * Builds an action row keyed by the action's unique ID. The enabled column gets a localized
     * word and the action type an Integer ordinal, and the object itself goes in the last column.
     */
    private ObjectRowList makeActionORL(EscalationAction a) {
    	AttributeColumnMap acm = actionTableModel.getAttrColumnMap();
        ObjectRowList row = new ObjectRowList(a.getUniqueID());
        row.setAt(acm.getColumnIndex(AttributeID.MODEL_NAME), a.getName());
        row.setAt(acm.getColumnIndex(AttributeID.MODEL_DESCRIPTION), a.getDescription());
        if(a.getEnabled())
        	row.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Enabled"));
        else
        	row.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Disabled"));
        	
        
        row.setAt(acm.getColumnIndex(AttributeID.CREATED_TIME), a.getCreatedTime());
        row.setAt(acm.getColumnIndex(AttributeID.CREATED_BY), a.getCreatedBy());
        row.setAt(acm.getColumnIndex(ACTION_TYPE_ATTRID), new Integer(a.getOrdinalActionType()));
        row.setAt(acm.getColumnIndex(ESC_ACTION_ATTRID), a);

        return(row);
    }

    /**
     * Returns the action in the first selected row, or null when no row is selected.
     */
    private EscalationAction getSelectedAction() {
        EscalationAction a = null;
        int row = actionTablePanel.getTable().getSelectedRow();

        if (row >=  0) {
            ManagedTableModel mtm = actionTablePanel.getManagedTableModel();
            a = (EscalationAction)mtm.getValueByAttrID(row, ESC_ACTION_ATTRID);
        }
        return(a);
    }

    /**
     * Same flow as editSelectedPolicy: the action is fetched by action ID on a pool thread, a null
     * name shows actionErr, and otherwise the editor opens and the row is replaced when it returns
     * an action.
     */
    private void editSelectedAction() {
        final EscalationAction selected = getSelectedAction();

        if (selected == null)
            return;

        final ProgressDialog pd = new ProgressDialog(this,
                                                     StandardLabels.EDIT);

        ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {

                    final EscalationAction action =
                        policyMgr.getAction(selected.getActionID());

                    // close the progress dialog

                    pd.stop();

                    // check for error

                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // A null name is the error signal from getAction here.
                                if (action.getName() == null) {
                                     WindowUtils.showMessageDialog(EscalationPoliciesDialog.this, ResourceManager.formatString(EscalationPoliciesDialog.class, "actionErr", new Object[]{selected.getName()}), StandardLabels.EDIT, JOptionPane.ERROR_MESSAGE);

                                } else {
                                    EscalationActionEditorDialog d =
                                        new EscalationActionEditorDialog(domainID, EscalationPoliciesDialog.this, action);
                                    d.setVisible(true);
                                    EscalationAction newAction = d.getEscalationAction();

                                    if (newAction != null) {

                                        // The old row is removed by its unique ID before the
                                        // edited action's row is added.
                                        actionTableModel.removeRowAndFire(selected.getUniqueID());
                                        actionTableModel.addRowAndFire(makeActionORL(newAction));
                                    }
                                }
                            }
                        });
                }

                public String getName() {
                    return("EscalationPoliciesDialog");
                }
            });

        pd.show();
    }

    /**
     * Works like deleteSelectedPolicy, but an action still linked to a policy is never sent to
     * deleteAction; its name goes into an AssociatedActionError message instead. Unlike policy
     * deletion, the association panels are left unchanged.
     */
    private void deleteSelectedAction() {
        int[] rows = actionTablePanel.getTable().getSelectedRows();

        if (rows == null || rows.length == 0)
            return;

        ManagedTableModel mtm = actionTablePanel.getManagedTableModel();
        final EscalationAction[] selected = new EscalationAction[rows.length];
        List<String> names = new ArrayList<String>();

        for(int i = 0; i< rows.length; i++) {
            selected[i] = (EscalationAction)mtm.getValueByAttrID(rows[i], ESC_ACTION_ATTRID);
            names.add(selected[i].getName());
        }

        if (!ActionUtils.confirmDelete(this, names))
            return;

        final ProgressDialog pd = new ProgressDialog(this, StandardLabels.DELETE);

        ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {
                    final List<String> errList = new ArrayList<String> ();
                    final List<String> deletedList = new ArrayList<String> ();

                    for(EscalationAction a : selected) {

                        // The link check runs per action, so linked and unlinked actions in one
                        // selection are handled separately.
                        if (!policyMgr.hasAssociatedPolicy(a)) {
                            String error = policyMgr.deleteAction(a);

                            if (error != null)
                                errList.add(error);
                            else
                                deletedList.add(a.getUniqueID());
                        } else {
                            errList.add(EscalationPoliciesDialog.getString("AssociatedActionError", a.getName()));
                        }
                    }

                    pd.stop();

                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                            	// Only successfully deleted action IDs are removed from the table.
                            	actionTableModel.removeRowsAndFire(deletedList);

                                if (errList.size() > 0) {
                                    ActionUtils.
                                        showMessageListDialog(errList.toArray(),
                                                              StandardLabels.DELETE,
                                                              ResourceManager.getString(EscalationPoliciesDialog.class, "actDelErr"),
                                                              JOptionPane.ERROR_MESSAGE,
                                                              EscalationPoliciesDialog.this);
                                }
                            }
                        });
                }

                public String getName() {
                    return("EscalationPoliciesDialog");
                }
            });

        pd.show();
    }

    /**
     * Wraps the text in bold, centred HTML; for example, "x" becomes
     * <html><center><b>x</b></center></html>.
     */
    private void setHistMessage(String message) {
        StringBuffer buf = new StringBuffer(100);
        buf.append("<html><center><b>");
        buf.append(message);
        buf.append("</b></center></html>");
        historyTimeRangeLabel.setText(buf.toString());
    }

    /**
     * Fetches the selected policy's action history for the current time window and fills the
     * history table. The fetch runs on a pool thread while this method waits on pd.show(), then
     * reads the results on the calling thread. The label ends with one of three texts: an error,
     * the row count with range, or a cancel notice.
     */
    private void getActionHistory() {
        final EscalationPolicy selected = getSelectedPolicy();

        if (selected == null)
            return;

        // The bar spins until pd.show() returns below.
        histProgressBar.setIndeterminate(true);
        setHistMessage(ResourceManager.formatString(EscalationPoliciesDialog.class, "retHistFor", new Object[]{selected.getName(), getTimeRangeString(null)}));
        

        // Old rows are cleared before the fetch, so a failed or cancelled fetch leaves the table
        // empty.
        historyTableModel.removeAllRows();
        // The policy ID is written into the shared request; the time fields come from the default
        // or from the last filter.
        historyRequest.policyUID = selected.getUniqueID();

        // The close button is relabelled Cancel, and wasClosed is checked afterwards to tell a
        // user close from a finished fetch.
        final ProgressDialog pd = new ProgressDialog(this,
                                                     getString("ActionHistory"), true);
        pd.setCloseButtonText(StandardLabels.CANCEL);
        pd.setMessage(getString("retHistWait"));

        // Results cross threads through these holders: the task adds records to histList, and the
        // manager can set error.value. Both are read after show returns.
        final List<ActionHistoryRecord> histList = new ArrayList<ActionHistoryRecord> ();
        final StringHolder error = new StringHolder();

        // spin off a thread to get the history records

        ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {

                    List<ActionHistoryRecord> list =
                        policyMgr.getActionHistory(historyRequest, error);

                    // A null list adds nothing, so the table stays empty unless an error is
                    // reported.
                    if (list != null)
                        histList.addAll(list);
                    pd.stop();
                }

                public String getName() {
                    return("EscalationPoliciesDialog");
                }
            });

        pd.show();
        histProgressBar.setIndeterminate(false);

        // An error message takes priority over the other two outcomes, even when records were
        // returned.
        if (error.value != null) {
            setHistMessage(ResourceManager.formatString(EscalationPoliciesDialog.class, "histErr", new Object[]{selected.getName(),error.value}));
           
        } else if (!pd.wasClosed()) {    // not cancelled ? let's go!
            List<ObjectRowList> rowList = new ArrayList<ObjectRowList> ();
            AttributeColumnMap acm = historyTableModel.getAttrColumnMap();

            for(int i = 0 ; i < histList.size() ; i++) {
                ActionHistoryRecord hr = histList.get(i);
                // History records have no ID of their own, so the loop index is the row key; for
                // example, three records get keys 0, 1 and 2.
                ObjectRowList row = new ObjectRowList(new Integer(i));
                row.setAt(acm.getColumnIndex(COMP_TIME_ATTRID), hr.getCompletedTime());
                row.setAt(acm.getColumnIndex(ACTION_ATTRID), hr.getActionName());
                // Stored as a Boolean object.
                row.setAt(acm.getColumnIndex(SUCCEEDED_ATTRID), hr.getSucceeded() ?
                          Boolean.TRUE: Boolean.FALSE);
                row.setAt(acm.getColumnIndex(MESSAGE_ATTRID), hr.getMessage());
                row.setAt(acm.getColumnIndex(ALARM_ATTRID), hr.getAlarmDesc());
                row.setAt(acm.getColumnIndex(RETRY_TIME_ATTRID), hr.getRetryTime());
                row.setAt(acm.getColumnIndex(AttributeID.MODEL_NAME), hr.getCiName());
                rowList.add(row);
            }

            historyTableModel.addRowsAndFire(rowList);
            // For example, five records produce the text "5" together with the policy name and the
            // range.
            setHistMessage(ResourceManager.formatString(EscalationPoliciesDialog.class, "histRange", new Object[]{Integer.toString(rowList.size()),selected.getName(),getTimeRangeString(null)}));
            
        } else {
            setHistMessage(ResourceManager.formatString(EscalationPoliciesDialog.class, "histCancelled", new Object[]{selected.getName()}));
            
        }
    }

    // if buf param is not null, the result is returned in it.
    //   and the function returns null. If buf is null, the
    //   result is returned as the function return

    private String getTimeRangeString(StringBuffer buf) {
        // Whether the buffer was created here decides whether the text is returned or left in the
        // caller's buffer.
        boolean newBuf = buf == null;

        if (buf == null)
            buf = new StringBuffer(50);

        // The clone gets a pattern made of the default date format, a space and the preferred time
        // format.
        SimpleDateFormat dateFormat = (SimpleDateFormat) _dateFormat.clone();
        dateFormat.applyPattern(TimeFilterDialog.DEFAULT_DATE_FORMAT.toPattern() +
                                " " + TimeFilterDialog.
                                getPreferredTimeFormatStr(true));

        Date startTime = historyRequest.startTime;
        Date endTime = historyRequest.endTime;

        // A positive hour count overrides the stored dates. With lastNHours 24, the start is now
        // minus 24 × 3,600,000 = 86,400,000 ms and the end shows the "now" string. A count of 0 or
        // less uses startTime and endTime from the request.
        if (historyRequest.lastNHours > 0) {
            startTime = new Date(System.currentTimeMillis() - (historyRequest.lastNHours * 3600000L));
            endTime = null;
        }

        buf.append(dateFormat.format(startTime));
        buf.append(" - ");

        // A null end date is shown as the localized "now" text.
        if (endTime == null)
            buf.append(getString("now"));
        else
            buf.append(dateFormat.format(endTime));

        return(newBuf ? buf.toString() : null);
    }

    /**
     * Opens the time filter seeded with the current window. Only when the filter changed is the
     * request replaced with a new one holding the dialog's hours, start and end, followed by a new
     * fetch; getActionHistory fills the policy ID in again.
     */
    private void setActionHistoryFilter() {
        TimeFilterDialog d = new TimeFilterDialog(this, getString("filterTitle"),
                                                  historyRequest.
                                                  startTime,
                                                  historyRequest.endTime,
                                                  historyRequest.lastNHours);
        d.setVisible(true);

        if (d.wasFilterChanged()) {
            historyRequest = new ActionHistoryRequest();
            historyRequest.lastNHours = d.getNewLastNHours();
            historyRequest.startTime = d.getNewStartDate();
            historyRequest.endTime = d.getNewEndDate();
            getActionHistory();
        }
    }


    /**
     * Dispatches every button by comparing the event source with each button field. The create
     * branches open an editor and add a row only when it returns a new object.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == closeButton) {
            // Listeners are removed before closing, so this dialog gets no further change
            // callbacks.
            policyMgr.removeEscalationActionListener(this);
            policyMgr.removeEscalationPolicyListener(this);
            closeDialog();
        } else if (e.getSource() == editPolicyBtn) {
            editSelectedPolicy();
        } else if (e.getSource() == deletePolicyBtn) {
            deleteSelectedPolicy();
        } else if (e.getSource() == enableMultiPolicyBtn) {
            enableSelectedPolicies();
        } else if (e.getSource() == disableMultiPolicyBtn) {
            disableSelectedPolicies();
        }
        else if (e.getSource() == enableMultiActionBtn) {
            enableSelectedActions();
        } else if (e.getSource() == disableMultiActionBtn) {
            disableSelectedActions();
        }else if (e.getSource() == createPolicyBtn) {
            EscalationPolicyEditorDialog d =
                new EscalationPolicyEditorDialog(domainID, this, true);
            // The new policy is read right after setVisible returns; a null result adds nothing.
            d.setVisible(true);
            EscalationPolicy newPolicy = d.getEscalationPolicy();

            if (newPolicy != null)
                policyTableModel.addRowAndFire(makePolicyORL(newPolicy));
        } else if (e.getSource() == editActionBtn) {
            editSelectedAction();
        } else if (e.getSource() == deleteActionBtn) {
            deleteSelectedAction();
        } else if (e.getSource() == createActionBtn) {
            EscalationActionEditorDialog d =
                new EscalationActionEditorDialog(domainID, this, null);
            // The new action is read right after setVisible returns; a null result adds nothing.
            d.setVisible(true);
            EscalationAction newAction = d.getEscalationAction();

            if (newAction != null)
                actionTableModel.addRowAndFire(makeActionORL(newAction));
        } else if (e.getSource() == refreshHistBtn) {
            getActionHistory();
        } else if (e.getSource() == histFilterBtn) {
            setActionHistoryFilter();
        }

    }

    /**
     * Updates button states after a settled selection change in either table. Enable turns on when
     * any selected object is disabled and disable when any is enabled; for example, one enabled
     * and one disabled row turn both on. Edit needs exactly one row and delete one or more.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if (e.getSource() == policyTablePanel.getTable().getSelectionModel()) {
            	int[] rows = policyTablePanel.getTable().getSelectedRows();
            	boolean enabledP = false;
            	boolean disabledP = false;
                if (rows != null && rows.length != 0){
                	ManagedTableModel mtm = policyTablePanel.getManagedTableModel();
                	EscalationPolicy[] selected = new EscalationPolicy[rows.length];
                	for(int i = 0; i< rows.length; i++){
                		selected[i] = (EscalationPolicy) mtm.getValueByAttrID(rows[i], ESC_POLICY_ATTRID);
                		if(!selected[i].getEnabled()){                		
                			enabledP = true;               		        
                		}
                		if(selected[i].getEnabled()){                		
                			disabledP = true;               		        
                		}
                	}
                }
                enableMultiPolicyBtn.setEnabled(enabledP);
                disableMultiPolicyBtn.setEnabled(disabledP);
            	
                // The row count drives edit, delete, refresh and filter.
                int rc = policyTablePanel.getTable().getSelectedRowCount();

                editPolicyBtn.setEnabled(rc == 1);
                deletePolicyBtn.setEnabled(rc > 0);

                refreshHistBtn.setEnabled(rc == 1);
                histFilterBtn.setEnabled(rc == 1);

                // Associations load only for a single selection; with several rows selected, the
                // panels keep their previous content.
                if (rc == 1) {
                    EscalationPolicy selected = getSelectedPolicy();

                    // Associations are fetched on the event thread. When the policy has no model
                    // handles, both association panels are cleared.
                    List<CsModelHandle> mhList =
                        policyMgr.getPolicyMHList(selected);
                    // Only the first model handle is used. The call with 0 supplies the services
                    // list and the call with 1 the alert queue list.
                    if(mhList.size()>0)
                    {
                    List<CsModelHandle> mhSrvList =
                        policyMgr.getAssocMHList(mhList.get(0).getModelHandle(), 0);

                    List<CsModelHandle> mhAQList =
                        policyMgr.getAssocMHList(mhList.get(0).getModelHandle(),1);
                    assocAlertQueuesTablePanel.setList(mhAQList);
                    assocServicesTablePanel.setList(mhSrvList);
                    }
                    else
                    {
                    assocServicesTablePanel.setModelList(null);
                    assocAlertQueuesTablePanel.setModelList(null);
                    }

                }

            } else if (e.getSource() == actionTablePanel.getTable().getSelectionModel()) {
                // Actions have no history or association tabs, so only edit, delete and
                // enable/disable states are set.
                int rc = actionTablePanel.getTable().getSelectedRowCount();

                editActionBtn.setEnabled(rc == 1);
                deleteActionBtn.setEnabled(rc > 0);
                int[] rows = actionTablePanel.getTable().getSelectedRows();
            	
            	boolean enabledP = false;
            	boolean disabledP = false;
                if (rows != null && rows.length != 0){
                	ManagedTableModel mtm = actionTablePanel.getManagedTableModel();
                	EscalationAction[] selected = new EscalationAction[rows.length];
                	for(int i = 0; i< rows.length; i++){
                		selected[i] = (EscalationAction) mtm.getValueByAttrID(rows[i], ESC_ACTION_ATTRID);
                		if(!selected[i].getEnabled()){                		
                			enabledP = true;               		        
                		}
                		if(selected[i].getEnabled()){                		
                			disabledP = true;               		        
                		}
                	}
                }
                // Same rule as for policies: enable if any selected action is disabled, disable if
                // any is enabled.
                enableMultiActionBtn.setEnabled(enabledP);
                disableMultiActionBtn.setEnabled(disabledP);
            }
        }
    }

//----------------------------------------------------------------------------------------------------------------------
//  EscalationPolicyListener implementation
//----------------------------------------------------------------------------------------------------------------------

    public void policyCreated(EscalationPolicy p) {
      // Adds a row for a newly created policy, built the same way as at load time.
      policyTableModel.addRowAndFire(makePolicyORL(p));
    }

    public void policyDestroyed(EscalationPolicy p) {
       // Removes the row by unique ID, the key makePolicyORL used.
       policyTableModel.removeRowAndFire(p.getUniqueID());
    }

    public void policyChanged(EscalationPolicy p) {
        // Updates the existing row cell by cell instead of replacing it; created time and creator
        // are not touched. The stored policy object is replaced last, so later selection handling
        // reads the new enabled state.
        int row =  policyTableModel.getRowById(p.getUniqueID());
        policyTableModel.setValueByAttrID(p.getName(), row,
                              AttributeID.MODEL_NAME);
        policyTableModel.setValueByAttrID(p.getDescription(), row,
                              AttributeID.MODEL_DESCRIPTION);
        if (p.getGlobal())
        	policyTableModel.setValueByAttrID(ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.PolicyTypeShort.Global"), row, AttributeID.ESC_IS_GLOBAL);
        else
        	policyTableModel.setValueByAttrID(ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.PolicyTypeShort.ServiceLevel"), row, AttributeID.ESC_IS_GLOBAL);
        if (p.getEnabled())
        	policyTableModel.setValueByAttrID(ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Enabled"), row, AttributeID.ESC_POLICY_ENABLED);
        else
        	policyTableModel.setValueByAttrID(ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Disabled"), row, AttributeID.ESC_POLICY_ENABLED);
        policyTableModel.setValueByAttrID(p, row, ESC_POLICY_ATTRID);
    }

//----------------------------------------------------------------------------------------------------------------------
//  EscalationActionListener implementation
//----------------------------------------------------------------------------------------------------------------------

    public void actionCreated(EscalationAction a) {
       // Adds a row for a newly created action, built by makeActionORL.
       actionTableModel.addRowAndFire(makeActionORL(a));
    }

    public void actionDestroyed(EscalationAction a) {
       // Removes the row by unique ID, the key makeActionORL used.
       actionTableModel.removeRowAndFire(a.getUniqueID());
    }

    public void actionChanged(EscalationAction a) {
        // Updates the existing action row in place. Name, description, type and enabled text are
        // rewritten and the stored object is replaced; created time and creator are left as they
        // are.
        int row =  actionTableModel.getRowById(a.getUniqueID());
        actionTableModel.setValueByAttrID(a.getName(), row,
                              AttributeID.MODEL_NAME);
        actionTableModel.setValueByAttrID(a.getDescription(), row,
                              AttributeID.MODEL_DESCRIPTION);
        actionTableModel.setValueByAttrID(new Integer(a.getOrdinalActionType()), row,
                              ACTION_TYPE_ATTRID);
        if (a.getEnabled()){
        	actionTableModel.setValueByAttrID(ResourceManager.getString("com.ca.sam.client.escalation.EscalationActionEditorDialog.Enabled"), row, AttributeID.ESC_ACTION_ENABLED);
        }
  		else{
  			actionTableModel.setValueByAttrID(ResourceManager.getString("com.ca.sam.client.escalation.EscalationActionEditorDialog.Disabled"), row, AttributeID.ESC_ACTION_ENABLED);
  		}
        actionTableModel.setValueByAttrID(a, row, ESC_ACTION_ATTRID);
    }

}
