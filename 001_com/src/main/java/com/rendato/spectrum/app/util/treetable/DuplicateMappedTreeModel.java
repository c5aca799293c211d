package com.rendato.spectrum.app.util.treetable;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * inherits from MappedTreeModel but adds the ability to have nodes in different
 * locations, if this class is set to used it will be like having multiple
 * trees.&nbsp;Does not do any special handling.
 */
public class DuplicateMappedTreeModel extends MappedTreeModel
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Creates a model whose root duplicates the root of the source model.
    */
   public DuplicateMappedTreeModel(MappedTreeModel source)
   {
      // The model starts without a root. The duplicate of the source root is set right after.
      super(null);
      // wrap the root
      DuplicateTreeNode newRoot = new DuplicateTreeNode((AttributeTreeNode) source.getRoot());
      // set the root into the model
      setRoot(newRoot);
   }

   /**
    * Used to add a new node into the file structure.
    */
   public void addPath(TreePath tpath)
   {
      // Index 0 is the root, which the constructor already duplicated, so the loop starts at 1.
      // For a path root, A, B, A is placed under the root's duplicate and then marked as not a
      // match, and B stays marked as the match.
      Object[] path = tpath.getPath();
      DuplicateTreeNode node = null;

      /*
       * look at all of the objects in the treepath but the first one, each
       * time connecting it to the duplicate of its parent. addNode makes sure
       * that we don't double add objects with the same treepath, so an insert
       * for the same path can be run many times without adding duplicated
       * tree nodes.
       */
      for (int x = 1; x < path.length; x++)
      {
         if (node != null)
         {
            // if this isn't the first time through
            // the previous node is only an intermediate
            // and not a match
            node.isMatch(false);
         }
         // get the right duplication parent;
         Object tmppath = ((AttributeTreeNode) path[x - 1]).getTreePath();
         // The lookup uses the real parent's tree path, which is the user object of its duplicate.
         // Only the first duplicate found serves as the parent.
         TreePath[] pathForLast = getTreePaths(tmppath);
         if (pathForLast == null || pathForLast.length <= 0)
         {
            throw new IllegalArgumentException("Attempting to add a node"
                  + " with an unknown parent " + " node to a"
                  + " DuplicateMappedTreeModel.");
         }
         MutableTreeNode last = (MutableTreeNode) (pathForLast[0]).getLastPathComponent();

         // set the node up for the next step
         node = new DuplicateTreeNode((AttributeTreeNode) path[x]);
         if (!addNode(node, last, 0))
         {
            // The duplicate built in this pass was not inserted, so the next pass leaves it alone.
            node = null;
         }
      }
   }

   
	/**
	 * overridden so that we can make sure that we don't add
	 * duplicated nodes to the tree. If this external object 
	 * wasn't already in the tree it will do a regular insert.
	 */
	public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) 
	{
		// The result is ignored, so a duplicate node, or one whose parent is not in the model, is
		// skipped without notice.
		addNode(newChild, parent, index);
	}


	/**
	 * Adds node if necessary into parent at position index.
	 * Returns true only if the node was inserted, i.e. it was not yet
	 * in the model and its parent was.
	 */
	private boolean addNode(MutableTreeNode newChild,
							MutableTreeNode parent,
							int index)
	{
	   boolean rv = false;
		// my added object should be a duplicate tree node
		// and so should it's parent
		if (!(newChild instanceof DuplicateTreeNode && parent instanceof DuplicateTreeNode))
		{
			throw new IllegalArgumentException("Adding node of class " +
										newChild.getClass() +
										" to parent of class " +
										parent.getClass() +
										" in " +
										"DuplicateMappedTreeModel. Only " +
									    "DuplicateTreeNode allowed");
		}
		// cast them to the real objects.
		DuplicateTreeNode newNode = (DuplicateTreeNode) newChild;
      DuplicateTreeNode parentNode = (DuplicateTreeNode) parent;

		// A node is inserted only when its own key is absent from treePathIDMap and its parent's
		// key is present. Otherwise false is returned.
		if (!treePathIDMap.containsKey(newNode.getUserObject()))
		{
	      if (treePathIDMap.containsKey(parentNode.getUserObject()))
	      {
	         // this object doesn't exist in the tree so we can add it.
	         super.insertNodeInto(newChild, parent, index);
	         // since we added the node return true
	         rv  = true;
	      }
		}
	
		// The match flag is set whether or not the node was inserted.
		newNode.isMatch(true);

		return rv;
	}

}
