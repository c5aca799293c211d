/*
 * Shows a table of alarm IDs that are the root causes or the symptoms of an alarm, and keeps that
 * table in step with the selection elsewhere in the window. The constructor builds the table
 * model, toolbar, popup menu and listeners, and starts a daemon poller that keeps reloading the
 * root-cause mode flags from GlobalDefaults. Subclasses pass ID collections to resetRootCauseTable
 * or resetSymptomTable. Those methods expand the IDs through the recursive lookup methods, then
 * apply only the differences to tableModel. The lookups read the mode flags and fetch Alarm
 * objects through alarmRetriever, and they lock the same monitor that guards flag updates. dispose
 * stops the poller and takes the listeners and components down.
 */
package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListDataModel;
import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListListener;
import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListTableModel;
import com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.client.group.AlarmListToolBar;
import com.rendato.spectrum.app.alarm.client.group.AlarmTabRenderContext;
import com.rendato.spectrum.app.alarm.client.util.AlarmDetailsAction;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsAction;
import com.rendato.spectrum.app.topo.client.util.ExpandTreePathMessage;
import com.rendato.spectrum.app.topo.client.util.GetTreePathsMessage;
import com.rendato.spectrum.app.topo.client.util.JumpToLocationMenu;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.GlobalDefaults;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * content panel of RootCause Alarms Tab
 * 
 */
public abstract class AbstractRootCauseTabPanel extends ServiceStatusTabPanel
implements Disposable, ActionListener, ListSelectionListener, ClientAlarmIDListListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds the alarm IDs that make up the rows. The reset methods compare against its current
     * rows, clear empties it, and dispose releases it and sets it to null.
     */
    protected ClientAlarmIDListTableModel tableModel;

    /**
     * Listens to table selection as well as this panel. It disables itself on clear or an empty
     * selection, and it adds its own entries to the popup menu.
     */
    protected AlarmListToolBar toolBar;

    /**
     * Table built by the JTablePanel. Its model is the BackEndTableModel wrapper, so row values
     * pass through priority rewriting before they are read here.
     */
    protected JAttributeTable displayTable;

    /**
     * Render context shared by the table, the details action and the popup. valueChanged loads the
     * selected rows into it, and the popup reads SIGNIFICANT_MH and SELECTED_MH from it.
     */
    protected AlarmTabRenderContext alarmRenderContext;

    /**
     * Fetches Alarm objects for lists of IDs and supplies the column map used to read their
     * attributes. Every lookup method dereferences it without a null check, so it must be set
     * before any of them run.
     */
    protected ClientAlarmIDListDataModel alarmRetriever;

    /**
     * Gets the selected alarm's ID only when exactly one row is selected; otherwise its component
     * ID is null.
     */
    protected AlarmDetailsAction detailsAction;

    /**
     * Model handle that double-click expansion looks for in tree paths. When it is null,
     * actionPerformed does nothing.
     */
    protected CsModelHandle currentMH;

    /**
     * Configuration handler that getRootCauseSetting reads the mode value from.
     */
    private GlobalDefaults gd;

    /**
     * Daemon thread running GlobalConfigPoller. dispose interrupts it and sets this field to null.
     */
    private Thread poller;

    /**
     * Wraps the alarm ID table model for display and converts priority values through the render
     * context. All other values pass through unchanged.
     */
    private static class BackEndTableModel extends SourceTableModel {
        private static final long serialVersionUID = 1L;

        AlarmTabRenderContext arc;

        BackEndTableModel(AttributeTableModel atm, AlarmTabRenderContext arc) {
            super(atm, null);
            this.arc = arc;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.rendato.spectrum.app.util.table.SourceTableModel#getValueByAttrID(int,
         *      int)
         */
        public Object getValueByAttrID(int rowIndex, int attrID) {
            // Only non-null PRIORITY and PRIORITY_VALUE cells are rewritten, through arc; a null
            // value comes back as null.
            Object value = super.getValueByAttrID(rowIndex, attrID);
            if (attrID == AlarmAttrID.PRIORITY && value != null) {
                value = arc.getContextAlarmPriority(value);
            } else if (attrID == AlarmAttrID.PRIORITY_VALUE && value != null) {
                value = arc.getContextAlarmPriorityValue(value);
            }
            return value;
        }
    }

    /**
     * Constructor for the root cause tab panel.
     * 
     * @param context
     *            context with which to associate this tab
     * @throws ContextException
     */
    public AbstractRootCauseTabPanel(ApplicationContext context,String statusUpdatePrefKey)
            throws ContextException {
        // The base class receives the "sam" sub-application context rather than the context passed
        // in.
        super(context.getSubAppContext("sam"), statusUpdatePrefKey, ServiceStatusItem.LANDSCAPE_SERVICE);
        gd = GlobalDefaults.Context.getHandler(context);
        // The poller starts before the table exists and reads the setting at once. The mode flags
        // can therefore change on that thread while construction continues. Because it is a
        // daemon, the thread does not keep the JVM alive.
        poller = new Thread(new GlobalConfigPoller());
        poller.setDaemon(true);
        poller.start();
        
        ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();

        alarmRenderContext = new AlarmTabRenderContext(this.context, managedRenderContext);
        // Also stores the alarm context in the inherited renderContext field, so the base class
        // works with the same context.
        renderContext = alarmRenderContext;

        tableModel = new ClientAlarmIDListTableModel(this.context);
        detailsAction = new AlarmDetailsAction(alarmRenderContext, "com.rendato.spectrum.app.alarm.client.AlarmsTab");

        // Asks the window bus listeners which attributes they need. Each response is a collection
        // that is merged into one set, and a null response list simply adds nothing.
        GetAttributeListMessage message = new GetAttributeListMessage(alarmRenderContext);
        List attrLists = WindowBus.broadcast(null, message);
        HashSet allAttrs = new HashSet();
        for (int i = 0; attrLists != null && i < attrLists.size(); i++) {
            allAttrs.addAll((Collection) attrLists.get(i));
        }

        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
        TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                "com.rendato.util.table.config.tableConfigFactory", "sub-application", this.context);
        TableConfig tableConfig = tableConfigFactory.newInstance("table-rootcause-config", pc, this.context, 
                "alarm-manager");
        // The set is the union of the bus answers, the "table-rootcause-config" columns and the
        // fixed IDs below. The HashSet drops duplicates before the list reaches addAttributes.
        allAttrs.addAll(tableConfig.getAttributeList());

        allAttrs.add(new Integer(AttributeID.MODEL_OBJECT));
        allAttrs.add(new Integer(AttributeID.MTYPE_NAME));
        allAttrs.add(new Integer(AttributeID.SECURITY_STRING));
        // the tool bar reads the unmanaged and pending-clear flags of every selected row
        allAttrs.add(new Integer(AlarmAttrID.UNMANAGED_FLAG));
        allAttrs.add(new Integer(AlarmAttrID.PENDING_CLEAR_FLAG));

        tableModel.addAttributes(new ArrayList(allAttrs));

        // The panel displays the BackEndTableModel wrapper, not tableModel itself, so priority
        // cells show context values.
        JTablePanel alarmTablePanel = new JTablePanel(new BackEndTableModel(tableModel, alarmRenderContext), tableConfig, this.context,
                "com.ca.sam.client.alarm.RootCauseTab");

        toolBar = new AlarmListToolBar(this.context, alarmTablePanel.getManagedTableModel(), tableModel, false);
        // The details button is inserted at index 0, ahead of the toolbar's own buttons.
        toolBar.add(new JToolBarButton(detailsAction), 0);

        JPanel tbPanel = new JPanel();
        tbPanel.setLayout(new BoxLayout(tbPanel, BoxLayout.X_AXIS));
        toolBar.setAlignmentX(0.0f);
        tbPanel.add(toolBar);

        add(tbPanel);
        add(alarmTablePanel);

        displayTable = (JAttributeTable) alarmTablePanel.getTable();
        // Both this panel and the toolbar listen, so details, context and toolbar state all follow
        // each selection change.
        displayTable.getSelectionModel().addListSelectionListener(this);
        displayTable.getSelectionModel().addListSelectionListener(toolBar);
        displayTable.addActionListener(this);

        // Add this tab panel's table to the list of focusable components

        toolBar.addFocusableComponent(displayTable);
        displayTable.setWindowContextFocusable(true);
        // add focus listener to broadcast change message to the various
        // listeners, such as the tool bar..
        displayTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent fe) {
                // When the table regains focus with rows still selected, the inherited
                // changedMessage is broadcast again, so listeners switch back to this table's
                // context. With no rows selected nothing is sent.
                int selectedRowCount = displayTable.getSelectedRowCount();
                if (selectedRowCount > 0) {
                    changedMessage.setContext(alarmRenderContext);
                    changedMessage.setContextComponent(displayTable);
                    WindowBus.broadcast(AbstractRootCauseTabPanel.this, changedMessage);

                }
            }

            public void focusLost(FocusEvent fe) {
            }
        });

        // Add Jump to Location & component details to the table's popup menu...
        new JTablePopupMenu(displayTable) {

            // A single row goes through the multi-row path with minRow equal to maxRow, so the
            // single-row fallbacks below apply.
            protected JPopupMenu createSingleSelectionPopup(int row) {
                return createMultiSelectionPopup(row, row);
            };

            protected JPopupMenu createMultiSelectionPopup(int minRow, int maxRow) {
                JPopupMenu popup = new JPopupMenu();
                WindowUtils.addStandardPopupItems(popup, displayTable, alarmRenderContext);
                toolBar.addToPopupMenu(popup);

                // Add entry for "Jump To Location", using CsModelHandle set into the Tab's renderContext
                popup.addSeparator();
                // The jump target is SIGNIFICANT_MH from the context. If that is absent and
                // exactly one row is chosen, the row's ID is used when it is a CsModelHandle. For
                // a multi-row selection without the attribute, null is passed to the menu.
                CsModelHandle filterMH = (CsModelHandle) alarmRenderContext
                        .getAttrValue(AttributeID.SIGNIFICANT_MH);
                if (filterMH == null && minRow == maxRow) {
                    AttributeTableModel tm = (AttributeTableModel) displayTable.getModel();
                    Object mh = tm.getIdByRowIndex(minRow);
                    if (mh instanceof CsModelHandle) {
                        filterMH = (CsModelHandle) mh;
                    }
                }

                // adding this submenu, based on either the filter handle attribute or the actual alarm's handle
                popup.add(new JumpToLocationMenu(displayTable, filterMH));

                // add option to display details for this table's selected object
                Object tableSelectedMH = alarmRenderContext.getAttrValue(AttributeID.SELECTED_MH);
                // Same single-row fallback for the details entry, but the row ID is passed without
                // a type check.
                if (tableSelectedMH == null && minRow == maxRow) {
                    AttributeTableModel tm = (AttributeTableModel) displayTable.getModel();
                    tableSelectedMH = tm.getIdByRowIndex(minRow);
                }
                ComponentDetailsAction action = new ComponentDetailsAction(alarmRenderContext.getApplicationContext(),
                        null, "com.rendato.spectrum.app.topo.client.TopologyTab");
                action.setCompID(tableSelectedMH);
                popup.add(new JMenuItem(action));
                return popup;
            }
        };
    }

    /**
     * The flags are volatile so the UI thread sees writes made by the poller thread. They start in
     * SOI mode. If the stored number matches none of the three ordinals, all three become false
     * and the lookups take no mode branch.
     */
    protected volatile boolean isSOIMode = true;
    protected volatile boolean isMDRMode = false;
    protected volatile boolean isMixedMode = false;

    /**
     * Reads the value for the domain picked from the main window. A null value counts as the
     * Default ordinal, which is SOI mode. The text is parsed with Integer.valueOf, which throws
     * NumberFormatException on non-numeric text.
     */
    public void getRootCauseSetting() {
        String value = gd.getConfigValue(ServiceMainFrame.selectDomain(ViewRegistry.getMainWindow()),
                GlobalDefaults.RootCauseSetting.CurrentType);
        if (value == null){
            value = String.valueOf(GlobalDefaults.RootCauseType.Default.ordinal());
        }
        // An empty stored value leaves all three flags as they were.
        if ("".equals(value) || value == null) {
            return;
        } else {
            int mode = Integer.valueOf(value).intValue();
            // Locks the same monitor as the synchronized lookup and reset methods, so a lookup in
            // progress never sees the flags change partway through. For example, a value equal to
            // MDR.ordinal() sets only isMDRMode.
            synchronized (this) {
                isSOIMode = mode == GlobalDefaults.RootCauseType.Default.ordinal();
                isMDRMode = mode == GlobalDefaults.RootCauseType.MDR.ordinal();
                isMixedMode = mode == GlobalDefaults.RootCauseType.Mixed.ordinal();
            }
        }
    }
    public boolean isRCAModeSOI() {
        return isSOIMode;
    }

    public boolean isRCAModeMDR() {
        return isMDRMode;
    }

    public boolean isRCAModeMixed() {
        return isMixedMode;
    }

    // Re-reads the root cause mode setting every two minutes
    private class GlobalConfigPoller implements Runnable {
        /**
         * The loop runs until the thread is interrupted, which dispose does; an exception thrown
         * from getRootCauseSetting also ends the thread.
         */
        public void run() {
            while (true) {
                // If dispose interrupts the thread while getRootCauseSetting runs, the next sleep
                // throws immediately, so the loop still ends.
                getRootCauseSetting();
                try {
                    Thread.sleep(120000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Make the table hold the alarm IDs in the rcAlarmIDs collection: add the ones not yet in there and
     * remove the ones no longer listed. For alerts that are not SOI service alerts the base root causes are
     * looked up first.
     * 
     * @param rcAlarmIDs
     */
    protected synchronized void resetRootCauseTable(Collection rcAlarmIDs, TabRenderContext tabRenderContext) {

        // A null collection leaves the table as it is.
        if (rcAlarmIDs == null) {
            return;
        }

        // Check if it is a SOI service alert
        boolean isSoiServiceAlert = false;
        // An alarm counts as an SOI service alert when its connector ID is null or 0 and its event
        // source is null or empty. A null tabRenderContext counts as not SOI, so the IDs are
        // always expanded in that case.
        if (tabRenderContext != null) {
            Number connectorID = (Number) tabRenderContext.getAttrValue(AlarmAttrID.CONNECTOR_ID);
            String mdr = (String) tabRenderContext.getAttrValue(AlarmAttrID.EVENT_SOURCE_ID);
            if ((connectorID == null || connectorID.intValue() == 0) && (mdr == null || mdr.equals(""))) {
                isSoiServiceAlert = true;
            }
        }
        if (!isSoiServiceAlert) {
            // Replaces each ID with the base root causes at the end of its chain. If the lookup
            // throws, the input comes back unchanged.
            rcAlarmIDs = getBaseRootCauseAlarms(rcAlarmIDs);
        }
        // The table is updated by difference. Example: table rows {A,B,C} and new IDs {B,C,D}.
        // After the loop currentSet is {A} and alarmIDList is {D}, so A is removed, D is added,
        // and B and C are left alone.
        Set currentSet = new HashSet();

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            currentSet.add(tableModel.getIdByRowIndex(i));
        }

        // Works on a copy, so iter.remove never changes the caller's collection.
        List alarmIDList = new ArrayList(rcAlarmIDs);

        Iterator iter = alarmIDList.iterator();
        // remove any in the new list that's already in the table
        while (iter.hasNext()) {
            Object id = iter.next();
            if (currentSet.remove(id)) {
                iter.remove();
            }
        }

        // remove any in the table that are not in the new list
        if (currentSet.size() > 0) {
            // Stale rows are removed before new ones are added; either step is skipped when its
            // list is empty.
            tableModel.removeAlarmIDList(new ArrayList(currentSet));
        }
        if (alarmIDList.size() > 0) {
            tableModel.addAlarmIDList(alarmIDList);
        }
    }

    /**
     * Make the table hold the alarm IDs in the rcAlarmIDs collection together with their further symptoms:
     * add the ones not yet in there and remove the ones no longer listed.
     * 
     * @param rcAlarmIDs
     */
    protected void resetSymptomTable(Collection rcAlarmIDs) {

        if (rcAlarmIDs == null) {
            return;
        }
        // Expands each ID with its chain of symptoms. This method is not synchronized itself, but
        // getFurtherSymptomAlarms is.
        rcAlarmIDs = getFurtherSymptomAlarms(rcAlarmIDs);
        Set currentSet = new HashSet();

        // Same difference update as resetRootCauseTable, so rows that stay are never removed and
        // re-added.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            currentSet.add(tableModel.getIdByRowIndex(i));
        }

        List alarmIDList = new ArrayList(rcAlarmIDs);

        Iterator iter = alarmIDList.iterator();
        // remove any in the new list that's already in the table
        while (iter.hasNext()) {
            Object id = iter.next();
            if (currentSet.remove(id)) {
                iter.remove();
            }
        }

        // remove any in the table that are not in the new list
        if (currentSet.size() > 0) {
            tableModel.removeAlarmIDList(new ArrayList(currentSet));
        }
        if (alarmIDList.size() > 0) {
            tableModel.addAlarmIDList(alarmIDList);
        }
    }

    /**
     * Method clear.
     */
    public void clear() {
        // Clear Filters when clearing alarm list
        toolBar.clearSearchInput();
        // Besides emptying the table, disables the toolbar and clears the session-scoped
        // "alarm.CONTAINER_SERVICE_ID" object.
        toolBar.disableAll();
        tableModel.clear();
        context.setObject("alarm.CONTAINER_SERVICE_ID", "session", null);
    }

    public boolean requestFocusInWindow() {
        // Focus requests go straight to the table, which the toolbar also registers as focusable.
        return displayTable.requestFocusInWindow();
    }

    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are ignored, so the work below runs once per settled
        // selection.
        if (!e.getValueIsAdjusting()) {
            int selectedRowCount = displayTable.getSelectedRowCount();
            switch (selectedRowCount) {
            case 0:
                // With no selection the render context is not reset; only the details target and
                // the toolbar are cleared.
                detailsAction.setCompID(null);
                toolBar.disableAll();
                break;
            case 1:
                // With one row selected, the context is loaded first so that the ALARM_ID read on
                // the next line comes from that row.
                alarmRenderContext.setContext((AttributeTableModel) displayTable.getModel(), displayTable
                        .getSelectedRows());
                detailsAction.setCompID(this.alarmRenderContext.getAttrValue(AlarmAttrID.ALARM_ID));
                break;
            default:
                // default action is "multiple selection"
                detailsAction.setCompID(null);
                alarmRenderContext.setContext((AttributeTableModel) displayTable.getModel(), displayTable
                        .getSelectedRows());
                break;
            }

            // Runs for every settled selection, including an empty one, so the window context
            // follows the table.
            changeWindowContext(displayTable, alarmRenderContext);
        }
    }

    /**
     * Returns true at the first node whose user object equals currentMH; other kinds of node are
     * skipped. The caller guarantees currentMH is non-null.
     */
    private boolean foundPath(TreePath p) {
        boolean result = false;
        for (int i = 0; i < p.getPathCount() && !result; i++) {
            Object n = p.getPathComponent(i);
            if (n instanceof DefaultMutableTreeNode) {
                Object o = ((DefaultMutableTreeNode) n).getUserObject();
                if (o instanceof CsModelHandle) {
                    if (currentMH.equals(o)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * This callback is for row double-clicks
     * 
     * @param e
     */
    public void actionPerformed(ActionEvent e) {

        // A double-click reads MODEL_OBJECT from the first selected row and asks the tree for
        // every path to that model. Only the first response is used. The first path that passes
        // through currentMH is expanded, and the method stops there; if none does, nothing
        // happens.
        int row = displayTable.getSelectedRow();
        if (row >= 0 && currentMH != null) {
            AttributeTableModel atm = (AttributeTableModel) displayTable.getModel();
            // ask the tree to expand the selected row's node
            // and make it visible if it isn't already
            CsModelHandle mh = (CsModelHandle) atm.getValueByAttrID(row, AttributeID.MODEL_OBJECT);
            GetTreePathsMessage msg = new GetTreePathsMessage(mh);
            TreePath paths[] = null;

            List rsp = WindowBus.broadcast(this, msg, true);

            if (rsp != null && rsp.size() > 0) {
                if ((paths = (TreePath[]) rsp.get(0)) != null) {
                    for (TreePath p : paths) {
                        if (foundPath(p)) {
                            ExpandTreePathMessage emsg = new ExpandTreePathMessage(p);
                            WindowBus.broadcast(this, emsg, true);
                            return;
                        }
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rendato.spectrum.app.swing.util.Disposable#dispose()
     */
    public void dispose() {

        // Stops the poller and releases the model first. Listeners are removed before the toolbar
        // and table are disposed, and only when both exist. Setting the fields to null makes a
        // second call skip these steps.
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
        if (tableModel != null) {
            tableModel.dispose();
            tableModel = null;
        }
        if (displayTable != null && toolBar != null) {
            // Remove Listeners
            displayTable.removeActionListener(this);
            displayTable.getSelectionModel().removeListSelectionListener(this);

            displayTable.getSelectionModel().removeListSelectionListener(toolBar);

            Disposer.dispose(toolBar);
            toolBar = null;

            Disposer.dispose(displayTable);
            displayTable = null;
        }

        Disposer.defaultDispose(this);
    }

    protected void log(Object o) {
        // Calls toString on the argument, so a null argument throws NullPointerException.
        DebugLog.log(o.toString());
    }

    /**
     * Picks the symptom IDs of the context's alarm by mode. SOI mode uses SYMPTOM_LIST, which may
     * be null. MDR mode uses MDR_SYMPTOM_LIST, falling back to SYMPTOM_LIST, but only for an alarm
     * flagged as MDR root cause or symptom. An unflagged SOI service alert in MDR mode uses
     * SYMPTOM_LIST. When no branch applies, the result is an empty Vector.
     */
    protected synchronized Collection getSymptomListForContext(TabRenderContext tabRenderContext) {
        Collection rcList = new Vector();
        Boolean isRootCause = (Boolean) tabRenderContext.getAttrValue(AlarmAttrID.MDR_IS_ROOT_CAUSE);
        Boolean isSymtpom = (Boolean) tabRenderContext.getAttrValue(AlarmAttrID.MDR_IS_SYMPTOM);
        // Check if it is a SOI service alert
        boolean isSoiServiceAlert = false;
        Number connectorID = (Number) tabRenderContext.getAttrValue(AlarmAttrID.CONNECTOR_ID);
        String mdr = (String) tabRenderContext.getAttrValue(AlarmAttrID.EVENT_SOURCE_ID);
        if ((connectorID == null || connectorID.intValue() == 0) && (mdr == null || mdr.equals(""))) {
            isSoiServiceAlert = true;
        }
        if (isRCAModeSOI()) {
            rcList = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.SYMPTOM_LIST);
        } else if (isRCAModeMDR() && ((isRootCause != null && isRootCause) || (isSymtpom != null && isSymtpom))) {
            rcList = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.MDR_SYMPTOM_LIST);
            if (rcList == null || rcList.isEmpty()) {
                rcList = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.SYMPTOM_LIST);
            }
        } else if (isRCAModeMDR() && isSoiServiceAlert) {
            rcList = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.SYMPTOM_LIST);
        } else if (isRCAModeMixed()) {
            // Mixed mode always includes SYMPTOM_LIST and adds MDR_SYMPTOM_LIST only when the
            // root-cause flag is true. The Vector keeps an ID twice if both lists hold it.
            Collection rcList2 = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.SYMPTOM_LIST);
            if (rcList2 != null) {
                rcList.addAll(rcList2);
            }
            rcList2 = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.MDR_SYMPTOM_LIST);
            if ((isRootCause != null && isRootCause) && rcList2 != null) {
                rcList.addAll(rcList2);
            }
        }
        return rcList;
    }

    /**
     * Same mode rules as getSymptomListForContext, applied to root-cause lists. The MDR-specific
     * branch here depends only on the symptom flag.
     */
    protected synchronized Collection getRCListForContext(TabRenderContext tabRenderContext) {
        Collection rcList = new Vector();
        Boolean isSymptom = (Boolean) tabRenderContext.getAttrValue(AlarmAttrID.MDR_IS_SYMPTOM);
        // Check if it is a SOI service alert
        boolean isSoiServiceAlert = false;
        Number connectorID = (Number) tabRenderContext.getAttrValue(AlarmAttrID.CONNECTOR_ID);
        String mdr = (String) tabRenderContext.getAttrValue(AlarmAttrID.EVENT_SOURCE_ID);
        if ((connectorID == null || connectorID.intValue() == 0) && (mdr == null || mdr.equals(""))) {
            isSoiServiceAlert = true;
        }
        if (isRCAModeSOI()) {
            rcList = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.ROOT_CAUSE_LIST);
        } else if (isRCAModeMDR() && (isSymptom != null && isSymptom)) {
            rcList = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.MDR_ROOTCAUSE_LIST);
            if (rcList == null || rcList.isEmpty()) {
                rcList = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.ROOT_CAUSE_LIST);
            }
        } else if (isRCAModeMDR() && isSoiServiceAlert) {
            rcList = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.ROOT_CAUSE_LIST);
        } else if (isRCAModeMixed()) {
            // Mixed mode: ROOT_CAUSE_LIST always, plus MDR_ROOTCAUSE_LIST only when the symptom
            // flag is true.
            Collection rcList2 = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.ROOT_CAUSE_LIST);
            if (rcList2 != null) {
                rcList.addAll(rcList2);
            }
            rcList2 = (Collection) tabRenderContext.getAttrValue(AlarmAttrID.MDR_ROOTCAUSE_LIST);
            if ((isSymptom != null && isSymptom) && rcList2 != null) {
                rcList.addAll(rcList2);
            }
        }
        return rcList;
    }

    /**
     * Applies the rules of getRCListForContext to row rowIndex of an alarm table model instead of
     * a render context.
     */
    protected synchronized Collection getRCListForAlarmModel(ClientAlarmTableModel alarmModel, int rowIndex) {
        Collection rc = new Vector();
        Boolean isSymptom = (Boolean) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.MDR_IS_SYMPTOM);
        // Check if it is a SOI service alert
        boolean isSoiServiceAlert = false;
        Number connectorID = (Number) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.CONNECTOR_ID);
        String mdr = (String) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.EVENT_SOURCE_ID);
        if ((connectorID == null || connectorID.intValue() == 0) && (mdr == null || mdr.equals(""))) {
            isSoiServiceAlert = true;
        }
        if (isRCAModeSOI()) {
            rc = (Collection) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.ROOT_CAUSE_LIST);
        } else if (isRCAModeMDR() && (isSymptom != null && isSymptom)) {
            rc = (Collection) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.MDR_ROOTCAUSE_LIST);
            if (rc == null || rc.isEmpty()) {
                rc = (Collection) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.ROOT_CAUSE_LIST);
            }
        } else if (isRCAModeMDR() && isSoiServiceAlert) {
            rc = (Collection) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.ROOT_CAUSE_LIST);
        } else if (isRCAModeMixed()) {
            Collection rcList2 = (Collection) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.ROOT_CAUSE_LIST);
            if (rcList2 != null) {
                rc.addAll(rcList2);
            }
            rcList2 = (Collection) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.MDR_ROOTCAUSE_LIST);
            if ((isSymptom != null && isSymptom) && rcList2 != null) {
                rc.addAll(rcList2);
            }
        }
        return rc;
    }

    /**
     * Fetches the given alarms and maps each to the ends of its root-cause chain. Example: A lists
     * B, B lists C, and C lists nothing, so A contributes C. An alarm whose list is null or empty
     * contributes its own ID. Null entries returned by the fetch are logged and skipped.
     */
    protected synchronized Collection getBaseRootCauseAlarms(Collection rc) {
        List rcAlarmIDs = new Vector();
        Collection newRC = new Vector();
        if (rc == null) {
            return null;
        }
        try {
            rcAlarmIDs.addAll(rc);
            Alarm rcAlarms[] = alarmRetriever.getAlarms(rcAlarmIDs, this);
            if (rcAlarms != null) {
                for (Alarm alarm : rcAlarms) {
                    if (null == alarm) {
                        ErrorLog.log("Unexpected null entry in RootCause alarm table");
                    } else {

                        AttributeColumnMap acm = alarmRetriever.getAttrColumnMap();
                        Boolean isSymptom = (Boolean) alarm.getValueByAttrID(AlarmAttrID.MDR_IS_SYMPTOM, acm);
                        // Check if it is a SOI service alert
                        boolean isSoiServiceAlert = false;
                        Number connectorID = (Number) alarm
                                .getValueByAttrID(AlarmAttrID.CONNECTOR_ID, acm);
                        String mdr = (String) alarm.getValueByAttrID(AlarmAttrID.EVENT_SOURCE_ID,
                                acm);
                        if ((connectorID == null || connectorID.intValue() == 0) && (mdr == null || mdr.equals(""))) {
                            isSoiServiceAlert = true;
                        }
                        Collection rcList = new Vector();
                        if (isRCAModeSOI()) {
                            rcList = (Collection) alarm.getValueByAttrID(AlarmAttrID.ROOT_CAUSE_LIST, acm);
                        } else if (isRCAModeMDR()) {
                            rcList = (Collection) alarm.getValueByAttrID(AlarmAttrID.MDR_ROOTCAUSE_LIST, acm);
                            if (rcList == null || rcList.isEmpty()) {
                                rcList = (Collection) alarm.getValueByAttrID(AlarmAttrID.ROOT_CAUSE_LIST, acm);
                            }
                        } else if (isRCAModeMixed()) {
                            Collection rcList1 = (Collection) alarm.getValueByAttrID(AlarmAttrID.ROOT_CAUSE_LIST, acm);
                            Collection rcList2 = (Collection) alarm.getValueByAttrID(AlarmAttrID.MDR_ROOTCAUSE_LIST, acm);
                            // Mixed mode treats an alarm as a root cause only when both lists are
                            // empty. Otherwise it descends through getBaseRootCauseAlarm, which
                            // uses the MDR list only for flagged symptoms.
                            if ((rcList1 == null || rcList1.size() == 0) && (rcList2 == null || rcList2.size() == 0)) {
                                newRC.add(alarm.getAlarmID());
                            } else {
                                newRC.addAll(getBaseRootCauseAlarm(alarm));
                            }
                        }
                        // When no mode flag is set, rcList is still the empty Vector, so each
                        // alarm contributes itself.
                        if (!isRCAModeMixed()) {
                            if ((rcList != null) && (rcList.size() != 0)) {
                                newRC.addAll(getBaseRootCauseAlarm(alarm));
                            } else {
                                newRC.add(alarm.getAlarmID());
                            }
                        }

                    }
                }
            }
            return newRC;
        } catch (Exception e) {
            ErrorLog.logExceptionWithStack(e);
            // On any exception, partial results are dropped and the original IDs are returned.
            return rc;
        }
    }

    /**
     * Recursively collects the alarm's base root causes. The descent continues until an alarm's
     * chosen list is null or empty, and that alarm's ID is returned. A null alarm returns null,
     * which the caller skips.
     */
    protected synchronized Collection getBaseRootCauseAlarm(Alarm alarm) {
        Collection newRC = new Vector();
        AttributeColumnMap acm = alarmRetriever.getAttrColumnMap();
        if (alarm == null) {
            return null;
        }
        // In SOI and MDR modes this ArrayList is replaced by the attribute value, which may be
        // null. Only Mixed mode fills it.
        List rcList = new ArrayList();
        Boolean isSymptom = (Boolean) alarm.getValueByAttrID(AlarmAttrID.MDR_IS_SYMPTOM, acm);
        if (isRCAModeSOI()) {
            rcList = (List) alarm.getValueByAttrID(AlarmAttrID.ROOT_CAUSE_LIST, acm);
        } else if (isRCAModeMDR()) {
            rcList = (List) alarm.getValueByAttrID(AlarmAttrID.MDR_ROOTCAUSE_LIST, acm);
            if (rcList == null || rcList.isEmpty()) {
                rcList = (List) alarm.getValueByAttrID(AlarmAttrID.ROOT_CAUSE_LIST, acm);
            }
        } else if (isRCAModeMixed()) {

            Collection rcList2 = (Collection) alarm.getValueByAttrID(AlarmAttrID.ROOT_CAUSE_LIST, acm);
            if (rcList2 != null) {
                rcList.addAll(rcList2);
            }
            rcList2 = (Collection) alarm.getValueByAttrID(AlarmAttrID.MDR_ROOTCAUSE_LIST, acm);
            if ((isSymptom != null && isSymptom) && rcList2 != null) {
                rcList.addAll(rcList2);
            }
        }

        try {
            if ((rcList != null) && (rcList.size() != 0)) {
                // Each fetched alarm is followed in turn. A null entry makes the recursive call
                // return null, so it adds nothing.
                Alarm rcAlarms[] = alarmRetriever.getAlarms(rcList, this);
                if (rcAlarms != null) {
                    for (Alarm rcAlarm : rcAlarms) {
                        Collection childRC = getBaseRootCauseAlarm(rcAlarm);
                        if (childRC != null) {
                            newRC.addAll(childRC);
                        }
                    }
                }
            } else {
                newRC.add(alarm.getAlarmID());
            }
            return newRC;
        } catch (Exception e) {
            ErrorLog.logExceptionWithStack(e);
            // On an exception, the alarm's own ID is appended to whatever was already collected.
            newRC.add(alarm.getAlarmID());
            return newRC;
        }
    }

    /**
     * Returns each given alarm plus, when it lists symptoms, the chain below it.
     * For such an alarm getFurtherSymptomAlarm adds the alarm itself. Null
     * input gives null; on any exception the input comes back unchanged.
     */
    protected synchronized Collection getFurtherSymptomAlarms(Collection rc) {
        List rcAlarmIDs = new Vector();
        Collection newRC = new Vector();
        if (rc == null) {
            return null;
        }
        try {
            rcAlarmIDs.addAll(rc);
            Alarm rcAlarms[] = alarmRetriever.getAlarms(rcAlarmIDs, this);
            if (rcAlarms != null) {
                for (Alarm alarm : rcAlarms) {
                    if (null == alarm) {
                        ErrorLog.log("Unexpected null entry in Symptom alarm table");
                    } else {
                        AttributeColumnMap acm = alarmRetriever.getAttrColumnMap();

                        // The lists come as Vectors (Alarm keeps them synchronized).
                        List rcList1 = (List) alarm.getValueByAttrID(AlarmAttrID.MDR_SYMPTOM_LIST,
                                acm);
                        List rcList2 = (List) alarm.getValueByAttrID(AlarmAttrID.SYMPTOM_LIST, acm);
                        // An alarm is expanded when either symptom list is non-empty; otherwise it
                        // contributes only its own ID.
                        if ((rcList1 != null && rcList1.size() > 0) || (rcList2 != null && rcList2.size() > 0)) {
                            newRC.addAll(getFurtherSymptomAlarm(alarm));
                        } else {
                            newRC.add(alarm.getAlarmID());
                        }
                    }
                }
            }
            return newRC;
        } catch (Exception e) {
            ErrorLog.logExceptionWithStack(e);
            return rc;
        }
    }

    /**
     * Collects the alarm and everything below it in its symptom chain. The alarm's own ID comes
     * first, then the chains of each symptom in list order. Example: A lists B and C, and neither
     * lists anything, giving A, B, C. MDR_SYMPTOM_LIST is preferred, and SYMPTOM_LIST is used only
     * when it is null or empty.
     */
    protected synchronized Collection getFurtherSymptomAlarm(Alarm alarm) {
        Collection newRC = new Vector();
        AttributeColumnMap acm = alarmRetriever.getAttrColumnMap();
        if (alarm == null) {
            return null;
        }
        newRC.add(alarm.getAlarmID());

        List rcList = (List) alarm.getValueByAttrID(AlarmAttrID.MDR_SYMPTOM_LIST, acm);
        if (rcList == null || rcList.isEmpty()) {
            rcList = (List) alarm.getValueByAttrID(AlarmAttrID.SYMPTOM_LIST, acm);
        }
        try {
            if ((rcList != null) && (rcList.size() > 0)) {
                Alarm rcAlarms[] = alarmRetriever.getAlarms(rcList, this);
                if (rcAlarms != null) {
                    for (Alarm rcAlarm : rcAlarms) {
                        // Recursion ends at alarms whose lists are null or empty, or whose fetch
                        // returns null.
                        Collection childRC = getFurtherSymptomAlarm(rcAlarm);
                        if (childRC != null) {
                            newRC.addAll(childRC);
                        }
                    }
                }
            }
            return newRC;
        } catch (Exception e) {
            ErrorLog.logExceptionWithStack(e);
            // On an exception, the alarm's own ID is appended after the entries already collected,
            // which already start with that ID.
            newRC.add(alarm.getAlarmID());
            return newRC;
        }
    }

}
