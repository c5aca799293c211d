/*
 * Context menu for the resource table that offers a Copy item with the key or value under the
 * pointer, plus the standard popup items. Besides any mouse trigger handled by the base class,
 * keyReleased opens it from the keyboard context-menu key. Both single and multi selection build
 * the menu in createMultiSelectionPopup, which reads only the first row and the column under the
 * pointer.
 */
package com.rendato.spectrum.app.client.debug;

import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Right click / context menu copy & paste-able resource strings.
 */
class ResourceListTabPanelMenu extends JTablePopupMenu implements KeyListener {
    public ResourceListTabPanelMenu(JTable table) {
        super(table);
        // Registers itself so that keyReleased receives key events from the table.
        table.addKeyListener(this);
    }

    public void keyTyped(KeyEvent e) {

    }

    public void keyPressed(KeyEvent e) {

    }

    public void keyReleased(KeyEvent e) {
        if (KeyEvent.VK_CONTEXT_MENU == e.getKeyCode()) {
            JTable table = (JTable)getComponent();
            // Uses the first selected row; with no selection nothing opens.
            int iSelRow = table.getSelectionModel().getMinSelectionIndex();
            if (-1 != iSelRow) {
                JPopupMenu popup = createSingleSelectionPopup(iSelRow);
                if (popup != null) {
                    // The popup is placed at the pointer, converted to table coordinates, not at
                    // the selected row.
                    Point mousePoint = MouseInfo.getPointerInfo().getLocation();
                    SwingUtilities.convertPointFromScreen(mousePoint, table);
                    popup.show(table, mousePoint.x, mousePoint.y);
                }
            }
        }
    }

    protected JPopupMenu createSingleSelectionPopup(int row) {
        return createMultiSelectionPopup(row, row);
    }

    /**
     * Only minRow is read, so a multi-row selection copies from its first row.
     */
    protected JPopupMenu createMultiSelectionPopup(int minRow, int maxRow) {
        JPopupMenu popup = new JPopupMenu();
        JTable table = (JTable)getComponent();
        Point mousePoint = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(mousePoint, table);
        // Returns -1 when the pointer is outside every column; then only the standard items are
        // added.
        int iSelCol = table.columnAtPoint(mousePoint);
        if (-1 != iSelCol) {
            // Converted to a model index because COLS.values() follows the model column order.
            iSelCol = table.convertColumnIndexToModel(iSelCol);
            ResourceListTab.COLS col = ResourceListTab.COLS.values()[iSelCol];

            String strValue = null;
            System.out.println(col);
            // Only NAME and VALUE cells offer Copy; TAGS and HTML leave strValue null.
            switch (col) {
                case NAME:
                case VALUE:
                    strValue = (String) table.getModel().getValueAt(minRow, iSelCol);
                    break;
            }
            if (null != strValue) {
                if (-1 != iSelCol) {
                    strValue = strValue.trim();
                    if (strValue.length()>0) {
                        // Restores the literal html tag that makeTableRow escaped, so the copied
                        // text matches the resource value.
                        strValue = strValue.replaceAll(ResourceListTab.HTML_TAG_BEG_REPL, ResourceListTab.HTML_TAG_BEG);

                        System.out.println(strValue);
                        JMenuItem mi = new JMenuItem( new CopyResourceToClipboardAction(strValue) );
                        mi.setText(StandardLabels.COPY);
                        mi.setToolTipText(StandardLabels.COPY_TOOLTIP);
                        mi.setMnemonic(StandardLabels.COPY_HOTKEY);
                        mi.setIcon(StandardLabels.COPY_ICON);
                        popup.add(mi);
                    }
                }
            }
        }
        WindowUtils.addStandardPopupItems(popup, getComponent());
        return popup;
    }
}
