package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.JCommonTree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree used to display the rules and interact with them.
 */
public class RulesBrowseTree extends JCommonTree {
	private static final long serialVersionUID = 320L;
	/**
	 * Starts true and changes only through setContextOK.
	 */
	private boolean bContextOK = true;

	public RulesBrowseTree() {
		super();
		setBackground(ColorMap.getColor("light_background_color"));
	}

	/**
	 * @return The context state flag.
	 */
	public boolean isContextOK() {
		return bContextOK;
	}

	/**
	 * @param contextOK
	 *            The context state flag to set.
	 */
	public void setContextOK(boolean contextOK) {
		bContextOK = contextOK;
	}

	@Override
	public void setModel(TreeModel newModel) {
		super.setModel(newModel);
		// Each model set here gets its own ModelLoadListener bound to this tree.
		newModel.addTreeModelListener(new ModelLoadListener(this));
	}

	/**
	 * Expands all of a node's descendants recursively.
	 * 
	 * @param parent
	 *            Node whose descendants are expanded.
	 */
	public void expandAllSubs(DefaultMutableTreeNode parent) {
		expandAllSubs(new TreePath(parent.getPath()));
	}

	/**
	 * Expands all of a path's descendants recursively.
	 * 
	 * @param parent
	 *            Path whose descendants are expanded.
	 */
	@SuppressWarnings("unchecked")
	private void expandAllSubs(TreePath parent) {
		// Children are expanded before their parent, depth first, so the whole subtree ends up
		// open.
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			Enumeration<TreeNode> e = (Enumeration) node.children();
			while (e.hasMoreElements()) {
				expandAllSubs(parent.pathByAddingChild(e.nextElement()));
			}
		}
		expandPath(parent);
	}
}
