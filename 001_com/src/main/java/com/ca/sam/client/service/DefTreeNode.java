package com.ca.sam.client.service;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Special node class that can filter out children.
 */
public class DefTreeNode extends DefaultMutableTreeNode {
    /**
     * Below this many children, the filtered view is found by walking the list on each call. At or
     * above it, the indexes are cached.
     */
    private static final int FILTER_THRESHOLD = 50;
    static final long serialVersionUID = 1L;
    private boolean isFiltered             = false;
    private boolean isExpanding            = false;
    private boolean filterIsActive         = false;
    /**
     * Real indexes of unfiltered children in positions 0 to filteredChildCount-1. Null means the
     * cache must be rebuilt.
     */
    private int[]   filteredChildIndicies;
    private int     filteredChildCount;
    private boolean rootTreeNode = false;

    public DefTreeNode() {
        super();
    }

    public DefTreeNode(String name) {
        super(name);
    }

    /**
     * Walk the children list and create an index of those children not filtered.
     * After doing that, set filteredChildCount.
     */
    private void createFilteredChildIndicies() {
        // Rebuilt only after resetFilteredChildCount has set the cache to null; otherwise the
        // existing cache is reused.
        if (filteredChildIndicies == null) {
            filteredChildIndicies = new int[children.size()];
            int realIndex = 0;
            filteredChildCount = 0;
            // All children must be DefTreeNodes, or the element cast throws ClassCastException.
            Enumeration<DefTreeNode> e = (Enumeration) children.elements();
            while (e.hasMoreElements()) {
                DefTreeNode node = e.nextElement();
                if(!node.isFiltered()) {
                    // Children A, B (filtered), C give indexes [0, 2] and a count of 2.
                    filteredChildIndicies[filteredChildCount++] = realIndex;
                }
                realIndex++;
            }
        }
    }
    /**
     * Reset the filteredChildIndicies array and set the filteredChildCount to 0
     */
    protected void resetFilteredChildCount() {
        filteredChildIndicies = null;
        filteredChildCount = 0;
    }
    public TreeNode getChildAt(int index) {
        // Without filtering, index is the real index and any cache is dropped.
        if(!filterIsActive) {
            resetFilteredChildCount();
            return super.getChildAt(index);
        }
        if (children == null) {
            throw new ArrayIndexOutOfBoundsException("node has no children");
        }
        // for small number of children, walk the array
        if (children.size() < FILTER_THRESHOLD) {
            // Both start at -1 so the first child counted becomes 0. For A, B (filtered), C and
            // index 1, the walk stops at C, real index 2.
            int realIndex    = -1;
            int visibleIndex = -1;
            Enumeration<DefTreeNode> e = (Enumeration) children.elements();
            while (e.hasMoreElements()) {
                DefTreeNode node = e.nextElement();
                if (!node.isFiltered()) {
                    visibleIndex++;
                }
                realIndex++;
                if (visibleIndex == index) {
                    return children.elementAt(realIndex);
                }
            }
            throw new ArrayIndexOutOfBoundsException("index unmatched for " + this.getName() + ", index: " + index + ". visibleIndex: " + visibleIndex+", # children: "+children.size());
        }
        // The number of children is at least the threshold, so
        // create the filter cache.
        createFilteredChildIndicies();
        // An index at or past the visible count throws instead of reading a stale slot.
        if(index<filteredChildCount) {
            return children.elementAt(filteredChildIndicies[index]);
        }
        throw new ArrayIndexOutOfBoundsException("index unmatched for " + this.getName() + ", index: " + index + ". filteredChildCount: " + filteredChildCount+", # children: "+children.size());
    }
    /**
     * @return the original TreeNode denoted by argument index.
     * @param index
     */
    protected TreeNode getOrigChildAt(int index) {
        return super.getChildAt(index);
    }

    

    /**
     * Counts the same visible children that getChildAt indexes, so the count and the indexes
     * agree.
     */
    public int getChildCount() {
        int count = 0;
        if(!filterIsActive) {
            resetFilteredChildCount();
            count = super.getChildCount();
        } else if (children != null) {
            if (children.size() < FILTER_THRESHOLD) {
                Enumeration<DefTreeNode> e = (Enumeration) children.elements();
                while (e.hasMoreElements()) {
                    DefTreeNode node = e.nextElement();
                    if (!node.isFiltered()) {
                        count++;
                    }
                }
            } else  {
                createFilteredChildIndicies();
                return filteredChildCount;
            }
        }
        return count;
    }
    /**
     * @return the original total number of children for this node
     */
    protected int getOrigChildCount() {
        return super.getChildCount();
    }
    /**
     * @param aChild
     * @return the index of aChild in this node, -1 if not found
     */
    public int getIndex(TreeNode aChild) {
        if (aChild == null) {
            throw new IllegalArgumentException("argument is null");
        }
        // Non-children give -1. With filtering active, a filtered child gives -1 too.
        if (!isNodeChild(aChild)) {
            return -1;
        }
        if(!filterIsActive) {
            return children.indexOf(aChild);
        }
        if (children.size() < FILTER_THRESHOLD) {
            Enumeration<DefTreeNode> e = (Enumeration) children.elements();
            int visibleIndex    = -1;
            while (e.hasMoreElements()) {
                DefTreeNode node = e.nextElement();
                if (!node.isFiltered()) {
                    visibleIndex++;
                    if(aChild.equals(node)) {
                        return visibleIndex;
                    }
                }
            }
        } else {
            createFilteredChildIndicies();
            for(int i=0;i<filteredChildCount;i++) {
                if(aChild.equals(children.get(filteredChildIndicies[i])))
                    return i;
            }
        }
        return -1;
    }
    /**
     * @return Returns the name.
     */
    public String getName() {
        // The user object must be a String (or null), or the cast throws ClassCastException.
        return (String) this.getUserObject();
    }
    /**
     * @return Returns the isFiltered.
     */
    public boolean isFiltered() {
        return isFiltered;
    }
    /**
     * @param isFiltered The isFiltered to set.
     */
    public void setFiltered(boolean isFiltered) {
        // Clears this node's own child-index cache.
        resetFilteredChildCount();
        this.isFiltered = isFiltered;
    }
    /**
     * @return Returns the isExpanding.
     */
    public boolean isExpanding() {
        return isExpanding;
    }
    /**
     * @param isExpanding The isExpanding to set.
     */
    public void setExpanding(boolean isExpanding) {
        this.isExpanding = isExpanding;
    }
    /**
     * Sets whether filtering of the children is active.
     */
    protected void setFilterIsActive(boolean b) {
        this.filterIsActive = b;        
        if(!filterIsActive) {
            resetFilteredChildCount();
        }
    }
    /**
     * @param rootTreeNode The rootTreeNode to set.
     */
    public void setRootTreeNode(boolean rootTreeNode) {
        this.rootTreeNode = rootTreeNode;
    }
    /**
     * Reports the flag from setRootTreeNode, not whether this node has a parent.
     */
    public boolean isRoot() {
        return this.rootTreeNode;
    }
    /**
     * returns true if child is already present in children
     * @param newChild
     * @return boolean
     */
    private boolean childPresent(DefTreeNode newChild) 
    {
      if(children == null || children.size() < 1) 
		return false;
      for(Object node : children)
      {
        // Compares through equalNodes so subclasses can change what counts as equal.
        if ( newChild.equalNodes((DefTreeNode)node) )
			return true;
	  }
      return false;
    }
    /**
     * adds new child unless this node is filtered and an equal child is already present in children
     * @param newChild
     */
    public void add(DefTreeNode newChild) 
    {
        // Unfiltered nodes add every child, duplicates included. Filtered nodes skip a child equal
        // to one already present.
        if(false == isFiltered() || false == childPresent(newChild))
            super.add(newChild);
    }
    /**
     * returns true if other is a DefTreeNode with an equal user object
     * @param other
     * @return boolean
     */
    public boolean isEquivalentOf(Object other)
    {
        if(false == (other instanceof DefTreeNode))
			return false;
        // This node's user object must not be null, or the comparison throws NullPointerException.
        return this.userObject.equals(((DefTreeNode)other).userObject);
    }

    /**
     * may be overidden by descendants to extend base behavior
     * @param other
     * @return boolean
     */
    protected boolean equalNodes(DefTreeNode other)
    {
		return this.isEquivalentOf(other);
    }

}
