/*
 * Keeps one filter switch for the whole tree and pushes it into the DefTreeNodes, so that each
 * node hides its filtered children. getChild and getChildCount ask the node itself, so the tree
 * sees the node's own filtered view.
 */
package com.ca.sam.client.service;

import com.rendato.util.log.ErrorLog;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/** Specialized DefaultTreeModel that allows optional filtering
 */
public class DefTreeModel extends DefaultTreeModel {
    static final long serialVersionUID = 1L;
    private boolean filterIsActive;
    private String filterString;

    public DefTreeModel(TreeNode root) {
        super(root);
    }

    public DefTreeModel(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
    }

    protected void setFilterString(String filter) {
        filterString = filter;
    }

    protected String getFilterString() {
        return filterString;
    }
    /**
     * The tree is walked only when the value changes, so calling again with the same value does
     * nothing.
     */
    public void activateFilter(boolean newValue) {
        if (filterIsActive != newValue) {
            filterIsActive = newValue;
            setFilterIsActive((DefaultMutableTreeNode)getRoot());
        }
    }
    /**
     * Depth-first walk that sets the node's flag before reading its children. Once filtering is
     * active, a DefTreeNode reports only its visible children, so hidden subtrees are not visited
     * and keep their earlier flag. A node that is not a DefTreeNode is logged, but its children
     * are still walked.
     */
    protected void setFilterIsActive(DefaultMutableTreeNode node) {
        if(node == null) return;
        if(false == node instanceof DefTreeNode)
            ErrorLog.log("encountered non DefTreeNode :"+node.toString());
        else
            ((DefTreeNode)node).setFilterIsActive(this.filterIsActive);
        int childCount = node.getChildCount();
        for(int i=0;i<childCount;i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            setFilterIsActive(child);
        }
        return;
    }
    
    public boolean isActivatedFilter() {
    	return filterIsActive;
    }
  /**
   * Both branches call getChildAt, which DefTreeNode overrides, so the index counts visible
   * children while filtering is active.
   */
  public Object getChild(Object parent, int index)   {
	 return (parent instanceof com.ca.sam.client.service.DefTreeNode) ?
		((com.ca.sam.client.service.DefTreeNode)parent).getChildAt(index) :
		  ((TreeNode)parent).getChildAt(index);
  }

  public int getChildCount(Object parent)  {
	// Return the number of children belonging to parent.
	return (parent instanceof com.ca.sam.client.service.DefTreeNode) ?
		((com.ca.sam.client.service.DefTreeNode)parent).getChildCount() :
		  ((TreeNode)parent).getChildCount();
  }
}
