package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Base class for networks-wide actions that affect the tree attached to the JTreeTable.
 * <p>An example would be a collapse all action applied to every tree node.</p>
 */
public abstract class AbstractTreeNodeAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction {
	private static final long serialVersionUID = 1L;
	protected JTreeTable treeTable = null;

	protected AbstractTreeNodeAction(JTreeTable tree_table) {
		super();
		treeTable = tree_table;
	}

	/**
	 * Returns a copy of this action.
	 * @see Object#clone()
	 */
	public abstract AbstractTreeNodeAction clone();

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.menu.CustomizableMenuAction#getAttrList()
	 */
	static protected List attrList = new ArrayList();
	/**
	 * attrList is static, so every instance and subclass shares the same list; nothing here adds
	 * to it.
	 */
	public List getAttrList() {
		return attrList;
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.menu.CustomizableMenuAction#setContext(com.rendato.spectrum.app.util.render.RenderContext)
	 */
	public void setContext(RenderContext render_context) {
		// do nothing since network wide action
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.menu.CustomizableMenuAction#supportsMultipleContexts()
	 */
	public boolean supportsMultipleContexts() {
		// must be false since network wide action
		return false;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent action_event) {
		Component source = (Component)action_event.getSource();
		if (treeTable != null) {
			String name = "";
			String tooltip = "";
			
			// Only the subtree of the selected node is traversed. The selection path is then set
			// again and scrolled into view.
			TreePath tree_path = treeTable.getSelectionPath();
			if (tree_path == null) {
				return;
			}
			Object tree_node = tree_path.getLastPathComponent();
			if (tree_node != null && tree_node instanceof DefaultMutableTreeNode ) {
				traverseChildren((DefaultMutableTreeNode)tree_node);
			}

			// REFRESH TREE
			treeTable.setSelectionPathAndScrollToVisible(tree_path);
		}
	}

	/**
	 * Each child gets doAction, then its own subtree, then the parent last. A child with children
	 * is therefore acted on twice. Example: R with child A, A with child B gives A, B, A, R. A
	 * node without children gets no call from its own traversal.
	 */
	private void traverseChildren(DefaultMutableTreeNode tree_node) {
		
		if(tree_node.getChildCount() > 0) {

			Enumeration children_e = tree_node.children();
			DefaultMutableTreeNode child_node = null;
			while (children_e.hasMoreElements()) {

				child_node = (DefaultMutableTreeNode)children_e.nextElement();

				doAction(child_node);

				// Traverse everything underneath itself
				traverseChildren(child_node);
			}
			// Lastly, enforces Expand or Collapse on itself
			doAction(tree_node);
		}
	}
	
	/**
	 * subclasses must perform the action here.
	 * @param tree_node
	 */
	protected abstract void doAction(DefaultMutableTreeNode tree_node);

}
