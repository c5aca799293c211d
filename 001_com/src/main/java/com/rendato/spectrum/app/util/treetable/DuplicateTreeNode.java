package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A generic wrapper node for a MappedTreeModel which acts as a duplicate of
 * a real AttributeTreeNode in any given spot. Its user object is the tree
 * path of the real node, its values are read from the real node, and it keeps
 * its own list of children, which never holds the same child twice.
 */
public class DuplicateTreeNode extends DefaultMutableAttributeTreeNode
{
    private static final long serialVersionUID = 1L;
    
    /**
     * This list, not the superclass's children, backs all child access here. Breadth-first walks
     * such as the one in setParent follow it through children().
     */
    private List childList = new ArrayList();
    private AttributeTreeNode realNode = null;
    // this is here to mark if this node will match to another node
    private boolean isMatch = false;

    /**
     * Constructor
     * Makes the duplicate and sets it up.
     */
    public DuplicateTreeNode(AttributeTreeNode source)
    {
    	// The implicit super() leaves a null user object and a null column map. The user object is
    	// then set to the real node's path.
    	realNode = source;
		// we set up the user object as the tree path of the real node
		userObject = realNode.getTreePath();
    }
    
    /**
     * utility for finding duplicates which match.
     */
    public boolean isMatch()
    {
    	return this.isMatch;
    }
    
    /**
     * utility for marking matches.
     */
    public boolean isMatch(boolean val)
    {
    	this.isMatch = val;
    	return this.isMatch;
    }
    
    //-------------------------------------------------------------------
    // The following are overridden to look like a normal node.
    //-------------------------------------------------------------------
    public Object getUserObject()
    {
        // Read from the real node on every call, so equals and hashCode follow its current path,
        // not the value stored at construction.
        return realNode.getTreePath();
    }

    /**
     * Gets the column map of the underlying AttributeTreeNode.
     * @return The column map of the real AttributeTreeNode
     */
    public AttributeColumnMap getAttrColumnMap()
    {
        return realNode.getAttrColumnMap();
    }

    /**
     * Returns the value at the given attribute, being pulled from
     * underlying AttributeTreeNode.
     * @param index - The attribute desired.
     * @return The Object corresponding to ith attribute.
     */
    public Object getAt(int index)
    {
        // Values are read from the real node; this node's own value list is not used for reads.
        return realNode.getAt(index);
    }
    
    //--------------------------------------------------------------------
    // The following are overridden to make the node look more
    // like a real node.
    //--------------------------------------------------------------------
    
    /**
     * @return the child of this node at the given index, or null if the
     * index is out of range.
     */
    public TreeNode getChildAt(int index)
    {
        // An out-of-range index gives null instead of an exception.
        if (index < getChildCount() && index >= 0)
            return (TreeNode)childList.get(index);
        return null;
    }
    
    /**
     * @return the number of children in this node's own child list.
     */
    public int getChildCount()
    {
        return childList.size();
    }
    
    /**
     * Finds and returns the index of node.
     * @param node - the node to be found
     * @return - the index of the node used or -1 if not found
     */
	public int getIndex(TreeNode node)
	{
  		// indexOf uses equals, so a child whose real node has an equal tree path also matches.
  		return childList.indexOf(node);
	}

	/**
	 * Returns an enumeration over the list of children.
	 * @return Enumeration over the children nodes.
	 */
	public Enumeration children()
	{
	    // Changing childList while this enumeration is in use makes the ArrayList iterator throw
	    // ConcurrentModificationException.
	    return new myEnum(childList.iterator());
	}

    /**
     * Inserts the child node at the specified index unless it is already
     * a child, and sets this node as its parent.
     * @param child The new child node
     * @param index The index of the child node location
     */
	public void insert(MutableTreeNode child, int index)
	{
	    // A child that is already present by equals is not added again, but setParent is still
	    // called. The index must lie between 0 and the current size, or ArrayList throws.
	    if (!childList.contains(child))
		    childList.add(index, child);
        child.setParent(this);
	}

    /**
     * Removes the child node at the given index from our list.
     * @param index the index of the child which should be removed
     **/
	public void remove(int index)
	{
	    MutableTreeNode child = (MutableTreeNode)childList.remove(index);
	    child.setParent(null);
	}

	/**
	 * Removes a child from the childList.
	 * @param node - MutableTreeNode to be removed.
	 */
	public void remove(MutableTreeNode node)
	{
	    if (childList.remove(node))
	        node.setParent(null);
	}
	
    /**
     * Simple enumeration backed by an iterator.
     */
    private static class myEnum implements Enumeration
    {
        Iterator it = null;
        
        /** Constructor, pass in an Iterator
         * @param it - the iterator whose elements will be iterated through
         */
        public myEnum(Iterator it)
        {
            this.it = it;
        }
        
        public boolean hasMoreElements()
        {
            return it.hasNext();
        }
        
        public Object nextElement()
        {
            return it.next();
        }
    }
}
