package com.rendato.spectrum.app.admin.client.util;

import java.util.EventListener;

import javax.swing.tree.TreePath;

/**
 * Listener, that is interested in finding a UserPath 
 * by fully expanding a certain TreePath. Used to
 * find a certain table on the Users tree.
 *
 */  
public interface ExpandUserPathListener extends EventListener {
	/**
	 * Expands the given tree path on a user tree,
	 * when the corresponding row can be found.
	 * Return true if successful.
	 * 
	 * @param treePath
	 * @return boolean true if successful
	 * 
	 */
	public boolean expandTreePath(TreePath treePath);
	
	/**
	 * Expands the given tree path on a user tree,
	 * when the corresponding row can be found.
	 * focusNode is expected to be the desired focus node
	 * when expanding the tree path. E.g., a certain table on the
	 * tree will be focused upon if the focusNode is a key to that
	 * table.
	 * 
	 * @param treePath
	 * @param focusNode key to the desired focus node.
	 * @return boolean true if successful
	 * 
	 */
	public boolean expandTreePathWithFocusNode(TreePath treePath, Object focusNode);
}
