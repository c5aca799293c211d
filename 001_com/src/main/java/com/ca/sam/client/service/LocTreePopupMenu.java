/*
 * Abstract popup menu for a JTree that uses the tree's current selection to choose which of three
 * subclass hooks builds the menu. A mouse event over a row other than row 0, or a released
 * context-menu key, leads to buildPopup. buildPopup picks a single- or multi-selection popup when
 * a selected path ends in a CITreeNode, then lets addClassSelectionPopup extend or replace it when
 * a ClassTreeNode is selected.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.window.menu.AbstractPopupMenu;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class LocTreePopupMenu extends AbstractPopupMenu implements KeyListener {

	private JTree component;

	/**
	 * Creates a new instance of LocTreePopupMenu
	 */
	public LocTreePopupMenu(JTree tree) {

		super(tree);

		component = tree;
	}

	protected JPopupMenu createPopup(MouseEvent evt) {

		JTree tree = (JTree) getComponent();

		if (tree == null)
			return null;

		JPopupMenu popup = null;

		int currRow = tree.getRowForLocation(evt.getX(), evt.getY());
		// getRowForLocation gives -1 off any row, so both that case and the first row yield no
		// popup.
		if (currRow > 0) {
			popup = buildPopup();
		}

		return popup;
	}

	public static boolean pathHasCI(TreePath tp) {

		return (pathHasCI((new TreePath[]{tp})));
	}

	/**
	 * Returns true as soon as one path ends in a CITreeNode whose isSelected() reports false.
	 */
	public static boolean pathHasCI(TreePath[] tp) {

		for (int i = 0; i < tp.length; i++) {
			if (tp[i].getLastPathComponent() instanceof CITreeNode
					&& (!((CITreeNode) tp[i].getLastPathComponent()).isSelected())) {
				return true;
			}
		}
		return false;
	}

	public static boolean pathHasClass(TreePath[] tps) {

		if (tps != null) {
			for (TreePath tp : tps) {
				if (tp.getLastPathComponent() instanceof ClassTreeNode) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same test as pathHasCI, narrowed to nodes whose getClassId() is 5.
	 */
	public static boolean pathHasService(TreePath[] tp) {

		for (int i = 0; i < tp.length; i++) {
			if (tp[i].getLastPathComponent() instanceof CITreeNode
					&& ((CITreeNode) tp[i].getLastPathComponent()).getClassId() == 5
					&& (!((CITreeNode) tp[i].getLastPathComponent()).isSelected())) {
				return true;
			}
		}
		return false;
	}

	protected abstract JPopupMenu createSingleSelectionPopup(TreePath tp);

	protected abstract JPopupMenu createMultiSelectionPopup(TreePath[] tp);

	protected abstract JPopupMenu addClassSelectionPopup(JPopupMenu popup,
			TreePath[] selectedPaths);

	/**
	 * Invoked when a key has been pressed.
	 */
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Invoked when a key has been released.
	 */
	public void keyReleased(KeyEvent e) {

		if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
			JPopupMenu popup = buildPopup();

			if (popup != null) {
				Point mousePoint = MouseInfo.getPointerInfo()
						.getLocation();
				// The pointer's screen position is converted into tree coordinates so the popup
				// opens at the mouse.
				SwingUtilities.convertPointFromScreen(mousePoint, component);
				popup.show(component, mousePoint.x, mousePoint.y);
			}
		}
	}

	/**
	 * Invoked when a key has been typed.
	 */
	public void keyTyped(KeyEvent e) {
	}

	private JPopupMenu buildPopup() {
		TreeSelectionModel tsm = component.getSelectionModel();
		JPopupMenu popup = null;
		// Equal min and max rows mean one selected row, or none when both are -1; with no
		// selection the row check fails before getSelectionPath would be asked for a path.
		if (tsm.getMinSelectionRow() == tsm.getMaxSelectionRow()) {
			if (tsm.getMinSelectionRow() > 0
					&& pathHasCI(tsm.getSelectionPath())) {
				popup = createSingleSelectionPopup(tsm
						.getSelectionPath());
			}
		} else {
			if (pathHasCI(tsm.getSelectionPaths())) {
				popup = createMultiSelectionPopup(tsm
						.getSelectionPaths());
			}
		}
		// This runs after either branch, so the hook may receive a null popup when no CI path
		// qualified.
		if(pathHasClass(tsm.getSelectionPaths())) {
			popup = addClassSelectionPopup(popup, tsm.getSelectionPaths());
		}
		return popup;
	}
}
