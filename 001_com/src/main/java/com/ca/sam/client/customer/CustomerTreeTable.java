package com.ca.sam.client.customer;

import com.rendato.spectrum.app.admin.client.hierarchy.CopyUsersAction;
import com.rendato.spectrum.app.admin.client.hierarchy.PasteUsersAction;
import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.table.TransferableTableData;
import com.rendato.spectrum.app.swing.tree.TransferableTreeNode;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Customer/User Tree Table View.
 */
public class CustomerTreeTable extends JManagedPreferenceTreeTable {
	private static final long serialVersionUID = 1L;
	private CopyUsersAction copyAction;
	private PasteUsersAction pasteAction;

	/**
	 * Costruct the view with the given model and table configurartion.
	 * 
	 * @param cttm
	 *            the tree table model
	 * @param tableConfig
	 *            the table configuration associate with the table
	 * @param context
	 *            the application context
	 */
	public CustomerTreeTable(ClientPreferenceTreeTableModel cttm,
			TableConfig tableConfig, ApplicationContext context) {
		// Drags are copy-only. Two flavors are accepted: a tree path and a list of row IDs.
		super(cttm, tableConfig, context);

		// Action to be performed for Drag/Copy operations
		copyAction = new CopyUsersAction(context);
		// Action to be performed for Drop/Paste operations
		pasteAction = new PasteUsersAction(context, false);

		// Source Drag Action
		setSourceDragActions(DnDConstants.ACTION_COPY);

		// Accepted drag and drop flavors
		DataFlavor[] fl = { TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR,
				TransferableTableData.ROW_ID_LIST_FLAVOR };
		setDataFlavors(fl);
		setDragEnabled(true);
	}

	/**
	 * Determines whether the given tree node can be dragged from this view,
	 * based on whether the copy action is enabled for it.
	 * 
	 * @param node
	 *            the node under mouse cursor
	 * 
	 * @return true if the drag is allowed, false otherwise
	 */
	public boolean nodeAllowsDrag(DefaultMutableTreeNode node) {
		// node must be an AttributeTreeNode. Setting the context replaces any earlier one on the
		// shared copy action.
		copyAction.setContext(Collections.singletonList(((AttributeTreeNode)node).getTreePath()));
		return copyAction.isEnabled();
	}

	/**
	 * Determines whether the dragged data can be dropped into the given node,
	 * based on whether the paste action is enabled for it.
	 * 
	 * @param dropNode
	 *            the tree node which the drop data will go into
	 * @param dragObj
	 *            the data being droped into dropNode
	 * @param flavor
	 *            the data flavor of the dragObj
	 * 
	 * @return true if the drop is allowed, false otherwise
	 */
	public boolean nodeAllowsDrop(DefaultMutableTreeNode dropNode, Object dragObj,
			DataFlavor flavor) {
		
	    List<?> objList = null;

		// With the tree-node flavor, dragObj must be a TreePath, and its last component is wrapped
		// in a one-element list. With the row flavor, dragObj is the list itself. Any other flavor
		// passes null.
		if (flavor.equals(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR)) {
			objList = Collections.singletonList(((TreePath)dragObj).getLastPathComponent());
		}
		else if (flavor.equals(TransferableTableData.ROW_ID_LIST_FLAVOR)) {
			objList = (List<?>)dragObj;
		}
		
		// This leaves the paste action's context set to this drop, and importData relies on that
		// when it calls actionPerformed.
		pasteAction.setPasteContext(dropNode.getUserObject(), objList);
		return pasteAction.isEnabled();
	}

	/**
	 * Pastes the transferred data into the drop node if the drop is allowed.
	 */
	protected boolean importData(DefaultMutableTreeNode dropNode,
			Transferable transfer, int dropAction) throws Throwable {
		boolean result = false;
		// The tree-node flavor is preferred when both are offered. If neither is supported,
		// nothing is pasted and false is returned.
		DataFlavor flavor = transfer
				.isDataFlavorSupported(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR) ? TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR
				: transfer
						.isDataFlavorSupported(TransferableTableData.ROW_ID_LIST_FLAVOR) ? TransferableTableData.ROW_ID_LIST_FLAVOR
						: null;
		Object td = flavor != null ? transfer.getTransferData(flavor) : null;
		if (td != null && nodeAllowsDrop( dropNode,
				td, flavor)) {
			result = true;
			// Runs with the context that nodeAllowsDrop set just above, so the order of the two
			// calls matters.
			pasteAction.actionPerformed(new ActionEvent(this, 0, ""));
		}

		return result;
	}
}
