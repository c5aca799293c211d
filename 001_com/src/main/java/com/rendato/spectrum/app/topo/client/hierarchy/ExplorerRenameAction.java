/*
 * Renames a single selected folder node in the explorer tree. setContext enables the action only
 * when exactly one path is selected, its node is a FolderHierarchyTreeNode the tree model allows
 * renaming, and, for a collection-hierarchy folder, the user holds the manage-hierarchy privilege.
 * actionPerformed prompts with the current name and renames through the collection manager for
 * nodes at or under the collection hierarchy folder, or through the tree model otherwise.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.tree.TreePath;

public class ExplorerRenameAction extends AbstractExplorerAction
{
	private static final long serialVersionUID = 1L;
	/**
	 * Node chosen by setContext; null keeps the action disabled and actionPerformed inert.
	 */
	private AttributeTreeNode node;	
	
	public ExplorerRenameAction(ApplicationContext appContext)
	{
		super(appContext);
		putValue(Action.NAME, StandardLabels.RENAME + "...");
		putValue(Action.LONG_DESCRIPTION, ResourceManager.getString(ExplorerRenameAction.class, "tooltip", null));
	}

	
	public void actionPerformed(ActionEvent e)
	{
		if(node == null)
			return;
		
		Component parent = WindowUtils.windowForComponent((Component) e.getSource());
		String name = (String) node.getValueByAttrID(AttributeID.MODEL_NAME);
		String newName = WindowUtils.showInputDialog(parent, ResourceManager.getString("com.rendato.spectrum.app.util.render.ModelNameColumn", null),
												StandardLabels.RENAME,
												-1,
												null, null, name);
		// A cancelled prompt (null) or empty input leaves the name unchanged.
		if(newName != null && newName.length() > 0)
		{
			FolderHierarchyTreeNode chf = treeModel.getCollectionHierarchyFolder();
			// These nodes are renamed through collMgr by their user object's string; all other
			// nodes are renamed directly in the tree model.
			if(chf != null && chf.getTreePath().isDescendant(node.getTreePath()))
				collMgr.renameFolder(node.getUserObject().toString(), newName, parent); //node was either root or rest of GCH.
			else
				treeModel.setNodeName(node, newName);
		}
	}
	
	public void setContext(List selectedTreePathList)
	{//TreePaths from the Explorer.
		node = null;
		// Zero or several selected paths disable the action; only a FolderHierarchyTreeNode can be
		// chosen, so any other node type leaves node null.
		if(selectedTreePathList != null && selectedTreePathList.size() == 1)
		{
			TreePath path = (TreePath) selectedTreePathList.get(0);
			Object n = path.getLastPathComponent();
			if(n instanceof FolderHierarchyTreeNode)
			{
				FolderHierarchyTreeNode folderNode = (FolderHierarchyTreeNode) n;
				if(treeModel.isaGCHFolder(folderNode) && !collMgr.hasManageCollectionHierPriv())
					node = null;
				else
				if(treeModel.canRenameNode(n))
					node = (AttributeTreeNode) n;
			}
			
			setEnabled(node != null);
		}
		else
    		setEnabled(false);
	}
}
