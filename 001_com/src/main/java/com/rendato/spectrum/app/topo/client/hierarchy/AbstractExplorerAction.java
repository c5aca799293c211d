package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.topo.client.collections.ClientCollectionManager;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.util.log.ErrorLog;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

/**
 * Abstract superclass for Explorer Actions.
 */
abstract class AbstractExplorerAction extends AbstractAction {
	   /**
     * Used to control which action we are dealing with
     */
    protected enum ActionType {
        /**
         * Indicates a copy operation.
         */
        COPY,
        /**
         * Indicates a remove from operation.
         */
        REMOVE,
        /**
         * Indicates a delete operation.
         */
        DELETE,
        /**
         * Indicates a paste into operation.
         */
        PASTE
    }
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by all explorer actions and keyed by model type. A type whose lookup found no class,
	 * or whose class failed to construct, maps to NULL_ACTION, so the factory is asked only once
	 * per type. Keys compare with Number.equals, so an Integer and a Long of the same value are
	 * separate entries.
	 */
	private static Map<Number,CustomExplorerAction> m_actionMap = new HashMap<Number,CustomExplorerAction>();
	private static CustomExplorerAction NULL_ACTION = new CustomExplorerAction();
    
	protected ApplicationContext appContext;
	protected HierarchyTreeModel treeModel;
    protected ClientCollectionManager collMgr;
    protected UserSecurityManager userSec;

	/**
	 * Starts disabled. If the tree model, security manager or collection manager cannot be obtained,
	 * the error is logged and that field stays null.
	 */
	protected AbstractExplorerAction(ApplicationContext appContext) {
		this.appContext = appContext;
        setEnabled(false);
        
        try {
            treeModel = (HierarchyTreeModel)ContextFactory.constructContextObject("com.rendato.topo.HierarchyTreeModel", "global", appContext);
            userSec = (UserSecurityManager)ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", appContext);
            collMgr = (ClientCollectionManager)ContextFactory.constructContextObject("com.rendato.topo.CollectionManager", "global", appContext);
        } catch(Throwable t){
            ErrorLog.log("Could not obtain explorer context objects: " + t);
        }
	}

	/**
     * Helper method to get a registered custom node action.
     * @param mtype The model type to get an action for.
     * @param actionType The action type.
     * @return null if no action or action not supported according to type.
     */
    protected CustomExplorerAction getCustomExplorerAction(Object mtype, ActionType actionType)
    {
        CustomExplorerAction action = null;
        if(mtype instanceof Number) {
            Number mt = (Number)mtype;
            action = m_actionMap.get(mt);
            if(action == null) {
                // The sentinel is assigned before construction is attempted, so a missing or
                // failing class still caches NULL_ACTION.
                action = NULL_ACTION;
                // Lookup key is this class name plus the type in lower-case hex with no leading
                // zeros; for example, type 4096 looks up "...CustomExplorerAction.1000".
                Class actionClass = ContextFactory.getFactoryClass(CustomExplorerAction.class.getName() + "." + Long.toHexString(mt.longValue()));
                if(actionClass != null) {
                    try {
                        action = (CustomExplorerAction)actionClass.newInstance();
                    } catch(Throwable t) {
                        ErrorLog.log("Could not construct " + actionClass);
                    }
                }
                m_actionMap.put(mt,action);
            }
            
            // Support checks apply only to a real action. An action that lacks the requested
            // operation yields null here but stays cached for other operations.
            if(action != NULL_ACTION) {
                if(actionType == ActionType.COPY) {
                    action = action.supportsCopy() ? action : null;
                } else if(actionType == ActionType.REMOVE) {
                    action = action.supportsRemove() ? action : null;
                } else if(actionType == ActionType.DELETE) {
                    action = action.supportsDelete() ? action : null;
                } else if(actionType == ActionType.PASTE) {
                    action = action.supportsPaste() ? action : null;
                } else {
                    action = null;
                }
            }
        }
        // NULL_ACTION never leaves this method. A non-Number mtype also gives null.
        return (action == NULL_ACTION) ? null : action;
    }
    
	/**
	 * Null when o cannot be resolved; otherwise the last path component is cast to
	 * DefaultMutableAttributeTreeNode.
	 */
	protected DefaultMutableAttributeTreeNode getTreeNode(Object o) {
		TreePath path = getTreePath(o);
		return (path != null) ? (DefaultMutableAttributeTreeNode)path.getLastPathComponent() : null;
    }
	
    protected TreePath getTreePath(Object o) {
        return getTreePath(o, null);
    }

    /**
     * Get the tree path for an object.
     * If o is a TreePath the object is used directly.
     * If o is a Model its mh is used for lookup.
     * If parentPath is provided, the first path that descends from parentPath is used;
     * if none does, null is returned. Otherwise the first path found is used.
     * 
     * @param o an object
     * @param parentPath a path for context or null if none (default)
     * @return a tree path or null if o cannot be resolved.
     */
    @SuppressWarnings("rawtypes")
	protected TreePath getTreePath(Object o, TreePath parentPath) {
        TreePath path = null;
        
        // Is a tree path so just return return it
        if(o instanceof TreePath) {
            // Definately a TreePath ... so just return as is
            path =(TreePath)o;
        } else {
            // Check if a Model / Common Service model handle
            Object keyObj = o;
            // A Model is looked up by its model handle; any other object is used as the key
            // itself.
            if(o instanceof Model) {
                // Take model handle as the key
                keyObj = ((Model)o).getMH();
            }
            
            if(keyObj != null) {
                TreePath [] paths = treeModel.getTreePaths(keyObj);
                if(paths != null && paths.length > 0) {
                    if(parentPath != null) {
                        // Search paths for a descendant of parentPath
                        for(TreePath p : paths) {
                            // isDescendant is also true for parentPath itself, so an exact match
                            // is accepted.
                            if(parentPath.isDescendant(p)) {
                                path = p;
                                break;
                            }
                        }
                    } else {
                        // Simple case of single parent
                        path = paths[0];
                    }
                }
            }
        }
        
        return path;
    }
}
