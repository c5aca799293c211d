package com.rendato.spectrum.app.util.table;

import javax.swing.event.TableModelListener;

/**
 * Receives the table model events that TableModelEventHelper.tableChanged dispatches, one method
 * per kind of change.
 */
public interface TableModelEventHelperListener extends TableModelListener {
    public void tableStructureChanged();

    public void tableDataChanged();

    public void tableRowsInserted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList);

    public void tableRowsDeleted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList);

    public void tableRowsUpdated(int firstRowIndex, int lastRowIndex, Object[] changedObjectList);

    public void tableCellUpdated(int rowIndex, int columnIndex, Object[] changedObjectList);
}
