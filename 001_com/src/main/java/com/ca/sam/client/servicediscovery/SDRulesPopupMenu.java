/*
 * An abstract popup for the rules tree that builds a menu from the current selection, both from
 * mouse events and from the context-menu key. Before building, createPopup selects the row under
 * the mouse and then needs the tree enabled, the selection change accepted (contextOK) and a row
 * below the root. buildPopup chooses between the single and multi-selection hooks that subclasses
 * supply.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.window.menu.AbstractPopupMenu;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Popup menu for the SD rules tree, also shown on the context-menu key.
 *
 */
abstract class SDRulesPopupMenu extends AbstractPopupMenu implements KeyListener{

    private RulesBrowseTree rulesTree;

    public SDRulesPopupMenu(final RulesBrowseTree tree) {
        super(tree);
        rulesTree = tree;
    }

    /**
     * Disabled trees give null, so no menu appears while a rule is being edited.
     */
    protected JPopupMenu createPopup(final MouseEvent evt) {
        final Component comp = getComponent();
        // No popup if the tree is disabled
        if (comp == rulesTree && false != rulesTree.isEnabled()) {
            final RulesBrowseTree tree = (RulesBrowseTree) comp;
            JPopupMenu popup = null;

            // Row is -1 outside any row and 0 for the root, so the later currRow > 0 test excludes
            // both.
            int currRow = tree.getRowForLocation(evt.getX(), evt.getY());

            // Reset to true before changing the selection, so a selection listener can veto the
            // change by clearing it.
            tree.setContextOK(true);
            tree.getSelectionModel().setSelectionPath(tree.getPathForLocation(evt.getX(), evt.getY()));

            if (tree.isContextOK() && currRow > 0) {
                popup = buildPopup();
            }

            return popup;
        } else {
            return null;
        }
    }

    /**
     * Wraps a single path in an array and applies the array check.
     */
    public static boolean pathHasCI(TreePath tp, final RuleNode.NODE_TYPE nodeType) {
        return pathHasCI(new TreePath[]{tp}, nodeType);
    }

    /**
     * Checks if any of the paths ends in a RuleNode of the given node type.
     */
    public static boolean pathHasCI(TreePath[] tp, final RuleNode.NODE_TYPE nodeType) {

        // Returns on the first match; an empty array gives false.
        for (int i = 0; i < tp.length; i++) {
            if (tp[i].getLastPathComponent() instanceof RuleNode
                    && nodeType == ((RuleNode)tp[i].getLastPathComponent()).getType()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Creates a popup to use in case of single selection
     */
    protected abstract JPopupMenu createSingleSelectionPopup(final TreePath selPath);


    /**
     * Creates a popup to use in case of multiple selection
     */
    protected abstract JPopupMenu createMultiSelectionPopup(final TreePath[] selPaths);

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {

        if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
            JPopupMenu popup = buildPopup();
            if (popup != null) {
                // The menu opens at the mouse pointer, converted from screen to tree coordinates,
                // not at the selected row.
                Point mousePoint = MouseInfo.getPointerInfo().getLocation();

                SwingUtilities.convertPointFromScreen(mousePoint, rulesTree);
                popup.show(rulesTree, mousePoint.x, mousePoint.y);
            }
        }

    }

    private JPopupMenu buildPopup() {
        TreeSelectionModel tsm = rulesTree.getSelectionModel();
        JPopupMenu popup = null;
        // Equal min and max rows mean one selected row or none (both -1); the > 0 test then rules
        // out both an empty selection and the root. Rows 2 and 5 would go to the multi-selection
        // hook.
        if (tsm.getMinSelectionRow() == tsm.getMaxSelectionRow()) {
            if (tsm.getMinSelectionRow() > 0) {
                popup = createSingleSelectionPopup(tsm.getSelectionPath());
            }
        } else {
            popup = createMultiSelectionPopup(tsm.getSelectionPaths());
        }
        return popup;
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }
}
