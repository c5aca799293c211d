package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.table.TableListSelectionModel;
import com.rendato.spectrum.app.swing.table.TableTransferHandler;
import com.rendato.spectrum.app.swing.table.TransferableTableData;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.bus.WindowContextComponent;
import com.rendato.spectrum.app.topo.client.hierarchy.DomainHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerCopyAction;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerDeleteAction;
import com.rendato.spectrum.app.topo.client.hierarchy.FolderHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.table.ClientModelListTableModel;
import com.rendato.spectrum.app.topo.client.table.JModelTablePanel;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsAction;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathMessage;
import com.rendato.spectrum.app.topo.client.util.JumpToLocationMenu;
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
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.customer.CustomerListener;
import com.ca.sam.client.customer.CustomerManager;
import com.ca.sam.common.Customer;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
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
 * A TabPanel listing service components.
 * 
 */
public class ServiceListTabPanel extends ServiceStatusTabPanel implements
        ListSelectionListener, 
        ActionListener,
        TreeModelListener,
        TableModelListener,
        Disposable,
        Cloneable,
        CustomerListener {
    /**
     * SerialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The table panel that displays the services.
     */
    private JModelTablePanel tablePanel;

    /**
     * The current tab render context. Use to provide selection context to
     * update the displayed table data.
     */
    private TabRenderContext currentContext;

    /**
     * The current user's security manager.
     */
    private UserSecurityManager userSec;
    
    /**
     * The tree model.
     */
    private MappedTreeModel treeModel;

    /**
     * The table model for the underlying table.
     */
    private ClientModelListTableModel tableModel;

    /**
     * The table export button.
     */
    private TableExportButton exportBtn;

    /**
     * The <code>Copy</code> action used to add selected components to the
     * clipboard or to an imported map.
     */
    private ExplorerCopyAction copyAction;
	
    /**
     * The action that deletes the selected components.
     */
    private ExplorerDeleteAction deleteAction;

    /**
     * The toolbar.
     */
    private AbstractToolBar toolBar;

    /**
     * The table search panel to use for inserting into the toolbar.
     */
    private JTableSearchPanel searchPanel;
    
    /**
     * The current tree path (a folder) for this tab.
     */
	private TreePath currentTreePath;

    /**
     * Set to the search text when the prefs are restored. This is then
     * provided back to the table once the table has been populated.
     */
    private String initialSearchInput; 

    /**
     * Set to the selected row IDs.
     */
    private List<CsModelHandle> initialSelectedRowIDs;

    /**
     * The specialization of <code>TableTransferHandler</code> that runs
     * the copy function, instead of the export function, on the selected model
     * data.
     */
    private static class ServiceListTableTransferHandler extends
            TableTransferHandler {

        /**
         * SerialVersionUID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The copy action to use to create the transferable to transfer data
         * around for the drag and drop.
         */
        private ExplorerCopyAction copyAction;

        /**
         * Constructor. Calls the super class constructor that sets up this
         * transfer handler as a delegate to the given <code>defaultHandler</code>.
         * 
         * @param context the app context to use.
         * @param defaultHandler the default transfer handler that the initial
         *        drag and drop call is delegated to.
         * @param parentComp the parent component (not used).
         */
        ServiceListTableTransferHandler(ApplicationContext context,
                TransferHandler defaultHandler, Component parentComp) {

            // Call the super class constructor.
            super(defaultHandler);

            // Set up the copy action.
            copyAction = new ExplorerCopyAction(context);
        }

        /**
         * Creates a <code>Transferable</code> to use as the source for a
         * data transfer. Returns the representation of the data to be exported
         * or <code>null</code> if the given component's data may not be
         * exported. The interface <code>Transferable</code> provides the
         * clipboard three operations - one to query for the data flavors in
         * which the data can be provided, one to query for the data in a
         * specific flavor, and a third to indicate whether data in a particular
         * flavor can be provided.
         * <p>
         * 
         * @param c the component holding the data to be transferred; provided
         *        to enable sharing of <code>TransferHandler</code>s by
         *        multiple components
         * @return A <code>Transferable</code> or <code>null</code> if
         *         exporting this data is not supported or if this component
         *         does not exist.
         * @see javax.swing.TransferHandler#exportToClipboard(JComponent,
         *      Clipboard, int)
         * @see java.awt.datatransfer.Transferable
         */
        @Override
        protected Transferable createTransferable(JComponent c) {

            // Get the transferable fromthe super class.
            Transferable t = super.createTransferable(c);
            
            // If it is not null and of the proper class context.
            if (t instanceof TransferableTableData) {

                // Get the model handles from the transferable.
                Object td = null;
                try {
                    // If the row IDs can't be read, td stays null, the copy action gets a null
                    // context, and the transfer goes ahead only if the action is still enabled.
                    td = t.getTransferData(TransferableTableData.ROW_ID_LIST_FLAVOR);
                } catch (Throwable e) {
                    ErrorLog.logExceptionWithStack(e);
                }
                
                // Set the copy action with the proper context.
                copyAction.setContext(td instanceof List<?> ? 
                                          (List<CsModelHandle>)td : null);
                
                // If the action is not enabled, then return null, otherwise
                // return the transferable.
                if (!copyAction.isEnabled()) {
                    // Returning null cancels the drag or clipboard copy whenever the copy action
                    // refuses the selected rows.
                    t = null; 
                }
            }
            // Transferables of any other type pass through unchanged.
            return t;
        }

        /**
         * Indicates whether a component will accept an import of the given set
         * of data flavors prior to actually attempting to import it.
         * <p>
         * 
         * @param support the object containing the <code>Transferable</code> to
         *        be transferred and the component involved
         * @return always false; imports are not accepted.
         */
        public boolean canImport(TransferSupport support) {
            // Drops are always refused, so DropMode.ON on the table only affects drop feedback and
            // never imports data.
            return false;
        }
    }

    /**********************************************************************
     *  Non-static class fields.                                          *
     **********************************************************************/
    
    /**
     * The customer manager
     */
    private CustomerManager customerManager = null;
    
    /**
     * The transfer handler.
     */
    private TableTransferHandler transferHandler;

    /**
     * The re-usable expand topology path message.
     */
    private ExpandTopologyPathMessage reusableETPMsg = 
        new ExpandTopologyPathMessage();

    /**
     * The set of tree paths referenced by this tab.
     */
    HashSet<TreePath> m_refPathSet = new HashSet<TreePath>();
    
    /**
     * Ref count of how many times the given node appears in the tree.
     */ 
    Hashtable<TreeNode, Integer> m_refNodeMap = new Hashtable<TreeNode, Integer>();

    /**
     * Default constructor.
     * 
     * @param appContext the user's app context.
     * @param id the unique context for this object.
     * @throws ContextException if there are errors creating the context obj
     */
    public ServiceListTabPanel(ApplicationContext appContext, String id)
        throws ContextException {

        // Call the super class constructor to initialize the fields of this 
    	// object.
        super(appContext, id, ServiceStatusItem.LANDSCAPE_SERVICE);
        
        // The listener is registered during construction, so customerChanged can run before the
        // first update. That is why it checks currentContext for null.
        customerManager = (CustomerManager)ContextFactory.getContextObject(
        		"com.ca.sam.client.customer.CustomerManager", "global", context);
        customerManager.addCustomerListener(this);
        
        // Set up the render context.
        renderContext = new ModelTabRenderContext(context);
        
        ((ModelTabRenderContext)renderContext).setContext(null);

     	// Get the set of static columns from other tabs.
        GetAttributeListMessage message = 
            new GetAttributeListMessage(renderContext);

        // The set of staticly updated attributes.
        Set<Integer> staticAttrSet = new HashSet<Integer>();

        // For each returned list, add the attributes the tab is 
        // interested in.
        List attrLists = WindowBus.broadcast(null, message);
        // The broadcast may return null. Each element is expected to be a collection of attribute
        // IDs, and the set merges duplicates across tabs.
        for (int i = 0; attrLists != null && i < attrLists.size(); i++) {
            Collection<? extends Integer> coll = (Collection<? extends Integer>)attrLists.get(i);
            staticAttrSet.addAll(coll);
        }
        
        Integer attrID;
        
        // Add in the set of attributes we need to provide
        // read access to.
        attrID = AttributeID.SECURITY_STRING;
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

        // Add in the model class attribute.
        attrID = AttributeID.MODEL_CLASS;
        if (!staticAttrSet.contains(attrID)) {
            staticAttrSet.add(attrID);
        }
        
        // Get the list from the key set.
        List<Integer> staticAttrIDList = new ArrayList<Integer>(staticAttrSet);
        
        // Get the user security manager.
        userSec = (UserSecurityManager)ContextFactory.getContextObject(
            "com.rendato.UserSecurityManager", "global", 
            context);
     
        // Set up the tool bar.
        toolBar = new AbstractToolBar() {
            
            /**
             * SerialVersionUID.
             */
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {}  
        };
        
        // Set up the copy and delete actions and add them to the tool bar, if
        // the user is allowed to manage services.
        copyAction = new ExplorerCopyAction(context);
        // Both actions are created even without the privilege, because update and
        // selectedContextChanged always call setContext on them.
        deleteAction = new ExplorerDeleteAction(context);
        // Without the manage-services privilege, the copy and delete buttons are neither shown in
        // the toolbar nor in the popup menu built from it.
        if (userSec.hasPrivilege("sam", "manage-services")) {
            JToolBarButton tbBtn = new JToolBarButton(copyAction);
            tbBtn.setToolTipText((String)copyAction.getValue(
                ExplorerCopyAction.LONG_DESCRIPTION));
            toolBar.add(tbBtn);
            
            // Add the delete action to the toolbar.
            tbBtn = new JToolBarButton(deleteAction);
            tbBtn.setToolTipText((String)deleteAction.getValue(
                ExplorerCopyAction.LONG_DESCRIPTION));
            toolBar.add(tbBtn);
        }

        // Create the table export button and add it to the toolbar.
        exportBtn = new TableExportButton(null);
        toolBar.add(exportBtn);

        // Add the tool bar.
        add(toolBar);
        
        // Create the table model and record list.
        TableConfigFactory tableConfigFactory = 
            (TableConfigFactory)ContextFactory.getContextObject(
                "com.rendato.util.table.config.tableConfigFactory",
                "sub-application", context);
        ClientAttributeConfig clientAttrConfig = 
            (ClientAttributeConfig)ContextFactory.getContextObject(
                "com.rendato.util.attribute.attrConfig", 
                "application", context);
        TableModelRenderContext mrc = new ClientTableModelRenderContext();
        ParseContext pc = mrc.getEvaluationContext().getParseContext();
        TableConfig tableConfig = tableConfigFactory.newInstance(
            "table-servicelist-config", pc, context.getSubAppContext("sam"));
        tableModel = new ClientModelListTableModel(
            staticAttrIDList, clientAttrConfig, 10, true);
        
        // Register a listener on the hierarchy tree model for changes.
        treeModel = (MappedTreeModel)ContextFactory.constructContextObject(
          "com.rendato.topo.HierarchyTreeModel", 
          "global", 
          context);
        treeModel.addTreeModelListener(this);

        // Set up the table panel.
        tablePanel = new JModelTablePanel(tableModel, tableConfig, context, 
            "com.ca.sam.client.service.ServiceListTab");
        tablePanel.setVisible(true);
        add(tablePanel);
        
        // Set up the table.
        JAttributeTable table = (JAttributeTable)tablePanel.getTable();
        if (table != null) {
            
            
            // Set up and add the search panel.
            searchPanel = new JTableSearchPanel(
                (ManagedTableModel)table.getModel());
            searchPanel.setOpaque(false);
            toolBar.add(searchPanel);

            // If the user is allowed to manage services, then set up the
            // table to be dragable - that is, setup the transfer handler.
            if (userSec.hasPrivilege("sam", "manage-services")) {
                // Dragging is enabled only for users who may manage services.
                table.setDragEnabled(true);
                table.setDropMode(DropMode.ON);
                // The existing table handler is passed in as the delegate, so it must be read
                // before setTransferHandler replaces it.
                transferHandler = new ServiceListTableTransferHandler(
                    context, table.getTransferHandler(), table);
                table.setTransferHandler(transferHandler);
            }
            
            // Set the table export button's table.
            exportBtn.setTable(table);
            // The export button is refreshed once after its table is attached, using a null event.
            exportBtn.tableChanged(null);
            
            // Add the list selection listener to the table.
            ListSelectionModel lsm = table.getSelectionModel();
            if (lsm instanceof TableListSelectionModel) {
            }
            // Multiple-interval selection lets copy, delete and the render context act on any set
            // of rows.
            lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            lsm.addListSelectionListener(this);

            // Add to the action listener to the table to catch double clicks.
            table.addActionListener(this);

            // Add the table model listener.
            table.getModel().addTableModelListener(this);
            
            // Add this focusable component to the toolbar.
            toolBar.addFocusableComponent(table);
            
            // Register a focus listener on the table that broadcasts the
            // selection context when the table gains focus.
            table.addFocusListener(new FocusListener() {

                // Focus only broadcasts when rows are selected. Focusing an empty selection leaves
                // the window context unchanged.
                public void focusGained(FocusEvent e) {
                    
                    // Get the number of selected rows.
                    int selectedRowCount = table.getSelectedRowCount();
                    
                    // If there is a row selected.
                    if (selectedRowCount > 0) {

                        // Setup the render context; a row read since the selection is handed on
                        // here, as in tableChanged, when the context was still empty.
                        boolean fireTabChange = (renderContext.getContextCount() == 0);
                        ServiceListTabPanel.this.setupRenderContext();
                        if (fireTabChange && renderContext.getContextCount() > 0) {
                            fireTabPanelChange(renderContext);
                        }

                        // Set the render context for the changed message.
                        changedMessage.setContext(renderContext);
                        changedMessage.setContextComponent(table);
                        
                        // Broadcast the message.
                        WindowBus.broadcast(ServiceListTabPanel.this, changedMessage);
                    }
                }

                public void focusLost(FocusEvent e) {
                }
            });

            // Set up the popup menu, that allows for easy copy/paste.
            // among other things.
            new JTablePopupMenu(table) {

                /**
                 * Creates and returns the context menu for this table object
                 * for a single selected row.
                 * <p>
                 * 
                 * @param row the row that originated the mouse event.
                 * @return the context menu for this table object.
                 */
                protected JPopupMenu createSingleSelectionPopup(int row) {
                    // The single-row menu is the range menu for that one row, so both menus have
                    // the same items.
                    return createMultiSelectionPopup(row, row);
                }

                /**
                 * Creates and returns the context menu for this table object
                 * for a table selection of the given row range.
                 * <p>
                 * 
                 * @param minRow the minimum selected row.
                 * @param maxRow the maximum selected row.
                 * @return the context menu for this table, for the given range.
                 */
                protected JPopupMenu createMultiSelectionPopup(int minRow,
                        int maxRow) {

                    // Create the popup.
                    JPopupMenu popup = new JPopupMenu();
                    
                    // Add the standard popup menu items.
                    WindowUtils.addStandardPopupItems(
                        popup, table, renderContext);
                    
                    // Add the tool bar to the popup menu.
                    toolBar.addToPopupMenu(popup);
                    
                    // Add the jump to location menu option.
                    popup.addSeparator();
                    // The menu reads the render context as last set from the selection, so it
                    // reflects the rows selected when the popup opens.
                    popup.add(new JumpToLocationMenu(
                        tablePanel, (CsModelHandle)renderContext.
                            getAttrValue(AttributeID.SELECTED_MH)));
                    
                    // Add the component details option.
                    ComponentDetailsAction action = 
                        new ComponentDetailsAction(
                            renderContext,
                            "com.ca.sam.client.service.ServiceListTab");
                    action.setCompID(renderContext.getAttrValue(
                        AttributeID.SELECTED_MH));
                    popup.add(new JMenuItem(action));
                    
                    return popup;
                }
            };
        }
    }

    /**
     * Clones this ServiceStatusTabPanel.
     * 
     * @return a clone of this object.
     */
    public Object clone() {

        // Clone this object.
        ServiceListTabPanel newPanel = (ServiceListTabPanel) super.clone();

        // Set the search input and selected row IDs of the new panel to the ones
        // in the table panel.
        newPanel.initialSearchInput = searchPanel.getText();
        // An empty search string is stored as null, so update skips restoring it.
        if (newPanel.initialSearchInput == null
                || newPanel.initialSearchInput.length() == 0) {
            newPanel.initialSearchInput = null;
        }
        newPanel.initialSelectedRowIDs = tablePanel.getSelectedModelHandles();
        // An empty selection is stored as null, so update skips the row-selection pass.
        if (newPanel.initialSelectedRowIDs == null
                || newPanel.initialSelectedRowIDs.size() == 0) {
            newPanel.initialSelectedRowIDs = null;
        }
        return newPanel;
    }

	/**
	 * Checks the MODEL_CLASS of the given AttributeTreeNode to determine if it
	 * is a service or not.
	 * 
	 * @param node
	 *            the node to check.
	 * @return <code>true</code> if the given node is a service, or
	 *         <code>false</code> otherwise.
	 */
    private boolean isService(AttributeTreeNode node) {
		// A missing attribute value counts as not a service. Only an integer value of 5 counts as
		// one.
		Number mClass = (Number)node.getValueByAttrID(
				AttributeID.MODEL_CLASS);
		
		// Check to see if it is a service instance.
		return (mClass != null && mClass.intValue() == 5);
    }
    
    /**
     * Get customer's service components
     */
    private List<CsModelHandle> getCustomerServices(TabRenderContext newContext)
    {
    	List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        
        CsModelHandle selectedMH;
    	selectedMH = (CsModelHandle)newContext.getAttrValue(
               AttributeID.MODEL_ID);
    	
    	if (null != selectedMH)
    	{
    		// The 65534 model ID gathers the services of every customer. Any other handle uses
    		// that customer plus all of its children.
    		if (selectedMH.getModelID() == 65534L)
    		{
        		List<CsModelHandle> allCustomers = customerManager.getAllCustomerMhList();
        		mhList = customerManager.getAssocServiceMHList(allCustomers);    			
    		}
    		else
    		{
    			List<CsModelHandle> customerList = new ArrayList<CsModelHandle>(); 
    			// The lookup uses the handle taken from the context. The selected handle is added
    			// first, so it is included even when there are no children.
    			Customer selectedCustomer = customerManager.getCustomer(
                                                selectedMH.getModelHandle());
    			customerList.add(selectedMH);
    			List<CsModelHandle> allChildrenList = customerManager.getAllChildrenMHList(
    					selectedCustomer, mhList);
    			if (allChildrenList != null)
    				customerList.addAll(allChildrenList);
    			mhList = customerManager.getAssocServiceMHList(customerList);
    		}    		
    	}
    	
    	// The result is an empty list, never null from this method itself, when no handle is in
    	// the context.
    	return mhList;
    }
    
    /**
     * Returns the path of a landscape node's services folder: the tree model keeps it beneath the
     * root, as the root's folder whose handle is in the landscape, not beneath the landscape's node.
     * Any other path, or a landscape without that folder, is returned as it is.
     */
    private TreePath getServicesTreePath(TreePath path) {
        if (path != null && path.getLastPathComponent() instanceof DomainHierarchyTreeNode && path.getParentPath() != null) {
            long domainID = ((Number)((DomainHierarchyTreeNode)path.getLastPathComponent()).getUserObject()).longValue();
            TreeNode root = (TreeNode)path.getParentPath().getLastPathComponent();
            for (int iChild = 0; iChild < root.getChildCount(); iChild++) {
                TreeNode childNode = root.getChildAt(iChild);
                if ((childNode instanceof FolderHierarchyTreeNode) && ((FolderHierarchyTreeNode)childNode).getMH() != null
                        && (domainID == ((FolderHierarchyTreeNode)childNode).getMH().getModelDomainID())) {
                    return path.getParentPath().pathByAddingChild(childNode);
                }
            }
        }
        return path;
    }

    /**
     * Updates the display for the given TabRenderContext.
     * 
     * @param newContext
     *            the render context for the current landscape location.
     */
    public void update(TabRenderContext newContext) {

        // Set the context.
        this.currentContext = newContext;
        
        CsModelHandle selectedMH;
        TreePath selectedTreePath;
        DefaultMutableTreeNode rootNode = null;
        
        // Get the current context mh and tree path.
        selectedMH = (CsModelHandle)newContext.getAttrValue(
                AttributeID.MODEL_ID);
        selectedTreePath = (TreePath)newContext.getAttrValue(
        		AttributeID.CONTAINER_TREE_PATH);
        
        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        
        boolean isCustomerOrService = false;

        // The tree path whose services are listed: a landscape's own services folder for its node.
        TreePath servicesTreePath = getServicesTreePath(selectedTreePath);
        
        // The first branch lists services by customer and does not touch currentTreePath or the
        // reference maps. The tree listeners keep the table in step only for the second branch.
        if (selectedMH != null && (
                (selectedMH.getMTypeID() == 939524096) 
                || (selectedMH.getModelID() == 65534L)))
        {
            // A customer or the entire landscape is selected, so list the
            // associated services.
            isCustomerOrService = true;
            mhList = getCustomerServices(newContext);
        }
        else if (servicesTreePath != null && (currentTreePath == null || !currentTreePath.equals(servicesTreePath)))
        {
            // We need to see if this path is different from our current
            // path, or if our path is currently null.
            isCustomerOrService = true;

            // Switching folders drops all earlier references and clears the action contexts,
            // because the old selection no longer belongs to the table being rebuilt.
            m_refPathSet.clear();
            m_refNodeMap.clear();
            
            currentTreePath = servicesTreePath;
            copyAction.setContext(null);
            deleteAction.setContext(null);

            
            // Set up the root node: the selected node, also for a landscape whose folder is walked.
            rootNode = (DefaultMutableTreeNode)selectedTreePath.getLastPathComponent();

            // Register the service nodes in the tree, that 
            // are not the root node, as references.
            Enumeration e = ((DefaultMutableTreeNode)currentTreePath.getLastPathComponent()).breadthFirstEnumeration();
            // The breadth-first walk covers the whole subtree under the folder, not just its
            // direct children.
            while (e.hasMoreElements()) {
                Object node = e.nextElement();

                // If this node is not the root node and it is a service
                // Attribute Tree Node.
                if (node != rootNode && node instanceof AttributeTreeNode
                        && isServiceNodeWithMH((AttributeTreeNode)node)) {
                    
                    // Add the node as a reference and get the resulting MH.
                    CsModelHandle addedMH = addNodeToRefMap((AttributeTreeNode)node);
                    if (null != addedMH)            
                        mhList.add(addedMH);
                }
            }
        }
        
        if (isCustomerOrService)
        {
            // An empty or null list clears the rows instead of calling setModelList, so a folder
            // or customer with no services shows an empty table.
            if (mhList == null || mhList.size() < 1) { 
                // wipe out the table.
                ClientModelListTableModel dataModel = 
                    (ClientModelListTableModel)tablePanel.getDataTableModel(); 
                if(dataModel != null) {
                    dataModel.removeAllRows();
                }
            } else {
                // update the table.
                tablePanel.setModelList(mhList);
            }

            // rootNode is set only in the tree-path branch, so a customer selection leaves the
            // render context's selection as it was; so does a landscape node (its user object is
            // the landscape id, not a model handle); so does a selected row, whose context wins.
            if (rootNode != null && rootNode.getUserObject() instanceof CsModelHandle
                    && tablePanel.getTable().getSelectedRowCount() == 0) {
                
                // Set the selection context on the panel.
                ((ModelTabRenderContext)renderContext).setContext((CsModelHandle)rootNode.getUserObject(), null);
                if (rootNode instanceof FolderHierarchyTreeNode) {
                    ((ModelTabRenderContext)renderContext).setStringRep(rootNode.toString());
                }
            }
            
            fireTabPanelChange(renderContext);
            
            // If we have an initial selection set, then select the rows.
            if (initialSelectedRowIDs != null) {
                
                // Get the displayable model table.
                JTable displayTable = tablePanel.getTable();
                AttributeTableModel atm = tablePanel.getManagedTableModel();
                // The saved selection is kept until both the table and its model exist, so a later
                // update can still apply it. Once applied it is cleared, so it is used once only.
                if (atm != null && displayTable != null) {
                    
                    // Bulk add of selections.
                    ListSelectionModel lsm = displayTable.getSelectionModel();
                    // Marking the selection model as adjusting makes valueChanged skip every
                    // intermediate event, so the restored selection publishes one context change
                    // when adjusting is turned off.
                    lsm.setValueIsAdjusting(true);
                    lsm.clearSelection();

                    // Scroll to the last selected row.
                    int lastSelectedRow = 0;
                    for (int i = 0; i < initialSelectedRowIDs.size(); i++) {

                        // Get the row for the object.
                        int row = atm.getRowById(initialSelectedRowIDs.get(i));
                        if (row >= 0) {
                            lsm.addSelectionInterval(row, row);
                            if (row > lastSelectedRow) {
                                lastSelectedRow = row;
                            }
                        }
                    }

                    // Turn off the value is adjusting flag.
                    lsm.setValueIsAdjusting(false);

                    displayTable.scrollRectToVisible(displayTable.getCellRect(
                        lastSelectedRow, 0, false));

                    initialSelectedRowIDs = null;
                }
            }

            // If we have an initial selected search string, then process it now.
            if (initialSearchInput != null) {

                // The text is copied into a final local because the field is cleared straight
                // after scheduling. Deferring the call lets the search run on rows the table
                // already holds.
                final String si = initialSearchInput;
                
                // Apply the search text later, after the current processing
                // is complete.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        searchPanel.setText(si);
                    }
                });
                initialSearchInput = null;
            }

            // update the tab status based on domain status
            long currentDomainID = 0;
            // The border falls back to domain 0 when the context carries no domain attribute.
            Number domainID = (Number)newContext.getAttrValue(AttributeID.DOMAIN_ID);
            if (domainID != null) {
                currentDomainID = domainID.longValue();
            }
            setStatusBorder(currentDomainID);
        }
    }

    /**
     * Resetting the path makes the next update rebuild the table, even for the same folder.
     */
    public void clear() {
        currentTreePath = null;
        m_refPathSet.clear();
        m_refNodeMap.clear();
    }
    
    /*
     * TreeModelListener methods.
     */
    /**
     * Invoked after new node(s) are added the given tree path.
     * 
     * @param tme the tree model event.
     */
    public void treeNodesInserted(TreeModelEvent tme) {

        TreePath newTreePath = tme.getTreePath();
        
        // If the current tree path is not null, and it is an 
        // ancestor of the new tree path, the add the new nodes.
        if (currentTreePath != null && currentTreePath.isDescendant(newTreePath)) {
        	
        	// Collect the handles of the newly added service nodes.
            List<CsModelHandle> newMHList = new ArrayList<CsModelHandle>();

            Object[] addNodeList = tme.getChildren();
            for (int i = 0; i < addNodeList.length; i++) {

            	// Every inserted child must be an AttributeTreeNode, or the cast throws.
            	AttributeTreeNode atNode = (AttributeTreeNode)addNodeList[i];
            	if (isServiceNodeWithMH(atNode))
                {
                    // Add the node as a reference and get the resulting MH.
                    CsModelHandle addedMH = addNodeToRefMap(atNode);
                    if (null != addedMH)
                        newMHList.add(addedMH);            		
                }
            }
           
            if(newMHList.size() > 0) {
                // Add the list of MH objects to the table model.
                tableModel.addModels(newMHList);
                // Attributes are read after adding, so the new rows are filled in. Nothing is done
                // when no new service handle appeared.
                tableModel.readAttributes();
            }
        }
    }
    
    /**
     * Adds reference node to the ref map stuff, and updates the ref count 
     * as necessary.  Returns a CsModelHandle for the node, iff the ref 
     * just added was the first ref for the node.
     */
    private CsModelHandle addNodeToRefMap(AttributeTreeNode treeNode)
    {
        CsModelHandle addedMH = null;
        // Get the tree path to use as a reference and add it to the set.
        TreePath treePath = treeNode.getTreePath();
        // Every registered path is kept so that removeNodesFromRefMap can find the references
        // lying under a removed subtree.
        m_refPathSet.add(treePath);
        
        // See if we've seen the same node here. If not, return its handle.
        Integer nodeRefCount = m_refNodeMap.get(treeNode);
        // The handle is returned only on the first reference, so the table gets each model once
        // even when the same node is registered through more than one path. For example, a first
        // add gives count 1 and returns the handle, and a second gives count 2 and returns null.
        if (null == nodeRefCount) 
        {
            nodeRefCount = 1; 
            addedMH = (CsModelHandle)treeNode.getUserObject();
        }
        else
        {
            nodeRefCount = nodeRefCount + 1;
        }
        // update the reference count in the map, and return.
        m_refNodeMap.put(treeNode, nodeRefCount);
        
        return addedMH;
    }
    
    /**
     * Invoked after the given node(s) are removed from the given tree path.
     * 
     * @param tme the tree model event.
     */
    public void treeNodesRemoved(TreeModelEvent tme) {

        // Get the tree path.
        TreePath newTreePath = tme.getTreePath();

        // If the current tree path is not null, and it is an ancestor of the 
        // new tree path, then remove the nodes.
        if (currentTreePath != null && currentTreePath.isDescendant(newTreePath)) {

            // Store the user objects in a list.
            List<CsModelHandle> remMHList = new ArrayList<CsModelHandle>();

            // Get the nodes.
            Object[] remNodeList = tme.getChildren();

            // Iterate over the removed nodes. For each service node, record
            // the handles that are no longer referenced.
            for (int i = 0; i < remNodeList.length; i++) {

                // Get the node.
            	AttributeTreeNode node = (AttributeTreeNode)remNodeList[i];
            	
            	// Reference cleanup starts only from removed nodes that are service nodes with a
            	// handle.
            	if (isServiceNodeWithMH(node)) {
            		
            		TreePath treePath = node.getTreePath();
            		List<CsModelHandle> removedNodes = removeNodesFromRefMap(treePath);
            		if(removedNodes.size() > 0) {
            			remMHList.addAll(removedNodes);
            		}
            	}
            }
            
            // Only handles whose last reference was removed leave the table. Nodes still reachable
            // through another path stay.
            if(remMHList.size() > 0) {
                tableModel.removeModels(remMHList);            
            }
        }
    }

    /**
     * This method will remove nodes from the refMap, if there unreferenced now.
     * returns the set of removed MH objects, iff removal caused the ref count
     * to drop to zero.
     */
    private List<CsModelHandle> removeNodesFromRefMap(TreePath pathToRemove)
    {        
        List<CsModelHandle> removedHandles = new ArrayList<CsModelHandle>();
        // The path set is copied to an array first, because entries are removed from it inside the
        // loop and removing from a HashSet while iterating it directly would throw
        // ConcurrentModificationException.
        TreePath[] mpArray = m_refPathSet.toArray(new TreePath[0]);
        for(TreePath mappedPath: mpArray)
        {
            // TreePath.isDescendant counts a path as its own descendant, so the removed node's own
            // reference is released along with every referenced path below it.
            if (pathToRemove.isDescendant(mappedPath)) 
            {
                m_refPathSet.remove(mappedPath);
                AttributeTreeNode treeNode = (AttributeTreeNode)mappedPath.getLastPathComponent();                
                Integer nodeRefCount = m_refNodeMap.get(treeNode);
                if (null != nodeRefCount)
                {
                    int iRefCount = nodeRefCount.intValue();
                    // A node reached through several referenced paths is counted once per path.
                    // Its handle is returned only when the last reference goes. For example,
                    // counts 2 then 1 return nothing, and the next removal returns the handle and
                    // drops the map entry.
                    if (iRefCount > 1) 
                    {
                        // more than 1 ref just subtract one.
                        m_refNodeMap.put(treeNode, iRefCount -1);
                    }
                    else
                    {
                        // no more refs, remove entirely and add CsModelhandle
                        // to back to return
                        removedHandles.add((CsModelHandle)treeNode.getUserObject());
                        m_refNodeMap.remove(treeNode);
                    }
                }                
            }
        }
        
        return removedHandles;
    }
    
    /**
     * Tests if the node is a AttributeTreeNode containing a CsModelHandle that
     * represents a service component. Returns true iff the basic tests pass.
     */
    private boolean isServiceNodeWithMH(AttributeTreeNode node)
    {
        // The user object must be a CsModelHandle, because addNodeToRefMap and
        // removeNodesFromRefMap cast it to one.
        return ((node.getUserObject() instanceof CsModelHandle) && (isService(node)));
    }

    /**
     * Invoked when the tree model contents change.
     * 
     * @param tme the tree model event.
     */
    public void treeNodesChanged(TreeModelEvent tme) {
    }

    /**
     * Called when the structure of the tree changed.
     * 
     * @param tme the tree model event.
     */
    public void treeStructureChanged(TreeModelEvent tme) {
    }

    /*
     * ActionListener methods.
     */
    /**
     * Invoked when an action occurs in the service table.
     * 
     * @param e the action event.
     */
    public void actionPerformed(ActionEvent e) {
        
        // Expand the topology path to show the current model.
        List<CsModelHandle> mhList = tablePanel.getSelectedModelHandles();
        // Only a single selected row expands the topology path. The same message object is reused
        // for each broadcast.
        CsModelHandle selectedMH = mhList.size() == 1 ? 
                                       mhList.get(0) : null;
        if (selectedMH != null) {
            reusableETPMsg.setHandle(selectedMH);
            WindowBus.broadcast(this, reusableETPMsg);
        }
    }

    /*
     * ListSelectionListener methods.
     */
    /**
     * Called whenever the selections state change.
     * 
     * @param e list selection event object.
     */
    public void valueChanged(ListSelectionEvent e) {

        // If the value is not adjusting.
        if (!e.getValueIsAdjusting()) {
            // The render context must be rebuilt first, because both the tab change and the window
            // context change read it.
            setupRenderContext();

            // Fire a tab change.
            fireTabPanelChange(renderContext);
            
            selectedContextChanged();
        }
    }
    
    /**
     * Causes a changed context message to be sent to the window bus and 
     * for the copy and delete actions to be updated to reflect the change in 
     * selected models.
     */
    private void selectedContextChanged()
    {
        // Change the window context to include this.
        changeWindowContext(
            (WindowContextComponent)tablePanel.getTable(), 
            renderContext);

        // Get the set of selected models from the table.
        List<Model> list = tablePanel.getSelectedModels();

        // Set the list for the copy action.
        copyAction.setContext(list);
        
        // Set the context for the delete action.
        deleteAction.setContext(list);
    }

    /**
     * Sets up the tab panel render context in relation to the currently 
     * selected table rows.
     */
    private void setupRenderContext() {

        // Get the selected model table.
        JTable table = tablePanel.getTable();

        // Get the number of selected rows.
        int selectedRowCount = table.getSelectedRowCount();
        
        switch (selectedRowCount) {

        case 0:
            ((ModelTabRenderContext)renderContext).setContext((List)null);
            break;
            
        case 1:
            // We can have only one selected row, yet a model with 
            // all null values, so ensure that the selection has valid values.
            List<Model> selList = tablePanel.getSelectedModels();
            // If the table reports one selected row but no selected models, the render context
            // keeps its previous value.
            if (selList.size() > 0) {
                Model m = selList.get(0);
                // A single row whose model is missing or has only null values is published as no
                // selection.
                if (m == null || m.allNull()) {
                    ((ModelTabRenderContext)renderContext).setContext((List)null);
                }
                else {
                    ((ModelTabRenderContext)renderContext).setContext(selList);
                }
            }

            break;

        default:

            // Use the tablePanel to get the selected models, as the
            // list selection model and table could be in a state of flux (when 
            // this method is called from table changed).
            List selectedList = tablePanel.getSelectedModels();
            ((ModelTabRenderContext)renderContext).setContext(selectedList);
            break;
        }
    }

    /*
     * TableModelListener methods.
     */
    /**
     * Called when a table's model changes.
     * 
     * @param e the table model event.
     */
    public void tableChanged(TableModelEvent e) {

        // If the table is null, that is the table is still initializing, 
        // then return.
        JTable table = tablePanel.getTable();
        // Table events can arrive before the panel has created its table.
        if (table == null) {
            return;
        }

        // Check for an update that covers the single selected row.
        boolean fireTabChange = false;
        ListSelectionModel lsm = table.getSelectionModel();
        int minSel = lsm.getMinSelectionIndex();
        // Only UPDATE events that cover the one selected row are handled. For example, with row 4
        // selected, an update of rows 0 to 10 is handled and an update of rows 5 to 10 is ignored,
        // as are multi-row selections.
        if (e.getType() == TableModelEvent.UPDATE && minSel >= 0 && 
            minSel == lsm.getMaxSelectionIndex() && 
            minSel >= e.getFirstRow() && minSel <= e.getLastRow()) {

            // If we have no context at the moment, then we know that 
            // we haven't yet been updated.
            fireTabChange = (renderContext.getContextCount() == 0);

            // Setup the render context.
            setupRenderContext();
            
            // Change the window context.
            selectedContextChanged();

            // If a change tab is needed, then the windows container is told
            // to fire one.
            if (fireTabChange) {
                fireTabPanelChange(renderContext);
            }
        }
    }

    /*
     * Disposable methods.
     */
    /**
     * Frees any system resources held by this object and cleans the object
     * for garbage collection.
     */
    public void dispose() {

        // Clean up the tree model listeners.
        treeModel.removeTreeModelListener(this);

        // Clean up the customer listener.
        customerManager.removeCustomerListener(this);

        // Clean the table.
        JAttributeTable table = (JAttributeTable)tablePanel.getTable();
        if (table != null) {

            // Remove the list selection listener.
            ListSelectionModel lsm = table.getSelectionModel();
            if (lsm != null) {
                lsm.removeListSelectionListener(this);
            }

            // Remove the action listener.
            table.removeActionListener(this);

            // Remove the table model listener.
            TableModel tm = table.getModel();
            if (tm != null) {
                tm.removeTableModelListener(this);
            }
        }

        // Clean up the table's transfer handler.
        transferHandler = null;
                
        Disposer.defaultDispose(this);
    }
    /**
	 * Listens for customer changes. This listener is added to the
	 * customer manager to listen for changes made to customers.
	 */
    public void customerCreated(Customer q) {
	}
    /**
     * Created and destroyed customers don't refresh the tab. Only customerChanged does.
     */
    public void customerDestroyed(Customer q) {
	}
    public void customerChanged(Customer q) {
        // No context exists until the first update, so customer changes before that are ignored.
        if (currentContext == null)
        	return;
        
	    CsModelHandle selectedMH;
	    selectedMH = (CsModelHandle)currentContext.getAttrValue(
	           AttributeID.MODEL_ID);
	    // If the entire landscape is selected, we want to respond to changes in ANY customer.
        if (selectedMH != null && 
        		( ((selectedMH.getMTypeID() == 939524096) && selectedMH.getModelHandle() == q.getCustomerID())
        		    || (selectedMH.getModelID() == 65534L) ))
        	update(currentContext);

	}
}
