package com.rendato.spectrum.app.topo.client.list;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.ContextTypeDefs;
import com.rendato.spectrum.app.topo.client.collections.ClientCollectionManager;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.topo.client.hierarchy.CollectionTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerCopyAction;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerCutAction;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerDeleteAction;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerPasteAction;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerRemoveAction;
import com.rendato.spectrum.app.topo.client.hierarchy.FolderHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.ModelHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.search.AbstractCustomSearchResultsToolBar;
import com.rendato.spectrum.app.topo.client.table.ClientModelListTableModel;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.topo.common.topology.ErrorCode;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.table.AbstractAttributeTableModel;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.util.ReflectionUtils;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * List tab that shows the members of the container selected in the hierarchy tree. Drag and drop,
 * and the edit buttons, exist only for users with the "sam" "manage-services" privilege.
 */
public class TopologyListTabPanel extends AbstractTopologyListTabPanel implements UserPrivilegeListener
{
	private static final long serialVersionUID = 1L;
	private ExplorerCutAction		cutAction;
	private ExplorerDeleteAction	deleteAction;
	private ExplorerPasteAction		pasteAction;
	private ExplorerCopyAction		copyAction;
	private ExplorerRemoveAction	removeAction;
	private TopologyListTableTransferHandler transferHandler;
	private TableExportButton		exportBtn;
	private ClientCollectionManager collectionMgr;

	private static final String GLOBAL_COLL_FOLDER_TAG = "com.rendato.spectrum.app.topo.client.hierarchy.GlobalCollFolderName";
	private static final String GLOBAL_COLL_FOLDER_NAME = ResourceManager.getString(GLOBAL_COLL_FOLDER_TAG, null);
	private HashMap gcMap = new HashMap();
	private IconConfigFactory				iconConfigFactory	= null;
	private AbstractCustomSearchResultsToolBar customToolBar = null;
	private TabRenderContext lastTabContext = null;

	public TopologyListTabPanel(ApplicationContext appContext, String id)
	{
		// The base class gets the "topo" sub-context, so every later use of context refers to that
		// sub-context and not to appContext.
		super(appContext.getSubAppContext("topo"), id);
        try
        {
			// If a lookup fails the error is only printed and the fields not yet set stay null.
			iconConfigFactory =
				(IconConfigFactory) ContextFactory.getContextObject(
				                          "com.rendato.topo.client.config.iconConfigFactory", "global", context);
			collectionMgr =
				(ClientCollectionManager) ContextFactory.constructContextObject(
				                          "com.rendato.topo.CollectionManager", "global", context);
		}
        catch (Exception e)
        {
            e.printStackTrace();
		}
		JTable table = getTable();
		// construct the transfer handler only if the user may manage services
		if((table != null) && userSec.hasPrivilege("sam", "manage-services"))
		{
		   	table.setDragEnabled(true);
		   	table.setDropMode(DropMode.ON);
		   	// The table's current transfer handler is read and passed in before it is replaced, so
		   	// these two calls must stay in this order.
		   	transferHandler = new TopologyListTableTransferHandler(context,table.getTransferHandler(), table);
		   	table.setTransferHandler(transferHandler);
		}
	}

    /**
     * Releases the transfer handler and the privilege listener.
     */
	public void dispose()
	{
		transferHandler = null;

		// Stop privilege callbacks before the base class tears the panel down.
		userSec.removePrivilegeListener(this);

		super.dispose();
	}

	protected MappedTreeModel initTreeModel(ApplicationContext context) throws ContextException
	{
    	return (MappedTreeModel) ContextFactory.constructContextObject(
   												"com.rendato.topo.HierarchyTreeModel","global",context);
	}

	protected void setupToolBar()
	{
		// initialize the explorer actions
		cutAction = new ExplorerCutAction(context);
		// Every action is created even without the privilege, because handleVerificationOfTC and
		// selectedContextChanged call setContext on all of them unconditionally.
		deleteAction = new ExplorerDeleteAction(context);
		pasteAction = new ExplorerPasteAction(context);
		removeAction = new ExplorerRemoveAction( context );
		copyAction = new ExplorerCopyAction(context );

		toolBar = new TopologyListToolBar(this);

		if(userSec.hasPrivilege("sam", "manage-services"))
		{
			JToolBarButton 	tbBtn = new JToolBarButton(deleteAction);
			tbBtn.setToolTipText((String)deleteAction.getValue(Action.LONG_DESCRIPTION));
			toolBar.add(tbBtn);
			tbBtn = new JToolBarButton(copyAction);
			tbBtn.setToolTipText((String)copyAction.getValue(Action.LONG_DESCRIPTION));
			toolBar.add(tbBtn);
			tbBtn = new JToolBarButton(cutAction);
			tbBtn.setToolTipText((String)cutAction.getValue(Action.LONG_DESCRIPTION));
			toolBar.add(tbBtn);
			tbBtn = new JToolBarButton(removeAction);
			tbBtn.setToolTipText((String)removeAction.getValue(Action.LONG_DESCRIPTION));
			toolBar.add(tbBtn);
			tbBtn = new JToolBarButton(pasteAction);
			tbBtn.setToolTipText((String)pasteAction.getValue(Action.LONG_DESCRIPTION));
			toolBar.add(tbBtn);
		}

		// Created without a table; setupListeners attaches the table once it exists.
		exportBtn = new TableExportButton(null);
		toolBar.add(exportBtn);

		add(toolBar);
	}

	protected void setupListeners()
	{
		super.setupListeners();

		JTable table = tablePanel.getTable();
		if(table != null)
			exportBtn.setTable(table);
	}

	/**
	 * Swaps the custom toolbar only when the requested class differs from the current one. A null
	 * class name removes the current toolbar and adds none.
	 */
	private void addCustomToolBar(TopologyListTabPanel listTabPanel, String toolBarClassName)
	{
		if(listTabPanel.customToolBar == null ||
			!listTabPanel.customToolBar.getClass().getName().equals(toolBarClassName))
		{
			// Remove existing custom tool bar first.
			if(listTabPanel.customToolBar != null)
			{
				// remove the backend attributes...
				List attrList = listTabPanel.customToolBar.getAttrList();
				if(attrList != null)
				{
					// Drop the backend attributes the old toolbar contributed;
					// handleVerificationOfTC adds them when it loads a container.
					backEndModel.removeAttributes(attrList);
				}
				listTabPanel.remove(listTabPanel.customToolBar);
				listTabPanel.customToolBar.dispose();
				listTabPanel.customToolBar = null;
			}

			// Add a new custom toolbar.
			listTabPanel.customToolBar =
								getCustomToolbar(toolBarClassName, lastTabContext);

			if(listTabPanel.customToolBar != null)
			{
				// Index 1 inserts the toolbar as the second child of the panel.
				listTabPanel.add(listTabPanel.customToolBar,1);
				listTabPanel.customToolBar.setVisible(true);

				// update the backend model attributes
				List attrList = listTabPanel.customToolBar.getAttrList();
				if (attrList != null && attrList.size() > 0)
				{
					JTable table = getTable();
					// The selection is cleared before the rows are removed, so it never points at
					// rows that are gone. The rows are reloaded later with the new toolbar's
					// attributes.
					table.getSelectionModel().clearSelection();
					backEndModel.removeAllRows();
					previousContObj = null;
				}
			}
		}
	}

	/**
	 * Returns null for a null class name. Otherwise the class must have a constructor that takes
	 * exactly one TabRenderContext.
	 */
	private AbstractCustomSearchResultsToolBar getCustomToolbar(String className, TabRenderContext context)
	{
		AbstractCustomSearchResultsToolBar customToolbar = null;

		if (className != null)
		{
			Class[] classArgs = new Class[] { TabRenderContext.class };
			Object[] args = new Object[] {context};

			customToolbar =
				(AbstractCustomSearchResultsToolBar)ReflectionUtils.createObject(className, classArgs, args);
		}
		return customToolbar;
	}

	public void update(TabRenderContext newContext)
	{
		// Stored first, because addCustomToolBar builds a new toolbar from lastTabContext.
		lastTabContext = newContext;
		CsModelHandle selectedMH	= (CsModelHandle)newContext.getAttrValue( AttributeID.SELECTED_MH );
		CsModelHandle deviceMH		= (CsModelHandle)newContext.getAttrValue( AttributeID.DEVICE_MH );
		updatePrevContextAttrs(newContext);
		Object containerObj			= null;
		String security				= null;

		// Change the toolbar if necessary.
		Object mtype = newContext.getAttrValue(AttributeID.MTYPE_HANDLE);
		if (mtype instanceof Number)
		{
			String toolBar = iconConfigFactory.getListToolBarClassName(((Number)mtype).intValue());
			addCustomToolBar(this, toolBar);
		}

		// Update the Container obj.
		errorCode = null;
		Integer contextType = (Integer)newContext.getAttrValue(AttributeID.CONTEXT_TYPE);
		CsModelHandle containerMH = selectedMH;
		
		// When a device handle is present, the container and its security string come from other
		// attributes. containerMH changes only if that container is itself a model handle.
		if(deviceMH == null)
		{
			// if no interface or port models were selected
			if (contextType == ContextTypeDefs.FOLDER || contextType == ContextTypeDefs.GCFOLDER)
				containerObj = newContext.getAttrValue( AttributeID.FOLDER_OBJECT );
			else
				containerObj = selectedMH;

			security = (String)newContext.getAttrValue( AttributeID.SELECTED_SEC );
		}
		else
		{
			containerObj = newContext.getAttrValue( AttributeID.CONTAINER_MH );
			if (containerObj instanceof CsModelHandle)
				containerMH = (CsModelHandle)containerObj;
			security = (String)newContext.getAttrValue( AttributeID.CONTAINER_SEC );
		}

		// The error checks run in order and each can overwrite the last, so a security error beats
		// a non-model error, which beats "no model selected".
		if (containerObj == null)
			errorCode = ErrorCode.NO_MODEL_SELECTED_ERROR;

		if (contextType == ContextTypeDefs.MYSPECTRUM || contextType == ContextTypeDefs.LANDSCAPE)
			errorCode = ErrorCode.NON_MODEL_SELECTED_ERROR;

		// now check for security
		if ( security !=null && !userSec.hasPrivilege( "topo","model", security ) )
			errorCode = ErrorCode.SECURITY_ERROR;
		// keep track of the TreePath if there was any...
		currentContTreePath = (TreePath)newContext.getAttrValue( AttributeID.CONTAINER_TREE_PATH );

		// This is an identity comparison. The same container object only re-verifies the selection
		// and does not re-check the table configuration.
		if (containerObj != previousContObj && errorCode == null)
		{
			// check if table config has to be changed
			previousContMH	= containerMH;
			// Without a selected model, the container stands in as the selected object.
			Object selectedObj = (selectedMH == null) ? containerObj : selectedMH;

			checkForTableConfigChange(newContext, containerObj, selectedObj, null);
		}	// if(containerObj != previousContObj)
		else
		{
			// Possible change in selection
			handleVerificationOfTC(newContext, containerObj, selectedMH, null);
		}
	} // public void update( TabRenderContext newContext )

	private void updatePrevContextAttrs(TabRenderContext context)
	{
		prevContextAttrs.clear();
	}

	/**
	 * Loads the container's children into the table when the container changed. It then resets the
	 * edit actions, restores or sets the selection, and updates the status border.
	 */
	protected void handleVerificationOfTC(TabRenderContext newContext,
										  Object containerObj,
										  Object selectedObj,
										  AttributeTreeNode err)
	{
		TreeNode treeNode = (currentContTreePath != null) ?
							((TreeNode)currentContTreePath.getLastPathComponent()) : null;

		// Get the selected MH & name string
		CsModelHandle selectedMH = (selectedObj instanceof CsModelHandle) ?
									(CsModelHandle)selectedObj : null;

		// first check if the model changed
		if (containerObj != previousContObj && errorCode == null)
		{
			// Cached collection handles belong to the previous container. getGCNodeMH consults
			// gcMap first, so it must be emptied here.
			gcMap.clear();
			// save the current lookup obj
			previousContObj = containerObj;
			if (currentContTreePath != null)
			{
				ArrayList containerList = new ArrayList();
				String rootSecurity = null;

			 	if (treeNode instanceof ModelHierarchyTreeNode)
				{
					ModelHierarchyTreeNode mtna = (ModelHierarchyTreeNode)treeNode;
					rootSecurity = (String) mtna.getValueByAttrID(AttributeID.SECURITY_STRING);
				}

				Map models = new HashMap();
				// treeNode is non-null here because currentContTreePath was checked above.
				for(int i = 0; i < treeNode.getChildCount(); i++)
				{
					// Add only models that are not user restricted and that pass
					// the module security check.
					TreeNode childNode = treeNode.getChildAt(i);
					if (childNode instanceof ModelHierarchyTreeNode)
					{
						ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode)childNode;

						// A child is listed only if it is not user restricted and its security
						// string is null or passes the "topo" "model" privilege check.
						String secString = (String)mtn.getValueByAttrID(AttributeID.SECURITY_STRING);
						Boolean userRestricted = (Boolean)mtn.getValueByAttrID(AttributeID.USER_RESTRICTED_ACCESS);
						// if no userRestrictions on the element
						if( (userRestricted == null || !userRestricted.booleanValue()) &&
							(secString == null || userSec.hasPrivilege( "topo","model", secString )) )
						{
							containerList.add(mtn.getUserObject());	// Add to list of folder members
						}
					}
					else if (childNode instanceof CollectionTreeNode &&
	                    (treeNode instanceof ModelHierarchyTreeNode || 
	                    (treeNode instanceof FolderHierarchyTreeNode && 
	                     ((FolderHierarchyTreeNode)treeNode).getName().equals(GLOBAL_COLL_FOLDER_NAME))))
				    { 
						// Collection children are listed only under a model node or under the
						// folder whose name equals the global collection folder name from the
						// resource bundle.
						Object gcObject = ((DefaultMutableTreeNode)childNode).getUserObject();
						// Add only the content's homeModelHandle
						if (gcObject != null)
						{
							// Can be null; the entry is still added to the list and to gcMap.
							CsModelHandle gcMH = getGCNodeMH((DefaultMutableTreeNode)childNode);
							containerList.add( gcMH );
							gcMap.put(gcObject, gcMH);
							
						}
					}
				}			// iterating over child nodes
				// The toolbar's attributes are added before setModelList, so the new rows are
				// built with them.
				List attrList = (customToolBar != null) ?
				                customToolBar.getAttrList() : null;
				if (attrList != null && attrList.size() > 0)
				{
					backEndModel.addAttributes(attrList);
				}
				tablePanel.setModelList( containerList );
				ManagedTableModel mtm = tablePanel.getManagedTableModel();
				if(mtm != null)
					toolBar.updateToolBar(mtm);
			}		// if( currentContTreePath != null )
		}
		// Actions are emptied here and refilled near the end only when there is no error. On error
		// they keep no selection.
		cutAction.setContext( null, null );
		deleteAction.setContext( null );
		removeAction.setContext( null );
		copyAction.setContext(null);
		copyAction.setParentTreePath( currentContTreePath );
		pasteAction.setContext( currentContTreePath );

        // Set the parentTreePath to the transferHandler, if its there...
        if(transferHandler != null)
        	transferHandler.setParentTreePath(currentContTreePath);


		// if the OpenWindowButton was pressed initially
		if (initialSelectedRowIDs != null)
			selectedMH = null;	// ignore the MH that come in...

		if (errorCode == null)
		{
			// Get the latest table model
			JTable table = getTable();
			if (table != null)
			{
				ManagedTableModel mtm = tablePanel.getManagedTableModel();
				if( mtm != null)
				{
					int selectedRowCount = table.getSelectedRowCount();
					int rowToSelect = -1;

					// If a new model is selected, change the table selection accordingly
					if ((selectedMH != null) &&
							  ((rowToSelect = mtm.getRowById(selectedMH)) != -1))
					{
						// With both flags false this replaces the selection with that single row.
						table.changeSelection(rowToSelect, 0, false, false);
					}
					else if (previousContMH != null && selectedRowCount == 0)
					{
						// If there was a previous selection, use that
						// Also handles scenario where an element gets removed when 1 item
						// was selected, we do not want the selection to be changed to
						// the first element in the list automatically
						setPrevContainerContext(previousContMH);
						if (treeNode instanceof FolderHierarchyTreeNode)
							((ModelTabRenderContext)renderContext).setStringRep(""+treeNode); //sync up the string rep.
						fireTabPanelChange(renderContext);
					}
					// If the first item is not the current selected item, then for usability, set
					// selection to the first item in the list
					else if(table.getRowCount() > 0 && selectedRowCount == 0)
						table.changeSelection( 0, 0, false, false );
					else if (selectedRowCount == 0)
					{
						// clear selection
						((ModelTabRenderContext)renderContext).setContext(null);
						fireTabPanelChange(renderContext);
					}
				}
			}
		}

		if (errorCode != null)
		{
			// On error the table is emptied, but previousContObj is still recorded. A repeat
			// update with the same container then takes the re-verify path.
			ClientModelListTableModel dataModel =
				   (ClientModelListTableModel)tablePanel.getDataTableModel();
			if (dataModel != null)
				dataModel.removeAllRows();
			// save the current lookup obj
			previousContObj = containerObj;
		}
		else
		{
			// set up the selection correctly if popping out a window
			if( initialSelectedRowIDs != null )
			{
				JTable displayTable = getTable();
				AttributeTableModel atm = tablePanel.getManagedTableModel();
				if (atm != null && displayTable != null)
				{
					ListSelectionModel lsm = displayTable.getSelectionModel();
					// Adjusting mode lets listeners treat the whole clear-and-add sequence as one
					// change.
					lsm.setValueIsAdjusting(true);

					// first clear the current selection
					lsm.clearSelection();
					// Starts at 0, so if none of the IDs are found the table scrolls to the first
					// row.
					int lastSelectedRow = 0;
					for( int i = 0; i < initialSelectedRowIDs.size(); i++ )
					{
						int row = atm.getRowById(initialSelectedRowIDs.get(i));

						if (row >= 0)
						{
							lsm.addSelectionInterval( row, row );
							if( row > lastSelectedRow )
								lastSelectedRow = row;
						}
					}			// for loop [ initialSelectedRowIDs.size() ]
					lsm.setValueIsAdjusting(false);
					// scroll the table to the last selected row
					displayTable.scrollRectToVisible( displayTable.getCellRect(lastSelectedRow, 0, false) );
				}		// if( atm != null && displayTable != null )
				// since, we have set the selection, we dont want to change the selection
				initialSelectedRowIDs = null;
			}

			if (initialSearchInput != null)
			{
				// The field is nulled right below, so the runnable needs its own final copy. The
				// search text is applied after the current event finishes.
				final String si = initialSearchInput;

				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						toolBar.setSearchInput(si);
					}
				});

				initialSearchInput = null;
			}
		}	// else [ if( errorCode != null ) ]

		repaint();

		// Set up the border based on the model.
		long currentDomainID = 0;
		// The domain comes from the container handle if there is one, else from the context
		// attribute, else it stays 0.
		if (previousContObj instanceof CsModelHandle)
		{
			currentDomainID = ((CsModelHandle)previousContObj).getModelDomainID();
		}
		else
		{
			Number domainID = (Number)newContext.getAttrValue(AttributeID.DOMAIN_ID);
			if (domainID != null)
				currentDomainID = domainID.longValue();
		}

	   if (errorCode == null)
	   {
			int mtypeID = getSelectedMtypeID();
			// Now populate the cutAction appropriately
			List selectedObjList = null;

			// collections are identified by name
			if(mtypeID == CustomCollection.GLOBAL_COLLECTION_MTYPE)
			{
			 	selectedObjList = getSelectedModelNames();
			}
			else
			{
			 	selectedObjList = getSelectedModelHandles();
			}
			cutAction.setContext( previousContObj, selectedObjList );
			copyAction.setContext(selectedObjList);
			deleteAction.setContext( selectedObjList );
			removeAction.setContext( previousContObj, selectedObjList );
		}
		setStatusBorder(currentDomainID);

	} // handleVerificationOfTC( TabRenderContext newContext, Object containerObj, Object selectedObj, AttributeTreeNode err )

	/**
	 * Called when the user's privileges change.
	 * @param group This is the privilege group that has changed
	 * @param privilege This is the privilege that has changed (can be null if the entire group has been set).
	 */
	public void privilegeChanged(String group, String privilege) {
		TreeNode	treeNode;

		if( currentContTreePath != null )
		{
			treeNode = ((TreeNode)currentContTreePath.getLastPathComponent());
			String securityString = null;

		 	if (treeNode instanceof ModelHierarchyTreeNode)
			{
				ModelHierarchyTreeNode mtna = (ModelHierarchyTreeNode)treeNode;
				securityString = (String)mtna.getValueByAttrID(AttributeID.SECURITY_STRING);
			}
		}		// if( currentContTreePath != null )
	}

	protected void selectedContextChanged()
	{
		super.selectedContextChanged();

		int mtypeID = getSelectedMtypeID();
		// Now populate the cutAction appropriately
		List selectedObjList = null;
		List selectedModelList = null;

		// collections are identified by name
		if(mtypeID == CustomCollection.GLOBAL_COLLECTION_MTYPE)
		{
		 	selectedObjList = getSelectedModelNames();
		}
		else
		{
		 	selectedObjList = getSelectedModelHandles();
		 	selectedModelList = getSelectedModels();
		}
		cutAction.setContext( previousContObj, selectedObjList );
		// Copy and delete get the full model objects when available. For collections they get
		// names instead.
		copyAction.setContext( (selectedModelList != null) ? selectedModelList : selectedObjList );
		removeAction.setContext( previousContObj, selectedObjList );
		deleteAction.setContext( (selectedModelList != null) ? selectedModelList : selectedObjList );

		if (customToolBar != null)
		{
			JTable table = getTable();
			if (table != null)
			{
				// Update the dataModel
				customToolBar.setContext(renderContext,
										 (AbstractAttributeTableModel)tablePanel.getDataTableModel());
			}
		}
	}

	/**
	 * Get module type ID of the selected object in a list panel.
	 * @return int
	 */
	protected int getSelectedMtypeID()
	{
		// Uses only the first selected row. Returns 0 when there is no table, no selection, or no
		// value.
		int mtypeID = 0;
		JTable table = getTable();
		if (table != null)
		{
			AttributeTableModel atm = (AttributeTableModel)table.getModel();
			int selectedRow = table.getSelectedRow();
			if (atm != null && selectedRow >= 0)
			{
					Number mtype = (Number)atm.getValueByAttrID(selectedRow,
																AttributeID.MTYPE_HANDLE);
					if (mtype != null)
						mtypeID = mtype.intValue();
			}
		}
		return mtypeID;
	}

	/**
	 * Get the name of the selected object in a list panel.
	 * @return String
	 */
	protected String getSelectedModelName()
	{
		String mName = null;
		JTable table = getTable();
		if (table != null)
		{
			AttributeTableModel atm = (AttributeTableModel)table.getModel();
			int selectedRow = table.getSelectedRow();
			if (atm != null && selectedRow >= 0)
			{
					mName = (String)atm.getValueByAttrID(selectedRow,
														 AttributeID.MODEL_NAME);
			}
		}
		return mName;
	}

	/**
	 * Get the names of selected objects in a list panel.
	 * @return List
	 */
	protected List getSelectedModelNames()
	{
		String mName = null;
		ArrayList mNames = new ArrayList();
		JTable table = getTable();
		if (table != null)
		{
			AttributeTableModel atm = (AttributeTableModel)table.getModel();
			int[] selectedRows = table.getSelectedRows();
			int selectedRowCount = selectedRows.length;
			if (atm != null && selectedRowCount > 0)
			{
				for (int i=0; i<selectedRowCount; i++)
				{
					// One entry per selected row, in selection order; missing names add null.
					mNames.add(atm.getValueByAttrID(selectedRows[i],
														 AttributeID.MODEL_NAME));
				}
			}
		}
		return mNames;
	}
	
	public void mouseClicked(MouseEvent e)
	{
		// On a double click, a collection is sent by name and anything else by its significant
		// handle. Nothing is sent when that is null.
		if(e.getClickCount() == 2)
		{
			Object selectedMH = null;
			int mtypeID = getSelectedMtypeID();
			if (mtypeID ==  CustomCollection.GLOBAL_COLLECTION_MTYPE)
				selectedMH = getSelectedModelName();
			else
				selectedMH = getSelectedSignificantMH();
			// Broadcast to all ETPs
			if(selectedMH != null)
			{
				// The same message object is reused, so its handle is overwritten on every
				// broadcast.
				reusableETPMsg.setHandle(selectedMH);
				WindowBus.broadcast(this, reusableETPMsg);
			}
		}
	}

	/**
	 * Lookup order: the gcMap cache, then the collection's home, then its first duplicate handle.
	 * Returns null for non-collection nodes or when all of these fail.
	 */
	protected CsModelHandle getGCNodeMH(DefaultMutableTreeNode node)
    {
        CsModelHandle mh = null;
        if (node instanceof CollectionTreeNode)
        {
			// See if nodeMH already available in gcMap
            mh = (CsModelHandle)gcMap.get(node.getUserObject());
			if (mh == null)
			{
				// Home node not available but check gcHandles list
				CustomCollection c = collectionMgr.getCollection( (String)node.getUserObject());
				if (c != null)
				{ 
					mh = c.getHome();  
					// If still mh is null, which means the algorithm to find home had failed
					// then we take the first CsModelHandle in the collection..
					if (mh == null)
					{
						CsModelHandle[] gcHandles = c.getDuplicateMHs();
						if (gcHandles != null && gcHandles.length > 0)
						{
							mh = gcHandles[0]; 
						}
					}
				}			// if (c != null)
			}				// if (mh == null)
		}					// if (node instanceof CollectionTreeNode)
        return mh;
    }    

	protected void addToPopup(JPopupMenu popup)
	{
		super.addToPopup(popup);
	}

	/**
	 * Checks if the specified treeNode is CollectionTreeNode, otherwise calls
	 * the base class method.
	 * 
	 * @param node The treeNode to be removed.
	 * 
	 * @return CsModelHandle 
	 */
	protected CsModelHandle treeNodeRemoved(DefaultMutableTreeNode node)
    {
        CsModelHandle mh = null;
        if (node instanceof CollectionTreeNode)
        {
			// See if nodeMH already available in gcMap
            mh = getGCNodeMH(node);
			// The handle is resolved before the cache entry is removed, since getGCNodeMH reads
			// gcMap.
			gcMap.remove(node.getUserObject());
        }
        else
		{
			mh = super.treeNodeRemoved(node);
		}
        return mh;
    }

	/**
	 * Checks if the specified treeNode is CollectionTreeNode, otherwise calls
	 * the base class method.
	 * 
	 * @param node The treeNode to be added.
	 * 
	 * @return CsModelHandle 
	 */
	protected CsModelHandle treeNodeAdded(DefaultMutableTreeNode node)
    {
        CsModelHandle mh = null;
        if (node instanceof CollectionTreeNode)
        {
			// See if nodeMH already available in gcMap
            mh = getGCNodeMH(node);
			// Only non-null handles are cached, so a failed lookup is retried next time.
			if (mh != null)
				gcMap.put(node.getUserObject(), mh);
        }
        else
		{
			mh = super.treeNodeAdded(node);
		}
        return mh;
    }
}
