/*
 * Shows the children of the user-tree container chosen in the incoming context as rows of an
 * attribute table, and keeps the toolbar actions, the tab's render context and the drag-and-drop
 * handler in step with that container and with the row selection. update() resolves the container
 * from SELECTED_MH and reloads backEndModel from that node's children only when the node changed.
 * It then either selects a row or clears the selection and publishes the container as context.
 * valueChanged turns the table selection into a render context and into the targets of the delete
 * and copy actions, while the tree model callbacks add or remove rows when children change
 * directly under the shown container. The constructor must build the tree model, config and
 * backEndModel before createUserListTabPanel, which builds nothing while either backEndModel or
 * tableConfig is null.
 */
package com.rendato.spectrum.app.admin.client.list;

import com.rendato.spectrum.app.admin.client.hierarchy.CopyUsersAction;
import com.rendato.spectrum.app.admin.client.hierarchy.DeleteUserAction;
import com.rendato.spectrum.app.admin.client.hierarchy.PasteUsersAction;
import com.rendato.spectrum.app.admin.client.hierarchy.UserTreeNode;
import com.rendato.spectrum.app.admin.client.hierarchy.UsersTreeModel;
import com.rendato.spectrum.app.admin.client.util.ExpandUserPathMessage;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.table.TableListSelectionModel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.bus.WindowContextComponent;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.TableModelParseContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Registers itself as list selection, mouse and tree model listener; dispose() removes these
 * registrations again.
 */
public class UserListTabPanel extends TabPanel implements ListSelectionListener, 
														 MouseListener, 
														 TreeModelListener, 
														 Disposable
{
	private static final long serialVersionUID = 1L;

		// True when the tree root is the current container
	private boolean rootModel = false;
	
		// This is the tree node that was previously shown. If the previous node
		// does not match the current node, the backEndModel needs to be updated.
	private ModelTreeNode previousTreeNode = null;

		// The table panel for the current container
	private JTablePanel tablePanel = null;
	
		// Provides menus and toolbar for the table panel
	private UserListToolBar toolBar = null;
	
	/**
	 * Handle of the container whose children fill the table; set by update(), reset by clear(),
	 * and used as the paste target by the paste action and the transfer handler.
	 */
	private CsModelHandle previousContMH = null;
	/**
	 * Tree path of the shown container; the tree model callbacks compare event paths with it, so
	 * only changes directly under this container touch the table.
	 */
	private TreePath currentContTreePath = null;
	
	private UsersTreeModel treeModel = null;
	
		// The table data for the current container
	private DefaultAttributeTableModel backEndModel = null;

		// The loaded table configuration
	private TableConfig tableConfig = null;

	/**
	 * Taken from a fresh render context's evaluation context and used only to parse the table
	 * configuration.
	 */
	private TableModelParseContext parseContext
			= (TableModelParseContext) (new ClientTableModelRenderContext()).getEvaluationContext().getParseContext();

	private TableConfigFactory tableConfigFactory = null;

	/**
	 * Configuration name passed to the table config factory.
	 */
	private static final String defaultConfigFile = "table-userlist-config";

	/**
	 * Handle behind the last context rebuild in valueChanged; when a new selection resolves to the
	 * same handle, the render context is not rebuilt.
	 */
	private CsModelHandle prevSelectedMH = null;

	private ClientGlobalSecurityManager gSecMan;
	
	private UserListTableTransferHandler transferHandler;

	public UserListTabPanel(ApplicationContext appContext, String id)
	{
		super(appContext, id);
		// Starts with a null model context, so nothing is the tab's context until update() or a
		// row selection sets one.
		renderContext = new ModelTabRenderContext(context);
		((ModelTabRenderContext)renderContext).setContext(null);
		// backEndModel is assigned last, so any failure here is printed and leaves it null; then
		// no table is built and getTable() returns null.
		try
		{
			gSecMan = (ClientGlobalSecurityManager)ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager", "global", context);
			
			treeModel = (UsersTreeModel)ContextFactory.constructContextObject("com.rendato.admin.UsersTreeModel", "global", context);
			// Lets insertions and removals under the shown container reach treeNodesInserted and
			// treeNodesRemoved; dispose() unregisters it.
			treeModel.addTreeModelListener(this);
			
			tableConfigFactory = (TableConfigFactory)ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", context);				
			tableConfig = tableConfigFactory.newInstance(defaultConfigFile, parseContext, context.getSubAppContext("admin"));
			
			// Starts with no rows but with the configured columns; update() fills it with the
			// children of the chosen container.
			backEndModel = new DefaultAttributeTableModel(tableConfig.getAttributeList(), Collections.emptyList());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The toolbar must exist first, because createUserListTabPanel adds the export button and
		// popup items to it.
		setupToolBar();
		
		createUserListTabPanel();
		
			// Setting up Drag/Drop
		JTable table = getTable();
		// There is no table when construction failed above, so drag and drop is skipped.
		if (table != null)
		{
			table.setDragEnabled(true);
			table.setDropMode(DropMode.ON);
			
			// The table's own handler is kept inside the new one, and the table becomes the source
			// component of drop-triggered paste events.
			transferHandler = new UserListTableTransferHandler(context, table.getTransferHandler(), table);
			table.setTransferHandler(transferHandler);
		}
	}

	protected void createUserListTabPanel()
	{
		if ((backEndModel != null) && (tableConfig != null))
		{
			tablePanel = new JTablePanel(backEndModel, tableConfig, context, "com.rendato.spectrum.app.admin.client.UsersListTab");
			tablePanel.setVisible(true);

			// Auto-select stays off here so that no row is picked until update() decides whether
			// one should be.
			ListSelectionModel lsm = getTable().getSelectionModel();
			if (lsm instanceof TableListSelectionModel)
			{
				((TableListSelectionModel)lsm).setAutoSelect(false);
			}
			final JAttributeTable displayTable = (JAttributeTable)tablePanel.getTable();

			displayTable.setWindowContextFocusable(true);
			displayTable.addFocusListener(new FocusListener()
			{
				@Override
				public void focusGained(FocusEvent e)
				{
					// On focus the table is announced on the window bus together with this tab's
					// current render context.
					changedMessage.setContext(renderContext);
					changedMessage.setContextComponent(displayTable);
					WindowBus.broadcast(UserListTabPanel.this, changedMessage);
				}

				@Override
				public void focusLost(FocusEvent e)
				{
				}
			});
			setupListeners();

			toolBar.add(new TableExportButton(displayTable));

			add(tablePanel);

				// add popup menu to table panel
		    new JTablePopupMenu(displayTable)
		    {
		        // Single and multiple selections share one menu, built from the standard window
		        // items and the toolbar's actions.
		        protected JPopupMenu createSingleSelectionPopup(int row)
		        {
		            return createMultiSelectionPopup(row, row);
		        }

		        protected JPopupMenu createMultiSelectionPopup(int minRow, int maxRow)
		        {
		            JPopupMenu popup = new JPopupMenu();
		            
		            WindowUtils.addStandardPopupItems(popup, getComponent());
		            UserListTabPanel.this.toolBar.addToPopupMenu(popup);
		            return popup;
		        }
		    };
			
			toolBar.addFocusableComponent(tablePanel.getTable());
		}
	}

	/**
	 * Listener registrations from setupListeners and the constructor are undone before the generic
	 * disposal, then references are dropped.
	 */
	@Override
	public void dispose()
	{
		removeListeners();
		treeModel.removeTreeModelListener(this);
		Disposer.defaultDispose(this);
		
		tablePanel = null;
		changedMessage = null;
		
		transferHandler = null;
	}

		// Returns the table for the visible container
	protected JTable getTable()
	{
		return tablePanel != null ? tablePanel.getTable() : null;
	}
	
		// Returns the model handle of the selected row or null if none.
	protected CsModelHandle getSelectedModelHandle()
	{
		CsModelHandle selectMH = null;

		JTable table = getTable();
		if (table != null)
		{
			// The displayed model is cast to ClientPreferenceTableManager to map the view row to a
			// backEndModel row before the handle lookup; only the lead selected row is used.
			AttributeTableModel atm = (AttributeTableModel)table.getModel();
			int selectedRow = table.getSelectedRow();
			if ((atm != null) && (selectedRow >= 0))
			{
				int index = ((ClientPreferenceTableManager)atm).getSourceRowIndex(selectedRow);
				selectMH = (CsModelHandle)backEndModel.getIdByRowIndex(index);
			}
		}
		return selectMH;
	}

		// Returns a list of selected models
	protected List getSelectedModelHandles()
	{
		// Uses the same view-to-source mapping as getSelectedModelHandle for each selected row, in
		// selection order; with no table or no selection the list is empty, not null.
		List mhList = new ArrayList();
		JTable table = getTable();
		if (table != null)
		{
			int[] selectedRows = table.getSelectedRows();
			if (selectedRows != null && selectedRows.length > 0)
			{
				ClientPreferenceTableManager ptm = (ClientPreferenceTableManager)table.getModel();
				for (int i=0 ; i < selectedRows.length ; i++)
				{
					int index = ptm.getSourceRowIndex(selectedRows[i]);
					mhList.add(backEndModel.getIdByRowIndex(index));
				}
			}
		}
		return mhList;
	}


	protected void setupToolBar()
	{
		toolBar = new UserListToolBar(renderContext.getApplicationContext());
		add(toolBar);
	}

	protected void setupListeners()
	{
		JTable table = tablePanel.getTable();
		if (table != null)
		{
			ListSelectionModel lsm = table.getSelectionModel();
			if (lsm != null)
			{
				// Multiple interval selection lets the delete and copy actions receive several
				// handles at once.
				lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				lsm.addListSelectionListener(this);
			}
			table.addMouseListener(this);
		}
	}

	protected void removeListeners()
	{
		JTable table = tablePanel.getTable();
		if (table != null)
		{
			ListSelectionModel lsm = table.getSelectionModel();
			if (lsm != null)
			{
				lsm.removeListSelectionListener(this);
			}
			table.removeMouseListener(this);
		}
	}

	/**
	 * Resolves the handle to a Model through the security manager; a null handle or an unresolved
	 * model leaves the context null.
	 */
	private void setupRenderContext(CsModelHandle mh)
	{
		if (mh != null)
		{
			Model m = gSecMan.getModelByMH(mh);
			if (m != null)
			{
				((ModelTabRenderContext)renderContext).setContext(Collections.singletonList(m));
			}
			else
			{
				((ModelTabRenderContext)renderContext).setContext(null);
			}
		}
		else
		{
			((ModelTabRenderContext)renderContext).setContext(null);
		}
	}
	
	/**
	 * Picks the container, reloads rows if it changed, then either selects a row or makes the
	 * container the context, and finally points the paste action and transfer handler at the
	 * container.
	 */
	public void update(TabRenderContext newContext)
	{
        CsModelHandle selectedMH = (CsModelHandle)newContext.getAttrValue(AttributeID.SELECTED_MH);

		// Nothing can be shown when construction failed.
		if (tablePanel == null)
			return;

		rootModel = false;

		boolean selectRow = false;
		ModelTreeNode treeNode = null;
		// Reset so that a selected handle with no tree path leaves no container behind.
		previousContMH = null;

	        // If selectedMH is null, the tree root is used as the current container.

		if (selectedMH == null || selectedMH.equals(CsModelHandle.NULL_MODEL_HANDLE))
		{
			// With no selection the root is the container, and selectRow together with rootModel
			// makes the first row selected below.
			treeNode = (ModelTreeNode)treeModel.getRoot();
			TreePath[] treePaths = treeModel.getTreePaths(((UserTreeNode)treeNode).getMH());
			currentContTreePath = treePaths[0];

			rootModel = true;
			selectRow = true;
		}
		else
		{
			TreePath[] treePaths = treeModel.getTreePaths(selectedMH);
			if (treePaths != null && treePaths.length > 0 && treePaths[0] != null)
			{
				treeNode = (ModelTreeNode)treePaths[0].getLastPathComponent();
				currentContTreePath = treePaths[0];
				
					// A node of another model type is shown as a row of its parent container
				Integer mtypeID = (Integer) treeNode.getValueByAttrID(AttributeID.MTYPE_HANDLE);
				// A node whose MTYPE_HANDLE differs from the value compared here is not treated as
				// a container: its parent becomes the container, and selectRow makes update select
				// the node's own row in the parent's table. A node without this attribute stays
				// the container.
				if ((mtypeID != null) && (mtypeID.intValue() != 402653184))
				{
					currentContTreePath = treePaths[0].getParentPath();
					selectRow = true;
				}
				treeNode = (ModelTreeNode)currentContTreePath.getLastPathComponent();
				previousContMH = treeNode.getMH();
			}
		}

		// Also covers the root case, where only treeNode was set above.
		if (treeNode != null)
			previousContMH = treeNode.getMH();
		// Rows are reloaded only when a different node object is shown, so reshowing the same
		// container keeps the current rows.
		if ((treeNode != null) && (previousTreeNode != treeNode))
		{
			List<Model> containerList = getContainerList(treeNode);

			backEndModel.removeAllRows();
			backEndModel.addRowsAndFire(containerList);
		
			ManagedTableModel mtm = tablePanel.getManagedTableModel();
			if (mtm != null)
			{
				// The toolbar is refreshed from the managed table model only after the rows were
				// replaced.
				toolBar.updateToolBar(mtm);
			}
		}
		previousTreeNode = treeNode;

		Object sm = getTable().getSelectionModel();

		if (sm instanceof TableListSelectionModel)
		{
			TableListSelectionModel tlsm = (TableListSelectionModel) sm;
			// Auto-select is turned on only when update is about to select a row itself.
			tlsm.setAutoSelect(selectRow || rootModel);
		}
		JTable table = getTable();
		if (table != null)
		{
			ManagedTableModel mtm = tablePanel.getManagedTableModel();
			if (mtm != null)
			{
				// In the non-root case the row of the chosen node inside its parent's table is
				// found by its handle.
				if (selectRow)
				{
					// With no handle or the null handle the first row is selected, or none when
					// the table is empty. A result of -1 selects nothing.
					int rowToSelect = (!rootModel) ? mtm.getRowById(selectedMH)
														   : ((mtm.getRowCount() > 0) ? 0 : -1);
					if (rowToSelect != -1)
					{
						table.changeSelection(rowToSelect, 0, false, false);
					}
				}
				else if (previousContMH != null)
				{
					// The container itself was chosen: it becomes the tab's context, delete and
					// copy lose their targets, listeners are told, and any row selection is
					// cleared.
					setupRenderContext(previousContMH);
						// Clear button action models
					JToolBarButton btn = toolBar.getButton(DeleteUserAction.ACTION_COMMAND);
					if (btn != null)
					{
						DeleteUserAction action = (DeleteUserAction)btn.getAction();
						action.setContext(null);
					}

					btn = toolBar.getButton(StandardLabels.COPY);
					if (btn != null)
					{
						CopyUsersAction action = (CopyUsersAction)btn.getAction();
						action.setContext(null);
					}

					fireTabPanelChange(renderContext);
					table.clearSelection();
				}
			}
		}
		JToolBarButton btn = toolBar.getButton(StandardLabels.PASTE);
		if (btn != null)
		{
			PasteUsersAction action = (PasteUsersAction)btn.getAction();
			// Paste targets the shown container, except at the root, where the action gets a null
			// context.
			action.setContext(((!rootModel) && (previousContMH != null)) ? Collections.singletonList(previousContMH) : null);
		}
		
			// Set parent context for TransferHandler
		if (transferHandler != null)
		{
			// Unlike the paste action above, the handler receives the container handle even at the
			// root.
			transferHandler.setParentContext(previousContMH);
		}
	}

	/**
	 * Builds a row keyed by the node's handle, placing the node's value for each configured
	 * attribute at that column's index.
	 */
	private Model makeModel(ModelTreeNode node)
	{
		Model m = new Model(node.getMH());
		AttributeColumnMap acm = backEndModel.getAttrColumnMap();
			// Copy the node's value for each table column.
		for (int j=0; j< acm.size(); j++)
		{
			AttributeColumn c = acm.get(j);
			Object v = node.getValueByAttrID(c.getAttrID());
			m.setAt(c.getColumnIndex(), v);
		}
		return m;
	}
	
	
	/**
	 * One row per direct child, in child order; deeper descendants are not included, and a node
	 * without children gives an empty list.
	 */
	private List<Model> getContainerList(ModelTreeNode treeNode)
	{
		List<Model> containerList = new ArrayList<Model>();
		
			// Now populate the table.
		for (int i=0; i<treeNode.getChildCount() ; i++)
		{
			ModelTreeNode childNode = (ModelTreeNode)treeNode.getChildAt(i);
			containerList.add(makeModel(childNode));
		}
		return containerList;
	}

	/**
	 * Forgetting previousTreeNode makes the next update() reload rows even for the same node;
	 * listeners then receive a null context.
	 */
	public void clear()
	{
		if (backEndModel != null)
			backEndModel.removeAllRows();
		previousContMH = null;
		previousTreeNode = null;
		((ModelTabRenderContext)renderContext).setContext(null);
		fireTabPanelChange(renderContext);
	}

	/**
	 * Acts only on the final event of a selection change. The render and window contexts are
	 * rebuilt only when the selected handle differs from prevSelectedMH, while the delete and copy
	 * targets are refreshed on every final event.
	 */
	public void valueChanged(ListSelectionEvent list_selection_event)
	{
		CsModelHandle currentMH = getSelectedModelHandle();
		
		if (!list_selection_event.getValueIsAdjusting())
        {
			if ((prevSelectedMH == null) || (!prevSelectedMH.equals(currentMH)))
			{
		        JTable user_table = getTable();
	
		        int selected_row_count = user_table.getSelectedRowCount();

		        switch (selected_row_count)
		        {
			        // An empty selection falls back to the shown container as context, or to none
			        // when there is no container or it is the null handle.
			        case 0:
						if (previousContMH != null && !previousContMH.isNull())
						{
							setupRenderContext(previousContMH); 
						}
						else
						{
							((ModelTabRenderContext)renderContext).setContext(null);
						}
						prevSelectedMH = previousContMH; 
			        	break;
			        case 1:
			        	prevSelectedMH = currentMH;
			        	setupRenderContext(prevSelectedMH);
			        	break;
			        // Several rows give no single context; clearing prevSelectedMH makes the next
			        // change always rebuild.
			        default:
			        	prevSelectedMH = null;
						((ModelTabRenderContext)renderContext).setContext(null);
			        	break;
		        }

		        fireTabPanelChange(renderContext);
				// The table is announced as the window's context component with the new render
				// context.
				changeWindowContext((WindowContextComponent) user_table, renderContext);
    		}
        	// Set button action models
    		List selectedObjList = getSelectedModelHandles();
			// Delete and copy receive every selected handle, or an empty list when nothing is
			// selected.
			JToolBarButton btn = toolBar.getButton(DeleteUserAction.ACTION_COMMAND);
			if (btn != null)
			{
				DeleteUserAction deleteAction = (DeleteUserAction)btn.getAction();
				deleteAction.setContext(selectedObjList);
			}

			btn = toolBar.getButton(StandardLabels.COPY);
			if (btn != null)
			{
				CopyUsersAction action = (CopyUsersAction)btn.getAction();
				action.setContext(selectedObjList);
			}
		}
	}
	
	
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2)
		{
			doTableDoubleClick();
		}
	}
	
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	
	public void mousePressed(MouseEvent e)
	{
	}
	
	
	public void mouseReleased(MouseEvent e)
	{
	}
	
	
	/**
	 * Broadcasts a request to expand the first tree path of the lead selected row's handle;
	 * nothing happens without a selected handle or a tree path for it.
	 */
	private void doTableDoubleClick()
	{
		CsModelHandle selectedMH = getSelectedModelHandle();
		if (selectedMH != null)
		{
			TreePath[] treePaths = treeModel.getTreePaths(selectedMH);

			if (treePaths != null && treePaths.length > 0)
			{
				try
				{
					WindowBus.broadcast(null, new ExpandUserPathMessage(treePaths[0]));
	        	}
	        	catch (Exception ex)
	        	{
	        		ex.printStackTrace();
	        	}
			}
		}
	}
	
	
	public void treeNodesChanged(TreeModelEvent tme)
	{
	}


	public void treeNodesInserted(TreeModelEvent tme)
	{
		// Only inserts directly under the shown container add rows; inserts elsewhere, including
		// deeper in its subtree, are ignored. Holding the backEndModel lock serializes this with
		// other code locking the same model.
		synchronized (backEndModel)
		{
			TreePath newMdlsTreePath = tme.getTreePath();
			if (currentContTreePath != null && currentContTreePath.equals(newMdlsTreePath))
			{
					// Assume that the inserted nodes are specific models (aka not containers)
				Object[] eventChildren = tme.getChildren();
				List<Model> modelList = new ArrayList<Model>();

				for (int i=0; i<eventChildren.length ; i++)
				{
					modelList.add(makeModel((ModelTreeNode)eventChildren[i]));
				}
				// New rows are appended at the end rather than at the event's child indices.
				backEndModel.addRowsAndFire(modelList);
			}
		}
	}
	
	
	public void treeNodesRemoved(TreeModelEvent tme)
	{
		// Removed children must be UserTreeNode instances; their handles identify the rows to
		// drop.
		TreePath remMdlsTreePath = tme.getTreePath();
		if (currentContTreePath != null && currentContTreePath.equals(remMdlsTreePath))
		{
			ArrayList remMdlsList = new ArrayList();
			Object[] mhList = tme.getChildren();

			for (int i = 0; i < mhList.length; i++)
			{
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) mhList[i];
				CsModelHandle childMH = ((UserTreeNode)childNode).getMH();
				remMdlsList.add(childMH);
			}
			backEndModel.removeRowsAndFire(remMdlsList);
			
			ManagedTableModel mtm = tablePanel.getManagedTableModel();
			// Delete and copy targets are cleared only when no rows remain; otherwise they keep
			// what valueChanged last set.
			if ((mtm != null) && (mtm.getRowCount() == 0))
			{
					// No rows left: clear the action button contexts
				JToolBarButton btn = toolBar.getButton(DeleteUserAction.ACTION_COMMAND);
				if (btn != null)
				{
					DeleteUserAction deleteAction = (DeleteUserAction)btn.getAction();
					deleteAction.setContext(null);
				}

				btn = toolBar.getButton(StandardLabels.COPY);
				if (btn != null)
				{
					CopyUsersAction action = (CopyUsersAction)btn.getAction();
					action.setContext(null);
				}
			}
		}
	}
	
	
	public void treeStructureChanged(TreeModelEvent tme)
	{
	}
}
