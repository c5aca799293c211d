/*
 * Keeps a ManagedTableModel's column preferences in step with what the user does in the table
 * header. A drag-resize stores the column's new preferred width under its name, and a column move
 * swaps the model's source column indices. Both paths call preparePreferencesForChange before
 * writing and then mark the current preference as "Custom". Added, removed and selection events
 * are ignored.
 */
package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.util.table.ManagedTableModel;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

public class ColumnPreferenceTableColumnModelListener implements TableColumnModelListener
{
    
    private JTable table = null;
    
    /**
     * Create table column model listener that updates column preferences upon changes
     * to column order or width.
     * 
     * @param table JTable instance
     */
    public ColumnPreferenceTableColumnModelListener(JTable table)
    {
        this.table = table;
    }

    @Override
    public void columnAdded(TableColumnModelEvent e)
    {
        // # Nothing to be done.
    }

    @Override
    public void columnMarginChanged(ChangeEvent e)
    {
        // getResizingColumn is non-null only while the header reports a column being resized, so
        // margin changes made from code record nothing.
        TableColumn resizingColumn = table.getTableHeader().getResizingColumn();
        if (resizingColumn != null) {
            String columnName = table.getColumnName(resizingColumn.getModelIndex());
            ManagedTableModel mtm = (ManagedTableModel) table.getModel();
            mtm.preparePreferencesForChange();
            mtm.setColumnWidthPreference(columnName, resizingColumn.getPreferredWidth());
            mtm.setCurrentPreference("Custom");
        }
    }

    @Override
    public void columnMoved(TableColumnModelEvent e)
    {

        ManagedTableModel mtm = (ManagedTableModel) table.getModel();
        // DefaultTableColumnModel fires columnMoved even when the from and to indices are equal;
        // that case is skipped so no change is recorded.
        if ( mtm != null && e.getFromIndex() != e.getToIndex()) {
            // Resets the model index of both columns to their new view positions so view order and
            // model index stay identical, while the reordering itself is carried into the model's
            // source indices on the next lines.
            table.getColumnModel().getColumn(e.getFromIndex()).setModelIndex(e.getFromIndex());
            table.getColumnModel().getColumn(e.getToIndex()).setModelIndex(e.getToIndex());
            mtm.preparePreferencesForChange();
            mtm.swapSourceColumnIndices(e.getFromIndex(), e.getToIndex());
            mtm.setCurrentPreference("Custom");
        }
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e)
    {
        // # Nothing to be done.
        
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e)
    {
        // # Nothing to be done, not applicable.
        
    }
}
