/*
 * Translates between Swing TableModelEvents and per-kind callbacks, and fires events on behalf of
 * an AbstractTableModel. tableChanged decodes an incoming event's row range, column and type into
 * one TableModelEventHelperListener callback, passing along any changed-object list carried by an
 * AttributeTableModelEvent. The fire methods build events and hand them to the model's own
 * fireTableChanged, while createForwardEvent re-sources an existing event onto another model. The
 * batch methods bypass events and call listeners that implement TableModelListenerEx directly.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.util.log.ErrorLog;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Helper class for use whenever an object has to dispatch events emulating an AttributeTableModel. Events are only
 * dispatched if methods are invoked here. Batch update notifications are sent using TableModelListenerEx.
 * 
 */
public class TableModelEventHelper {
    // A static method to parse an event and dispatch the appropriate events to the object
    public static void tableChanged(TableModelEvent event, TableModelEventHelperListener listener, int rowCount) {
        // Stays null for plain TableModelEvents, so listeners receive null rather than an empty
        // array when no objects are attached.
        Object[] changedObjectList = null;
        if (event instanceof AttributeTableModelEvent) {
            changedObjectList = ((AttributeTableModelEvent) event).getChangedObjectList();
        }
        // A first row of -1 is Swing's header-row marker, which
        // AbstractTableModel.fireTableStructureChanged uses. It is treated as a structure change
        // regardless of column or type.
        if (event.getFirstRow() == -1) {
            listener.tableStructureChanged();
        } else if (event.getColumn() == -1) {
            if (event.getType() == TableModelEvent.INSERT) {
                listener.tableRowsInserted(event.getFirstRow(), event.getLastRow(), changedObjectList);
            } else if (event.getType() == TableModelEvent.DELETE) {
                listener.tableRowsDeleted(event.getFirstRow(), event.getLastRow(), changedObjectList);
            } else if (event.getType() == TableModelEvent.UPDATE) {
                // An update spanning from row 0 to at least the last row is reported as a full
                // data change. AbstractTableModel.fireTableDataChanged sends rows 0 to
                // Integer.MAX_VALUE, which passes for any rowCount. With rowCount 10, rows 0..9
                // also pass, while rows 0..8 or 3..9 become tableRowsUpdated. A single-row range
                // never qualifies, even when the table has exactly one row.
                if ((event.getFirstRow() != event.getLastRow())
                        && (event.getFirstRow() == 0 && event.getLastRow() >= (rowCount - 1))) {
                    listener.tableDataChanged();
                } else {
                    listener.tableRowsUpdated(event.getFirstRow(), event.getLastRow(), changedObjectList);
                }
            } else {
                // Any type other than INSERT, DELETE or UPDATE is logged, and no listener method
                // is called.
                ErrorLog.log(TableModelEventHelper.class, "BAD_EVENT_TYPE",
                        new Object[] { new Integer(event.getType()) });
            }
        } else {
            // A specific column is accepted only for one row. A multi-row range with a column is
            // logged and dropped without notifying the listener.
            if (event.getFirstRow() == event.getLastRow()) {
                listener.tableCellUpdated(event.getFirstRow(), event.getColumn(), changedObjectList);
            } else { // this is an error...
                ErrorLog.log(TableModelEventHelper.class, "BAD_EVENT", new Object[] {
                        new Integer(event.getColumn()), new Integer(event.getFirstRow()),
                        new Integer(event.getLastRow()), new Integer(event.getType()) });
            }
        }
    }

    // dispatch utility methods that can be used by a TableModel object to send appropriate events
    public static void fireTableStructureChanged(AbstractTableModel tableModel) {
        tableModel.fireTableStructureChanged();
    }

    public static void fireTableDataChanged(AbstractTableModel tableModel) {
        tableModel.fireTableDataChanged();
    }

    public static void fireTableRowsDeleted(AbstractTableModel tableModel, int firstRowIndex, int lastRowIndex,
            Object[] changedObjectList) {
        // Passing ALL_COLUMNS makes tableChanged route these events as row events rather than cell
        // updates.
        fireTableEvent(tableModel, firstRowIndex, lastRowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE,
                changedObjectList);
    }

    public static void fireTableRowsInserted(AbstractTableModel tableModel, int firstRowIndex, int lastRowIndex,
            Object[] changedObjectList) {
        fireTableEvent(tableModel, firstRowIndex, lastRowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT,
                changedObjectList);
    }

    public static void fireTableRowsUpdated(AbstractTableModel tableModel, int firstRowIndex, int lastRowIndex,
            Object[] changedObjectList) {
        fireTableEvent(tableModel, firstRowIndex, lastRowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE,
                changedObjectList);
    }

    public static void fireTableCellUpdated(AbstractTableModel tableModel, int rowIndex, int columnIndex,
            Object[] changedObjectList) {
        // First and last row are both rowIndex, the only shape tableChanged accepts for a
        // column-specific event.
        fireTableEvent(tableModel, rowIndex, rowIndex, columnIndex, TableModelEvent.UPDATE, changedObjectList);
    }

    // Forwards a copy of the given event with the table model as its source.
    public static void fireTableChanged(AbstractTableModel tableModel, TableModelEvent event) {
        tableModel.fireTableChanged(createForwardEvent(event, tableModel));
    }

    public static void fireTableEvent(AbstractTableModel tableModel, int firstRowIndex, int lastRowIndex,
            int columnIndex, int eventType, Object[] changedObjectList) {
        TableModelEvent newEvent;
        // The AttributeTableModelEvent subclass is built only when there are changed objects.
        // Receivers decoding with tableChanged get a null list otherwise.
        if (changedObjectList != null) {
            newEvent = new AttributeTableModelEvent(tableModel, firstRowIndex, lastRowIndex, columnIndex, eventType,
                    changedObjectList);
        } else {
            newEvent = new TableModelEvent(tableModel, firstRowIndex, lastRowIndex, columnIndex, eventType);
        }
        tableModel.fireTableChanged(newEvent);
    }

    public static TableModelEvent createForwardEvent(final TableModelEvent event, AbstractTableModel newTableModel) {
        TableModelEvent newEvent;
        // Rows, column, type and the original's changed-object list carry over, so only the event
        // source differs from the input event.
        if (event instanceof AttributeTableModelEvent) {
            newEvent = new AttributeTableModelEvent(newTableModel, event.getFirstRow(), event.getLastRow(),
                    event.getColumn(), event.getType(), ((AttributeTableModelEvent) event).getChangedObjectList());
        } else {
            newEvent = new TableModelEvent(newTableModel, event.getFirstRow(), event.getLastRow(), event.getColumn(),
                    event.getType());
        }
        return newEvent;
    }

    public static void fireBeginBatchUpdate(AbstractTableModel tableModel, int batchCount, int rowCount,
                                            int eventType) {
        // Listeners are called directly rather than through an event, so plain TableModelListeners
        // never see batch boundaries.
        TableModelListener[] listeners = tableModel.getTableModelListeners();
        for (int i = 0; listeners != null && i < listeners.length; ++i) {
            // Each listener is guarded separately. A Throwable from one is printed and the loop
            // goes on to the next, so one failing listener does not keep the others from being
            // told.
            try {
                if (listeners[i] instanceof TableModelListenerEx) {
                    ((TableModelListenerEx) listeners[i]).beginBatchUpdate(batchCount, rowCount, eventType);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void fireEndBatchUpdate(AbstractTableModel tableModel) {
        TableModelListener[] listeners = tableModel.getTableModelListeners();
        for (int i = 0; listeners != null && i < listeners.length; ++i) {
            // Same per-listener guarding as fireBeginBatchUpdate, so TableModelListenerEx
            // listeners still receive the closing call when an earlier listener throws.
            try {
                if (listeners[i] instanceof TableModelListenerEx) {
                    ((TableModelListenerEx) listeners[i]).endBatchUpdate();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
