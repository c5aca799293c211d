/*
 * Removes selected child objects from a common parent node in the explorer tree. One of the two
 * setContext overloads must run first: it clears and rebuilds childObjList and parentObj, keeps
 * only the children the user may remove, and enables the action only when at least one child is
 * kept. actionPerformed then asks for confirmation and picks a removal path by parent kind: a
 * collection, a folder at or under the collection hierarchy folder, any other folder (handled as
 * favorites), or a custom remove action run on the global thread pool behind a progress dialog.
 * Every object reported removed is added to removed. reusableChildList is a shared scratch list
 * that each user empties after use.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * Action to remove one or more models from an object.
 * 
 */
public class ExplorerRemoveAction extends AbstractExplorerAction
{
	private static final long serialVersionUID = 1L;
	/**
	 * User objects (not tree nodes) of the children to remove, filled only by setContext.
	 */
	private List childObjList = new ArrayList();
	/**
	 * User object of the common parent; null means nothing is removable and actionPerformed does
	 * nothing.
	 */
	private Object parentObj;
	/**
	 * Grows across invocations: this class only ever adds to it, with what each removal path
	 * reports as removed.
	 */
	protected Collection removed = new ArrayList();
	
    // Reusable child node list.  Create this once to reduce garbage.
	private List<DefaultMutableAttributeTreeNode> reusableChildList = new ArrayList<DefaultMutableAttributeTreeNode>();

    /**
     * Constructor.
     * 
     * @param appContext The application context.
     */
    public ExplorerRemoveAction(ApplicationContext appContext)
    {
        super(appContext);
        putValue(Action.NAME, StandardLabels.REMOVE);
        putValue(Action.SMALL_ICON, StandardLabels.REMOVE_MODEL_ICON);
        putValue("RolloverIcon", StandardLabels.REMOVE_MODEL_ROLLOVER_ICON);
        putValue("DisabledIcon", StandardLabels.REMOVE_MODEL_DISABLED_ICON);
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK));
        putValue(Action.LONG_DESCRIPTION, StandardLabels.REMOVE_TOOLTIP);
    }

    /**
     * Removes the selected child objects from their parent.
     * 
     * @param evt Information about the event that fired this notification.
     */
	public void actionPerformed(ActionEvent evt)
	{
		// Returns when setContext found no common parent or no removable child.
		if(parentObj == null || childObjList.size() == 0)
			return;
		// Looks up the tree node for the stored parent object; if there is none, nothing happens.
		final DefaultMutableAttributeTreeNode parentNode = getTreeNode(parentObj);
		if(parentNode == null)
			return;
		
		Component parentComp = WindowUtils.windowForComponent((Component) evt.getSource());
		// The parent's name appears in the confirmation prompt, and for collections it is also the
		// key used to find the collection.
		String name = (String) parentNode.getValueByAttrID(AttributeID.MODEL_NAME);
		if(!ActionUtils.confirmRemove(name, parentComp))
			return;
		
		if(parentNode instanceof CollectionTreeNode)
		{
			// The collection is found by its display name; if none matches, nothing is removed or
			// recorded.
			CustomCollection c = collMgr.getCollection(name);
			if(c != null)
			{
				collMgr.removeFromCollection(c, childObjList, parentComp);
				removed.addAll(childObjList);
			}
		}
		else
		if(parentNode instanceof FolderHierarchyTreeNode)
		{
			FolderHierarchyTreeNode fn = (FolderHierarchyTreeNode) parentNode;
			FolderHierarchyTreeNode chf = treeModel.getCollectionHierarchyFolder();
			// isDescendant is true both for the hierarchy folder itself and for any folder below
			// it.
			if(chf != null && chf.getTreePath().isDescendant(fn.getTreePath()))
			{
				String userObj;
				// The hierarchy folder itself is addressed by the literal "root", its subfolders
				// by their user object's string.
				if(fn == chf)
					userObj = "root";
				else
					userObj = fn.getUserObject().toString();
				collMgr.removeHierarchyChildren(userObj, childObjList, parentComp);
				removed.addAll(childObjList);
			}
			else
			{//This catches user favorites folders.
				// A copy is passed, so childObjList is not changed through it; only the objects
				// cutFromFavorites returns are recorded as removed.
				removed.addAll(treeModel.cutFromFavorites(fn, new ArrayList(childObjList)));
			}
		}
		else
		{
			List<String> errorList = new ArrayList<String>();
			// The parent's model class selects the custom remove action registered for that type,
			// if any.
			final Object mtype = parentNode.getValueByAttrID(AttributeID.MODEL_CLASS);
			
			CustomExplorerAction action = getCustomExplorerAction(mtype, ActionType.REMOVE);
			if(action != null)
				invokeCustomRemoveAction(parentComp, action, parentNode, childObjList, errorList);
			else
			if(parentNode instanceof ModelHierarchyTreeNode)
			{//TODO: remove unparented children.
			}
	
			// Messages from the custom action, or its caught exception, are shown together under a
			// prologue naming the parent.
			if(errorList.size() > 0)
				ActionUtils.showMessageListDialog(errorList.toArray(), (String) getValue(Action.NAME),
												ResourceManager.formatString(ActionUtils.class, "removeErrPrologue", new Object[] { name }),
												JOptionPane.ERROR_MESSAGE, parentComp);
		}
	}
	
	/**
	 * Invoke a custom remove action.
	 * 
	 * @param parent The parent node.
	 * @param childObjs The list of child objects.
	 */
	private void invokeCustomRemoveAction(Component parentComp, final CustomExplorerAction action,
								final DefaultMutableAttributeTreeNode parent, final List childObjs,
								final List<String> errorList)
	{
		final ProgressDialog pd = new ProgressDialog(parentComp, getValue(Action.NAME).toString(), false);
		// Removal runs on the global thread pool, not on the calling thread; the task closes the
		// progress dialog when it ends.
		ThreadPool.addToGlobalQueue(new ThreadTask()
		{
            public void performTask()
            {
                try
                {
    				// doRemove may append its own messages to errorList; its return value, which
    				// may be null, lists the objects it removed.
    				List<Object> retList = action.doRemove(parent, childObjs, errorList, parentComp);
    				if(retList != null)
    					removed.addAll(retList);
                }
                catch(Throwable ex)
                {
                    ex.printStackTrace();
                    errorList.add(ex.toString());
                }
                // pd.stop() comes after the catch, so the dialog is closed even when doRemove
                // throws. The exception is added to errorList so the caller can show it.
                pd.stop();
            }

			public String getName()
			{
				return "ExplorerRemoveAction";
			}
		});
		pd.show();
    }

	/**
	 * More complicated selection, multiple selected TreePaths.
	 */
	public void setContext(List selectedTreePathList)
	{
		// Resets first, so every early exit leaves no stale selection behind.
		childObjList.clear();
		parentObj = null;

		if(selectedTreePathList == null || selectedTreePathList.size() == 0)
		{
			setEnabled(false);
			return;
		}

		DefaultMutableAttributeTreeNode parentNode = null;
		FolderHierarchyTreeNode gctn = treeModel.getGlobalCollectionFolder();
		FolderHierarchyTreeNode favNode = treeModel.getFavoritesFolder();
		FolderHierarchyTreeNode collHierFolder = treeModel.getCollectionHierarchyFolder();
		for(int i = 0; i < selectedTreePathList.size(); i++)
		{
			// A non-TreePath element, a root path with no parent, or paths with different parents
			// set parentNode to null, which disables the action below; for example, selecting
			// A/B/x and A/C/y gives parents B and C and disables it.
			if(!(selectedTreePathList.get(i) instanceof TreePath))
			{
				parentNode = null;
				break;
			}
			TreePath path = (TreePath) selectedTreePathList.get(i);
			TreePath parentPath = path.getParentPath();
			if(parentPath == null)
			{
				parentNode = null;
				break;
			}
			DefaultMutableAttributeTreeNode node = (DefaultMutableAttributeTreeNode) path.getLastPathComponent();
			DefaultMutableAttributeTreeNode parent = (DefaultMutableAttributeTreeNode) parentPath.getLastPathComponent();
			if(parentNode == null)
				parentNode = parent;
			else
			if(parent != parentNode)
			{
				parentNode = null;
				break;
			}
			boolean customRemove = false;
			final Object mtype = parent.getValueByAttrID(AttributeID.MODEL_CLASS);
			CustomExplorerAction action = getCustomExplorerAction(mtype, ActionType.REMOVE);
			// The list holds just this node so canRemoveFrom judges it alone; it is cleared right
			// after the check.
			reusableChildList.add(node);
			if(action != null && action.canRemoveFrom(parent, reusableChildList))
				customRemove = true;
			reusableChildList.clear();
			
			// A custom action that accepts the node decides first; otherwise the node's kind
			// decides. A node matching no case is skipped silently, so a mixed selection keeps
			// only the acceptable children.
			if(customRemove)
			{
				childObjList.add(node.getUserObject());
			}
			else
			if(node instanceof CollectionTreeNode)
			{
				CollectionTreeNode collNode = (CollectionTreeNode) node;
				// Collections under the collection hierarchy need the manage-hierarchy privilege;
				// collections under favorites need none.
				if(collHierFolder != null && collNode != null &&
					collHierFolder.getTreePath().isDescendant(collNode.getTreePath()))
				{
					if(collMgr.hasManageCollectionHierPriv())
						childObjList.add(node.getUserObject());
				}
				else
				if(favNode != null && collNode != null &&
					favNode.getTreePath().isDescendant(collNode.getTreePath()))
				{
					childObjList.add(node.getUserObject());
				}
			}
			else
			if(node instanceof FolderHierarchyTreeNode)
			{
				// The top-level favorites, global collection and collection hierarchy folders are
				// themselves never removable.
				if(node != favNode && node != gctn && node != collHierFolder)
				{
					FolderHierarchyTreeNode folderNode = (FolderHierarchyTreeNode) node;
					if(treeModel.isaGCHFolder(folderNode))
					{
						if(collMgr.hasManageCollectionHierPriv())
							childObjList.add(node.getUserObject());
					}
					else
					if(treeModel.isaFavoritesFolder(folderNode))
					{
						childObjList.add(node.getUserObject());
					}
				}
			}
			else
			if(node instanceof ModelHierarchyTreeNode)
			{
				// Filled for the hasCustomRemoveAction check further down and cleared at the end
				// of this branch.
				reusableChildList.add(node);
				if(parent instanceof CollectionTreeNode)
				{//Collection Object
					if(collMgr.hasCollectionManagementPriv())
						childObjList.add(node.getUserObject());
				}
				else
				if(parent == favNode || parent == collHierFolder || treeModel.isaFavoritesFolder(parent) ||
					treeModel.isaGCHFolder(parent))
				{
					childObjList.add(node.getUserObject()); //TODO: what would the priv check be here?
				}
				else
				if(hasCustomRemoveAction(parent, reusableChildList))
					childObjList.add(node.getUserObject());
				
				reusableChildList.clear();
			}
		}
		
		// Enabled only with one common parent and at least one removable child.
		if(parentNode == null || childObjList.size() == 0)
		{
			childObjList.clear();
			parentObj = null;
			setEnabled(false);
		}
		else
		{
			parentObj = parentNode.getUserObject();
			setEnabled(true);
		}
	}

	/**
	 * More complicated selection, a parent object and a list of child objects.
	 */
	public void setContext(Object newParentObj, List newChildObjList)
	{
		childObjList.clear();
		parentObj = null;

		if(newParentObj == null || newChildObjList == null || newChildObjList.size() == 0)
		{
			setEnabled(false);
			return;
		}

		FolderHierarchyTreeNode gchtn = treeModel.getCollectionHierarchyFolder();
		FolderHierarchyTreeNode favNode = treeModel.getFavoritesFolder();
		DefaultMutableAttributeTreeNode parentNode = getTreeNode(newParentObj);

		if(parentNode != null)
		{
			// Under a collection parent, only CsModelHandle children are kept, and only with the
			// collection-management privilege.
			if(parentNode instanceof CollectionTreeNode)
			{//Collection Object
				if(collMgr.hasCollectionManagementPriv())
				{
					for(int i = 0; i < newChildObjList.size(); i++)
					{
						Object o = newChildObjList.get(i);
						if(o instanceof CsModelHandle)
						{
							childObjList.add(o);
						}
					}
				}
			}
			else
			if(parentNode == favNode || parentNode == gchtn || treeModel.isaFavoritesFolder(parentNode) ||
				treeModel.isaGCHFolder(parentNode))
			{
				FolderHierarchyTreeNode folderNode = (FolderHierarchyTreeNode) parentNode;
				FolderHierarchyTreeNode chf = treeModel.getCollectionHierarchyFolder();
				// Under the collection hierarchy the manage-hierarchy privilege is required; under
				// a favorites folder all given children are kept without a check.
				if(chf != null && folderNode != null &&
					chf.getTreePath().isDescendant(folderNode.getTreePath()))
				{//GCH cut.
					if(collMgr.hasManageCollectionHierPriv())
						childObjList.addAll(newChildObjList);
				}
				else
					childObjList.addAll(newChildObjList); //TODO: Whoa, there, Nelly.  That's how we do remove?

			}
			else
			if(parentNode instanceof ModelHierarchyTreeNode)
			{
				reusableChildList.clear();
				// getNodeList drops children that have no tree node from the check, yet every
				// given child is kept if the check passes.
				if(hasCustomRemoveAction(parentNode, getNodeList(newChildObjList)))
					childObjList.addAll(newChildObjList);
			}
		}

		if(parentNode == null || childObjList.size() == 0)
		{
			childObjList.clear();
			parentObj = null;
			setEnabled(false);
		}
		else
		{
			parentObj = parentNode.getUserObject();
			setEnabled(true);
		}
	}
	
	/**
	 * @param objList List of child objects.
	 * @return List a list of DefaultAttributeTreeNodes from objlist.
	 */
	private List<DefaultMutableAttributeTreeNode> getNodeList(List objList)
	{
		// Returns the shared scratch list itself, so the next use of reusableChildList replaces
		// its contents.
		reusableChildList.clear();	//Caller needs to clear later.
		for(Object o : objList)
		{
			DefaultMutableAttributeTreeNode n = getTreeNode(o);
			if(n != null)
			{
				reusableChildList.add(n);
			}
		}
		return reusableChildList;
	}

	private boolean hasCustomRemoveAction(DefaultMutableAttributeTreeNode parent, List<DefaultMutableAttributeTreeNode> childList)
	{
		boolean result = true;
		// MODEL_CLASS is read as a Number; the result is false when there is no custom action or
		// it refuses these children.
		final Number mClass = (Number) parent.getValueByAttrID(AttributeID.MODEL_CLASS);
		CustomExplorerAction action = getCustomExplorerAction(mClass, ActionType.REMOVE);
		if(action == null || !action.canRemoveFrom(parent, childList))
			result = false;
		return result;
	}
}
