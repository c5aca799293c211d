/*
 * Declares a row of a tree table: the node holds row values as an ObjRowList and can also report
 * its own path, visibility and expansion state, parent, children and the AttributeTreeNode behind
 * it. It also offers bulk child insertion and removal, a debug line and disposal.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.util.ObjRowList;

import javax.swing.tree.TreePath;

/**
 * Being an ObjRowList, each node's cells can be read and written through the getAt and setAt calls
 * that MappedTreeModel uses.
 */
public interface TreeTableNode extends ObjRowList {

    public abstract Object getUserObject();

    public abstract TreePath getTreePath();

    public abstract boolean getVisible();

    public abstract void setVisible(boolean a_visible);

    public abstract boolean getExpanded();

    public abstract boolean getEverBeenExpanded();

    public abstract void setExpanded(boolean a_expanded);

    /**
     * Navigation is typed as TreeTableNode rather than the Swing TreeNode, so callers can walk the
     * tree without casting.
     */
    public abstract TreeTableNode getChildAt(int a_childIndex);

    public abstract int getChildCount();

    public abstract TreeTableNode getParent();

    public abstract int getIndex(TreeTableNode a_node);

    public abstract void removeChildren(Object[] a_children);

    public abstract void insertChildren(Object[] a_children);

    public abstract TreeTableNode getChildTreeTableNode(AttributeTreeNode a_AttributeTreeNode);

    public abstract boolean getAllowsChildren();

    public abstract boolean isLeaf();

    public abstract AttributeTreeNode getDataNode();

    public abstract boolean hiddenExpandedRoot();

    public abstract String getName();

    public abstract String generateDebugLine(int a_indent);

    public abstract void dispose();
}
