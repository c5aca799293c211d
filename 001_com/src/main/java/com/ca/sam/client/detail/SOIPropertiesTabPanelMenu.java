/*
 * Context menu for the properties table. It opens on the keyboard context-menu key as well as
 * through JTablePopupMenu. The menu has a Copy item for the selected row's value cell and then the
 * standard window items. Opening by key uses the lowest selected row and places the menu at the
 * current mouse pointer position, converted from screen coordinates into the table's coordinates.
 */
package com.ca.sam.client.detail;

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

class SOIPropertiesTabPanelMenu extends JTablePopupMenu implements KeyListener {
    public SOIPropertiesTabPanelMenu(JTable table) {
        super(table);
        table.addKeyListener(this);
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        // Acts on key release, not press; the other key callbacks are empty.
        if (KeyEvent.VK_CONTEXT_MENU == e.getKeyCode()) {
            JTable table = (JTable) getComponent();

            /* get the row number of the currently selected row */
            int iSelRow = table.getSelectionModel()
                               .getMinSelectionIndex();

            // -1 means no row is selected, so no menu is shown.
            if (-1 != iSelRow) {
                JPopupMenu popup = createSingleSelectionPopup(iSelRow);

                if (null != popup) {
                    Point mousePoint = MouseInfo.getPointerInfo()
                                                .getLocation();
                    // The pointer position is given in screen coordinates and must be converted
                    // before show() places the menu relative to the table.
                    SwingUtilities.convertPointFromScreen(mousePoint, table);
                    popup.show(table, mousePoint.x, mousePoint.y);
                }
            }
        }
    }

    protected JPopupMenu createSingleSelectionPopup(int row) {
        // A single row is handled as a range from row to row.
        return createMultiSelectionPopup(row, row);
    }

    protected JPopupMenu createMultiSelectionPopup(int minRow,
                                                   int maxRow) {
        JPopupMenu popup = new JPopupMenu();

        JTable table = (JTable) getComponent();
        // Only minRow is read, so with a range only its value cell (column 1) is offered for
        // copying.
        String strValue = (String) table.getValueAt(minRow, SOIPropertiesTabPanel.COL_PROPERTY_VALUE);
        if (null != strValue) {
            strValue = strValue.trim();

            // Blank or whitespace-only values get no Copy item; the standard items are still
            // added.
            if (0 < strValue.length()) {
                JMenuItem mi = new JMenuItem(new CopyStringToClipboardAction(strValue));
                mi.setText(StandardLabels.COPY);
                mi.setToolTipText(StandardLabels.COPY_TOOLTIP);
                mi.setMnemonic(StandardLabels.COPY_HOTKEY);
                mi.setIcon(StandardLabels.COPY_ICON);
                popup.add(mi);
            }
        }

        WindowUtils.addStandardPopupItems(popup, getComponent());
        return popup;
    }
}
