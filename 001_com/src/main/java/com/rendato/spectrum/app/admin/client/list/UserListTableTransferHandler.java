/*
 * Gives the user table drag and drop that is gated by the copy and paste actions. A drag starts
 * only when the copy action, given the dragged row ids, is enabled, and a drop is accepted only
 * when the paste action, given the target container and the dropped objects, is enabled. The
 * target container comes from setParentContext, which the tab panel calls on each update, and
 * importData runs the paste action with the context stored by the last canImport call.
 */
package com.rendato.spectrum.app.admin.client.list;

import com.rendato.spectrum.app.admin.client.hierarchy.CopyUsersAction;
import com.rendato.spectrum.app.admin.client.hierarchy.PasteUsersAction;
import com.rendato.spectrum.app.swing.table.TableTransferHandler;
import com.rendato.spectrum.app.swing.table.TransferableTableData;
import com.rendato.spectrum.app.swing.tree.TransferableTreeNode;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class UserListTableTransferHandler extends TableTransferHandler
{
	private static final long serialVersionUID = 1L;

	private CopyUsersAction copyAction;
	private PasteUsersAction pasteAction;
	private Object parentContext;
	private Component parentComp;

	public UserListTableTransferHandler(ApplicationContext context, TransferHandler defaultHandler, Component parentComp)
	{
		super(defaultHandler);
		this.parentComp = parentComp;
		
		copyAction = new CopyUsersAction(context);
		pasteAction = new PasteUsersAction(context, false);
	}
	
	
	public void setParentContext(Object parentContext)
	{
		this.parentContext = parentContext;
	}

	
	@Override
	protected Transferable createTransferable(JComponent c)
	{
		// Returning null when copy is disabled stops the drag; transferables that are not table
		// data pass through unchecked.
		Transferable t = super.createTransferable(c);
		if (t instanceof TransferableTableData)
		{
			Object td = null;
			try
			{
				td = t.getTransferData(TransferableTableData.ROW_ID_LIST_FLAVOR);
			} 
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			copyAction.setContext(((td instanceof List) ? (List)td : null));
			if (!copyAction.isEnabled())
			{
				t = null;
			}
		}
		return t;
	}

	
	@Override
	public boolean canImport(TransferSupport support)
	{
		List objList = null;
		// Tree node data is preferred over table row ids when both are offered; a TreePath payload
		// is reduced to its last node, and any other payload gives a null list.
		DataFlavor flavor = support.isDataFlavorSupported(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR) ? TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR
																												 : (support.isDataFlavorSupported(TransferableTableData.ROW_ID_LIST_FLAVOR) ? TransferableTableData.ROW_ID_LIST_FLAVOR
																																													: null);

		Object td = null;
		try
		{
			td = (flavor != null) ? support.getTransferable().getTransferData(flavor)
								  : null;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		if (td instanceof List)
		{
			objList = (List)td;
		}
		else if (td instanceof TreePath)
		{
			objList = Collections.singletonList(((TreePath)td).getLastPathComponent());
		}

		pasteAction.setPasteContext(parentContext, objList);
		
		return pasteAction.isEnabled();
	}	

	
	@Override
	public boolean importData(TransferSupport support)
	{
		boolean result = false;
		
		// Only drops are handled, and a clipboard paste returns false; the action uses the context
		// stored by canImport.
		if (support.isDrop())
		{
			result = true;
			pasteAction.actionPerformed(new ActionEvent(parentComp, 0, ""));
		}
		return result;
	}
}
