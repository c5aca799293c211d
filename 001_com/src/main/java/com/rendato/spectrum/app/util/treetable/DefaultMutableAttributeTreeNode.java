package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.util.ObjList;
import com.rendato.util.ObjectList;
import com.rendato.util.log.ErrorLog;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**************************************************************************
 DefaultMutableAttributeTreeNode

 This specialized MutableTreeNode must be used with MappedTreeModel,
 since it maintains both a tree organization of nodes via its parent
 and children lists, as well as a parallel list of objects in the
 ValueList via its getAt and setAt operations.

 The valueList is used as an analog of an AttributeList, storing a
 set of indexed values whose order is specified by a shared AttributeColumnMap.

 **************************************************************************
 */

public class DefaultMutableAttributeTreeNode
    extends DefaultMutableTreeNode
    implements AttributeTreeNode
{
    private static final long serialVersionUID = 1L;
    /**
     * Values are held by column position; the shared attrColumnMap translates attribute IDs into
     * these positions.
     */
    private ObjectList valueList = new ObjectList();
    /**
     * Cached path from the root to this node, built lazily by getTreePath and cleared in setParent
     * when the node gets a different parent.
     */
    private TreePath uniqueId;

    protected AttributeColumnMap attrColumnMap = null;
    private boolean currentlyVisible;
    /**
     * Position of this node in its parent's child list, or -1 when none is registered. The
     * parent's insert and remove keep it up to date so that getIndex can skip a linear search.
     */
    private int parentIndex = -1;

    /**
     * Creates a DefaultMutableAttributeTreeNode with no parent, no children,
     * but that allows children, and initializes it with a null user object
     * and attrColumnMap.
     */
    public DefaultMutableAttributeTreeNode()
    {
        this(null, null);
    }

    /**
     * Creates a DefaultMutableAttributeTreeNode with no parent, no children,
     * but that allows children, and initializes it with the specified user object
     * and attrColumnMap.
     * @param userObject - a user application specific object. In the
     * MappedHash environment, this should be the managedHandle for the node.
     * @param attrColMap - a pointer to the shared AttributeColumnMap which
     * describes the layout of the valueList for this node.
     */
    public DefaultMutableAttributeTreeNode (Object userObject,
                                            AttributeColumnMap  attrColMap)
    {
        this (userObject, attrColMap, true);
    }

     /**
      * Creates a DefaultMutableAttributeTreeNode with no parent, no children,
      * and initializes it with the specified userObject, attrColumnMap and
      * children-ability.
      * @param userObject - a user application specific object. In the
      * MappedHash environment, this should be the managedHandle for the node.
      * @param attrColMap - a pointer to the shared AttributeColumnMap which
      * describes the layout of the valueList for this node.
      * @param allowsChildren - true if this node may have children.
      */
    public DefaultMutableAttributeTreeNode (Object userObject,
                                            AttributeColumnMap  attrColMap,
                                            boolean             allowsChildren)
    {
        super(userObject, allowsChildren);
        attrColumnMap = attrColMap;
    }

    /**
     * This is a copy constructor which will return a new DefaultMutableAttributeTreeNode
     * with the same userObject, children-ability, a copy of the valueList
     * and the same attrColumnMap as the given node. The children of the
     * given node are cloned recursively and inserted into the new node,
     * which has no parent.
     * @param node - The DefaultMutableAttributeTreeNode whose contents
     * are to be copied.
     */
     protected DefaultMutableAttributeTreeNode (DefaultMutableAttributeTreeNode node)
     {
        super (node.getUserObject(), node.getAllowsChildren());
        // The value list is cloned but the column map is shared, so the copy and the source read
        // their values with the same layout.
        valueList = (ObjectList) node.valueList.clone();
        attrColumnMap = node.attrColumnMap;

        // Children are cloned recursively and inserted at the same index, which also registers
        // their parent index.
        for (int i=0; i<node.getChildCount(); i++)
        {
            AttributeTreeNode clone = (AttributeTreeNode) ((AttributeTreeNode) node.getChildAt(i)).clone();
            insert (clone, i);
        }
     }

    /**
    * Inserts a new child node into our list at childIndex. This will
    * also ensure that all existing peer nodes register the new insertion.
    * @param newChild The new child node
    * @param childIndex - the index where the child will be inserted.
    */
    public void insert (MutableTreeNode newChild, int childIndex)
    {
        // Siblings at and after childIndex move up by one. This runs before super.insert so that
        // getChildAt still sees the old order. For example, inserting at 1 among three children
        // renumbers the children at 1 and 2 as 2 and 3, and the new node gets 1. Every child must
        // be a DefaultMutableAttributeTreeNode or these casts throw.
        for (int i=childIndex; i < getChildCount(); i++)
        {
            ((DefaultMutableAttributeTreeNode) getChildAt(i)).setParentIndex(i+1);
        }
        ((DefaultMutableAttributeTreeNode) newChild).setParentIndex(childIndex);

        // provide additional information when the insertion fails
        try
        {
            // On failure the parent, the child and the index are logged before the exception is
            // passed to ErrorLog.
            super.insert(newChild, childIndex);
        }
        catch (Exception e)
        {
            ErrorLog.log("Parent (MH=" + getUserObject() + ") = " + toString());
            ErrorLog.log("Child  (MH=" + ((DefaultMutableAttributeTreeNode)newChild).getUserObject() + ") = " + newChild.toString());
            ErrorLog.log("Child Index = " + childIndex);
            ErrorLog.logException("Error while inserting a child", e, true);
        }
    }

    /**
    * Removes the child node at index childIndex from our list. This will
    * also ensure that all remaining peer nodes register the removal.
    * @param childIndex - the index of the child node to be removed
    */
    public void remove (int childIndex)
    {
        // The removed child is unregistered first, then later siblings move down by one. For
        // example, removing index 1 of four children renumbers the children at 2 and 3 as 1 and 2.
        MutableTreeNode child = (MutableTreeNode) getChildAt(childIndex);
        ((DefaultMutableAttributeTreeNode) child).setParentIndex(-1);

        //tidy up node index
        int count=getChildCount();
        for (int i=childIndex+1; i < count; i++)
        {
            DefaultMutableAttributeTreeNode atn = (DefaultMutableAttributeTreeNode) getChildAt(i);
            atn.setParentIndex (atn.getParentIndex() - 1);
        }

        super.remove(childIndex);
    }

   /**
    * Removes this node from its parent node. Register this node as not having any parent.
    */
    public void removeFromParent()
    {
        super.removeFromParent();
        // Reset here as well, so the index is -1 even when there was no parent to call back into
        // remove.
        parentIndex=-1;
    }

    /**
    * Returns the childIndex of a given child node. The index registered
    * in the child is used; if none is registered, the index is looked up.
    * @param aChild The treenode for which the an index is requested.
    */
    public int getIndex(TreeNode aChild)
    {
        // A registered index of 0 or more is returned as is, without checking the child list. Only
        // -1 falls back to the linear search in DefaultMutableTreeNode.
        int index = ((DefaultMutableAttributeTreeNode) aChild).getParentIndex();
        if (index < 0)
            index = super.getIndex(aChild);
        return index;
    }

    /**
    * Gets the index of this node within its parent, or -1 if none is
    * registered.
    */
    public int getParentIndex()
    {
        return parentIndex;
    }

    /**
    * Sets the parentIndex of this node. This does nothing to sibling
    * nodes.
    */
    void setParentIndex(int parentIndex)
    {
        this.parentIndex = parentIndex;
    }

    /**
     * Gets a unique, safe, TreePath identifying node.
     */
    public TreePath getTreePath()
    {
        // Built once from the parent's cached path. For a node two levels down this gives root,
        // parent, this; a node without a parent gets a one-element path.
        if (uniqueId == null)
        {
            AttributeTreeNode pNode = (AttributeTreeNode)parent;
            if (pNode != null)
            {
                TreePath parentPath = pNode.getTreePath();
                uniqueId = parentPath.pathByAddingChild (this);
             }
            else
                uniqueId = new TreePath(this);
        }
        return uniqueId;
    }


    /**
     * Two DefaultMutableAttributeTreeNodes refer to the same handle
     * if their getUserObject() correspond.
     * @param other - the other DefaultMutableTreeNode to test for
     * equality.
     *
     * @return true if other is a treenode, and getUserObject.equals(other.getUserObject())
     */
    public boolean equals (Object other)
    {
        // Equality and hashCode use only the user object, so distinct nodes with equal user
        // objects are equal. A node with a null user object, as left by the no-argument
        // constructor, is equal only to itself.
        return (other instanceof AttributeTreeNode)
                   ? equals((AttributeTreeNode)other)
                   : false;
    }


     /**
      * Two DefaultMutableAttributeTreeNodes refer to the same handle
      * if their getUserObject() correspond.
      * @param node - the other AttributeTreeNode to test for
      * equality.
      *
      * @return true if getUserObject.equals(other.getUserObject())
      */
     public boolean equals (AttributeTreeNode node)
     {
         Object uo = getUserObject();
         return (uo == null) ? (this == node) : uo.equals(node.getUserObject());
     }

     public int hashCode()
     {
         Object uo = getUserObject();
         return (uo == null) ? 0 : uo.hashCode();
     }

    /**
     * Sets the parent of this node to newParent. If the new parent is
     * non null and is different that our current parent, then we will clear our
     * unique tree path, and invalidate those of all our child nodes.
     * @param newParent The new parent node, null if none.
     */
    public void setParent (MutableTreeNode newParent)
    {
        // Cached paths are dropped for this node and every descendant, since each path includes
        // all ancestors. A null parent or an equal parent leaves the caches as they are.
        if (newParent != null && !newParent.equals(getParent()))
        {
            uniqueId=null;

            Enumeration e=breadthFirstEnumeration();
            while ( e.hasMoreElements() )
            {
                DefaultMutableAttributeTreeNode n=(DefaultMutableAttributeTreeNode)e.nextElement();
                n.uniqueId=null;
            }
        }

        super.setParent(newParent);
    }

    public boolean isNodeAncestor (AttributeTreeNode anotherNode)
    {
        return super.isNodeAncestor(anotherNode);
    }

     public boolean isNodeDescendant (AttributeTreeNode anotherNode)
     {
         return anotherNode != null && anotherNode.isNodeAncestor(this);
     }


    //==============================================================================
    // Overrides for visibility support
    //==============================================================================
    public void setVisible (boolean visible)
    {
        currentlyVisible = visible;
    }

    public boolean getVisible ()
    {
        return currentlyVisible;
    }

    //=============================================================
    // Overrides for AttributeColumnMap Support

    /**
     * Implemented after DefaultMappedListNode to reset the threadpolicy
     * on the underlying ObjList.
     * @param safe - boolean
     */
    public void setSafeMode(boolean safe)
    {
        valueList.setSafeMode(safe);
    }

    /**
     * Implemented after DefaultMappedListNode to get the size from the
     * underlying ObjectList
     * @return int - the number of values in the underlying list
     */
    public int size()
    {
        return valueList.size();
    }

    /**
     * Implemented after DefaultMappedListNode to clear the underlying
     * ObjList
     */

    public void clear()
    {
        valueList.clear();
    }

    public Object getAt(int index)
    {
        return valueList.getAt(index);
    }

    public void append(Object obj)
    {
        valueList.append(obj);
    }

    public void setAt(int index, Object obj)
    {
        valueList.setAt(index, obj);
    }

   /**
    * Implemented after DefaultMappedListNode to append a given object list
    * into the underlying ObjList
    * @param other The other list of objects to add into this object's list (ObjList)
    * @return boolean indicating if the addition has been done correctly or not:
    * <li> true: the addition went well
    * <li> false: the addition has failed
    */
   public boolean addAll(ObjList other)
   {
       return valueList.addAll(other);
   }

   public Object removeAt (int index)
   {
       return valueList.removeAt(index);
   }

//============================================================================
// Convenience methods for AttributeTreeNode Support.
//============================================================================
   public AttributeColumnMap getAttrColumnMap()
   {
       return attrColumnMap;
   }

    /**
     * Returns the current value associated with the given attrId.
     * @param attrId - The attributeID of the desired value.
     *
     * @return Object - the value in this node at the index of attrId's
     * representation, or null if ColumnMap does not represent attrID.
     */
    public Object getValueByAttrID(int attrId)
    {
        Object retObject = null;

        // Returns null when there is no column map or the map reports -1 for an attribute it does
        // not hold.
        if (attrColumnMap != null) {
        int colIndex = attrColumnMap.getColumnIndex(attrId);
        if (colIndex != -1)
        retObject = getAt(colIndex);
        }

        return retObject;
    }

     /**
      * Sets the value, of this node, which is represented by attrId.
      * @param value - The new Object contents to associate with attrId
      * @param attrId - attrId corresponding to the attribute whose
      * column index to return.
      */
     public void setValueByAttrID(Object value, int attrId)
     {
        // The value is ignored when there is no column map or attrId has no column.
        if (attrColumnMap != null) {
            int colIndex = attrColumnMap.getColumnIndex(attrId);
            if (colIndex != -1)
                setAt(colIndex, value);
        }
     }


     /**
      * Returns the same as toString(); the column mapper is ignored.
      * @param columnMapper - ignored.
      * @return String - the result of toString().
      */
     public String toString (Object columnMapper)
     {
         return toString();
     }

     /**
      * Gets the String representation of this node.
      * <br><br><b><i>!!! FOR DEBUG ONLY !!!</i></b>
      * @return String - String representation of this node
      */
     public String toString()
     {
         StringBuffer buf = new StringBuffer (100);

         String className = getClass ().getName ();
         buf.append (className);
         buf.append (" user object: ");
         buf.append (getUserObject ());
         buf.append (", parent index: ");
         buf.append (parentIndex);
         buf.append ("\n");

         // The second line is DefaultMutableTreeNode's text for the user object.
         buf.append (super.toString ());

         return buf.toString ();
     }

     /**
      * Generate a debug output line containing the indent level for the
      * indent count, the class, the user object and the parent index,
      * followed by the lines of all children.
      * @return String The debug output with a newline on the end
      */
     public String generateDebugLine (int indentCount)
     {
         StringBuffer sb = new StringBuffer(100);
         // Four spaces per level, so indentCount 2 gives eight spaces before the simple class
         // name. Each child is written one level deeper.
         for (int i = 0; i < indentCount; i++)
         {
             sb.append("    ");
         }

         String className = getClass ().getName ();
         int dot = className.lastIndexOf('.');
         if (dot >= 0)
         {
             className = className.substring (dot+1);
         }

         sb.append (className);
         sb.append (" ( ");
         sb.append (getUserObject ());
         sb.append (", ");
         sb.append (parentIndex);
         sb.append (" )\n");

         for (int i = 0; i < getChildCount (); i++)
         {
             sb.append(((AttributeTreeNode)getChildAt(i)).generateDebugLine(indentCount+1));
         }

         return sb.toString ();
     }

   /**
    * Returns the user object name as a string to display to the
    * user in the tree.
    */
    public String getName()
    {
         return getUserObject() == null ? "NULL" : getUserObject().toString();
    }

    /**
     * Cleans up the node, removes its children and resets its parent to null.
     */
    public void dispose()
    {
        // removeAllChildren goes through remove(int), so every former child ends up with parent
        // index -1.
        removeAllChildren();
        parent = null;
    }

    /**
     * Returns true if a count column should be added to this node when
     * displayed in a tree. Defines whether or not a child nodes' count
     * should be shown in this node.
     * @return boolean
     */
    public boolean countAnnotationEnabled()
    {
        // This class never asks for a count column.
        return false;
    }

}
