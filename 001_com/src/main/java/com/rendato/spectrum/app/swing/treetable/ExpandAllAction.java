package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.util.StandardLabels;

import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A network-wide action that expands all tree nodes in the JTreeTable.
 */
public class ExpandAllAction extends AbstractTreeNodeAction {

	private static final long serialVersionUID = 1L;

	public ExpandAllAction(JTreeTable tree_table) {
		super(tree_table);

		// Initialiaze button parameters
		putValue(Action.NAME, StandardLabels.EXPAND_ALL);
		putValue(Action.SHORT_DESCRIPTION, StandardLabels.EXPAND_ALL_TOOLTIP);
	}

	/**
	 * The result refers to its own treetable element
	 * @see com.rendato.spectrum.app.swing.treetable.AbstractTreeNodeAction#clone()
	 */
	public ExpandAllAction clone() {
		// A new action bound to the same tree table; the labels are set again by the constructor.
		return (new ExpandAllAction(this.treeTable));
	} // end clone()

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.treetable.AbstractTreeNodeAction#doAction(javax.swing.tree.DefaultMutableTreeNode)
	 */
	public void doAction(DefaultMutableTreeNode tree_node) {
		// Null nodes are ignored. The traversal calls this for every node with children, so all
		// levels of the selected subtree are expanded, not only the top one.
		if (tree_node != null) {
			TreePath tree_path = new TreePath(tree_node.getPath());
			treeTable.expandPath(tree_path);
		}
	}
}
