/*
 * Builds the alarm list tool bar: clear, acknowledge, unacknowledge, exempt, unexempt, write,
 * email and an optional filter button, plus a table search field, hiding each button whose
 * privilege the user lacks. Selection events (valueChanged) and table updates (tableChanged, which
 * calls verifyButtons) recompute which buttons are enabled from the attributes of the selected
 * rows. Both paths share selectedIDs, the list of selected alarm IDs that the action tasks, the
 * write dialog and the email button also read. Clicks flow through actionPerformed to
 * performAlarmTask, which queues a clear or write task on the global thread pool. A poller thread
 * started in the constructor refreshes two global clear settings into the static flagsValue list,
 * which the clearability checks read; dispose stops it and detaches the table listener.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.client.AbstractClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.client.preferences.JAlarmFilterEditor;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.ClearCheckResults;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractEmailToolBarButton;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JAbstractEmailDialog;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.GlobalDefaults;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Manages the tool bar for Alarm List.
 */
public class AlarmListToolBar extends AbstractToolBar implements ActionListener, ListSelectionListener,
        TableModelListener, Disposable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Prefix for every resource key used here: labels, tooltips, task names and prompts are looked
     * up as packageName plus a suffix.
     */
    private static String packageName = "com.rendato.spectrum.app.alarm.client.group.";

    //static final means that the values are compile-time constants, 
    //in the event of a change, the source files will need to be recompiled.
    static final String CLEAR_ALARM_TASK = "AlarmClear";

    /**
     * Each operation has a normal, a disabled and a rollover icon; the rollover icon is loaded
     * from the same image as the normal one.
     */
    private static Icon ACK_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/acknowledge.png");

    private static Icon ACK_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/acknowledgeDisabled.png");

    private static Icon ACK_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/acknowledge.png");

    private static Icon UNACK_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unacknowledge.png");

    private static Icon UNACK_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unacknowledgeDisabled.png");

    private static Icon UNACK_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unacknowledge.png");

    private static Icon EXE_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/exempt.png");

    private static Icon EXE_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/exemptDisabled.png");

    private static Icon EXE_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/exempt.png");

    private static Icon UNEXE_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unexempt.png");

    private static Icon UNEXE_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unexemptDisabled.png");

    private static Icon UNEXE_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unexempt.png");

    /**
     * Action command of the filter button; actionPerformed checks for it before handing any other
     * command to performAlarmTask.
     */
    private static final String ALARM_FILTER_TASK = "AlarmFilter";
    
	/**
	 * Preference key under "alarm-manager"; when it reads true, clearing skips the confirmation
	 * prompt.
	 */
	private static final String EXPERT_CLEAR = "expert-clear";


	 /**
	  * Global defaults handler for the application context, set in the constructor and read by the
	  * poller thread.
	  */
	 private GlobalDefaults gd;
	 
	 /**
	  * Index 0 holds the pending-clear-enabled setting and index 1 the honour-MDR-clearable
	  * setting; null until the poller's first read, and replaced by a new list on each poll rather
	  * than changed in place.
	  */
	 public static ArrayList<Boolean> flagsValue;
	 
	 /**
	  * Last polled values; they are only used to fill flagsValue.
	  */
	 private Boolean delayedClear = false;
	 private Boolean honourMDR = false;
	 
	 /**
	  * Poll interval: 2 * 60000 = 120000 ms, two minutes.
	  */
	 private static final int sleepTimer = 2 * 60000; // pause for this long

    /**
     * IDs of the alarms now selected, rebuilt by valueChanged and walked by verifyButtons; the
     * same list is passed to the tasks, the write dialog and the email button.
     */
    private List<Serializable> selectedIDs = new ArrayList<Serializable>();

    private ManagedTableModel managedTableModel;

    private AbstractClientAlarmTableModel catm;

    private Locale locale = LocaleManager.getApplicationLocale();

    private JTableSearchPanel searchInput;

    /**
     * Render context of the email button, built from the alarm model, the app context and the
     * table's render context.
     */
    private AlarmButtonRenderContext btnRenderContext;
    
    /**
     * Stays null if the preference lookup fails; each use checks for null.
     */
    private PreferenceManager prefManager;

    private ApplicationContext appContext;

    /**
     * Null when built through the constructor that takes displayFilterButton; the filter action
     * reads it.
     */
    private JAlarmListPanel alarmListPanel;

    /**
     * Non-null while a deferred verifyButtons run is queued, so at most one is queued at a time.
     */
    private Runnable verifyButtonsRunnable;

    /**
     * Runs GlobalConfigPoller until dispose interrupts it.
     */
    private Thread pollerThread;

    /**
     * Constructor
     */
    public AlarmListToolBar(ApplicationContext context, ManagedTableModel managedTableModel,
            AbstractClientAlarmTableModel catm, boolean displayFilterButton) {
        // Delegates with no panel, so the filter action has no panel to read.
        this(context, managedTableModel, catm, displayFilterButton, null);
    }

    public AlarmListToolBar(ApplicationContext context, ManagedTableModel managedTableModel,
            AbstractClientAlarmTableModel catm, JAlarmListPanel alarmListPanel) {
        // Always requests the filter button; it can still be hidden by a locked preference.
        this(context, managedTableModel, catm, true, alarmListPanel);
    }

    /**
     * Wires the table listener, builds the privilege-gated buttons, the email button, the optional
     * filter button and the search field, then starts the config poller.
     */
    private AlarmListToolBar(ApplicationContext context, ManagedTableModel managedTableModel,
            AbstractClientAlarmTableModel catm, boolean displayFilterButton, JAlarmListPanel alarmListPanel) {

        this.managedTableModel = managedTableModel;
        this.catm = catm;
        this.alarmListPanel = alarmListPanel;
        appContext = context;

        // add document listener : listen to any changes in table's data
        // to verify button enable/disable. button is disabled when selected row
        // cannot 'clearable'
        managedTableModel.addTableModelListener(this);

        // Add buttons and some spacers
        // If user does not have clear privilege, do not display clear button
        JToolBarButton tbBtn = addButton(packageName + "clear", StandardLabels.DELETE_ICON,
                StandardLabels.DELETE_ROLLOVER_ICON, StandardLabels.DELETE_DISABLED_ICON, packageName
                        + "clear_tooltip", CLEAR_ALARM_TASK, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), 0);
        // Clear, exempt and unexempt all depend on the "alarm-clear" privilege; ack and unack
        // share "alarm-ack".
        if (!catm.hasPriviledge("alarm-clear")) {
            tbBtn.setVisible(false);
        }

        // If user does not have acknowledge privilege, do not display acknowledge button
        tbBtn = addButton(packageName + "ack", ACK_ICON, ACK_ROLLOVER_ICON, ACK_DISABLED_ICON, packageName
                + "ack_tooltip", "AlarmAck", null, 0);
        if (!catm.hasPriviledge("alarm-ack")) {
            tbBtn.setVisible(false);
        }
        tbBtn = addButton(packageName + "unack", UNACK_ICON, UNACK_ROLLOVER_ICON, UNACK_DISABLED_ICON, packageName
                + "unack_tooltip", "AlarmUnack", null, 0);
        if (!catm.hasPriviledge("alarm-ack")) {
            tbBtn.setVisible(false);
        }
        // If user does not have exempt privilege, do not display exempt button
        tbBtn = addButton(packageName + "exe", EXE_ICON, EXE_ROLLOVER_ICON, EXE_DISABLED_ICON, packageName + "exe_tooltip",
                "AlarmExe", null, 0);
        if (!catm.hasPriviledge("alarm-clear")) {
            tbBtn.setVisible(false);
        }
        tbBtn = addButton(packageName + "unexe", UNEXE_ICON, UNEXE_ROLLOVER_ICON, UNEXE_DISABLED_ICON, packageName
                + "unexe_tooltip", "AlarmUnexe", null, 0);
        if (!catm.hasPriviledge("alarm-clear")) {
            tbBtn.setVisible(false);
        }
        tbBtn = addButton(packageName + "write", StandardLabels.EDIT_ICON, StandardLabels.EDIT_ROLLOVER_ICON,
                StandardLabels.EDIT_DISABLED_ICON, packageName + "write_tooltip", "AlarmWrite", null, 0);
        // The write button appears only if some writable attribute other than acknowledged and
        // exempt is permitted.
        if (!hasAnyWritePriviledge()) {
            tbBtn.setVisible(false);
        }
        
        btnRenderContext = new AlarmButtonRenderContext(catm, null, context, managedTableModel.getRenderContext());

        JButton btn = new AlarmEmailToolBarButton(btnRenderContext);
        if (!catm.hasPriviledge("alarm-mail")) {
            btn.setVisible(false);
        }
        this.add(btn);

        // add filter button if not locked in perference
        try {
            // Any failure in the lookup is caught and logged, leaving prefManager null; a null
            // manager counts as unlocked for the filter and as false for expert clear.
            prefManager = (PreferenceManager) ContextFactory.getContextObject(
                    "com.rendato.PreferenceManager", "global", context);
        } catch (Throwable e) {
            DebugLog.log(null, "Preference Manager is not available.");
        }
        // The filter button is added only when requested and not locked in the "alarm-manager"
        // preferences.
        if (displayFilterButton && (prefManager == null || !prefManager.isLocked("alarm-manager", "alarm-filter"))) {
            addButton(packageName + "filter", StandardLabels.FILTER_ICON, StandardLabels.FILTER_ROLLOVER_ICON,
                    StandardLabels.FILTER_DISABLED_ICON, packageName + "filterTT", ALARM_FILTER_TASK, null, 0);
            // Enabled at once because, unlike the alarm buttons, it does not depend on the
            // selection.
            setEnabled(ALARM_FILTER_TASK, true);
        }

        addSeparator();

        searchInput = new JTableSearchPanel(managedTableModel);
        searchInput.setToolTipText(ResourceManager.getString(packageName + "search_tooltip", locale));
        this.add(searchInput);
        // gd must be set before the poller starts, because the poller's first pass reads it
        // immediately.
        this.gd = GlobalDefaults.Context.getHandler(context);
        
        pollerThread = new Thread(new GlobalConfigPoller());
        pollerThread.start();
    }

    /**
     * Removes the table listener first so no further button checks run, then ends polling and
     * drops the panel reference before the default disposal.
     */
    public void dispose() {
        managedTableModel.removeTableModelListener(this);
        pollerThread.interrupt();
        alarmListPanel = null;
        Disposer.defaultDispose(this);
    }

    public void clearSearchInput() {
        searchInput.clearText();
    }

    public void setSearchInput(String text) {
        searchInput.setText(text);
    }

    public String getSearchInput() {
        return searchInput.getText();
    }

    /**
     * Listen to button clicks
     */
    public void actionPerformed(ActionEvent ev) {
        // The filter editor needs alarmListPanel; a non-main panel passes its own filter
        // preference, the main panel passes null.
        if (ev.getActionCommand() == ALARM_FILTER_TASK) {
            JAlarmFilterEditor filterEditor = new JAlarmFilterEditor(this, appContext, prefManager,
                    !alarmListPanel.isMainPanel() ? alarmListPanel.getFilterPref() : null, // preference value
                    alarmListPanel, true);
            filterEditor.setVisible(true);
        }
        else {
            // Every other command is one of the alarm tasks.
            performAlarmTask(ev.getActionCommand());
        }
    }
    
    /**
     * Returns true if user has at least one write permission that is supported by this version of the UI.
     */
    private boolean hasAnyWritePriviledge()
    {
        // Walks the attribute IDs the write dialog uses, skipping acknowledged and exempt, and
        // stops at the first one the user may write; an empty list gives false.
        boolean result = false;
        //There isn't a nice way to define what write attributes the application supports versus what it doesn't.  So we'll
		//use what the write dialog also uses for a list of attributes.
		int writableAttrIDs[] = WriteAlarmsDialog.WRITABLE_ATTRIDS;
		for (int i = 0; i < writableAttrIDs.length; i++)
		{
		    // acknowledge and exempt have their own buttons
		    if (writableAttrIDs[i] == AlarmAttrID.ACKNOWLEDGED ||
		            writableAttrIDs[i] == AlarmAttrID.IS_EXEMPT) {
		        continue;
		    }
		    
			if (catm.hasPriviledge(writableAttrIDs[i]))
			{
				result = true;
				break;
			}
		}
        
        return result;
    }
    
    /**
     * Returns true if at least one writable attribute is editable on the given row.
     */
    private boolean hasAnyWritePriviledge(int row)
    {
        // Unlike the no-argument version, this uses AlarmAttrID's writable list and does not skip
        // acknowledged or exempt, so an editable acknowledged flag alone makes the row writable.
        boolean result = false;
		int writableAttrIDs[] = AlarmAttrID.getWritableAttrIDs();
		for (int i = 0; i < writableAttrIDs.length; i++)
		{
	        if (catm.isEditable(row, writableAttrIDs[i]))
	        {
	            result = true;
	            break;
	        }
		}
        
        return result;
    }

    /**
     * Executes alarm task
     */
    private void performAlarmTask(String task) {
        // Stays null when the write dialog is opened or the user declines the clear prompt, so
        // nothing is queued.
        AlarmActionTask action = null;
        if (task == CLEAR_ALARM_TASK) {
		    // With expert clear on, the clear task is built without asking the user.
		    boolean eClear = false;
	        if (prefManager != null) {
	            eClear=prefManager.getBoolean("alarm-manager", EXPERT_CLEAR, false);
	        }
	        if (eClear) {
                 action = new ClearAlarmActionTask(catm, this, task, selectedIDs);
            }
            else {
                if (promptUserForTask(task)) { // prompt if user wants to perform the clear operation
                    action = new ClearAlarmActionTask(catm, this, task, selectedIDs);
                }
            }
        }
        else if (task == "AlarmAck") {
            action = new WriteAlarmActionTask(catm, this, task, selectedIDs, AlarmAttrID.ACKNOWLEDGED, Boolean.TRUE);
        }
        else if (task == "AlarmUnack") {
            action = new WriteAlarmActionTask(catm, this, task, selectedIDs, AlarmAttrID.ACKNOWLEDGED, Boolean.FALSE);
        }
        else if (task == "AlarmExe") {
            action = new WriteAlarmActionTask(catm, this, task, selectedIDs, AlarmAttrID.IS_EXEMPT, Boolean.TRUE);
        }
        else if (task == "AlarmUnexe") {
            action = new WriteAlarmActionTask(catm, this, task, selectedIDs, AlarmAttrID.IS_EXEMPT, Boolean.FALSE);
        }
        else if (task == "AlarmWrite") {
            // Write opens a dialog on the selected IDs instead of queuing a fixed-value task.
            WriteAlarmsDialog writeDialog = new WriteAlarmsDialog(this, appContext, catm, selectedIDs);
            writeDialog.setVisible(true);
        }
        if (action != null) {
            // Queued on the global thread pool, so the task runs off the calling thread.
            ThreadPool.addToGlobalQueue(action);
        }
    }

    /**
     * Displays dialog prompting confirmation to user before proceeding with the task. Returns TRUE if user selects YES.
     */
    public boolean promptUserForTask(String task) {

        String prompt;
        // Keys are built from the task name; for task "AlarmClear" they are packageName +
        // "AlarmClearTaskName", then "AlarmClearPrompt" or "AlarmClearPrompt_pl".
        String taskName = ResourceManager.getString(packageName + task + "TaskName", locale);

        String title = ResourceManager.formatString(packageName + "AlarmActionConfirmTitle",
                new Object[] { taskName }, locale);

        // The singular prompt is used only for exactly one ID; zero or several use the plural.
        if (selectedIDs.size() == 1)
            prompt = ResourceManager.getString(packageName + task + "Prompt", locale);
        else
            prompt = ResourceManager.getString(packageName + task + "Prompt_pl", locale);

        Object[] options = { StandardLabels.OK, StandardLabels.CANCEL };

        int choice = WindowUtils.showOptionDialog(this, prompt, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null,
                options, options[0]);

        // JOptionPane.OK_OPTION is 0, the index of the first option, OK.
        return (choice == JOptionPane.OK_OPTION);

    }

    /**
     * Disables all buttons
     */
    public void disableAll() {
        // Disables every alarm button and the email button; the filter button is left as it is.
        setEnabled(CLEAR_ALARM_TASK, false);
        setEnabled("AlarmAck", false);
        setEnabled("AlarmUnack", false);
        setEnabled("AlarmExe", false);
        setEnabled("AlarmUnexe", false);
        setEnabled("AlarmWrite", false);
        setEnabled(AbstractEmailToolBarButton.ACTION_COMMAND, false);
    }

    /**
     * Listens for changes in the table selections.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events of a drag are skipped; only the settled selection is processed.
        if (!e.getValueIsAdjusting()) {

            boolean anyOfThemAckable = false;
            boolean anyOfThemClearable = false;
            boolean anyOfThemUnackable = false;
            boolean anyOfThemExemptable = false;
            boolean anyOfThemUnexemptable = false;
            boolean anyOfThemWriteable = false;

            // Rebuilt from scratch so deselected alarms drop out.
            selectedIDs.clear();

            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (!lsm.isSelectionEmpty()) {
                // Scans from the lowest to the highest selected index and tests each one, which
                // handles selections with gaps.
                for (int i = lsm.getMinSelectionIndex(); i <= lsm.getMaxSelectionIndex(); i++) {
                    if (lsm.isSelectedIndex(i)) {
                        // Get ID of the alarm on the row
                        Serializable alarmID = (Serializable) managedTableModel.getValueByAttrID(i,
                                AlarmAttrID.ALARM_ID);

                        // These may still be null after the cast if the row has no value for the
                        // attribute.
                        Boolean clearableVal = false;
                        Boolean pendingClearVal = false;

                        clearableVal = (Boolean) managedTableModel.getValueByAttrID(i, AlarmAttrID.IS_CLEARABLE);
                        pendingClearVal = (Boolean) managedTableModel.getValueByAttrID(i, AlarmAttrID.PENDING_CLEAR_FLAG);

                        // A missing unmanaged flag counts as managed.
                        boolean isUnmanagedVal = Boolean.TRUE.equals(managedTableModel.getValueByAttrID(i,
                                AlarmAttrID.UNMANAGED_FLAG));
                        
						// Rows without an alarm ID are skipped and are not added to selectedIDs;
						// row is the alarm's index in the alarm model, which may differ from the
						// table index i.
						if (alarmID != null)
                        {
                            // If unmanaged, user alarm-clear priviledge to set
                            // the button enable or disable.
							int row = catm.getRowById(alarmID);

                            // Check ClearAble
						    if (isUnmanagedVal ? catm.hasPriviledge("alarm-clear")
							        : catm.isClearable(alarmID)) {
							    // todo: check unmanagedClearable (unclearable -> unmanaged device)
							    if (clearableVal == null) {
							        // A missing clearable value is treated as clearable.
							        clearableVal = true;
							    }
							    // The polled settings feed the check: index 1 (honour MDR) and
							    // index 0 (pending clear); before the first poll both read false.
							    // Clear is enabled if clearing is allowed or the pending state can
							    // change.
							    ClearCheckResults clearResults = AlarmAttrID.chkForClearVsPendingClear(false,
							            getFlagValue(1), clearableVal, getFlagValue(0),
							            pendingClearVal);
							    if (clearResults.okToClear || clearResults.changePendState) {    // Can be cleared
							        anyOfThemClearable = true;
							    }
							}

                            // Check acknowledge
							Boolean ackVal = (Boolean) managedTableModel.getValueByAttrID(i,
									AlarmAttrID.ACKNOWLEDGED);
							// Unmanaged alarms use the "alarm-ack" privilege; others ask the model
							// whether the acknowledged attribute is editable on that row.
							boolean bAckable = isUnmanagedVal ? catm.hasPriviledge("alarm-ack")
									: catm.isEditable(row, AlarmAttrID.ACKNOWLEDGED);
							// An acknowledged row can enable unack, and an unacknowledged or unset
							// row can enable ack; with one editable row of each kind, both buttons
							// end up enabled.
							if (ackVal != null && ackVal)
							{
								if (bAckable)
								{
									anyOfThemUnackable = true;
								}
							}
							else
							{
								anyOfThemAckable = anyOfThemAckable || bAckable;
							}

                            // Check exempt
							Boolean exemptVal = (Boolean) catm.getValueByAttrID(row, AlarmAttrID.IS_EXEMPT);
							
							// Unmanaged alarms use the "alarm-clear" privilege for exempting.
							boolean bExemptable = isUnmanagedVal ? catm.hasPriviledge("alarm-clear")
									: catm.isEditable(row, AlarmAttrID.IS_EXEMPT);
							// A connector ID of 0 blocks both exempt and unexempt for that row.
							Integer connectorID = (Integer) catm.getValueByAttrID(row, AlarmAttrID.CONNECTOR_ID);
							//buttons shouldn't be enabled if this is an MDR alarm
							if (connectorID != null && connectorID == 0) {
								bExemptable = false;
							}
							// Same split as acknowledge: exempt rows can enable unexempt, others
							// can enable exempt.
							if (exemptVal != null && exemptVal)
							{
								if (bExemptable)
								{
									anyOfThemUnexemptable = true;
								}
							}
							else
							{
								anyOfThemExemptable = anyOfThemExemptable || bExemptable;
							}
							
							// Write
							anyOfThemWriteable = anyOfThemWriteable || hasAnyWritePriviledge(row);

                            // Add this id to list
                            selectedIDs.add(alarmID);
                        }
                    }
                }
            }

            // If all selected ids cannot be cleared, disable the clear button
            setEnabled(CLEAR_ALARM_TASK, anyOfThemClearable);
            // Each button is enabled when at least one selected row qualifies; an empty selection
            // disables them all.
            setEnabled("AlarmAck", anyOfThemAckable);
            setEnabled("AlarmUnack", anyOfThemUnackable);
            setEnabled("AlarmExe", anyOfThemExemptable);
            setEnabled("AlarmUnexe", anyOfThemUnexemptable);
            setEnabled("AlarmWrite", anyOfThemWriteable);

            // Disable the email option if user don't have privilege.
            ((AbstractEmailToolBarButton) getButton(AbstractEmailToolBarButton.ACTION_COMMAND))
                    .setSelectedIDs(catm.hasPriviledge("alarm-mail") ? selectedIDs : null);
        }
    }

	/**
	 * Gets the global config option to manage clearing of alarms to MDR requirements
	 */
	public void getHonourMDRClearableSetting() {
		// Reads both settings for the domain chosen from the main window; this runs on the poller
		// thread.
		ArrayList<Boolean> flags = new ArrayList<Boolean>();
		honourMDR = gd.getConfigValueAsBoolean(ServiceMainFrame.selectDomain(ViewRegistry.getMainWindow()),
				GlobalDefaults.AlertClearedSetting.HonourMDRClearableFlag);
		delayedClear = gd.getConfigValueAsBoolean(ServiceMainFrame.selectDomain(ViewRegistry.getMainWindow()),
				GlobalDefaults.AlertClearedSetting.PendingEnabled);

		// Order matters: getFlagValue(0) reads the pending-enabled setting and getFlagValue(1) the
		// honour-MDR setting.
		flags.add(delayedClear);
		flags.add(honourMDR);

		// A fully built list is published in one assignment, so readers never see a half-filled
		// list.
		flagsValue = flags;

	}

	/**
	 * Returns the polled config flag at the given index, or false before the first read.
	 */
	private static boolean getFlagValue(int index) {
		// Reads the field once so the null check and the get use the same list.
		ArrayList<Boolean> flags = flagsValue;
		return flags != null && flags.get(index).booleanValue();
	}

    /**
     * Verifies this tool bar's buttons. This method is called when the table data changes. It loops through the
     * selected IDs and enables/disables buttons based on attribute values of the selected IDs.
     */
    private void verifyButtons() {

        // Visibility is reapplied from the current privileges on every call, not only at
        // construction.
        setVisible("AlarmClear", catm.hasPriviledge("alarm-clear"));
        setVisible("AlarmAck", catm.hasPriviledge("alarm-ack"));
        setVisible("AlarmUnack", catm.hasPriviledge("alarm-ack"));
        setVisible("AlarmExe", catm.hasPriviledge("alarm-clear"));
        setVisible("AlarmUnexe", catm.hasPriviledge("alarm-clear"));
        setVisible(AbstractEmailToolBarButton.ACTION_COMMAND, catm.hasPriviledge("alarm-mail"));
        setVisible("AlarmWrite", hasAnyWritePriviledge());
        boolean anyOfThemAckable = false;
        boolean anyOfThemClearable = false;
        boolean anyOfThemUnackable = false;
        boolean anyOfThemExemptable = false;
        boolean anyOfThemUnexemptable = false;
        boolean anyOfThemWriteable = false;
        
        Boolean clearableVal = false;
        Boolean pendingClearVal = false;
        

        // Walks the stored IDs rather than the selection model and looks each one up in the alarm
        // model.
        for (int i = 0; i < selectedIDs.size(); i++) {

            int row = catm.getRowById(selectedIDs.get(i));
            // IDs whose alarm is no longer in the model are skipped but stay in selectedIDs.
            if (row < 0) {
                continue;
            }
            // Get ID of the alarm on the row
            Serializable alarmID = (Serializable) catm.getValueByAttrID(row, AlarmAttrID.ALARM_ID);
            boolean isUnmanagedVal = Boolean.TRUE.equals(catm.getValueByAttrID(row, AlarmAttrID.UNMANAGED_FLAG));
            clearableVal = (Boolean)catm.getValueByAttrID(row, AlarmAttrID.IS_CLEARABLE);
            pendingClearVal = (Boolean)catm.getValueByAttrID(row, AlarmAttrID.PENDING_CLEAR_FLAG);
            
            // Check ClearAble
            if (isUnmanagedVal ? catm.hasPriviledge("alarm-clear") : catm.isClearable(alarmID)) {
                // todo: check unmanagedClearable (unclearable -> unmanaged device)
			    if (clearableVal == null) {
			        // As in valueChanged, a missing clearable value counts as clearable.
			        clearableVal = true;
			    }
			    // Same clear check as valueChanged, fed by the same polled settings.
			    ClearCheckResults clearResults = AlarmAttrID.chkForClearVsPendingClear(false,
			            getFlagValue(1), clearableVal, getFlagValue(0),
			            pendingClearVal);
			    if (clearResults.okToClear || clearResults.changePendState) {    // Can be cleared
			        anyOfThemClearable = true;
			    }
			}

            // Check acknowledge
			Boolean ackVal = (Boolean) catm.getValueByAttrID(row, AlarmAttrID.ACKNOWLEDGED);
			// Unmanaged alarms fall back to the "alarm-ack" privilege.
			boolean bAckable = isUnmanagedVal ? catm.hasPriviledge("alarm-ack") : catm.isEditable(
					row, AlarmAttrID.ACKNOWLEDGED);
			
			
			// Acknowledged rows feed unack; unacknowledged or unset rows feed ack.
			if (ackVal != null && ackVal)
			{
				if (bAckable)
				{
					anyOfThemUnackable = true;
				}
			}
			else
			{
				anyOfThemAckable = anyOfThemAckable || bAckable;
			}

			// Check exempt
			Boolean exemptVal = (Boolean) catm.getValueByAttrID(row, AlarmAttrID.IS_EXEMPT);
			// Unmanaged alarms fall back to the "alarm-clear" privilege.
			boolean bExemptable = isUnmanagedVal ? catm.hasPriviledge("alarm-clear") : catm.isEditable(
					row, AlarmAttrID.IS_EXEMPT);
			Integer connectorID = (Integer) catm.getValueByAttrID(row, AlarmAttrID.CONNECTOR_ID);
			//buttons shouldn't be enabled if this is an MDR alarm
			if (connectorID != null && connectorID == 0) {
				// A connector ID of 0 blocks exempt and unexempt here as well.
				bExemptable = false;
			}
			// Exempt rows feed unexempt; others feed exempt.
			if (exemptVal != null && exemptVal) {
				if (bExemptable) {
					anyOfThemUnexemptable = true;
				}
			}
			else {
				anyOfThemExemptable = anyOfThemExemptable || bExemptable;
			}
			
			// Write
			anyOfThemWriteable = anyOfThemWriteable || hasAnyWritePriviledge(row);

        }
        
        // If all selected ids cannot be cleared, disable the clear button
        setEnabled("AlarmClear", anyOfThemClearable);
        // The results are applied the same way as in valueChanged: enabled if any stored row
        // qualifies.
        setEnabled("AlarmAck", anyOfThemAckable);
        setEnabled("AlarmUnack", anyOfThemUnackable);
        setEnabled("AlarmExe", anyOfThemExemptable);
        setEnabled("AlarmUnexe", anyOfThemUnexemptable);
        setEnabled("AlarmWrite", anyOfThemWriteable);

        // Disable the email option if user don't have privilege.
        ((AbstractEmailToolBarButton) getButton(AbstractEmailToolBarButton.ACTION_COMMAND))
                .setSelectedIDs(catm.hasPriviledge("alarm-mail") ? selectedIDs : null);
    }

    /**
     * Subclass implementation of AbstractEmailToolbarButton.
     * 
     */
    class AlarmEmailToolBarButton extends AbstractEmailToolBarButton {

        /**
         * Email button whose dialog works on the tool bar's current selection.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Keeps the render context built by the tool bar.
         */
        public AlarmEmailToolBarButton(AlarmButtonRenderContext renderContext) {
            super(renderContext);
        }

        /**
         * Builds the dialog on each request with a new render context made from the button's one
         * and the outer selectedIDs list.
         */
        protected JAbstractEmailDialog createEmailDialog() {
            return new AlarmEmailDialog(this, new AlarmButtonRenderContext((AlarmButtonRenderContext) renderContext),
                    selectedIDs);
        }
    }
    
    /**
     * Listens to table value changes and updates the button states accordingly.
     */
    public void tableChanged(TableModelEvent e) {
        // -1 is TableModelEvent.HEADER_ROW, sent when the table structure changes; then only the
        // write button's visibility is rechecked.
        if (e.getFirstRow() == -1) {
            // data changed, check for write enable flag
            setVisible("AlarmWrite", hasAnyWritePriviledge());
        }
        else {
            // data updated, 
            if (e.getType() != TableModelEvent.UPDATE && e.getFirstRow() != e.getLastRow()) {
                // ignore multi-row inserts and deletes
                return;
            }
            // With fewer than 100 selected and nothing queued, the check runs at once; otherwise
            // one run is queued with invokeLater. For example, 250 selected rows and ten update
            // events give a single queued check.
            if (selectedIDs.size() < 100 && verifyButtonsRunnable == null) {
                verifyButtons();
            }
            else if (verifyButtonsRunnable == null) {
                // Further events are ignored while this runnable is queued, so a burst of updates
                // costs one check.
                verifyButtonsRunnable = new Runnable() {
                    public void run() {
                        // Cleared before the check so events arriving during it can queue another
                        // run.
                        verifyButtonsRunnable = null;
                        verifyButtons();
                    }
                };
                SwingUtilities.invokeLater(verifyButtonsRunnable);
            }
        }
    }
    
    /** 
     * Poll the global config values every 'sleeptimer' milliseconds
     */
    private class GlobalConfigPoller implements Runnable
	{
		/**
		 * Reads the settings first and then sleeps 120000 ms, so the flags fill soon after the
		 * tool bar is built.
		 */
		public void run()
		{
			while (true)
			{
                getHonourMDRClearableSetting();
				// An interrupt arriving during the read leaves the interrupt flag set, so the next
				// sleep throws at once and the loop still ends.
				try
				{
					// An interrupt, sent when the toolbar is disposed, ends polling.
					Thread.sleep(sleepTimer);
				}
				catch (InterruptedException e)
				{
					// Returning ends the poller thread; dispose triggers this through its
					// interrupt.
					return;
				}
			}
		}

    }
}
