package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.swing.window.menu.AbstractPopupMenu;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * JTable subclass of AbstractPopupMenu. Handles right-click-on-selection logic
 * and abstracts menu item construction via factory methods for single and
 * multi-selection scenarios.
 * 
 * 
 */
public abstract class JTablePopupMenu extends AbstractPopupMenu
{
  /**
   * Creates a new instance of JTablePopupMenu
   * 
   * @param table
   *          JTable instance
   */
  protected JTablePopupMenu(JTable table)
  {
    super(table);
  }

  /**
   * Popup display hook.
   * 
   * @param e
   *          Mouse event
   * @return Popup menu or null indicating no popup to display
   */
  @Override
  protected JPopupMenu createPopup(MouseEvent e)
  {

    // Without an attached table, no popup is shown.
    final JTable table = (JTable) getComponent();
    if (table == null)
    {
      return null;
    }

    JPopupMenu popup = null;
    // rowAtPoint returns -1 below the last row, so no popup is shown there.
    final int row = table.rowAtPoint(e.getPoint());
    if (row >= 0)
    {
      final ListSelectionModel lsm = table.getSelectionModel();
      // With an empty selection, min and max are -1, so any row lands here. A click inside a gap
      // of a non-contiguous selection keeps that selection.
      if (row < lsm.getMinSelectionIndex() || row > lsm.getMaxSelectionIndex())
      {
        // special case where mouse is moved outside selection. clear old
        // selection and select only the current row
        lsm.setSelectionInterval(row, row);
      }

      if (lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex())
      {
        // This guards against an empty selection, where min and max are both -1.
        if (lsm.getMinSelectionIndex() >= 0)
        {
          popup = createSingleSelectionPopup(lsm.getMinSelectionIndex());
        }
      }
      else
      {
        // Only the bounds are passed. For example, selecting rows 2 and 5 gives (2,5), with no
        // trace of the gap.
        popup = createMultiSelectionPopup(lsm.getMinSelectionIndex(), lsm.getMaxSelectionIndex());
      }
    }

    return popup;
  }

  /**
   * Sub-classes implement this method to create a popup menu when the table has
   * a single selection set.
   * 
   * @param rowIndex
   *          Index of selected row
   * @return Popup menu. Null value indicates no popup should be displayed.
   */
  protected abstract JPopupMenu createSingleSelectionPopup(int rowIndex);

  /**
   * Sub-classes implement this method to create a popup menu when the table has
   * a multiple selection set.
   * 
   * @param min
   *          Index of first selected row
   * @param max
   *          Index of last selected row
   * @return Popup menu. Null value indicates no popup should be displayed.
   */
  protected abstract JPopupMenu createMultiSelectionPopup(int min, int max);
}
