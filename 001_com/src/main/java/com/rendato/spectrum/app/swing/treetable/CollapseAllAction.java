package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.util.StandardLabels;

import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A network-wide action that collapses all tree nodes in the JTreeTable.
 */
public class CollapseAllAction extends AbstractTreeNodeAction {

	private static final long serialVersionUID = 1L;

	public CollapseAllAction(JTreeTable tree_table) {
		super(tree_table);
		
		// Initialiaze button parameters
		putValue(Action.NAME, StandardLabels.COLLAPSE_ALL);
		putValue(Action.SHORT_DESCRIPTION, StandardLabels.COLLAPSE_ALL_TOOLTIP);
	}

	/**
	 * The result refers to its own treetable element
	 * @see com.rendato.spectrum.app.swing.treetable.AbstractTreeNodeAction#clone()
	 */
	public CollapseAllAction clone() {
		// A new action bound to the same tree table; the labels are set again by the constructor.
		return (new CollapseAllAction(this.treeTable));
	} // end clone()

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.treetable.AbstractTreeNodeAction#doAction(javax.swing.tree.DefaultMutableTreeNode)
	 */
	public void doAction(DefaultMutableTreeNode tree_node) {
		// Null nodes are ignored. The traversal calls this on a parent after its descendants, so
		// descendants are already collapsed when the parent is expanded again.
		if (tree_node != null) {
			TreePath tree_path = new TreePath(tree_node.getPath());
			treeTable.collapsePath(tree_path);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.menu.CustomizableMenuAction#supportsMultipleContexts()
	 */
	public boolean supportsMultipleContexts() {
		// must be false since network wide action
		return false;
	}


	
}
