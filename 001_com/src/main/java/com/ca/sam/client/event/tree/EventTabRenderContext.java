/*
 * Keeps the selected event tree node as a tab render context. setContext takes a tree path and
 * stores its last component as the current node. It also marks the context valid and sets the
 * string form and context list from that node, while a null path clears them and marks the context
 * invalid. The copy constructor replays the source's path through setContext, and attribute
 * lookups go through the current node.
 */
package com.ca.sam.client.event.tree;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.topo.client.hierarchy.HierarchyTreeModel;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.ca.sam.common.event.EventRecordProvider;

import java.util.ArrayList;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class EventTabRenderContext extends TabRenderContext {

    private EventRecordProvider eventRecord;
    /**
     * The last component of currentTreePath, or null when that path is null; setContext always
     * sets the two together.
     */
    private EventTreeNode currentTreeNode;
    private TreePath currentTreePath;

    /**
     * Creates a new instance of EventTabRenderContext.
     *
     * @param appContext the application context for this TabRenderContext
     */
    public EventTabRenderContext(final ApplicationContext appContext) {
        super(appContext);
    }

    /**
     * Constructor accepting another EventTabRenderContext object.
     *
     * @param source the original EventTabRenderContext object used to construct the new object
     */
    public EventTabRenderContext(final EventTabRenderContext source) {
        super(source.getApplicationContext());
        // Rebuilding through setContext recomputes the node, validity, string form and context
        // list from the source's path rather than copying them; a null source path gives an
        // invalid context.
        setContext(source.currentTreePath);
	}

	
    @Override
    public Object getAttrValue(final int attrID) {
        // Passes the current node, which is null until a non-null path has been set.
        return getAttrValue(currentTreeNode, attrID);
    }

    private boolean isAModelNode(TreeNode tn) {
        boolean modelNode = false;

        if (tn instanceof ModelTreeNode) {
            Object userObj = ((ModelTreeNode) tn).getUserObject();

            if (userObj instanceof CsModelHandle) {
                CsModelHandle mh = (CsModelHandle) userObj;

                modelNode = !(mh.isNull()) && (mh.getModelDomainID() != 0);
            }
        }
        
        return modelNode;
    }
    
    /**
     * Retrieves the value of the context field specified by the identifier.
     *
     * @param currentContext the object context
     * @param attrID the identifier for the current attribute
     *
     * @return always null; event tree nodes provide no values here
     */
    @Override
    protected Object getAttrValue(final Object currentContext, final int attrID) {

    	Object attributeValue = null;
    	if (currentContext != null) {
            EventTreeNode node = (EventTreeNode) currentContext;
    	}

    	return attributeValue;
    }

    public void setContext(final TreePath newContext, final AttributeTreeNode containerNode) {

        // Holds at most one element, the selected node, and stays empty when the path is null.
        ArrayList newContextList = new ArrayList();

        currentTreeNode = null;
        currentTreePath = newContext;

        if (currentTreePath != null) {
            // Assumes every path given here ends at an EventTreeNode; any other last component
            // throws ClassCastException.
            currentTreeNode = (EventTreeNode) currentTreePath.getLastPathComponent();
            newContextList.add(currentTreeNode);

            setValid(true);

            stringRep = currentTreeNode.toString();
        } else {
            setValid(false);
            stringRep = "";
        }
        // Runs after both branches, so a null path also replaces the previous list with an empty
        // one.
        setContextList(newContextList);
    }
    
	public void setContext(final TreePath newContext) {
		this.setContext(newContext, null);
	}
	
	public AttributeTreeNode getContext() {
		// Returns the node as an AttributeTreeNode, or null when no path is set.
		return this.currentTreeNode;
	}
    
    public TreePath getCurrentTreePath() {
		return (this.currentTreePath);

	}

	/**
	 * Builds a path from the first objPath.length nodes of path when each node's user object
	 * equals the matching objPath entry, else returns null; for example, objPath {A, B} against a
	 * path A/B/C gives the two-node path A/B, while A/X/C gives null.
	 */
	private TreePath getMatchingPath(Object[] objPath, TreePath path) {
		Object[] nodeObjs = null;

		// A path shorter than objPath can never match, so the result stays null.
		if (path.getPathCount() >= objPath.length) {
			nodeObjs = new Object[objPath.length];

			for (int i=0; i < objPath.length; i++) {
				AttributeTreeNode node = (AttributeTreeNode) path.getPathComponent(i);
				// equals is called on the objPath entries, so they must be non-null, and each path
				// component must be an AttributeTreeNode.
				if (objPath[i].equals(node.getUserObject())) {
					nodeObjs[i] = node;
				} else {
					nodeObjs = null;
					break;
				}
			}
		}
		
		return nodeObjs != null ? new TreePath(nodeObjs) : null;
	}
	
	private AttributeTreeNode getTreeNode(
        final HierarchyTreeModel treeModel, final Object[] objPath, final boolean addListener) {
		Object nodeObj = objPath[(objPath.length - 1)];
		boolean valid = false;

		TreePath[] paths = treeModel.getTreePaths(nodeObj);
		for (int i=0; (paths != null) && (i < paths.length); i++) {
			TreePath path = getMatchingPath(objPath, paths[i]);

			if (path != null) {
                currentTreeNode = (EventTreeNode) path.getLastPathComponent();
				currentTreePath = path;
			}
		}
		
		return this.currentTreeNode;
	}
}
