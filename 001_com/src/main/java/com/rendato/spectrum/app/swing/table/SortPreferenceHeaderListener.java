package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.table.ManagedTableModel;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table header mouse listener which incorporates user preferences.
 * 
 * 
 */
public class SortPreferenceHeaderListener extends MouseAdapter
{
  /** preference manager */
  protected PreferenceManager prefManager;

  /**
   * Create the listener and register it on the header of the given table.
   * 
   * @param context
   *          app context
   * @param table
   *          the table whose header is listened to.
   */
  public SortPreferenceHeaderListener(ApplicationContext context, JTable table)
  {
    // Turns off column selection on the table as a side effect of construction.
    table.setColumnSelectionAllowed(false); // override.

    final JTableHeader th = table.getTableHeader();
    // The listener registers itself and is never removed here, so callers need not keep a
    // reference.
    th.addMouseListener(this);

    try
    {
      // On failure prefManager stays null, the sort lock is never checked, and every header click
      // may sort.
      prefManager = (PreferenceManager) ContextFactory.getContextObject(
          "com.rendato.PreferenceManager", "global", context);
    }
    catch (Exception e)
    {
      // do nothing, preference manager is null
    }
  }

  /**
   * Responsible for taking a user's double-click event and resizing the table
   * so that it fits into the preferred space.
   * 
   * @param table
   *          the table with preferred size to be reset.
   * @param tableColumn
   *          the column to be resized.
   * @param column
   *          the view column which is being adjusted
   */
  private void resizeColumn(JTable table, TableColumn tableColumn, int column)
  {
    final Insets insets = new Insets(0, 0, 0, 0);
    // The minimum is 5, so a table with no rows gets a width of 7.
    int maxWidth = 5;
    // determines maximum size fitted column can get to.
    Component c;
    int width;

    // Every row is rendered, so the cost grows with the row count.
    for (int i = 0; i < table.getRowCount(); i++)
    {
      final TableCellRenderer renderer = table.getCellRenderer(i, column);
      c = table.prepareRenderer(renderer, i, column);

      width = c.getPreferredSize().width;

      if (c instanceof JComponent)
      {
        Insets ins = ((JComponent) c).getInsets(insets);
        width += ins.left + ins.right;
      }

      if (width > maxWidth)
      {
        maxWidth = width;
      }
    }

    // Marking the resizing column makes JTable's layout keep this width and adjust the other
    // columns instead.
    table.getTableHeader().setResizingColumn(tableColumn);
    // Adds 2 pixels of padding. For example, a widest cell of 118 gives 120.
    tableColumn.setWidth(maxWidth + 2);

    if (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF)
    {
      table.validate();
    }

    // Cleared afterwards, so later layouts treat all columns normally.
    table.getTableHeader().setResizingColumn(null);
  }

  /**
   * Handles mouse clicks on the table header. Left click inside a header sets
   * the primary sort column, and double click near a column edge will fit the
   * column width to the contents of the rows.
   * 
   * @param e
   *          event
   */
  @Override
  public void mouseClicked(MouseEvent e)
  {
    if (!SwingUtilities.isLeftMouseButton(e))
    {
      return; // do nothing
    }

    //
    // find the JTableHeader
    //
    final JTableHeader header = (JTableHeader) e.getSource();// mouse listener
    // is added
    // to
    // header
    final JTable table = header.getTable();

    //
    // find the managed table model
    //
    final TableModel tm = table.getModel();
    // Headers of non-managed models are ignored entirely.
    if (tm instanceof ManagedTableModel == false)
    {
      return;
    }
    final ManagedTableModel mtm = (ManagedTableModel) tm;

    final Point p = e.getPoint();
    final TableColumnModel columnModel = table.getColumnModel();
    int viewColumn = header.columnAtPoint(p);
    if (viewColumn < 0)
    {
      return; // probably outside data range.
    }

    // base sorting on the translated value.
    // calculate presence of mouse click.
    final Rectangle r = header.getHeaderRect(viewColumn);
    // Clicks within 3 pixels of either edge go to the resize path. For example, a header at x=100
    // with width 80 sorts only for x from 103 to 176.
    r.grow(-3, 0);

    if (r.contains(p))
    {
      // converting from view index to model index
      final int column = table.convertColumnIndexToModel(viewColumn);
      if (column < 0)
      {
        return; // extra column being used.
      }

      // add support for preferences
      if (prefManager != null && prefManager.isLocked(mtm.getTableConfig().getSubAppName(), mtm
          .getCurrentPreferenceName()
          + "-sort"))
      {
        // quick check to see if locked
        return; // ignore mouse click
      }

      // Sorting and widths are keyed by header text, and null headers are ignored.
      String columnName = (String) columnModel.getColumn(viewColumn).getHeaderValue();
      if (columnName != null)
      {
        // In both the sort and resize paths, this call comes before the change and the switch to
        // "Custom" comes after it.
        mtm.preparePreferencesForChange();
        mtm.setPrimarySortColumn(columnName);
        mtm.setCurrentPreference("Custom");
      }
    }
    else
    {
      // Only a left double-click near an edge resizes, and only while header resizing is allowed.
      if ((e.getClickCount() == 2) && header.getResizingAllowed())
      {
        // determine proper column to resize by using header rect
        int midPoint = r.x + r.width / 2;
        // The midpoint decides which border was hit. For a header at x=100 with width 80 (midpoint
        // 140), a click at 101 resizes the previous column.
        if (header.getComponentOrientation().isLeftToRight())
        {
          viewColumn = (p.x < midPoint) ? (viewColumn - 1) : viewColumn;
        }
        else
        {
          // This mirrors the left-to-right case for right-to-left headers.
          viewColumn = (p.x < midPoint) ? viewColumn : (viewColumn - 1);
        }

        // The leading edge of the first column gives -1, so no resize happens.
        final TableColumn tableColumn = (viewColumn < 0) ? null : columnModel.getColumn(viewColumn);

        // resize is only valid if a resize rect was determined above
        if ((tableColumn != null) && tableColumn.getResizable())
        {
          // converting from view index to model index
          final int column = table.convertColumnIndexToModel(viewColumn);
          if (column < 0)
          {
            return; // extra column being used.
          }

          resizeColumn(table, tableColumn, viewColumn);

          // call preferences
          String columnName = table.getColumnName(viewColumn);
          mtm.preparePreferencesForChange();
          mtm.setColumnWidthPreference(columnName, tableColumn.getPreferredWidth());
          mtm.setCurrentPreference("Custom");

        }
      }
    }
  }

}
