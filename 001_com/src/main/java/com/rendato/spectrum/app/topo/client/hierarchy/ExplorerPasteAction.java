/*
 * Pastes the items held in a global paste buffer into one target node of the explorer tree. A
 * context call (setContext or setPasteContext) picks the target and reads the buffer from the
 * application context. setContextInt then filters the buffer into pasteList and enables or
 * disables the action. actionPerformed dispatches on the kind of target: the collection manager,
 * the tree model's favorites, or a custom explorer action that runs on a pool thread. pasteList,
 * parentObj and parentNode are shared state, so actionPerformed depends on an earlier context call
 * having set them. Buffer-set broadcasts rerun the filter through pasteBufferSet, and most paste
 * paths send that broadcast themselves afterwards.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.PasteBufferSetListener;
import com.rendato.spectrum.app.topo.client.util.PasteBufferSetMessage;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class ExplorerPasteAction
        extends AbstractExplorerAction
        implements PasteBufferSetListener
{
    private static final long serialVersionUID = 1L;
    /**
     * The filtered subset of the buffer that actionPerformed will paste. It is rebuilt by each
     * context call and pruned in place by actionPerformed.
     */
    private List pasteList = new ArrayList();
    /**
     * User object of the paste target, set by setContextInt only when the target qualifies. Null
     * keeps the action disabled and makes actionPerformed do nothing.
     */
    private Object parentObj;
    
    //just used to store a reference to the parent node for paste cmd
    private Object parentNode;

    /**
     * Registers on the window bus by default, so buffer broadcasts reach pasteBufferSet.
     */
    public ExplorerPasteAction(ApplicationContext appContext)
    {
        this(appContext, 
             true);
    }

    public ExplorerPasteAction(ApplicationContext appContext,
                               boolean regForGlobalPaste)
    {
        super(appContext);
        putValue(Action.NAME, 
                 StandardLabels.PASTE);
        putValue(Action.SMALL_ICON, 
                 StandardLabels.PASTE_ICON);
        putValue("RolloverIcon", 
                 StandardLabels.PASTE_ROLLOVER_ICON);
        putValue("DisabledIcon", 
                 StandardLabels.PASTE_DISABLED_ICON);
        putValue(Action.ACCELERATOR_KEY, 
                 KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
                                        KeyEvent.SHIFT_MASK));
        putValue(Action.LONG_DESCRIPTION, 
                 StandardLabels.PASTE_TOOLTIP);


        // Without bus registration, this instance receives no paste-buffer-set messages and its
        // paste list only changes on explicit context calls.
        if (regForGlobalPaste == true)
        {
	        WindowBus bus = WindowBus.getBus(null);
			bus.registerMessageListener(this);
        }
    }

    /**
     * Finds the model's first tree occurrence, reads that node's security string, and asks userSec
     * for the topo/model privilege. A model with no tree path counts as permitted.
     */
    private boolean hasPrivilege(CsModelHandle mh)
    {
        boolean result = true;

        TreePath[] paths = treeModel.getTreePaths(mh);

        if (paths != null && paths.length > 0)
        {
            // Only the first path's node supplies the security string; other occurrences are not
            // consulted.
            ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode) paths[0].getLastPathComponent();

            String mSecString = (String) mtn.getValueByAttrID(AttributeID.SECURITY_STRING);

            result = userSec.hasPrivilege("topo",
                                          "model",
                                          mSecString);

        }

        return result;
    }

	// ignore models for which the user does not have the privilege
	public void actionPerformed( ActionEvent event )
	{
		// Removing through the iterator prunes pasteList itself. Denied models therefore stay out
		// of getPasteList until the next context rebuild.
		Iterator iter = pasteList.iterator();

		while ( iter.hasNext() )
		{
			Object o = iter.next();

			if ( o instanceof CsModelHandle &&
				!hasPrivilege( (CsModelHandle)o ) )
			{
				iter.remove();
			}
		}

		// Nothing happens if pruning emptied the list or no context set a target. The enabled
		// state is not changed here.
		if (parentObj == null || pasteList.size() == 0)
		{
			return;
		}

        // Resolves the stored user object back to a tree node. This local shadows the parentNode
        // field.
        DefaultMutableAttributeTreeNode parentNode = 
                getTreeNode(parentObj);
                
        if (parentNode == null)
        {
            return;
        }

		// The event source must be a Component; its window becomes the parent for any dialogs.
		Component parentComp = 
                WindowUtils.windowForComponent((Component) event.getSource());
        
        // For a collection target, the collection is looked up by node name. If collMgr no longer
        // knows it, nothing is added and no broadcast is sent.
        if (parentNode instanceof CollectionTreeNode)
        {
    		String name = ((CollectionTreeNode) parentNode).getName();
    
    		CustomCollection c = collMgr.getCollection(name);
    
    		if (c != null)
    		{
    			collMgr.addToCollection( c,
    					pasteList, 
						parentComp );
                
    			// send notification to listeners 
                sendPasteBufferSetMsg();
    		}
        }
        else if (parentNode instanceof FolderHierarchyTreeNode)
        {
            FolderHierarchyTreeNode node = (FolderHierarchyTreeNode)parentNode;
            // For a global collection hierarchy folder, the hierarchy root is addressed by the key
            // "root" and any other folder by its user object's string.
            if (treeModel.isaGCHFolder(node) == true)
            {
                String userObj;
                if (	node == treeModel.getCollectionHierarchyFolder() )
                {
                	userObj = "root";
                }
                else
                {
                	userObj = node.getUserObject().toString();
                }
        		collMgr.addHierarchyChildren(
        			userObj,
        			pasteList,
        			treeModel,
					parentComp );
            }
            else if (treeModel.isaFavoritesFolder(node) == true)
            {
                treeModel.addToFavorites((FolderHierarchyTreeNode)parentNode, 
                                         pasteList);
            }
                                     
            // send notification to listeners 
            sendPasteBufferSetMsg();
        }
        else
        {
            // Any other node is handed to the custom paste action registered for its model class.
            // A copy of pasteList is passed because the paste runs on a pool thread while later
            // context calls clear this list.
            Object mtype = parentNode.getValueByAttrID(AttributeID.MODEL_CLASS);
            CustomExplorerAction action = 
        			getCustomExplorerAction(mtype,
        									 AbstractExplorerAction.ActionType.PASTE);

			// With no registered custom action, the paste is dropped without any message.
			if ( action != null )
   			{
            	invokeCustomPasteAction( parentComp,
						action,
						parentNode,
						new ArrayList(pasteList) );
   			}
        }
	}

    /**
     * Returns an iterator over the live list, not a copy; calling remove on it changes what
     * actionPerformed will paste.
     */
    public Iterator getPasteList()
    {
		return pasteList.iterator();
    }

    /**
     * The message data is the buffer key literal; receivers compare it in pasteBufferSet.
     */
    private void sendPasteBufferSetMsg()
    {
		PasteBufferSetMessage message = 
            new PasteBufferSetMessage();

        message.setData("com.rendato.topo.globalPasteList");

        WindowBus.broadcast(null, 
                            message);
    }

    private void invokeCustomPasteAction( final Component parentComp, 
    									  final CustomExplorerAction action,
    									  final DefaultMutableAttributeTreeNode parent,
    									  final List objsToPaste )
    {
        // Read on the calling thread, before the task is queued.
        String name = (String) parent.getValueByAttrID(AttributeID.MODEL_NAME);
    	//Name of the paste target, used in the error message
				
    	ThreadPool.addToGlobalQueue( new ThreadTask()
		{
            // Runs on a pool thread: doPaste and the dialogs below are called from there, not from
            // the Swing event thread.
            public void performTask()
            {
                // Execute the paste operation
				try
				{
					// doPaste returns a list of error messages. Null or an empty list means every
					// item was pasted.
					List errors = action.doPaste( parent,
							                       objsToPaste,
							                       parentComp );
                    
                    // All errors appear in one list dialog, titled with this action's name, with a
                    // prologue naming the target. The broadcast still follows.
                    if (errors != null && errors.size() > 0)
                    {
                        ActionUtils.showMessageListDialog(
                                errors.toArray(),
                                (String)ExplorerPasteAction.this.getValue(Action.NAME),
                                ResourceManager.formatString(
                                        ActionUtils.class,
                                        "addToErrPrologue", 
                                        new Object[] { name }), 
                                JOptionPane.OK_OPTION,
                                parentComp);
                    }

           			// give the UI thread time before notifying listeners
                    Thread.sleep( 500 );
                    // The broadcast is posted to the Swing event thread, so listeners refresh
                    // their paste state there.
                    SwingUtilities.invokeLater( new Runnable()
					{
						public void run()
						{
                            sendPasteBufferSetMsg();
						}
					});
									
				}
				catch (Throwable ex)
				{
					// A failure is printed and shown. No notification is sent in that case.
					ex.printStackTrace();
					ActionUtils.showMessageListDialog(new Object[] { ex.toString() },
							(String)ExplorerPasteAction.this.getValue(Action.NAME),
							ResourceManager.formatString(ActionUtils.class, "addToErrPrologue", new Object[] { name }),
							JOptionPane.ERROR_MESSAGE, parentComp);
				}
            }
            
            // Name under which the task appears in the global thread pool.
            public String getName()
            {
                return "ExplorerPasteAction";
            }
        });        
   	}

	// Here we add any objects that we can paste into the parent
	// to the pasteList
	private void setContextInt(Object node, List pasteBufList)
	{
		// pasteList is rebuilt from scratch; parentObj is reset by the context callers, not here.
		pasteList.clear();

		// The target must be a DefaultMutableAttributeTreeNode, or this cast throws
		// ClassCastException.
		DefaultMutableAttributeTreeNode	parent = 
                (DefaultMutableAttributeTreeNode)node;
        TreePath parentPath = parent.getTreePath();

		boolean isaCollection = parent instanceof CollectionTreeNode;
		// A CollectionTreeNode is never treated as a folder here, even when it is also a
		// FolderHierarchyTreeNode.
		boolean isaFolder = isaCollection == false &&
							parent instanceof FolderHierarchyTreeNode;

        FolderHierarchyTreeNode favRoot = treeModel.getFavoritesFolder();

        // isDescendant also returns true for an equal path, so both the favorites root and
        // anything under it count. The favorites folder must exist, since it is used without a
        // null check.
        boolean isaFavoritesFolder = favRoot.getTreePath().isDescendant(parentPath);

        FolderHierarchyTreeNode collHierFolder = treeModel.getCollectionHierarchyFolder();
        boolean isaGlobalFolder = false;

        // When there is no collection hierarchy folder, no target counts as global.
        if (collHierFolder != null)
        {
            isaGlobalFolder = collHierFolder.getTreePath().isDescendant(parentPath);
        }
	    FolderHierarchyTreeNode gctn = treeModel.getGlobalCollectionFolder();

		// The built-in branch covers a collection the user may manage, or any folder, except the
		// global collection folder itself. Every other target, including a collection without the
		// privilege, goes to the custom branch.
		if (((isaCollection && collMgr.hasCollectionManagementPriv()) || isaFolder) && parent != gctn)
		{   
			    // Set before any item is checked; if none qualify, the final test still disables
			    // the action.
			    parentObj = parent.getUserObject();

                // paste buffer can be null
			    for (int i = 0; pasteBufList != null && i < pasteBufList.size(); i++)
			    {
				    Object o = pasteBufList.get(i);
    
                    if (o != null)
                    {
                        TreePath childPath = null;
                    
                        // A tree node supplies its own path, and another object supplies its first
                        // tree occurrence. If neither exists, a one-element path is used, so the
                        // descendant test always has a path.
                        if (o instanceof AttributeTreeNode)
                        {
                            childPath = ((AttributeTreeNode)o).getTreePath();
                        }
                        else
                        {
                            TreePath[] paths = treeModel.getTreePaths(o);

                            if (paths != null && paths.length > 0)
                            {
                                childPath = paths[0];
                            }
                        }

                        if (childPath == null)
                        {
                            childPath = new TreePath(o);
                        }

                        // prevents pasting an object into its own subtree
                        boolean isChild = childPath.isDescendant(parentPath);

                        // Example: a copied folder at [root, A] with target [root, A, B]. Here
                        // [root, A].isDescendant([root, A, B]) is true, so A is not pasted into
                        // its own child B.
                        if (isChild == false)
                        {
						    // A collection accepts only model handles.
						    if (isaCollection == true && o instanceof CsModelHandle)
						    {
                                pasteList.add(o);
						    }
                            else if (isaFavoritesFolder == true && 
                                       (o instanceof FolderHierarchyTreeNode ||
                                            o instanceof CsModelHandle ||
                                            o instanceof String))
                            {
                                pasteList.add(o);
                            }
                            else if (isaGlobalFolder == true)
                            {
                                if (favRoot.getTreePath().isDescendant(childPath) == false)
                                {
                                    if (collMgr.hasManageCollectionHierPriv() == true && 
                                        (o.getClass() == FolderHierarchyTreeNode.getUserObjectClass() ||
                                         o instanceof String))
                                    {
                                        pasteList.add(o);
                                    }
                                }
                            }
                            
                            // This check runs apart from the chain above. In a favorites target, a
                            // folder user object is added only if its first tree occurrence lies
                            // under the favorites root.
                            if (isaFavoritesFolder == true && 
                                o.getClass() == FolderHierarchyTreeNode.getUserObjectClass())
						    {
                                TreePath[] paths = treeModel.getTreePaths(o);
                                
                                if (paths != null && paths.length > 0)
                                {
                                	FolderHierarchyTreeNode folder = 
                                            (FolderHierarchyTreeNode)paths[0].getLastPathComponent();

                                    // only folders that lie under the favorites root are added
                                    if (favRoot.getTreePath().isDescendant(folder.getTreePath()) == true)
                                    {
                                        pasteList.add(o);
                                    }
                                }
                            }
                        }
                    }
			    }
		}
		else // Custom Explorer Action
		{
            
            // With an empty or null buffer, the custom branch leaves parentObj null, so the action
            // ends disabled.
            if (pasteBufList != null && pasteBufList.size() > 0)
            {
    			// The model class attribute is cast to Number and used as the key for looking up
    			// the custom action.
    			Number mClass = (Number)parent.getValueByAttrID(AttributeID.MODEL_CLASS);
    
    			CustomExplorerAction action = 
                        getCustomExplorerAction(mClass,
                                                     AbstractExplorerAction.ActionType.PASTE);
    
    			// canPasteInto lets the custom action refuse the target altogether.
    			if (action != null && action.canPasteInto(parent) == true)
    			{
    				for (int i = 0; i < pasteBufList.size(); i++)
    				{
    					Object o = pasteBufList.get(i);
    
                        if (o != null)
                        {
                            // Each item is normalized: userObj is what gets compared against the
                            // tree, while o is what gets pasted.
                            Object userObj = o;
                            boolean add = true;
                            
                            if (o instanceof DefaultMutableAttributeTreeNode)
                            {
                                DefaultMutableAttributeTreeNode n = (DefaultMutableAttributeTreeNode) o;
                                userObj = n.getUserObject();
                                TreePath path = n.getTreePath();
                                if (path.isDescendant(parentPath) == true)
                                {
                                    add = false;
                                }
                                // A node item is pasted as its TreePath, so pasteList holds paths
                                // rather than the nodes themselves.
                                o = path;
                            }
                            else if (o instanceof TreePath)
                            {
                                TreePath path = (TreePath)o;
    
                                // The last component of a TreePath item must be a
                                // DefaultMutableAttributeTreeNode.
                                DefaultMutableAttributeTreeNode n = 
                                        (DefaultMutableAttributeTreeNode)path.getLastPathComponent();
                                userObj = n.getUserObject();
                                
                                if (path.isDescendant(parentPath) == true)
                                {
                                    add = false;
                                }
                            }
                            else
                            {
                                if (o instanceof Association)
                                {
    								// An association is compared by its right model handle, but
    								// the association itself is what gets pasted.
    								userObj = ((Association)o).getRightMH();
                                }
    							
    							//Getting all references to nodes by userObj (MH or other)
                                TreePath[] paths = treeModel.getTreePaths(userObj);
    							//If any path in the list contains the parentPath, 
    							//then the parentPath is contained in the path
                                for (int j = 0; paths != null && j < paths.length; j++)
                                {
                                    if (paths[j].isDescendant(parentPath) == true)
                                    {
                                        add = false;
                                        break;
                                    }
                                }
                            }
                            
                            // Rejects an item whose user object equals any node on the target
                            // path, the target included. For example, model M is refused when the
                            // target or one of its ancestors shows M.
                            for (int j = 0; add == true && j < parentPath.getPathCount(); j++)
                            {
                                DefaultMutableAttributeTreeNode n = 
                                        (DefaultMutableAttributeTreeNode) parentPath.getPathComponent(j);
                                
                                if (userObj.equals(n.getUserObject()) == true)
                                {
                                    add = false;
                                }
                            }
                            
    						// Rejects an item that already appears among the target's direct
    						// children.
    						for (int j = 0; add == true && j < parent.getChildCount(); j++)
    						{
    							DefaultMutableAttributeTreeNode n = (DefaultMutableAttributeTreeNode)parent.getChildAt( j );
    
    							if ( userObj.equals( n.getUserObject() ) == true)
    							{
    								add = false;
    							}
    						}
    
                            if (add == true)
                            {
                                pasteList.add(o);
                            }
                        }
    				}
    
    				// Set only after a custom action accepted the target, even if no item survived
    				// the checks.
    				parentObj = parent.getUserObject();
    			}
            }
		}

        // The action ends enabled only with both a target and at least one pasteable item.
        if (parentObj == null || pasteList.size() == 0)
        {
			pasteList.clear();
			setEnabled( false );          
        }
        else
        {
            setEnabled(true);
        }
	}

    /**
     * Takes the target explicitly and resolves a raw object through getTreeNode. The caller
     * supplies the buffer instead of it being read from the application context.
     */
    public void setPasteContext( Object parent, List pasteBufList )
    {
        pasteList.clear();

        parentObj = null;
        
        parentNode = parent;
        
        if (parentNode instanceof AttributeTreeNode == false)
        {
            parentNode = getTreeNode(parentNode);
        }
        
        if (parentNode == null || pasteBufList == null || pasteBufList.size() == 0)
        {
            setEnabled( false );
    		return;
		}

		// An ENTERPRISE_CI value of true blocks pasting; a null or false value allows it.
		Boolean entCI = (Boolean)((AttributeTreeNode)parentNode).getValueByAttrID( AttributeID.ENTERPRISE_CI );
		if ( null != entCI && true == entCI.booleanValue() )
		{
			setEnabled( false );
			return;
		}
		
		// This is provisional; setContextInt sets the final enabled state.
		setEnabled(true);

		setContextInt( parentNode, pasteBufList );
	}

	public void setContext( List selectedTreePathList )
    {
        pasteList.clear();

        parentObj = null;
        
        // The buffer is stored in the application context under the "global" scope.
        List pasteBufList = (List)appContext.getObject("com.rendato.topo.globalPasteList", "global");

		// Cleared before validation, so a rejected selection also stops pasteBufferSet from
		// refiltering.
		parentNode = null;

		// Requires exactly one selected path and a non-empty buffer.
		if ( null == selectedTreePathList || selectedTreePathList.size() != 1 ||
				pasteBufList == null || pasteBufList.size() == 0 )
        {
		    setEnabled( false );
    		return;
		}

		// the selection is exactly one tree path here
		TreePath path = (TreePath)selectedTreePathList.get( 0 );
		// The last component of the selected path becomes the target. A component that is not an
		// AttributeTreeNode skips the CI check, but setContextInt still casts it.
		Object nodeToPasteTo = path.getLastPathComponent();
		boolean bAllowPaste = true;
		if ( nodeToPasteTo instanceof AttributeTreeNode )
		{
			Boolean entCI = (Boolean)((AttributeTreeNode)nodeToPasteTo).getValueByAttrID( AttributeID.ENTERPRISE_CI );
			if ( null != entCI && true == entCI.booleanValue() )
			{
				bAllowPaste = false;
				setEnabled( false );
			}
		}

		// When the CI flag blocks the paste, parentNode stays null, so later buffer broadcasts
		// cannot re-enable the action.
		if ( bAllowPaste )
		{
			parentNode = nodeToPasteTo;

			setContextInt( parentNode, pasteBufList );
		}
	}

	public void setContext(Object newParentObj)
    {
        pasteList.clear();

		parentObj = null;
		parentNode = null;
        
        // Unlike the list variant, this one does not check the buffer here; setContextInt
        // tolerates a null or empty buffer and disables the action.
        List pasteBufList = (List)appContext.getObject("com.rendato.topo.globalPasteList", "global");

		if ( null == newParentObj )
        {
		    setEnabled( false );
    		return;
		}

		Object nodeToPasteTo = getTreeNode(newParentObj);
		// A parent object that cannot be resolved to a tree node disables the action and leaves
		// parentNode null.
		boolean bAllowPaste = null != nodeToPasteTo;
		if ( !bAllowPaste )
		{
			setEnabled( false );
		}
		if ( nodeToPasteTo instanceof AttributeTreeNode )
		{
			Boolean entCI = (Boolean)((AttributeTreeNode)nodeToPasteTo).getValueByAttrID( AttributeID.ENTERPRISE_CI );
			if ( null != entCI && true == entCI.booleanValue() )
			{
				bAllowPaste = false;
				setEnabled( false );
			}
		}

		if ( bAllowPaste )
		{
			parentNode = nodeToPasteTo;

			setContextInt( parentNode, pasteBufList );
		}
	}
    
    /**
     * Reruns the filter against the remembered target using the current global buffer, and does
     * nothing when no target is stored. parentObj is not reset first.
     */
    public void pasteBufferSet(Object data)
    {
		// This is an identity comparison, which matches when the sender passes the same interned
		// literal, as sendPasteBufferSetMsg does.
		if ( data == "com.rendato.topo.globalPasteList" &&
				parentNode != null )
		{
        	setContextInt(parentNode, (List)appContext.getObject("com.rendato.topo.globalPasteList", "global") );
		}
    }
}
