package com.rendato.spectrum.app.util.treetable;

import com.rendato.util.ObjList;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * TreeTableNode implementation. The Tree Utilities use the AttributeTreeNode interface to
 * move around the tree. For TreeTables, the TreeTableNode interface provides a
 * way to get at the children of a node since the treeTableModel may display
 * data based on row numbers and not normal tree indexing.
 */
public class DefaultTreeTableNode implements TreeTableNode
{
   /**
    * The row this hypertable row node occupies right now.
    */
   private int rowIndex;

   /**
    * The tree node I contain information about.
    */
   private AttributeTreeNode dataNode;

   /**
    * My parent in the TreeTable row hierarchy. (Not necessarily the same as the
    * data node's parent.)
    */
   private TreeTableNode parent;

   /**
    * My children nodes, created lazily.
    */
   private List childList;

   /**
    * Whether the user has expanded this node.
    */
   private boolean expanded;

   /**
    * Whether this node has ever been expanded.
    */
   private boolean everBeenExpanded;

   /**
    * Identity map from the dataNodes of the children to their TreeTableNodes,
    * used instead of a linear search when there are many children.
    */
   private IdentityHashMap quickMap;

   /**
    * Creates a DefaultTreeTableNode with no children and a pointer to the tree
    * node in the treeModel.
    */
   public DefaultTreeTableNode(TreeTableNode parent, AttributeTreeNode dataNode)
   {
      // A new row starts hidden (row -1) and collapsed. Its child rows and quick map are built
      // only on first use.
      this.dataNode = dataNode;
      this.parent = parent;

      this.expanded = false;
      this.everBeenExpanded = false;
      this.rowIndex = -1;
      childList = null;
      quickMap = null;
   }

   /**
    * Two DefaultTreeTableNodes refer to the same handle if their getUserObject()
    * correspond.
    * 
    * @param other
    *           the other TreeTableNode to test for equality.
    * @return true if other is a treenode, and getUserObject.equals(other.getUserObject())
    */
   public boolean equals(Object other)
   {
      boolean eq = false;
      if (other instanceof TreeTableNode)
      {
         eq = equals((TreeTableNode) other);
      }
      return eq;
   }

   /**
    * Two DefaultTreeTableNodes refer to the same handle if their getUserObject()
    * correspond.
    * 
    * @param node
    *           - the other TreeTableNode to test for equality.
    * @return true if getUserObject.equals(other.getUserObject())
    */
   public boolean equals(TreeTableNode node)
   {
      // Compares the data nodes' user objects. After dispose the data node is null, so this
      // throws.
      Object mine = getUserObject();
      return mine == null ? getDataNode() == node.getDataNode() : mine.equals(node.getUserObject());
   }

   public int hashCode()
   {
      Object mine = getUserObject();
      return mine == null ? 0 : mine.hashCode();
   }

   /**
    * See if we've already made a child node for this data node.
    * 
    * @param dataNode
    *           - The data node whose TreeTableNode to find.
    * @return The TreeTableNode who references dataNode, or null of it is not
    *         currently a child of this node, or yet to be instantiated.
    */
   public TreeTableNode getChildTreeTableNode(AttributeTreeNode dataNode)
   {
      TreeTableNode child = null;
      // getChildren is called first so that a lazy build can create the quick map before it is
      // checked below.
      List children = getChildren();

      // Both branches match data nodes by identity, so a different node with an equal user object
      // is not found.
      if (quickMap == null)
      {
         for (int i = 0; i < children.size(); i++)
         {
            TreeTableNode ttn = (TreeTableNode) children.get(i);
            if (ttn.getDataNode() == dataNode)
            {
               child = ttn;
               break;
            }
         }
      }
      else
      {
         child = (TreeTableNode) quickMap.get(dataNode);
      }

      return child;
   }

   /**
    * Get my list of children nodes, and generate them if we have to.
    * 
    * @return the list of children.
    */
   public List getChildren()
   {
      if (childList == null)
      {
         childList = createChildrenList();
      }

      return childList;
   }

   /**
    * Create a list of TreeTableNode objects corresponding to our
    * AttributeTreeNode data object children.
    * 
    * @return a new list of my children treeTableNodes.
    */
   protected List createChildrenList()
   {
      int childCount = dataNode.getChildCount();
      List childrenList = new ArrayList(childCount);

      // Above 100 children an identity map replaces the linear search in getChildTreeTableNode. At
      // 100 or fewer only the list is used.
      if (childCount > 100)
      {
         quickMap = new IdentityHashMap();
      }

      for (int i = 0; i < childCount; i++)
      {
         AttributeTreeNode aChild = (AttributeTreeNode) dataNode.getChildAt(i);
         TreeTableNode tChild = createChildNode(aChild);

         childrenList.add(tChild);

         if (quickMap != null)
         {
            quickMap.put(aChild, tChild);
         }
      }

      return childrenList;
   }

   /**
    * Given a data node to reference in the child, create a
    * DefaultTreeTableNode.
    * 
    * Consider overriding this function to supply an extension of
    * DefaultTreeTableNode.
    * 
    * @param treeNode
    *           - The child node to create.
    * @return The new DefaultTreeTableNode referencing treeNode
    */
   protected TreeTableNode createChildNode(AttributeTreeNode treeNode)
   {
      return new DefaultTreeTableNode(this, treeNode);
   }

   /**
    * Removes all matches from our childList which correspond to one in the
    * supplied array
    * 
    * @param remNodes
    *           - array of Object which we'll match against.
    */
   public void removeChildren(Object[] remNodes)
   {
      // A node with no matching row is skipped. Its map entry is dropped as well, so the list and
      // the map stay in step.
      List children = getChildren();
      for (int i = 0; i < remNodes.length; i++)
      {
         AttributeTreeNode aChild = (AttributeTreeNode) remNodes[i];
         TreeTableNode tChild = getChildTreeTableNode(aChild);
         children.remove(tChild);

         if (quickMap != null)
         {
            quickMap.remove(aChild);
         }
      }
   }

   /**
    * Append all new nodes from the supplied Array
    * 
    * @param newNodes
    *           - The array of Objects to test and append.
    */
   public void insertChildren(Object[] newNodes)
   {
      int childCount = dataNode.getChildCount();

      // getChildren may build the list from the data node right now, and that list already holds
      // the new nodes. The duplicate test below keeps them from being added twice.
      List children = getChildren();

      // The map is created late, once the data node has more than 100 children, and is filled from
      // the existing rows so that later lookups can rely on it.
      if ((quickMap == null) && (childCount > 100))
      {
         quickMap = new IdentityHashMap();

         // Add all this guys children to the quickMap
         for (int i = 0; i < children.size(); i++)
         {
            TreeTableNode tChild = (TreeTableNode) children.get(i);
            quickMap.put(tChild.getDataNode(), tChild);
         }
      }

      for (int i = 0; i < newNodes.length; i++)
      {
         AttributeTreeNode aChild = (AttributeTreeNode) newNodes[i];
         TreeTableNode tChild = createChildNode(aChild);

         // With the map, a duplicate means the same data node by identity. Without it,
         // List.contains uses equals, so any row with an equal user object counts as a duplicate.
         // New rows go at the end, not at the data node's index, and a row built for a skipped
         // node is dropped.
         if ((quickMap != null && !quickMap.containsKey(aChild)) || (quickMap == null && !children.contains(tChild)))
         {
            children.add(tChild);

            if (quickMap != null)
            {
               quickMap.put(aChild, tChild);
            }
         }
      }
   }

   //=============================================================
   // Overrides for AttributeColumnMap Support

   /**
    * Implemented after DefaultMappedListNode to reset the threadpolicy on the
    * underlying ObjList.
    * 
    * @param safe -
    *           boolean
    */
   public void setSafeMode(boolean safe)
   {
      dataNode.setSafeMode(safe);
   }

   /**
    * Implemented after DefaultMappedListNode to get the size from the
    * underlying data node
    * 
    * @return int - the number of values in the data node
    */
   public int size()
   {
      return dataNode.size();
   }

   /**
    * Implemented after DefaultMappedListNode to clear the values of the
    * underlying data node
    */

   public void clear()
   {
      dataNode.clear();
   }

   public Object getAt(int index)
   {
      return dataNode.getAt(index);
   }

   public void append(Object obj)
   {
      dataNode.append(obj);
   }

   public void setAt(int index, Object obj)
   {
      dataNode.setAt(index, obj);
   }

   /**
    * Implemented after DefaultMappedListNode to append a given object list into
    * the values of the underlying data node
    * 
    * @param other
    *           The other list of objects to add into this object's list
    *           (ObjList)
    * @return boolean indicating if the addition has been done correctly or
    *         not: <li> true: the addition went well <li> false: the addition
    *         has failed
    */
   public boolean addAll(ObjList other)
   {
      return dataNode.addAll(other);
   }

   public Object removeAt(int index)
   {
      return dataNode.removeAt(index);
   }

   //==============================================================================
   // Overrides for visibility/row support
   //==============================================================================

   // The row is visible if its row index is 0 or greater.
   public boolean getVisible()
   {
      // A row index of 0 or more means visible. setVisible(true) changes nothing, so only
      // setRowIndex can make a row visible.
      return (getRowIndex() >= 0);
   }

   // Set the row index to "-1" if the row is not visible
   public void setVisible(boolean visible)
   {
      if (!visible)
      {
         setRowIndex(-1);
      }
   }

   public boolean getExpanded()
   {
      return expanded;
   }

   public boolean getEverBeenExpanded()
   {
      return everBeenExpanded;
   }

   /**
    * Set or clear whether this node is expanded by the user.
    * 
    * @param expanded
    *           - true if this node is expanded, else false.
    */
   public void setExpanded(boolean expanded)
   {
      this.expanded = expanded;
      // everBeenExpanded only ever changes from false to true.
      if (expanded)
         everBeenExpanded = true;
   }

   //=============================================================
   // Overrides for TreeTableNode Support
   //=============================================================

   /**
    * Cleans up the node by clearing its parent and dataNode references.
    */
   public void dispose()
   {
      // After this, methods that read the data node throw NullPointerException.
      parent = null;
      dataNode = null;
   }

   /**
    * Returns the treePath of this row as its identifier.
    * 
    * @return the treePath for this row.
    */
   public Object getRowIdentifier()
   {
      return getTreePath();
   }

   /**
    * Gets the ManagedHandle from the associated attrTreeNode.
    * 
    * @return ManagedHandle from attrTreeNode.getUserObject().
    */
   public Object getUserObject()
   {
      return dataNode.getUserObject();
   }

   /**
    * Gets the uniquely referenced treePath from the associated attrTreeNode.
    * 
    * @return Treepath corresponding to the attrTreeNode;
    */
   public TreePath getTreePath()
   {
      return dataNode.getTreePath();
   }

   /**
    * Does nothing.
    * 
    * @param rowIdentifier -
    *           The new rowIdentifier
    */
   public void setRowIdentifier(Object rowIdentifier)
   {
   }

   /**
    * @return int - If visible, the rowIndex (>=0), else -1.
    */
   public int getRowIndex()
   {
      return rowIndex;
   }

   /**
    * Sets the rowIndex for this row (does not preserve occupation by any
    * others)
    * 
    * @param rowIndex -
    *           The row index to assign us.
    */
   public void setRowIndex(int rowIndex)
   {
      this.rowIndex = rowIndex;
   }

   public TreeTableNode getChildAt(int childIndex)
   {
      List children = getChildren();
      return (TreeTableNode) children.get(childIndex);
   }

   /**
    * Get the cached count of children. Does not assume that allowChild and
    * childCount are in sync.
    * 
    * @return childCount value of the child list.
    */
   public int getChildCount()
   {
      // Counts the row children and builds them from the data node on the first call. After
      // inserts and removes it can differ from the data node's own count.
      return getChildren().size();
   }

   /**
    * Returns the cached parent of this node.
    * 
    * @return the cached parent node
    */
   public TreeTableNode getParent()
   {
      return parent;
   }

   /**
    * Explicitly checks for an identical node in the children list.
    */
   public int getIndex(TreeTableNode node)
   {
      int index = -1;

      List children = getChildren();
      for (int i = 0; i < children.size(); i++)
      {
         // Compared by identity, unlike equals, so only this exact row object matches.
         if (children.get(i) == node)
         {
            index = i;
            break;
         }
      }
      return index;
   }

   /**
    * If the dataNode allows children, we should allow it.
    * 
    * @return boolean from dataNode.allowsChildren.
    */
   public boolean getAllowsChildren()
   {
      return dataNode.getAllowsChildren();
   }

   /**
    * If the dataNode is a leaf, we should say so, too.
    * 
    * @return boolean from dataNode.isLeaf().
    */
   public boolean isLeaf()
   {
      return dataNode.isLeaf();
   }

   /**
    * In case a cache is requested.
    * 
    * @return AttributeTreeNode dataNode.
    */
   public AttributeTreeNode getDataNode()
   {
      return dataNode;
   }

   /**
    * Returns the same as toString(); the column mapper is ignored.
    * 
    * @param columnMapper -
    *           ignored.
    * @return String - the result of toString().
    */
   public String toString(Object columnMapper)
   {
      return toString();
   }

   /**
    * Gets the String representation of the data node. <br><br><b><i>!!!
    * FOR DEBUG ONLY !!!</i></b>
    * 
    * @return String - String representation of the data node
    */
   public String toString()
   {
      return dataNode.toString();
   }

   /**
    * Generate a debug output line containing the indent level for the indent
    * count, the class and the user object, followed by the lines of the
    * children if this row is visible.
    * 
    * @return String The debug output with a newline on the end
    */
   public String generateDebugLine(int indentCount)
   {
      StringBuffer sb = new StringBuffer(100);
      for (int i = 0; i < indentCount; i++)
      {
         sb.append("    ");
      }

      String className = getClass().getName();
      int dot = className.lastIndexOf('.');
      if (dot >= 0)
      {
         className = className.substring(dot + 1);
      }

      sb.append(className + " ( " + getUserObject() + " )\n");

      // getChildCount builds the child rows even when this row is hidden, but their lines are
      // written only for a visible row.
      for (int i = 0; i < getChildCount(); i++)
      {
         TreeTableNode child = getChildAt(i);
         if (rowIndex >= 0) // its visible
         {
            sb.append(child.generateDebugLine(indentCount + 1));
         }
      }

      return sb.toString();
   }

   /**
    * Returns the user object name as a string to display to the user in the
    * tree.
    */
   public String getName()
   {
      return getUserObject() == null ? "NULL" : getUserObject().toString();
   }

   /**
    * Returns true in the case that a node is a hidden expanded root.
    */
   public boolean hiddenExpandedRoot()
   {
      // True only for a root (parent null) that has no row (index -1) yet is expanded.
      return (!getVisible() && (getParent() == null) && getExpanded());
   }
}
