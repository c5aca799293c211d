/*
 * Shows, in a table, the child customers of whichever customer is selected in the customer tree,
 * and keeps that table in step with the tree and with the row selection. update takes the first
 * tree path of the selected customer and loads that customer's children from the customer manager
 * into the table. It also records each child node in a path set and a per-node count map.
 * treeNodesInserted and treeNodesRemoved then add or drop table rows only when a node is first
 * counted or when its count runs out. Row selection, keyboard focus and updates to the selected
 * row rebuild the shared render context and broadcast it to other tabs over the window bus. clone
 * carries the search text and selected handles into a new panel, which applies them on its next
 * update, and dispose detaches the tree, selection, action and table-model listeners.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.table.TableListSelectionModel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.bus.WindowContextComponent;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.table.ClientModelListTableModel;
import com.rendato.spectrum.app.topo.client.table.JModelTablePanel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.expression.parse.ParseContext;
import com.ca.sam.common.Customer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The panel is its own listener for table selection, table actions, tree model changes and table
 * model changes; the constructor registers these four and dispose removes them.
 */
@SuppressWarnings({ "unchecked", "deprecation" })
public class CustomerListTabPanel
    extends ServiceStatusTabPanel
    implements ListSelectionListener, ActionListener, TreeModelListener, TableModelListener, Disposable {

    private static final long serialVersionUID = 1L;
    private JModelTablePanel tablePanel;
    private UserSecurityManager userSec;
    private CustomerTreeModel treeModel;
    private ClientModelListTableModel tableModel;
    private AbstractToolBar toolBar;
    private JTableSearchPanel searchPanel;
    // First tree path of the customer last passed to update; it is null before the first update
    // and after clear, and while it is null the insert and remove handlers ignore every event.
    private TreePath currentTreePath;
    // Search text carried over by clone; the next update applies it once and then sets it back to
    // null.
    private String initialSearchInput;
    // Handles of the rows that were selected in the panel this one was cloned from; update
    // reselects them once the table and its managed model exist, and only then sets the field to
    // null.
    private List<CsModelHandle> initialSelectedRowIDs;

    // Tree paths of the nodes currently listed in the table
    HashSet<TreePath> m_refPathSet = new HashSet<TreePath>();
    // Maps each listed tree node to the number of times it has been
    // inserted into the tree
    Hashtable<TreeNode, Integer> m_refNodeMap = new Hashtable<TreeNode, Integer>();
    // Source of the customer hierarchy, looked up from the global context in the constructor and
    // read by update.
    private CustomerManager customerManager = null;

    // Builds the toolbar, the table and the search panel and wires the listeners; a
    // ContextException from the setup calls goes to the caller.
    public
    CustomerListTabPanel(ApplicationContext appContext, String id)
        throws ContextException {
        super(appContext, id, ServiceStatusItem.LANDSCAPE_SERVICE);
        customerManager = (CustomerManager) ContextFactory.getContextObject(CustomerManager.class.getName(),
            "global", context);
        // The render context starts empty, so no model is in context until rows are selected.
        renderContext = new ModelTabRenderContext(context);
        ((ModelTabRenderContext) renderContext).setContext(null);

        // retrieve static list of attributes supported by other classes
        GetAttributeListMessage message = new GetAttributeListMessage(renderContext);
        // A set drops attribute IDs named by more than one reply; for example, replies [1, 2] and
        // [2, 3] give the three IDs 1, 2 and 3.
        Set<Integer> staticAttrSet = new HashSet<Integer>();
        // The broadcast has no sender; a null reply list leaves the set empty, and each reply is
        // cast to a collection of integer IDs.
        List attrLists = WindowBus.broadcast(null, message);
        for (int i = 0; attrLists != null && i < attrLists.size(); i++) {
            Collection<? extends Integer> coll = (Collection)attrLists.get(i);
            staticAttrSet.addAll(coll);
        }
        // and convert to a list for passing to table
        List<Integer> staticAttrIDList = new ArrayList<Integer>(staticAttrSet);

        userSec = (UserSecurityManager) ContextFactory.
                  getContextObject("com.rendato.UserSecurityManager", "global", context);

        // Setup toolbar
        toolBar = new AbstractToolBar() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {}
        };
        add(toolBar);

        // create AttributeTable
        TableConfigFactory tableConfigFactory = (TableConfigFactory)
            ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
                                            "sub-application", context);
        ClientAttributeConfig clientAttrConfig = (ClientAttributeConfig)
            ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig",
                                            "application", context);
        TableModelRenderContext mrc = new ClientTableModelRenderContext();
        ParseContext pc = mrc.getEvaluationContext().getParseContext();
        // The column layout comes from the customer-list table config, parsed with the render
        // context's parse context in the "sam" sub-application context.
        TableConfig tableConfig = tableConfigFactory.newInstance("table-customerlist-config", pc, context.getSubAppContext("sam"));
        tableModel = new ClientModelListTableModel(staticAttrIDList, clientAttrConfig,
                                                   10, true);
        // The panel listens to the tree model so that nodes inserted or removed under the current
        // path reach the table without a full reload.
        treeModel = (CustomerTreeModel) ContextFactory.constructContextObject("com.rendato.admin.CustomerTreeModel", "global", context);
        treeModel.addTreeModelListener(this);

        tablePanel = new JModelTablePanel(tableModel, tableConfig, context,
          "com.ca.sam.client.customer.CustomerListTab");
        tablePanel.setVisible(true);
        add(tablePanel);

        // Add search panel
        JAttributeTable table = (JAttributeTable)tablePanel.getTable();
        // Without a table no search panel is made and no selection, action, table-model or focus
        // listener is registered.
        if (table != null) {
            // The search panel works on the table's managed model.
            searchPanel = new JTableSearchPanel((ManagedTableModel)table.getModel());
            searchPanel.setOpaque(false);
            toolBar.add(searchPanel);

            // register selection listeners
            ListSelectionModel lsm = table.getSelectionModel();
            // Auto-select is turned off on the table's own selection model type, so the selection
            // changes only from the user or from update.
            if (lsm instanceof TableListSelectionModel) {
                ((TableListSelectionModel)lsm).setAutoSelect(false);
            }

            // Several rows may be selected; setupRenderContext then puts the whole list of
            // selected models into the context.
            lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            lsm.addListSelectionListener(this);
            table.addActionListener(this);
            table.getModel().addTableModelListener(this);
            toolBar.addFocusableComponent(table);
            // share the current selected elements message if the table
            // gets an focus from keyboard navigation via tab
            table.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    int selectedRowCount = table.getSelectedRowCount();
                    // With no selection nothing is broadcast, so tabbing into the table leaves
                    // other tabs unchanged.
                    if (selectedRowCount > 0) {  // Only setup if there are selected rows
                        setupRenderContext();
                        changedMessage.setContext(renderContext);
                        changedMessage.setContextComponent(table);
                        WindowBus.broadcast(CustomerListTabPanel.this, changedMessage);
                    }
                }
                public void focusLost(FocusEvent e) {
                }
            });
        }
    }

    /**
     * clone the Tab, keeping the search text and the selected rows
     */
    public Object clone() {
        // After super.clone, the two initial fields are filled from this panel's current state;
        // the new panel reads them back in its first update.
        CustomerListTabPanel newPanel = (CustomerListTabPanel)super.clone();

        newPanel.initialSearchInput = searchPanel.getText();
        // Empty search text is stored as null so that update skips setting it.
        if (newPanel.initialSearchInput == null || newPanel.initialSearchInput.length() == 0) {
            newPanel.initialSearchInput = null;
        }
        newPanel.initialSelectedRowIDs = tablePanel.getSelectedModelHandles();
        // An empty selection is stored as null so that update skips the reselection step.
        if (newPanel.initialSelectedRowIDs == null || newPanel.initialSelectedRowIDs.size() == 0) {
            newPanel.initialSelectedRowIDs = null;
        }

        return newPanel;
    }

    // Does nothing unless the tree holds a path for the customer given in newContext. Otherwise it
    // resets the tracking, reloads the table rows, notifies the tab manager, reapplies any
    // carried-over selection and search text, and sets the status border.
    public void update(TabRenderContext newContext) {
        // 76202: model handle of the selected customer
        CsModelHandle selectedMH = (CsModelHandle)newContext.getAttrValue(AttributeID.MODEL_ID);
        // Only the first path is used; a customer reached by several paths in the tree lists the
        // children under that first path.
        TreePath[] treePaths = treeModel.getTreePaths(selectedMH);
        if (treePaths != null && treePaths.length > 0 && treePaths[0] != null) {
            currentTreePath = treePaths[0];
            // Clear the tracked tree paths
            m_refPathSet.clear();
            // Clear temporary bindings map
            m_refNodeMap.clear();

            // Collect the handles of the selected customer's children
            List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
            if (null != selectedMH) {
                List<Customer> children = null;
                // A model ID of 65534 is handled as the top of the hierarchy and lists the
                // top-level customers; any other handle is looked up as a customer and its child
                // customers are listed.
                if (selectedMH.getModelID() == 65534) {
                    children = customerManager.getTopLevelCustomers();
                } else {
                    Customer selectedCustomer = customerManager.getCustomer(selectedMH.getModelHandle());
                    children = customerManager.getChildCustomers(
                    	new CsModelHandle(selectedCustomer.getCustomerID()));
                }

                if(children != null) {
                    Iterator iter = children.iterator();
                    while (iter.hasNext()) {
                    	Customer child = (Customer)iter.next();
                        // Every child becomes a table row, but it is counted only for tree paths
                        // whose parent is currentTreePath. A child that appears elsewhere in the
                        // tree is therefore not tracked for this table.
                        CsModelHandle childMH = new CsModelHandle(child.getCustomerID());
                        mhList.add(childMH);
                        TreePath[] childPaths = treeModel.getTreePaths(childMH);
                        for (int j = 0; childPaths != null && j < childPaths.length; j++) {
                            if (childPaths[j] != null && currentTreePath.equals(childPaths[j].getParentPath())) {
                                addNodeToRefMap((AttributeTreeNode) childPaths[j].getLastPathComponent());
                            }
                        }
                    }
                }
            }

            // An empty child list clears the existing rows directly rather than calling
            // setModelList with an empty list.
            if (mhList.size() < 1) {
                // No children -- remove all objects in the table
                ClientModelListTableModel dataModel =
                    (ClientModelListTableModel)tablePanel.getDataTableModel();
                if (dataModel != null) {
                    dataModel.removeAllRows();
                }
            } else {
                // Populate the table with the children of the parent object selected in the landscape.
                tablePanel.setModelList(mhList);
            }

            // update render context in tab already initizalized
            fireTabPanelChange(renderContext);

            // Select any rows that are supposed to be selected
            if (initialSelectedRowIDs != null) {
                // Reselection needs both the view table and its managed model; if either is
                // missing, the handles are kept for a later update.
                JTable displayTable = tablePanel.getTable();
                AttributeTableModel atm = tablePanel.getManagedTableModel();
                if (atm != null && displayTable != null) {
                    ListSelectionModel lsm = displayTable.getSelectionModel();

                    // Marking the selection as adjusting makes valueChanged ignore the
                    // intermediate events. Setting it back to false at the end sends one final
                    // event, which rebuilds and broadcasts the render context.
                    lsm.setValueIsAdjusting(true);
                    lsm.clearSelection();
                    int lastSelectedRow = 0;
                    for (int i = 0; i < initialSelectedRowIDs.size(); i++) {
                        // getRowById gives a negative row for a handle that is no longer listed,
                        // and such handles are skipped. For example, handles found at rows 4 and 9
                        // select both rows and leave lastSelectedRow at 9; if none are found, the
                        // table scrolls to row 0.
                        int row = atm.getRowById(initialSelectedRowIDs.get(i));
                        if (row >= 0) {
                            lsm.addSelectionInterval(row, row);
                            if (row > lastSelectedRow) {
                                lastSelectedRow = row;
                            }
                        }
                    }
                    lsm.setValueIsAdjusting(false);

                    // Make last selected row visible
                    displayTable.scrollRectToVisible(
                        displayTable.getCellRect(lastSelectedRow, 0, false));

                    // Cleared only after a reselection has been done, so the carried-over
                    // selection is applied once.
                    initialSelectedRowIDs = null;
                }
            }
            // Set any search string that is supposed to exist
            if (initialSearchInput != null) {
                // The text is set later on the event thread, after the current event finishes. The
                // field itself is cleared at once so that later updates do not set the text again.
                final String si = initialSearchInput;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        searchPanel.setText(si);
                    }
                });
                initialSearchInput = null;
            }
            // update status border
            long currentDomainID = 0;
            // A missing domain ID gives the status border for domain 0.
            Number domainID = (Number) newContext.getAttrValue(AttributeID.DOMAIN_ID);
            if (domainID != null) {
                currentDomainID = domainID.longValue();
            }
            setStatusBorder(currentDomainID);
        }
    }

    // Forgets the current path and all tracking; until the next update, the insert and remove
    // handlers ignore every event.
    public void clear() {
      currentTreePath = null;
      m_refPathSet.clear();
      m_refNodeMap.clear();
    }

    public void treeNodesInserted(TreeModelEvent tme) {
        TreePath newTreePath = tme.getTreePath();
        // Only nodes inserted directly under currentTreePath count; inserts deeper in the tree or
        // elsewhere are ignored.
        if (currentTreePath != null &&
            currentTreePath.equals(newTreePath)) {
            List<CsModelHandle> newMHList = new ArrayList<CsModelHandle>();
            Object[] addNodeList = tme.getChildren();
            for (int i = 0; i < addNodeList.length; i++) {
                // Add model only the first time its node is inserted
                AttributeTreeNode atNode = (AttributeTreeNode) addNodeList[i];
                // A handle comes back only for a node seen for the first time, so a node inserted
                // again adds no duplicate row.
                CsModelHandle addedMH = addNodeToRefMap(atNode);
                if (null != addedMH) {
                    newMHList.add(addedMH);
                }
            }
            if (newMHList.size() > 0) {
                // New handles are added as one batch, and readAttributes then fetches their column
                // values.
                tableModel.addModels(newMHList);
                tableModel.readAttributes();
            }
        }
    }

    // Adds given node to the maintained data structures and returns its
    // handle if the node was not yet tracked
    private CsModelHandle addNodeToRefMap(AttributeTreeNode treeNode) {
        // Tracks the node's path and counts how many times the node has been seen. For example,
        // the first call for a node stores count 1 and returns its customer's handle, while a
        // second call raises the count to 2 and returns null.
        CsModelHandle addedMH = null;
        TreePath treePath = treeNode.getTreePath();

        // store the node's tree path in the set
        m_refPathSet.add(treePath);

        // Store mapping to keep track of how many times the bound models
        // for this treeNode is inserted into the tree
        Integer nodeRefCount = m_refNodeMap.get(treeNode);
        if (null == nodeRefCount) {
            nodeRefCount = 1;
            // First time this node is inserted

            Customer c = (Customer)treeNode.getUserObject();
            // The node's user object must be a Customer; its customer ID becomes the table row
            // handle.
            addedMH = new CsModelHandle(c.getCustomerID());
        }
        else {
            nodeRefCount++;
        }
        m_refNodeMap.put(treeNode, nodeRefCount);
        return addedMH;
    }

    //---- TreeModelListener ----//
    public void treeNodesRemoved(TreeModelEvent tme) {
        TreePath newTreePath = tme.getTreePath();
        // Unlike inserts, removals count at currentTreePath or anywhere below it, because
        // isDescendant is true for the path itself and for deeper paths.
        if (currentTreePath != null &&
            currentTreePath.isDescendant(newTreePath)) {
            List<CsModelHandle> remMHList = new ArrayList<CsModelHandle>();
            Object[] remNodeList = tme.getChildren();
            for (int i = 0; i < remNodeList.length; i++) {
                AttributeTreeNode node =
                    (AttributeTreeNode)remNodeList[i];
                // Each removed node's own path is passed on, so every tracked node at or below it
                // is released.
                TreePath treePath = node.getTreePath();
                List<CsModelHandle> removedNodes =
                    removeNodesFromRefMap(treePath);
                // A node that still has other counted occurrences yields no handle, and its row
                // stays in the table.
                if (removedNodes.size() > 0) {
                    remMHList.addAll(removedNodes);
                }
            }
            if (remMHList.size() > 0) {
                tableModel.removeModels(remMHList);
            }
        }
    }

    /**
     * unbind the nodes corresponding to the removed treepaths
     * @param pathToRemove ; path of nodes removed from tree
     * @return List; collection of CsModelHandles corresponding to removed nodes
     */
    private List<CsModelHandle> removeNodesFromRefMap(TreePath pathToRemove) {
        // Walks every tracked path at or below pathToRemove, removes it from the set and lowers
        // its node's count. A handle is returned only when a count of 1 runs out; for example,
        // count 2 becomes 1 and the path stays tracked, while count 1 removes the node and reports
        // its customer.
        List<CsModelHandle> removedHandles =
            new ArrayList<CsModelHandle>();
        // The loop works on an array copy because it removes paths from the set and adds some back
        // while iterating.
        TreePath[] paths = m_refPathSet.toArray(new TreePath[0]);
        for (TreePath mappedPath : paths) {
            if (pathToRemove.isDescendant(mappedPath)) {
                // This tree node lies below the removed path;
                // drop it from the tracked paths
                m_refPathSet.remove(mappedPath);

                // Get the associated treeNode (if any)
                AttributeTreeNode treeNode = (AttributeTreeNode)
                    mappedPath.getLastPathComponent();
                // Get the number of times this treeNode had been bound
                // and if finaly being unbound, remove from ref map.
                Integer nodeRefCount = m_refNodeMap.get(treeNode);
                // A path whose node has no count stays out of the set and reports no handle.
                if (null != nodeRefCount) {
                    int iRefCount = nodeRefCount.intValue();
                    if (iRefCount > 1) {
                        // Not the last occurence, just reduce counter and keep the path tracked
                        m_refNodeMap.put(treeNode, iRefCount-1);
                        // The path is added back because the node is still listed through its
                        // remaining count.
                        m_refPathSet.add(mappedPath);
                    }
                    else {
                        // last occurence, remove mapping and report the handle
                        Customer c = (Customer)treeNode.getUserObject();
                        removedHandles.add(new CsModelHandle(c.getCustomerID()));
                        m_refNodeMap.remove(treeNode);
                    }
                }
            }
        }
        return removedHandles;
    }

    public void treeNodesChanged(TreeModelEvent tme) {

    }

    public void treeStructureChanged(TreeModelEvent tme) {

    }

    public void actionPerformed(ActionEvent e) {
        List<CsModelHandle> mhList = tablePanel.getSelectedModelHandles();
        CsModelHandle selectedMH = (mhList.size() == 1) ? mhList.get(0) : null;
    }

    // javadoc inherited from interface ListSelectionListener
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events, such as those during a mouse drag or during the batched reselection
        // in update, are skipped. Only the final event rebuilds the context, notifies the tab
        // manager and broadcasts it.
        if (!e.getValueIsAdjusting()) {
            // We're done adjusting the selection
            setupRenderContext();
            // update render context in tab already initizalized
            fireTabPanelChange(renderContext);

            selectedContextChanged();
        }
    }

    /**
     * Shares the context selection change with other tabs.
     */
    private void selectedContextChanged() {
        // Shares the render context with the other tabs, with the table as the component that the
        // context came from.
        changeWindowContext((WindowContextComponent)tablePanel.getTable() , renderContext);
    }

    // Sets the render context from the number of selected rows. Zero rows clear it, more than one
    // row sets the full list of selected models, and one row sets a one-element list unless that
    // model is all null. If one row is selected but the list of models comes back empty, the
    // context is left as it was.
    private void setupRenderContext() {
        JTable table = tablePanel.getTable();
        int selectedRowCount = table.getSelectedRowCount();
        switch(selectedRowCount) {
            case 0: // Select nothing clear context
                ((ModelTabRenderContext) renderContext).setContext(null);
                break;
            case 1: {
                List<Model> selList = tablePanel.getSelectedModels();
                if (selList.size() > 0) {
                    Model m = selList.get(0);
                    if (!m.allNull()) {
                        ((ModelTabRenderContext)renderContext).setContext(selList);
                    } else {
                        ((ModelTabRenderContext)renderContext).setContext(null);
                    }
                }
                break;
            }
            default: {
                // Return a List of selected Models.
                ((ModelTabRenderContext)renderContext).setContext(tablePanel.getSelectedModels());
                break;
            }
        }
    }

    /** Fired whenever there is a TableDatamodelEvent **/
    public void tableChanged(TableModelEvent e) {
        JTable table = tablePanel.getTable();
        if (table == null) {
            return;
        }
        ListSelectionModel lsm = table.getSelectionModel();
        // Reacts only to an UPDATE event whose row range covers a single selected row. For
        // example, row 3 alone selected with rows 0 to 5 updated qualifies, while rows 3 and 4
        // both selected do not, because min and max differ.
        int minSel = lsm.getMinSelectionIndex();
        // check if the single selected row has been updated
        if ((e.getType() == TableModelEvent.UPDATE)
         && (minSel >= 0) && (minSel == lsm.getMaxSelectionIndex())
         && (minSel >= e.getFirstRow()) && (minSel <= e.getLastRow())) {
            // Whether the context was empty before the rebuild decides whether the tab manager
            // must also be told.
            boolean fireTabChange = (renderContext.getContextCount() == 0);
            setupRenderContext();
            // share the changed selection to the rest of the world
            selectedContextChanged();
            // fire tabchanged to get the tabmanager to update the info tab
            // if no selection exists
            if (fireTabChange) {
                fireTabPanelChange(renderContext);
            }
        }
    }

    // Removes the listeners that the constructor registered on the tree model, the selection
    // model, the table and its model, then runs the default dispose.
    public void dispose() {
        treeModel.removeTreeModelListener(this);
        JAttributeTable table = (JAttributeTable)tablePanel.getTable();
        if (table != null) {
            ListSelectionModel lsm = table.getSelectionModel();
            if (lsm != null) {
                lsm.removeListSelectionListener(this);
            }
            table.removeActionListener(this);
            TableModel tm = table.getModel();
            if (tm != null) {
                tm.removeTableModelListener(this);
            }
        }
        Disposer.defaultDispose(this);
    }
}
