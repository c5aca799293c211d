/*
 * Shows the event console as a tool bar above a single-selection tree table whose rows come from
 * an EventTreeModel wrapped in a preference-aware table model. A refresh clears the model and runs
 * three requests in turn: connectors, saved policies and external policies. Each reply comes back
 * through processEventResult, which adds the records and issues the next request. Selection
 * changes and the pop-up menu push the selected tree paths into five shared action objects, and
 * the details of a single selected node are stored in the application context and broadcast on the
 * window bus. The requestPolicies, requestExternalPolicies and ignoreSelectionChange flags carry
 * the refresh state between these calls.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventContextListener;
import com.ca.sam.client.event.EventContextMessage;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.client.event.tree.EventTabRenderContext;
import com.ca.sam.client.event.tree.EventTreeDeleteAction;
import com.ca.sam.client.event.tree.EventTreeDeployAction;
import com.ca.sam.client.event.tree.EventTreeExportAction;
import com.ca.sam.client.event.tree.EventTreeModel;
import com.ca.sam.client.event.tree.EventTreeNode;
import com.ca.sam.client.event.tree.EventTreeRetrieveAction;
import com.ca.sam.client.event.tree.EventTreeSummaryAction;
import com.ca.sam.client.event.tree.EventTreeTable;
import com.ca.sam.client.event.tree.EventTreeToolBar;
import com.ca.sam.client.util.RefreshMenuAction;
import com.ca.sam.client.util.RefreshMenuProvider;
import com.ca.sam.common.event.EventConnectorRecord;
import com.ca.sam.common.event.EventRecordProvider;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.EventUtil;
import com.ca.sam.common.event.PolicyRecord;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The event monitoring console tab.
 * The console consists of the following components:
 * - EventTreeTable
 * - EventTreeModel
 * @see com.ca.sam.client.event.tree.EventTreeTable
 * @see com.ca.sam.client.event.tree.EventTreeModel
 */

public class EventTreeTabPanel extends TabPanel
    implements ListSelectionListener, MouseMotionListener, MouseListener, RefreshMenuProvider, EventResultProcessor, EventContextListener {

    /**
     * Object ID that changeContext answers to; any other ID is ignored and reported with FALSE.
     */
    protected static final String EVENT_TREE_ID = "EventTreeID";
    private EventTreeModel eventTreeModel;
    private ClientPreferenceTreeTableModel tableModel;
    private EventTreeTable eventTree;
    private EventTreeToolBar toolBar;
    /**
     * Set when a refresh starts and cleared only when its final reply has been handled, so
     * selection events fired while nodes are removed and re-added neither republish details nor
     * reset action contexts.
     */
    private boolean ignoreSelectionChange = false;
    private EventTabRenderContext expRenderContext;
    /**
     * Refresh stage flags: both are set at refresh start and cleared one by one in
     * processEventResult, which uses them to pick the next request and, for
     * requestExternalPolicies, to choose which addPolicyNodes overload to call.
     */
    private boolean requestPolicies = false;
    private boolean requestExternalPolicies = false;
    private EventTreeRetrieveAction retrieveAction;
    private EventTreeDeleteAction deleteAction;
    private EventTreeSummaryAction summaryAction;
    private EventTreeDeployAction deployAction;
    private EventTreeExportAction exportAction;

    /**
     * Constructor
     * @param context
     * @param id
     */
    public EventTreeTabPanel(final ApplicationContext context, final String id) {
        super(context, id);
        this.context = context;
        // Registers this panel as a message listener on the bus returned for a null argument.
        final WindowBus bus = WindowBus.getBus(null);
        bus.registerMessageListener(this);

        final TableConfig tableConfig;
        TableConfigFactory tableConfigFactory = null;
        try {
            tableConfigFactory = (TableConfigFactory) ContextFactory.constructContextObject(
                "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
        } catch (ContextException e) {
            ErrorLog.logException("EventTreeTabPanel():Unable to get tableConfigFactory", e, true);
        }

        // The table config is parsed against this render context's parse context and the event
        // sub-application context.
        final ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
        tableConfig = tableConfigFactory.newInstance("event-tree-config", pc, context.getSubAppContext("event"));

        try {
            eventTreeModel = new EventTreeModel(context, id);
        } catch (ContextException e) {
            ErrorLog.logException("EventTreeTabPanel():Error creating eventTreeModel", e, true);
        }

        final ObjRowListRenderContext sourceRenderContext = new ObjRowListRenderContext(context);
        try {
            tableModel = new ClientPreferenceTreeTableModel(eventTreeModel, tableConfig, sourceRenderContext, context);
        } catch (RenderException e) {
            ErrorLog.logException("EventTreeTabPanel():Error creating tableModel", e, true);
        }

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        eventTree = new EventTreeTable(tableModel, tableConfig, context, this);
        eventTree.setWindowContextFocusable(true);
        eventTree.setPrintableName("com.ca.sam.client.event.console.EventTab");

        expRenderContext = new EventTabRenderContext(context);
        // The tab's inherited render context is set to this same object, which the standard pop-up
        // items also use.
        renderContext = expRenderContext;

        // Single selection means any non-empty selection passes the one-row check in
        // refreshContextMenu.
        eventTree.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        eventTree.addListSelectionListener(this);
        eventTree.addMouseMotionListener(this);
        eventTree.addMouseListener(this);

        // These five action instances are shared by the tool bar, the key bindings and the pop-up
        // menu, so a setContext call on one of them changes the paths it acts on everywhere until
        // the next call.
        retrieveAction = new EventTreeRetrieveAction(context);
        deleteAction = new EventTreeDeleteAction(context);
        summaryAction = new EventTreeSummaryAction(context);
        deployAction = new EventTreeDeployAction(context);
        exportAction = new EventTreeExportAction(context);
        final RefreshMenuAction refreshAction = new RefreshMenuAction(this);

        toolBar = new EventTreeToolBar(context, this, retrieveAction, deleteAction, summaryAction,
            deployAction, exportAction);
        toolBar.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        add(toolBar);    // Add the tool bar to this panel

        final JScrollPane eventTreePane = new JPreferenceScrollPane(eventTree);
        eventTreePane.setAlignmentX(JComponent.LEFT_ALIGNMENT);    // Expect the tool bar on top.
        add(eventTreePane);

        // Set up keyboard shortcuts.

        eventTree.setRefreshKeyStroke(toolBar.getRefreshKeyStroke());
        // Each binding takes its key stroke from the action's ACCELERATOR_KEY value, so the
        // binding follows whatever key the action defines.
        eventTree.setEditKeyStroke((KeyStroke) retrieveAction.getValue(Action.ACCELERATOR_KEY), retrieveAction);
        eventTree.setDeleteKeyStroke((KeyStroke) deleteAction.getValue(Action.ACCELERATOR_KEY), deleteAction);
        eventTree.setSummaryKeyStroke((KeyStroke) summaryAction.getValue(Action.ACCELERATOR_KEY), summaryAction);
        eventTree.setExportKeyStroke((KeyStroke) exportAction.getValue(Action.ACCELERATOR_KEY), exportAction);

        // The pop up menu of the event tree
        new JTablePopupMenu(eventTree) {
            @Override
            protected JPopupMenu createSingleSelectionPopup(final int row) {
                // A single row is handled as a range of one row, so both pop-up kinds get the same
                // items.
                return createMultiSelectionPopup(row, row);
            }

            @Override
            protected JPopupMenu createMultiSelectionPopup(final int minRow, final int maxRow) {
                final JPopupMenu popup = new JPopupMenu();
                WindowUtils.addStandardPopupItems(popup, eventTree, expRenderContext);
                popup.addSeparator();
                // Paths come only from rows that are actually selected within minRow to maxRow,
                // not from every row in the range.
                ArrayList<TreePath> selectedTreePathList = getSelectedTreePaths(minRow, maxRow);
                // Add the refresh menu item.
                popup.add(new JMenuItem(refreshAction));
                popup.addSeparator();
                // Each action is given the current selection just before its menu item is built;
                // the retrieve action is not added here, so it keeps the context from the last
                // refreshContextMenu call.
                deployAction.setContext(selectedTreePathList);
                popup.add(new JMenuItem(deployAction));
                deleteAction.setContext(selectedTreePathList);
                popup.add(new JMenuItem(deleteAction));
                exportAction.setContext(selectedTreePathList);
                popup.add(new JMenuItem(exportAction));
                summaryAction.setContext(selectedTreePathList);
                popup.add(new JMenuItem(summaryAction));
                return popup;
            }
        };

        // Starts the first load; toolBar must exist by now because refreshTreeData asks it whether
        // a refresh is running.
        refreshTreeData();
    } // end of EventTreeTabPanel constructor

    /**
     * Handles each reply of the refresh chain. Trace of one refresh: the connectors reply arrives
     * with both flags true, so connector nodes are added and saved policies are requested. That
     * reply's policies go through addPolicyNodes(record) because requestExternalPolicies is still
     * true, and external policies are requested. The last reply's policies go through
     * addPolicyNodes(record, true), and the final branch ends the refresh. A result with an error
     * code is logged, but its records are still processed.
     */
    @Override
    public void processEventResult(EventResult eventResult) {
        if (eventResult.errorCode != EventUtil.ERROR_CODES.SUCCESS) {
            EventUtil.log(ResourceManager.getString(EventManagementUtil.class.getName() + ".ResultError")
                + eventResult.errorCode + " : " + eventResult.errorMessage);
        }

        final ArrayList<EventRecordProvider> eventRecords = eventResult.getEventRecords();

        // A null record list still advances the refresh chain below, so the next request or the
        // end-of-refresh steps still run.
        if (eventRecords == null) {
            if ( EventUtil.minDebugOn() ) {
                EventUtil.log("EventTreeTabPanel.processEventResult() : eventRecords is null");
            }
        } else {

            for (EventRecordProvider connRec : eventRecords) {
                if (connRec instanceof EventConnectorRecord) {
                    eventTreeModel.addConnectorNode((EventConnectorRecord) connRec);
                } else if (connRec instanceof PolicyRecord) {
                    if (requestExternalPolicies) {
                        eventTreeModel.addPolicyNodes((PolicyRecord) connRec);
                    } else {
                        eventTreeModel.addPolicyNodes((PolicyRecord) connRec, true);
                    }
                } else {
                    // Records of any other type are skipped and logged only when
                    // EventUtil.modDebugOn() is true.
                    if (EventUtil.modDebugOn())
                        EventUtil.log("EventTreeTabPanel.processEventResult() : Invalid record = " + connRec);
                }
            }
        }

        if (requestPolicies) {
            requestPolicies = false;
            EventManagementUtil.getAllSavedPolicies(this, this);
            // Expands the connector folder once its children have been added, while the policy
            // requests are still pending.
            eventTree.expandPath(eventTreeModel.getConnectorFolderPath());
        } else if (requestExternalPolicies) {
            requestExternalPolicies = false;
            EventManagementUtil.getAllExternalPolicies(this, this);
        } else {
            //  notify the tool bar of the end of the refresh
            toolBar.showProgressBar(false);
            // ignoreSelectionChange is reset before the selection is cleared. refreshContextMenu
            // is then called directly, which with nothing selected hands every action an empty
            // path list and returns -1.
            eventTree.requestFocusInWindow();
            ignoreSelectionChange = false;
            eventTree.clearSelection();
            refreshContextMenu();
            retrieveAction.sendEventPolicyMessage();
        }

    }

    /**
     * update and clear do nothing for this tab; its content is rebuilt by refreshTreeData.
     */
    @Override
    public void update(TabRenderContext renderContext) {
    }

    @Override
    public void clear() {
    }

    /**
     * The panel is registered as mouse and motion listener in the constructor, but every mouse
     * callback here is empty.
     */
    @Override
    public void mouseClicked(final MouseEvent e) {
    }

    @Override
    public void mousePressed(final MouseEvent e) {
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
    }

    @Override
    public void mouseExited(final MouseEvent e) {
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
    }

    @Override
    public void mouseMoved(final MouseEvent e) {
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Only the final event of a selection gesture is handled, and none while a refresh is
        // rebuilding the tree.
        if (!e.getValueIsAdjusting()) {
            if (ignoreSelectionChange) {
                return;
            }
            int ret = refreshContextMenu();
            // Node type 2 also triggers the retrieve action's policy message.
            if (ret == 2) {
                retrieveAction.sendEventPolicyMessage();
            }
        }
    }

    /**
     * Finds the single selected node, publishes its details and hands its path to all five
     * actions. It returns the node's type, or -1 when no single EventTreeNode is selected. Type 1
     * stores the node's MODEL_OBJECT value under EventDetailID, type 0 stores a map from its
     * MODEL_NAME to its attribute 1000 value, and type 2 stores null. The message is broadcast for
     * any EventTreeNode, whatever its type, after the store.
     */
    private int refreshContextMenu() {
        int nodeType = -1;
        final ListSelectionModel lsm = eventTree.getSelectionModel();
        AttributeTreeNode currentTreeNode = null;
        // A node is resolved only when exactly one row is selected; otherwise the path list stays
        // empty.
        if (!lsm.isSelectionEmpty() && (lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex())) {
            TreeTableNode currentTTNode = tableModel.getNodeForRowIndex(lsm.getMinSelectionIndex());
            if (currentTTNode != null) {
                currentTreeNode = currentTTNode.getDataNode();
            }
        }
        ArrayList<TreePath> selectedTreePathList = new ArrayList<TreePath>();
        if (currentTreeNode != null) {
            selectedTreePathList.add(currentTreeNode.getTreePath());
            if (currentTreeNode instanceof EventTreeNode) {
                final EventTreeNode evNode = (EventTreeNode) currentTreeNode;
                nodeType = evNode.getType();
                // publish the details of the selected node
                EventContextMessage changedMessage = new EventContextMessage("EventDetailID", context);
                if (nodeType == 1) {
                    context.setObject("EventDetailID", "application", evNode.getValueByAttrID(AttributeID.MODEL_OBJECT));

                } else if (nodeType == 0) {
                    // The map stays empty unless both values are Strings, and it is stored either
                    // way.
                    HashMap<String, String> detailMap = new HashMap<String, String>(1);
                    Object key = evNode.getValueByAttrID(AttributeID.MODEL_NAME);
                    Object val = evNode.getValueByAttrID(1000);
                    if ((key != null) && (key instanceof String) && (val != null) && (val instanceof String)) {
                        detailMap.put((String) key, (String) val);
                    }
                    context.setObject("EventDetailID", "application", detailMap);
                } else if (nodeType == 2) {
                    context.setObject("EventDetailID", "application", null);
                }
                WindowBus.broadcast(null, changedMessage);
            }
        }
        // Every action gets the same list, so with nothing selected they all receive an empty
        // list.
        retrieveAction.setContext(selectedTreePathList);
        deleteAction.setContext(selectedTreePathList);
        summaryAction.setContext(selectedTreePathList);
        deployAction.setContext(selectedTreePathList);
        exportAction.setContext(selectedTreePathList);

        return nodeType;
    }

    @Override
    public Boolean changeContext(final String objectID, final Object context) {
        Boolean retVal = Boolean.FALSE;
        if (!EVENT_TREE_ID.equals(objectID)) {
            return retVal;
        }
        refreshTreeData();
        retVal = Boolean.TRUE;
        return retVal;
    }

    @Override
    public void processRefreshAction() {
        refreshTreeData();
    }

    /**
     * Starts the three-step reload; a call made while the tool bar reports a refresh in progress
     * is logged and dropped. Tree nodes are removed before the request, and ignoreSelectionChange
     * keeps the selection events this causes from reaching the actions.
     */
    private void refreshTreeData() {
        if (toolBar.isRefreshInProgress()) {
            DebugLog.log("Unable to refresh Event Tree since a refresh is in progress");
            return;
        }
        ignoreSelectionChange = true;
        eventTreeModel.removeAllNodes();
        requestPolicies = true;
        requestExternalPolicies = true;
        //  notify the tool bar of the start of a refresh
        toolBar.showProgressBar(true);
        // The reply comes back through processEventResult, since this panel is passed as the
        // result processor.
        EventManagementUtil.getAllConnectors(this, this);
    }

    /**
     * Scans minRow to maxRow inclusive and keeps the tree path of each selected row that has a
     * data node. Rows without one are skipped, so the list may be shorter than the range or empty.
     */
    private ArrayList<TreePath> getSelectedTreePaths(final int minRow, final int maxRow) {
        ArrayList<TreePath> selectedTreePathList = new ArrayList<TreePath>();
        for (int i = minRow; i <= maxRow; i++) {
            if (eventTree.isRowSelected(i)) {
                TreeTableNode ttn = tableModel.getNodeForRowIndex(i);
                AttributeTreeNode atn = null;
                if ((ttn != null) && (atn = ttn.getDataNode()) != null) {
                    selectedTreePathList.add(atn.getTreePath());
                }
            }
        }
        return selectedTreePathList;
    }

} // end of EventTreeTabPanel class
