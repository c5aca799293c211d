/*
 * Shows, in a model table, the customers associated with the tree node held in the tab context it
 * is given, and keeps that table in step with selection, hierarchy and customer changes. The
 * constructor registers with the customer manager, gathers the attribute IDs the table must fetch,
 * and wires the table's selection, action, focus and model events back to this panel. update()
 * stores the context, asks the customer manager for the node's customers and fills or empties the
 * table, then restores any search text and row selection saved by clone(). Selection changes
 * rebuild the render context and publish it on the window bus, and each customer event replays
 * update() with the last context.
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
import com.rendato.spectrum.app.swing.table.TableTransferHandler;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.bus.WindowContextComponent;
import com.rendato.spectrum.app.topo.client.hierarchy.FolderHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.table.ClientModelListTableModel;
import com.rendato.spectrum.app.topo.client.table.JModelTablePanel;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathMessage;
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
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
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
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Registered as a customer listener in the constructor and unregistered in dispose(), so an
 * instance keeps receiving customer events until it is disposed.
 */
public class AssocCustomerTabPanel extends ServiceStatusTabPanel
        implements ListSelectionListener
        , ActionListener
        , TreeModelListener, TableModelListener, Disposable, Cloneable
        , CustomerListener {
    private static final long serialVersionUID = 1L;
    private JModelTablePanel tablePanel;
    private TabRenderContext currentContext;
    private UserSecurityManager userSec;
    private MappedTreeModel treeModel;
    private ClientModelListTableModel tableModel;
    private AbstractToolBar toolBar;
    private JTableSearchPanel searchPanel;
    /**
     * Last container path given to update(); treeNodesRemoved only reacts to removals at or below
     * it, and clear() resets it to null.
     */
    private TreePath currentTreePath;
    /**
     * Filled by clone() and consumed once by the next update() that carries a tree path, after
     * which it is set back to null.
     */
    private String initialSearchInput;
    /**
     * Same one-shot rule as initialSearchInput, except that it stays set if the table or its
     * managed model is missing during update(), so the restore is tried again on a later update.
     */
    private List<CsModelHandle> initialSelectedRowIDs;
    private CustomerManager customerManager = null;

    private TableTransferHandler transferHandler;
    // reused for every expand-topology-path broadcast
    private ExpandTopologyPathMessage reusableETPMsg = new ExpandTopologyPathMessage();
    /**
     * Reference bookkeeping for service nodes: the set holds the tree paths and the map holds how
     * many of those paths lead to each node, so a handle is only reported as removed once its
     * count falls to zero.
     */
    HashSet<TreePath> m_refPathSet = new HashSet<TreePath>();
    Hashtable<TreeNode, Integer> m_refNodeMap = new Hashtable<TreeNode, Integer>();

    public AssocCustomerTabPanel(ApplicationContext appContext, String id) throws ContextException {
        super(appContext, id, ServiceStatusItem.LANDSCAPE_SERVICE);

        // Find the customer manager.
        customerManager = (CustomerManager) ContextFactory.getContextObject("com.ca.sam.client.customer.CustomerManager", "global", context);
        customerManager.addCustomerListener(this);

        // create the render context for this tab
        renderContext = new ModelTabRenderContext(context);
        ((ModelTabRenderContext) renderContext).setContext(null);

        // set up list of attributes used by this class
        GetAttributeListMessage message = new GetAttributeListMessage(renderContext);
        Set<Integer> staticAttrSet = new HashSet<Integer>();

        // Every bus listener may answer the attribute-list request with a collection of IDs, and
        // the union of all answers becomes the fetched attribute set; a null reply list leaves the
        // set empty.
        List attrLists = WindowBus.broadcast(null, message);
        for (int i = 0; attrLists != null && i < attrLists.size(); i++) {
            Collection<? extends Integer> coll = (Collection<? extends Integer>) attrLists.get(i);
            staticAttrSet.addAll(coll);
        }
        // Four attributes are added whatever the listeners answered; adding to a HashSet leaves it
        // unchanged when the ID is already present.
        Integer attrID = AttributeID.SECURITY_STRING;
        if (!staticAttrSet.contains(attrID)) {
            staticAttrSet.add(attrID);
        }

        attrID = AttributeID.MTYPE_HANDLE;
        if (!staticAttrSet.contains(attrID)) {
            staticAttrSet.add(attrID);
        }

        attrID = AttributeID.MTYPE_NAME;
        if (!staticAttrSet.contains(attrID)) {
            staticAttrSet.add(attrID);
        }
        attrID = AttributeID.MODEL_CLASS;
        if (!staticAttrSet.contains(attrID)) {
            staticAttrSet.add(attrID);
        }

        // HashSet iteration order is unspecified, so the order of IDs in this list is not defined.
        List<Integer> staticAttrIDList = new ArrayList<Integer>(staticAttrSet);
        userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", context);
        // The toolbar is added before the table panel and later hosts the search field and the
        // table's focus handoff.
        toolBar = new AbstractToolBar() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Nothing here yet
            }

        };
        add(toolBar);
        // creates table panel to hold object table

        TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
        ClientAttributeConfig clientAttrConfig = (ClientAttributeConfig) ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", context);

        TableModelRenderContext mrc = new ClientTableModelRenderContext();
        ParseContext pc = mrc.getEvaluationContext().getParseContext();
        // The column layout comes from the named table configuration in the sam sub-application,
        // parsed with the evaluation context of a fresh client render context.
        TableConfig tableConfig = tableConfigFactory.newInstance("table-customerlist-config", pc, context.getSubAppContext("sam"));

        tableModel = new ClientModelListTableModel(staticAttrIDList, clientAttrConfig, 10, true);
        treeModel = (MappedTreeModel) ContextFactory.constructContextObject("com.rendato.topo.HierarchyTreeModel", "global", context);
        // Listening to the hierarchy tree model is what lets removed service nodes drop their rows
        // in treeNodesRemoved; dispose() unregisters it.
        treeModel.addTreeModelListener(this);
        tablePanel = new JModelTablePanel(tableModel, tableConfig, context, "com.ca.sam.client.customer.AssocCustomerTab");
        tablePanel.setVisible(true);
        add(tablePanel);
        JAttributeTable table = (JAttributeTable) tablePanel.getTable();

        // Everything below depends on the table; when getTable returns null there is no search
        // panel and no selection, action, model or focus listener.
        if (table != null) {
            // The search panel works on the table's own model, so it is built from
            // table.getModel() rather than from tableModel.
            searchPanel = new JTableSearchPanel((ManagedTableModel) table.getModel());
            searchPanel.setOpaque(false);
            toolBar.add(searchPanel);

            ListSelectionModel lsm = table.getSelectionModel();
            if (lsm instanceof TableListSelectionModel) {
                //NOP
            }
            // Multiple-interval selection is what lets setupRenderContext reach its case for two
            // or more rows.
            lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            lsm.addListSelectionListener(this);
            table.addActionListener(this);
            table.getModel().addTableModelListener(this);
            toolBar.addFocusableComponent(table);

            // Regaining focus republishes a non-empty selection so other windows follow this table
            // again; an empty selection publishes nothing.
            table.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    int selectedRowCount = table.getSelectedRowCount();
                    if (selectedRowCount > 0) {
                        setupRenderContext();
                        changedMessage.setContext(renderContext);
                        changedMessage.setContextComponent(table);
                        WindowBus.broadcast(AssocCustomerTabPanel.this, changedMessage);
                    }
                }

                public void focusLost(FocusEvent e) {
                }
            });

        }

    }

    /**
     * Clones the panel, carrying over the current search text and selected rows
     */
    public Object clone() {
        AssocCustomerTabPanel newPanel = (AssocCustomerTabPanel) super.clone();

        // Empty search text and an empty selection are both normalised to null, because update()
        // treats null as nothing to restore.
        newPanel.initialSearchInput = this.searchPanel.getText();
        if (newPanel.initialSearchInput == null ||
                newPanel.initialSearchInput.length() == 0) {
            newPanel.initialSearchInput = null;
        }
        newPanel.initialSelectedRowIDs = this.tablePanel.getSelectedModelHandles();
        if (newPanel.initialSelectedRowIDs == null ||
                newPanel.initialSelectedRowIDs.size() == 0) {
            newPanel.initialSelectedRowIDs = null;
        }

        return newPanel;
    }

    /**
     * A node counts as a service when its MODEL_CLASS value is 5; a missing value means it is not
     * one.
     */
    private boolean isService(AttributeTreeNode node) {
        Number mClass = (Number) node.getValueByAttrID(AttributeID.MODEL_CLASS);
        return mClass != null && mClass.intValue() == 5;
    }

    /**
     * A null handle gives an empty list so the caller can addAll without a check; otherwise the
     * manager's list is returned as is.
     */
    private List<CsModelHandle> getCustomersForService(CsModelHandle selectedMH) {
        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        if (null != selectedMH) {
            mhList = customerManager.getAssocCustomerMHList(selectedMH);
        }
        return mhList;
    }

    /**
     * Displays the customers associated with the selected tree node
     */
    public void update(TabRenderContext newContext) {
        // Kept so each customer event can replay this update with the same context.
        currentContext = newContext;
        CsModelHandle selectedMH = (CsModelHandle) newContext.getAttrValue(AttributeID.SELECTED_MH);
        TreePath selectedTreePath = (TreePath) newContext.getAttrValue(AttributeID.CONTAINER_TREE_PATH);
        DefaultMutableTreeNode rootNode = null;

        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        // A context with no container path only updates currentContext; the table keeps its
        // previous rows and nothing is fired.
        if (selectedTreePath != null) {
            // Each new path restarts the reference bookkeeping from empty.
            m_refPathSet.clear();
            m_refNodeMap.clear();
            currentTreePath = selectedTreePath;
            // The last path element must be a DefaultMutableTreeNode whose user object is a
            // CsModelHandle, or a cast throws ClassCastException; a null user object yields an
            // empty customer list.
            rootNode = (DefaultMutableTreeNode) currentTreePath.getLastPathComponent();
            mhList.addAll(getCustomersForService((CsModelHandle) rootNode.getUserObject()));

            // show the associated customers, or clear the table if there are none
            if (mhList != null && mhList.size() >= 1) {
                tablePanel.setModelList(mhList);
            } else {
                // No customers: the existing rows are removed instead of loading an empty list, so
                // the table shows nothing for this node.
                ClientModelListTableModel dataModel = (ClientModelListTableModel) tablePanel.getDataTableModel();
                if (dataModel != null) {
                    dataModel.removeAllRows();
                }
            }

            // setup render context
            if (rootNode != null) {
                ((ModelTabRenderContext) renderContext).setContext((CsModelHandle) rootNode.getUserObject(), null);
                // set the render context string rep
                if (rootNode instanceof FolderHierarchyTreeNode) {
                    // landscape nodes don't know their landscape names so we reuse the
                    // tree node name here
                    ((ModelTabRenderContext) renderContext).setStringRep(rootNode.toString());
                }
            }
            // Fired after the render context points at the node itself rather than at any table
            // row.
            fireTabPanelChange(renderContext);

            // Set the selected rows if the initial selected row ids are not null
            if (initialSelectedRowIDs != null) {
                // Get the table panel's table, and the table model
                JTable displayTable = tablePanel.getTable();
                // Saved rows are found again by model handle through getRowById, so both the view
                // and the managed model are needed.
                AttributeTableModel atm = tablePanel.getManagedTableModel();

                if (atm != null && displayTable != null) {
                    // Get the selection model
                    ListSelectionModel lsm = displayTable.getSelectionModel();

                    // Turn the valueIsAdjusting flag on, so we don't get
                    // valueChanged events each time we add a row
                    lsm.setValueIsAdjusting(true);

                    // Clear the old selection
                    lsm.clearSelection();

                    // Loop through the initial selected row ids, and select them
                    // in the table.  Keep track of the greatest selected row so
                    // we can scroll to it.
                    int lastSelectedRow = 0;
                    // Example: saved handles now at rows 7 and 3 plus one no longer present (row
                    // -1) select rows 3 and 7 and scroll to row 7; if none is found,
                    // lastSelectedRow stays 0 and the view scrolls to the top.
                    for (int i = 0; i < initialSelectedRowIDs.size(); i++) {
                        int row = atm.getRowById(initialSelectedRowIDs.get(i));
                        if (row >= 0) {
                            lsm.addSelectionInterval(row, row);
                            if (row > lastSelectedRow) {
                                lastSelectedRow = row;
                            }
                        }
                    }
                    // Ending the adjustment lets listeners see the restored selection as a single
                    // final change, so valueChanged does not rebuild the context once per row.
                    lsm.setValueIsAdjusting(false);

                    // Scroll to the greatest selected row
                    displayTable.scrollRectToVisible(displayTable.getCellRect(lastSelectedRow,
                            0, false));

                    // Make sure we don't re-select any rows the next time the model is updated
                    initialSelectedRowIDs = null;
                }
            }

            // Set up searching if the initial search string is not null
            if (initialSearchInput != null) {
                // The text is copied into a final local because the field is cleared below, before
                // the Runnable runs on the event thread.
                final String si = initialSearchInput;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        searchPanel.setText(si);
                    }
                });
                initialSearchInput = null;
            }

            // update the status border for the current domain
            long currentDomainID = 0;

            // A missing domain ID falls back to 0 for the status border.
            Number domainID = (Number) newContext.getAttrValue(AttributeID.DOMAIN_ID);
            if (domainID != null) {
                currentDomainID = domainID.longValue();
            }
            setStatusBorder(currentDomainID);
        }
    }

    // resets the tracked tree path and node references
    public void clear() {
        // Only the tracking state is reset; table rows and the render context are left as they
        // are.
        currentTreePath = null;
        m_refPathSet.clear();
        m_refNodeMap.clear();
    }

    /**
     * TreeModelListener Members
     */
    public void treeNodesInserted(TreeModelEvent tme) {
        //NOP
    }

    /**
     * Removals matter only at or below the displayed node: isDescendant is true when the event's
     * parent path equals or extends currentTreePath.
     */
    public void treeNodesRemoved(TreeModelEvent tme) {
        TreePath newTreePath = tme.getTreePath();
        if (currentTreePath != null && currentTreePath.isDescendant(newTreePath)) {
            List<CsModelHandle> remMHList = new ArrayList<CsModelHandle>();
            Object[] remNodeList = tme.getChildren();
            // Each removed child that is a service node with a model handle releases its path
            // references, and the handles whose count reached zero are removed from the table in
            // one call.
            for (Object obj : remNodeList) {
                AttributeTreeNode node = (AttributeTreeNode) obj;
                if (isServiceNodeWithMH(node)) {
                    TreePath treePath = node.getTreePath();
                    List<CsModelHandle> removedNodes = removeNodesFromRefMap(treePath);
                    if (removedNodes.size() > 0) {
                        remMHList.addAll(removedNodes);
                    }
                }
            }
            if (remMHList.size() > 0) {
                tableModel.removeModels(remMHList);
            }
        }
    }

    /**
     * Removes the paths under the given path from the reference maps
     *
     * @param pathToRemove the removed tree path
     * @return the model handles of nodes no longer referenced
     */
    private List<CsModelHandle> removeNodesFromRefMap(TreePath pathToRemove) {
        List<CsModelHandle> removedHandles = new ArrayList<CsModelHandle>();
        // Iterating over an array copy lets entries be removed from the set inside the loop
        // without a ConcurrentModificationException.
        for (TreePath mappedPath : m_refPathSet.toArray(new TreePath[0])) {
            if (pathToRemove.isDescendant(mappedPath)) {
                m_refPathSet.remove(mappedPath);
                AttributeTreeNode treeNode = (AttributeTreeNode) mappedPath.getLastPathComponent();
                // Example: a node reached by three paths has count 3; removing one path stores 2,
                // and only removing the last path reports its handle. A path whose node has no
                // count is dropped from the set without being reported.
                Integer nodeRefCount = m_refNodeMap.get(treeNode);
                if (null != nodeRefCount) {
                    int iRefCount = (int) nodeRefCount;
                    if (iRefCount > 1) {
                        m_refNodeMap.put(treeNode, iRefCount - 1);
                    } else {
                        removedHandles.add((CsModelHandle) treeNode.getUserObject());
                        m_refNodeMap.remove(treeNode);
                    }
                }
            }
        }
        return removedHandles;
    }

    /**
     * Both checks are needed because removeNodesFromRefMap casts the user object to CsModelHandle.
     */
    private boolean isServiceNodeWithMH(AttributeTreeNode node) {
        return node.getUserObject() instanceof CsModelHandle && isService(node);
    }

    public void treeNodesChanged(TreeModelEvent tme) {
        //NOP
    }

    public void treeStructureChanged(TreeModelEvent tme) {
        //NOP
    }

    /**
     * Acts only when exactly one row is selected, asking listeners to expand the topology to that
     * model; zero or several selected rows do nothing.
     */
    public void actionPerformed(ActionEvent e) {
        List<CsModelHandle> mhList = tablePanel.getSelectedModelHandles();
        CsModelHandle selectedMH = mhList.size() == 1 ? mhList.get(0) : null;

        // Expand the topology path to this object if possible
        if (selectedMH != null) {
            // The one shared message object is given the new handle before each broadcast.
            reusableETPMsg.setHandle(selectedMH);
            WindowBus.broadcast(this, reusableETPMsg);
        }
    }

    /**
     * ListSelectionListener Method
     *
     * @param e the selection event
     */
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag or a restore are ignored; only the final event
        // rebuilds, fires and publishes the context.
        if (!e.getValueIsAdjusting()) {
            setupRenderContext();
            fireTabPanelChange(renderContext);
            selectedContextChanged();
        }
    }

    /**
     * Publishes the current render context to listening windows with the table as the context
     * component.
     */
    private void selectedContextChanged() {
        // broadcast to any windows listening change in selected context.
        changeWindowContext((WindowContextComponent) tablePanel.getTable(), renderContext);

        tablePanel.getSelectedModels();
    }

    /**
     * The context follows the selection count: 0 clears it, 1 sets it to the selected model unless
     * all of that model's values are null, and 2 or more set it to the whole selected list. For
     * one row with an empty selected-models list the previous context is left in place.
     */
    private void setupRenderContext() {
        JTable table = tablePanel.getTable();
        int selectedRowCount = table.getSelectedRowCount();
        switch (selectedRowCount) {
            case 0:
                // clear the selected context
                ((ModelTabRenderContext) renderContext).setContext(null);
                break;
            case 1:
                List<Model> selList = tablePanel.getSelectedModels();
                if (selList.size() > 0)
                {
                    final Model m = selList.get(0);
                    if (!m.allNull()) {
                        ((ModelTabRenderContext) renderContext).setContext(selList);
                    } else {
                        // an empty model clears the context
                        ((ModelTabRenderContext) renderContext).setContext(null);
                    }
                }
                break;
            default:
                // multiple selections - reset the render context
                ((ModelTabRenderContext) renderContext).setContext(tablePanel.getSelectedModels());
                break;
        }
    }

    /**
     * TableModelListener Method
     */
    public void tableChanged(TableModelEvent e) {
        // Reacts only to UPDATE events that cover a single selected row: with row 4 selected
        // alone, an update for rows 2 to 6 rebuilds and publishes the context, while an update for
        // rows 5 to 9, or a selection of rows 4 and 5, does nothing.
        JTable table = tablePanel.getTable();
        if (table == null) {
            return;
        }
        ListSelectionModel lsm = table.getSelectionModel();
        int minSel = lsm.getMinSelectionIndex();
        //is it the 'selected' row that changed and the user has selected a single row
        //if so then we need to broadcast
        if (e.getType() == TableModelEvent.UPDATE && minSel >= 0 && minSel == lsm.getMaxSelectionIndex() &&
                minSel >= e.getFirstRow() && minSel <= e.getLastRow()) {
            // The tab-change event fires only when the context was empty before the rebuild; an
            // already set context is only republished.
            boolean fireTabChange = renderContext.getContextCount() == 0;
            setupRenderContext();
            selectedContextChanged();
            if (fireTabChange) {
                // there was no context before
                fireTabPanelChange(renderContext);
            }
        }
    }

    /**
     * Removes the tree, customer, selection, action and table-model registrations made in the
     * constructor before the generic disposer runs, the table ones only when the table exists.
     */
    public void dispose() {
        treeModel.removeTreeModelListener(this);
        customerManager.removeCustomerListener(this);

        JAttributeTable table = (JAttributeTable) tablePanel.getTable();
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

        transferHandler = null;

        // dispose of self and children
        Disposer.defaultDispose(this);
    }

    /**
     * Any customer creation, deletion or change re-runs update() with the last context so the
     * table asks the manager for the associations again; before the first update there is nothing
     * to refresh.
     */
    @Override
    public void customerCreated(Customer customer) {
        if (currentContext == null) {
            return;
        }

        update(currentContext);
    }

    /**
     * Same refresh as customerCreated; the customer argument is not consulted.
     */
    @Override
    public void customerDestroyed(Customer customer) {
        if (currentContext == null) {
            return;
        }
        update(currentContext);
    }

    @Override
    public void customerChanged(Customer customer) {
        if (currentContext == null) {
            return;
        }

        update(currentContext);
    }
}
