package com.rendato.spectrum.app.util.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A table model event that also carries the row objects that changed.
 */
public class AttributeTableModelEvent extends TableModelEvent {
    private static final long serialVersionUID = 1L;

    /**
     * The changed row objects, one per row of the event's range, or null.
     */
    private Object[] changedObjectList;

    public AttributeTableModelEvent(TableModel source, int firstRow, int lastRow, int column, int type,
            Object[] newChangedObjectList) {
        super(source, firstRow, lastRow, column, type);
        changedObjectList = newChangedObjectList;
    }

    /**
     * An update event for a single row; row HEADER_ROW (-1) means the table structure changed.
     */
    public AttributeTableModelEvent(TableModel source, int row) {
        super(source, row);
    }

    public Object[] getChangedObjectList() {
        return changedObjectList;
    }
}
