/*
 * Reacts to the outcome of a rule load by expanding every top-level node of the rules browse tree
 * when the load reports OK, then detaching itself from that tree's model. All four tree-model
 * callbacks are empty, so the model listener role carries no behavior of its own.
 */
package com.ca.sam.client.servicediscovery;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class ModelLoadListener implements TreeModelListener, RuleLoadListener
{
    RulesBrowseTree tree;

    public ModelLoadListener(RulesBrowseTree tree)
    {
        this.tree = tree;
    }

    public void rulesLoaded(RESULT result)
    {
        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

        if (RESULT.OK == result)
        {
            TreeNode root = (TreeNode)model.getRoot();
            
            for (int childIndex = 0 ;  childIndex < root.getChildCount(); childIndex++) 
            {
                // getPathToRoot returns the nodes from the root down to this child, so each path
                // here has two elements, the root and the child.
                TreeNode child = root.getChildAt(childIndex);
                // Expand each top-level node
                TreePath path = new TreePath(model.getPathToRoot(child));
                tree.expandPath(path);
            }
        }
            
        // Runs on every outcome, not only OK, so the listener is removed from the model after the
        // first result it receives.
        model.removeTreeModelListener(this);

    }

    public void treeNodesChanged(TreeModelEvent e)
    {
    }

    public void treeNodesInserted(TreeModelEvent e)
    {
    }

    public void treeNodesRemoved(TreeModelEvent e)
    {
    }

    public void treeStructureChanged(TreeModelEvent e)
    {
    }
}
