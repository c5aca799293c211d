package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.collections.ClientCollectionManager;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Ask the user for a new folder name and create the new folder.
 */
public class NewFolderAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private FolderHierarchyTreeNode parentNode;
    private HierarchyTreeModel treeModel;
    private SelectFavoritesFolderDialog dialog;

    private ClientCollectionManager collMgr;
    /**
     * Create a new action.
     *
     * @param selectedNode The node that is selected and thus implied to be
     *   the parent of the new folder. If null, specifies no item selected,
     *   so the action does nothing.
     * @param treeModel The tree model used for updating the tree.
     */
    public NewFolderAction(FolderHierarchyTreeNode selectedNode, HierarchyTreeModel treeModel) {
        this(selectedNode, treeModel, null);
    }

    /**
     * dialog is optional; when given, it is told about folders added to the plain folder tree. Any
     * failure while getting the collection manager or checking the privilege is swallowed, and the
     * action stays enabled.
     */
    public NewFolderAction(FolderHierarchyTreeNode selectedNode, HierarchyTreeModel treeModel, SelectFavoritesFolderDialog dialog) {
        super();
        putValue(NAME, ResourceManager.getString(NewFolderAction.class, "name", null) + "...");
        putValue(LONG_DESCRIPTION, ResourceManager.getString(NewFolderAction.class, "tooltip", null));
        this.treeModel = treeModel;
        this.parentNode = selectedNode;
        this.dialog = dialog;
        
        ClientApplicationContext appContext = new ClientApplicationContext();
        
        try
        {
        	collMgr = (ClientCollectionManager) ContextFactory.constructContextObject("com.rendato.topo.CollectionManager", "global", appContext);
            FolderHierarchyTreeNode chf = treeModel.getCollectionHierarchyFolder();
            //Disable the menu item if (1.) the selected node lies within
            //the Collection Hierarchy tree; AND (2.) user does NOT have
            //the privilege to manage the collection hierarchy
            if (chf != null &&
                (selectedNode != null) &&
                chf.getTreePath().isDescendant(selectedNode.getTreePath()) &&
                !collMgr.hasManageCollectionHierPriv())
                setEnabled(false);
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Called when the action's associated menu item is selected.
     *
     * @param e The event.
     */
    public void actionPerformed(ActionEvent e) {
        // No selected node means no parent, so nothing happens.
        if (parentNode == null) return;
        Component parent = WindowUtils.windowForComponent((Component) e.getSource());
        String name = WindowUtils.showInputDialog(parent, ResourceManager.getString("com.rendato.spectrum.app.util.render.ModelNameColumn", null),
                                        ResourceManager.getString(NewFolderAction.class, "name", null), JOptionPane.PLAIN_MESSAGE);
        // A cancelled dialog (null) or an empty name creates nothing.
        if (name != null && name.length() > 0) {
        	//call the appropriate middlelayer method depending on which tree
        	FolderHierarchyTreeNode chf = treeModel.getCollectionHierarchyFolder();
        	// Folders at or below the Collection Hierarchy folder go through the collection
        	// manager, not the local tree model. isDescendant is also true for that folder itself.
        	if (chf != null &&
                chf.getTreePath().isDescendant(parentNode.getTreePath())) {
        		// Without a collection manager no collection folder can be created.
        		if (collMgr == null) return;
        		String userObj;
        		if (parentNode == chf)
        			//the selected node was the 'Collection Hierarchy' folder itself
        			userObj = "root";
        		else
        			userObj = parentNode.getUserObject().toString();
        		// A new generated user object identifies the folder; only its string form is
        		// passed on.
        		Object newUserObj = FolderHierarchyTreeNode.generateUserObject();
        		collMgr.addFolder(userObj, newUserObj.toString(), name, parent);
        	} else {
        		FolderHierarchyTreeNode newNode = treeModel.addNewFolder(parentNode, name);
        		if (dialog != null)
        			dialog.folderAdded(parentNode, newNode);
        	}
        }
    }

    /**
     * Only disables on null; a non-null node does not enable the action again.
     */
    void setSelectedNode(FolderHierarchyTreeNode parentNode) {
        this.parentNode = parentNode;
        if (this.parentNode == null)
            setEnabled(false);
    }
}
