package com.rendato.spectrum.app.admin.client.util;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

import javax.swing.tree.TreePath;

/**
 * Upon receipt, all UserPathListeners, that are
 * of class ExpandUserPathListener will be asked,
 * respectively, if one of their user paths matches
 * the given TreePath and if they can be selected
 * accordingly.
 *
 */
public class ExpandUserPathMessage implements WindowMessage {
    private TreePath treePath;
	private Object focusNode;
	/**
	 * Chooses which listener method fireMessage calls. Only the two-argument setter sets it, and
	 * nothing resets it.
	 */
	private boolean withFocusNode = false;

    /**
     * ExpandUserPathMessage constructor.
     * @param treePath
     */
    public ExpandUserPathMessage(TreePath treePath) {
        setTreePath(treePath);
    }

    /**
	 * ExpandUserPathMessage constructor.
	 * @param treePath to be expanded
	 * @param focusNode key of focus node, or null.
	 */
	public ExpandUserPathMessage(TreePath treePath, Object focusNode) {
		setTreePath(treePath, focusNode);
	}

    /**
     * Sets the treePath, you're looking for.
     * @param treePath
     */
    public void setTreePath(TreePath treePath) {
        // Leaves withFocusNode and focusNode as they were. After a two-argument call, the focus
        // variant keeps being used with the earlier focus node.
        this.treePath = treePath;
    }

    /**
	 * Sets the treePath, you're looking for, and
	 * the focusNode to focus upon if the tree is expanded.
	 * @param treePath to be expanded
	 * @param focusNode key of focus node, or null.
	 */
	public void setTreePath(TreePath treePath, Object focusNode) {
		this.treePath = treePath;
		this.focusNode = focusNode;
		// Set even when focusNode is null, so listeners then get expandTreePathWithFocusNode with
		// a null key.
		withFocusNode = true;
	}

    /**
     * Fires off this message to the specified listener.
     * @param l the listener
     * @return Object an instance of Boolean, or null if the message
     *         wasn't intended for listener.
     */
    public Object fireMessage(EventListener l) {
        // Stays null for listeners of another type and whenever treePath is null, so no listener
        // is asked about a null path.
        Boolean result = null;
        if (treePath != null && l instanceof ExpandUserPathListener) {
        	if (withFocusNode) {
        		result = ((ExpandUserPathListener)l).expandTreePathWithFocusNode(treePath, focusNode) ? Boolean.TRUE : Boolean.FALSE;
        	} else {
        		result = ((ExpandUserPathListener)l).expandTreePath(treePath) ? Boolean.TRUE : Boolean.FALSE;
        	}
        }
        return result;
    }

}
