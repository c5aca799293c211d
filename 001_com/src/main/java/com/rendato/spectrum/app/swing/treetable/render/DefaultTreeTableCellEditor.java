/*
 * Cell editor that never edits a value; it uses mouse events on a JTreeTable to expand and
 * collapse rows. isCellEditable first calls handleMouseEvent, which toggles the clicked row's path
 * on a hit of the expand/collapse icon or on a qualifying double click. It then reports the cell
 * editable only when shouldSelectCell finds the click on that icon. Both locate the icon through
 * hitQuickIcon, using the path depth and the renderer's sub-component width.
 */
package com.rendato.spectrum.app.swing.treetable.render;

import com.rendato.spectrum.app.swing.treetable.JTreeTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.tree.TreePath;

/**
 * The DefaultTreeTableCellEditor is set up so that it will properly handle the user
 * editing quick icons.  It views the position of the quick icon of the Cell editor
 * and is able to respond to a mouse click on that icon as well as double clicks.
 *
 */
public class DefaultTreeTableCellEditor extends AbstractCellEditor implements TreeTableCellEditor {

  private static final long serialVersionUID = 1L;

  private JLabel label;
  private TreeTableCellRenderer renderer;
  /**
   * Clone used only to paint the editor component, so drawing the edited cell leaves the shared
   * renderer untouched; renderer itself supplies the icons and sizes.
   */
  private TreeTableCellRenderer drawRenderer;

  public DefaultTreeTableCellEditor(TreeTableCellRenderer renderer) {
    label = new JLabel("Unable to edit cell");
    this.renderer = renderer;
    drawRenderer = (TreeTableCellRenderer) renderer.clone();
  }

  /**
   * No value is ever produced, since editing here only changes expansion.
   */
  public Object getCellEditorValue() {
    return null;
  }

  public Component getTreeTableCellEditorComponent(JTreeTable treeTable, Object value, boolean isSelected, boolean expanded, boolean leaf, int row,
      int column) {
    // hasFocus is passed as true so the cell is painted as focused while the editor is shown.
    return this.drawRenderer.getTreeTableCellRendererComponent(treeTable, value, isSelected, expanded, leaf, true, row, column);
  }

  /**
   * Used for plain JTable cells; the same label instance is returned on every call.
   */
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    label.setBackground(Color.black);
    label.setForeground(Color.green);
    return label;
  }

  public boolean isCellEditable(EventObject e) {
    boolean edit = false;
    // Null events, non-mouse events and events from other components are never editable.
    if (e != null) {
      Object source = e.getSource();
      if (source instanceof JTreeTable) {
        if (e instanceof MouseEvent) {
          handleMouseEvent((JTreeTable) source, (MouseEvent) e);
          // Runs after the toggle above, so the icon is chosen for the new expanded state.
          edit = !shouldSelectCell(e);
        }
      }
    }
    return edit;
  }

  protected void handleMouseEvent(JTreeTable treeTable, MouseEvent me) {
    int row = treeTable.rowAtPoint(me.getPoint());
    int column = treeTable.columnAtPoint(me.getPoint());
    Rectangle cellBounds = treeTable.getCellRect(row, column, false);
    TreePath tp = treeTable.getPathForRow(row);

    if (tp != null) {
      boolean expanded = treeTable.isExpanded(tp);
      Icon quickIcon = null;
      if (expanded) {
        quickIcon = renderer.getExpandedIcon();
      } else {
        quickIcon = renderer.getCollapsedIcon();
      }
      // A double click on row 0 toggles only if the root icon is shown or the root is hidden;
      // other rows always toggle.
      if (hitQuickIcon(me.getX(), me.getY(), treeTable, cellBounds, quickIcon, tp)
          || (me.getClickCount() == 2 && (row > 0 || renderer.getShowRootQuickIcon() || !treeTable.isRootVisible()))) {
        if (expanded) {
          treeTable.collapsePath(tp);
        } else {
          treeTable.expandPath(tp);
        }
      }
    }
  }

  public boolean shouldSelectCell(EventObject e) {
    boolean shouldSelect = true;
    if (e != null) {
      Object source = e.getSource();
      if (source instanceof JTreeTable) {
        if (e instanceof MouseEvent) {
          MouseEvent me = (MouseEvent) e;
          JTreeTable treeTable = (JTreeTable) source;
          int row = treeTable.rowAtPoint(me.getPoint());
          int column = treeTable.columnAtPoint(me.getPoint());
          Rectangle cellBounds = treeTable.getCellRect(row, column, false);
          TreePath tp = treeTable.getPathForRow(row);
          if (tp != null) {
            boolean expanded = treeTable.isExpanded(tp);
            Icon quickIcon = null;
            if (expanded) {
              quickIcon = renderer.getExpandedIcon();
            } else {
              quickIcon = renderer.getCollapsedIcon();
            }
            // A click on the icon expands or collapses instead of selecting.
            if (hitQuickIcon(me.getX(), me.getY(), treeTable, cellBounds, quickIcon, tp)) {
              shouldSelect = false;
            }
          }
        }
      }
    }
    return shouldSelect;
  }

  protected boolean hitQuickIcon(int mouseX, int mouseY, JTreeTable treeTable, Rectangle cellBounds, Icon quickIcon, TreePath path) {
    int relativeX = mouseX - (int) cellBounds.getX();
    int relativeY = mouseY - (int) cellBounds.getY();

    int iconHeight = quickIcon.getIconHeight();
    int iconWidth = quickIcon.getIconWidth();

    // Centres the icon vertically in the cell and horizontally within one indent slot of
    // getMaxSubCompWidth.
    int yBorder = (int) ((cellBounds.getHeight() - iconHeight) / 2.0);
    int xBorder = (int) ((renderer.getMaxSubCompWidth() - iconWidth) / 2.0);

    // Depth minus one gives the indent slots; example: a 3-element path with the root hidden gives
    // 1 slot, so width 16 and a 12-pixel icon give lowX = 16 + 2 = 18 and highX = 30.
    int pathCount = path.getPathCount() - 1;
    if (!treeTable.isRootVisible() || !renderer.getShowRootQuickIcon()) {
      pathCount--;
    }
    int lowX = pathCount * renderer.getMaxSubCompWidth() + xBorder;
    int highX = lowX + iconWidth;
    int lowY = yBorder;
    int highY = yBorder + iconHeight;

    // Both edges are inclusive, so a click on the icon's border counts as a hit.
    return relativeX >= lowX && highX >= relativeX && relativeY >= lowY && highY >= relativeY;
  }
}
