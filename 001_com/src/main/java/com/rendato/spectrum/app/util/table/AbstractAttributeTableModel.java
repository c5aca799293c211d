package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Attribute table model holding its rows as ObjRowList objects. Table columns are the attribute
 * IDs of attrIDList in order; attrColumnMap gives the position of each attribute's value in a
 * row. Rows are found by their row identifier through rowMap, and each row keeps its own index.
 */
public abstract class AbstractAttributeTableModel extends AbstractTableModel implements AttributeTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * Editable attribute list that allows no attribute to be edited.
     */
    public static final int[] EMPTY_INT_ARRAY = new int[0];

    /**
     * Position of each attribute's value in the rows.
     */
    protected AttributeColumnMap attrColumnMap;

    /**
     * The attribute IDs (Integer) of the table columns, in column order.
     */
    protected List attrIDList;

    /**
     * The rows (ObjRowList), in row order.
     */
    protected List rowList;

    /**
     * Row identifier to row (ObjRowList).
     */
    protected HashMap rowMap;

    protected ApplicationContext applicationContext;

    protected TableModelRenderContext renderContext;

    /**
     * Editable attribute IDs; null means every attribute is editable.
     */
    private int[] editableAttrIDs;

    private boolean commitEnabled = true;

    private boolean tableEventsEnabled = true;

    private int lockCount;

    private long lastModified;

    private String debugModelName = getClass().getName();

    protected AbstractAttributeTableModel(ApplicationContext context) {
        applicationContext = context;
        attrColumnMap = new AttributeColumnMap();
        attrIDList = new ArrayList();
        rowList = new ArrayList();
        rowMap = new HashMap();
        updateLastModified();
    }

    //
    // Columns
    //

    public AttributeColumnMap getAttrColumnMap() {
        return attrColumnMap;
    }

    /**
     * Replaces the column map; the attributes it lists become the table columns.
     */
    public void replaceAttributeColumnMap(AttributeColumnMap newAttrColumnMap) {
        attrColumnMap = newAttrColumnMap;
        attrIDList = new ArrayList(newAttrColumnMap.getAttributeList());
        updateLastModified();
        fireTableModelEvent(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    /**
     * The attribute ID of a table column, or 0 for a column that is not there.
     */
    protected int getAttrIDAt(int columnIndex) {
        return (columnIndex >= 0 && columnIndex < attrIDList.size()) ? ((Number) attrIDList.get(columnIndex))
                .intValue() : 0;
    }

    /**
     * The table column of an attribute, or -1.
     */
    protected int getColumnIndexByAttrID(int attrID) {
        for (int columnIndex = 0; columnIndex < attrIDList.size(); columnIndex++) {
            if (((Number) attrIDList.get(columnIndex)).intValue() == attrID) {
                return columnIndex;
            }
        }
        return -1;
    }

    @Override
    public int getColumnCount() {
        return attrIDList.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return Attribute.toString(getAttrIDAt(columnIndex));
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return getColumnClassByAttrID(getAttrIDAt(columnIndex));
    }

    @Override
    public Class getColumnClassByAttrID(int attrID) {
        Class columnClass = attrColumnMap.getColumnClassByAttrID(attrID);
        return columnClass != null ? columnClass : Object.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Integer> getAttributeList() {
        return attrIDList;
    }

    /**
     * Adds the attributes not yet present as new columns at the end.
     */
    @Override
    public void addAttributes(List newAttrIDList) {
        boolean changed = false;
        for (int i = 0; i < newAttrIDList.size(); i++) {
            int attrID = ((Number) newAttrIDList.get(i)).intValue();
            if (getColumnIndexByAttrID(attrID) < 0) {
                attrIDList.add(Integer.valueOf(attrID));
                attrColumnMap.add(attrID);
                changed = true;
            }
        }
        if (changed) {
            updateLastModified();
            fireTableModelEvent(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
        }
    }

    /**
     * Removes the attributes' columns. Row values keep their positions.
     */
    @Override
    public void removeAttributes(List remAttrIDList) {
        boolean changed = false;
        for (int i = 0; i < remAttrIDList.size(); i++) {
            int attrID = ((Number) remAttrIDList.get(i)).intValue();
            int columnIndex = getColumnIndexByAttrID(attrID);
            if (columnIndex >= 0) {
                attrIDList.remove(columnIndex);
                attrColumnMap.remove(attrID);
                changed = true;
            }
        }
        if (changed) {
            updateLastModified();
            fireTableModelEvent(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
        }
    }

    //
    // Values
    //

    @Override
    public int getRowCount() {
        return rowList.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return getValueByAttrID(rowIndex, getAttrIDAt(columnIndex));
    }

    @Override
    public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
        setValueByAttrID(newValue, rowIndex, getAttrIDAt(columnIndex));
    }

    @Override
    public Object getEditableValueAt(int rowIndex, int columnIndex) {
        return getValueAt(rowIndex, columnIndex);
    }

    /**
     * The value of the attribute in the row; null for a missing row or attribute.
     */
    @Override
    public Object getValueByAttrID(int rowIndex, int attrID) {
        ObjRowList row = getRowAt(rowIndex);
        int position = attrColumnMap.getColumnIndex(attrID);
        return (row != null && position >= 0 && position < row.size()) ? row.getAt(position) : null;
    }

    /**
     * Stores the value in the row and tells the listeners. While committing is enabled the new
     * value is first handed to commitNewValueAt with the old one.
     */
    @Override
    public void setValueByAttrID(Object newValue, int rowIndex, int attrID) {
        ObjRowList row = getRowAt(rowIndex);
        int position = attrColumnMap.getColumnIndex(attrID);
        if (row == null || position < 0) {
            return;
        }
        Object oldValue = position < row.size() ? row.getAt(position) : null;
        if (commitEnabled) {
            commitNewValueAt(newValue, oldValue, row, attrID);
        }
        row.setAt(position, newValue);
        updateLastModified();
        int columnIndex = getColumnIndexByAttrID(attrID);
        if (columnIndex >= 0) {
            fireTableCellUpdated(rowIndex, columnIndex);
        } else {
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    /**
     * Writes an edited value to where the rows come from; nothing here.
     */
    protected void commitNewValueAt(Object newValue, Object oldValue, ObjRowList row, int attrID) {
    }

    /**
     * Turns handing edited values to commitNewValueAt on or off.
     */
    public void enableCommit(boolean enable) {
        commitEnabled = enable;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return isEditable(rowIndex, getAttrIDAt(columnIndex));
    }

    @Override
    public boolean isEditable(int rowIndex, int attrID) {
        if (getRowAt(rowIndex) == null || attrColumnMap.getColumnIndex(attrID) < 0) {
            return false;
        }
        if (editableAttrIDs == null) {
            return true;
        }
        for (int i = 0; i < editableAttrIDs.length; i++) {
            if (editableAttrIDs[i] == attrID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the attributes that may be edited: null allows every attribute, an empty array none.
     */
    public void setEditableAttrIDs(int[] attrIDs) {
        editableAttrIDs = attrIDs;
    }

    //
    // Rows
    //

    /**
     * The row at the index, or null.
     */
    public ObjRowList getRowAt(int rowIndex) {
        return (rowIndex >= 0 && rowIndex < rowList.size()) ? (ObjRowList) rowList.get(rowIndex) : null;
    }

    /**
     * @return the rows (ObjRowList) in row order, read-only
     */
    public List getRows() {
        return java.util.Collections.unmodifiableList(rowList);
    }

    @Override
    public int getRowById(Object rowIdentifier) {
        ObjRowList row = getRowObjectByID(rowIdentifier);
        return row != null ? row.getRowIndex() : -1;
    }

    @Override
    public Object getIdByRowIndex(int rowIndex) {
        ObjRowList row = getRowAt(rowIndex);
        return row != null ? row.getRowIdentifier() : null;
    }

    /**
     * The row with the identifier, or null.
     */
    public ObjRowList getRowObjectByID(Object rowIdentifier) {
        return rowIdentifier != null ? (ObjRowList) rowMap.get(rowIdentifier) : null;
    }

    /**
     * Appends the row without telling the listeners. A row whose identifier is already present
     * replaces that row in place.
     *
     * @return the index of the row
     */
    public int addRow(ObjRowList row) {
        Object rowIdentifier = row.getRowIdentifier();
        ObjRowList oldRow = getRowObjectByID(rowIdentifier);
        if (oldRow != null) {
            int rowIndex = oldRow.getRowIndex();
            row.setRowIndex(rowIndex);
            rowList.set(rowIndex, row);
        } else {
            row.setRowIndex(rowList.size());
            rowList.add(row);
        }
        if (rowIdentifier != null) {
            rowMap.put(rowIdentifier, row);
        }
        updateLastModified();
        return row.getRowIndex();
    }

    public void addRowAndFire(ObjRowList row) {
        addRowsAndFire(java.util.Collections.singletonList(row));
    }

    /**
     * Appends the rows without telling the listeners.
     */
    public void addRows(List rows) {
        for (int i = 0; rows != null && i < rows.size(); i++) {
            addRow((ObjRowList) rows.get(i));
        }
    }

    /**
     * Appends the rows; listeners are told of the new rows and of the replaced ones.
     */
    public void addRowsAndFire(List rows) {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        int firstNewRow = rowList.size();
        List<ObjRowList> replacedRows = new ArrayList<ObjRowList>();
        for (int i = 0; i < rows.size(); i++) {
            ObjRowList row = (ObjRowList) rows.get(i);
            if (addRow(row) < firstNewRow) {
                replacedRows.add(row);
            }
        }
        for (ObjRowList row : replacedRows) {
            fireTableRowsChanged(row.getRowIndex(), row.getRowIndex(), TableModelEvent.UPDATE);
        }
        if (rowList.size() > firstNewRow) {
            fireTableRowsChanged(firstNewRow, rowList.size() - 1, TableModelEvent.INSERT);
        }
    }

    /**
     * Appends the rows; with fireDataChanged the listeners are told of one change of all data
     * instead of the single rows.
     */
    public void addRowsAndFire(List rows, boolean fireDataChanged) {
        if (!fireDataChanged) {
            addRowsAndFire(rows);
            return;
        }
        addRows(rows);
        fireTableModelEvent(new TableModelEvent(this));
    }

    /**
     * Removes the row with the identifier without telling the listeners.
     *
     * @return the index the row had, or -1
     */
    public int removeRow(Object rowIdentifier) {
        ObjRowList row = (rowIdentifier != null) ? (ObjRowList) rowMap.remove(rowIdentifier) : null;
        if (row == null) {
            return -1;
        }
        int rowIndex = row.getRowIndex();
        rowList.remove(rowIndex);
        for (int i = rowIndex; i < rowList.size(); i++) {
            ((ObjRowList) rowList.get(i)).setRowIndex(i);
        }
        updateLastModified();
        return rowIndex;
    }

    public void removeRowAndFire(Object rowIdentifier) {
        Object removed = (rowIdentifier != null) ? rowMap.get(rowIdentifier) : null;
        int rowIndex = removeRow(rowIdentifier);
        if (rowIndex >= 0) {
            // the delete event carries the removed row, as its listeners (severity counters) read it
            fireTableModelEvent(new AttributeTableModelEvent(this, rowIndex, rowIndex,
                    TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE, new Object[] { removed }));
        }
    }

    /**
     * Removes the rows with the identifiers without telling the listeners.
     */
    public void removeRows(List rowIdentifiers) {
        for (int i = 0; rowIdentifiers != null && i < rowIdentifiers.size(); i++) {
            removeRow(rowIdentifiers.get(i));
        }
    }

    /**
     * Removes the rows with the identifiers, one delete event per removed row.
     */
    public void removeRowsAndFire(List rowIdentifiers) {
        for (int i = 0; rowIdentifiers != null && i < rowIdentifiers.size(); i++) {
            removeRowAndFire(rowIdentifiers.get(i));
        }
    }

    /**
     * Removes every row and tells the listeners the data changed.
     */
    public void removeAllRows() {
        rowList.clear();
        rowMap.clear();
        updateLastModified();
        fireTableModelEvent(new TableModelEvent(this));
    }

    /**
     * Stores the changed attribute values without telling the listeners.
     *
     * @return the indexes of the rows changed
     */
    public List<Integer> changeRows(List<RowAttribute> changeList) {
        List<Integer> changedRows = new ArrayList<Integer>();
        for (int i = 0; changeList != null && i < changeList.size(); i++) {
            RowAttribute change = changeList.get(i);
            ObjRowList row = getRowObjectByID(change.getRowIdentifier());
            int position = attrColumnMap.getColumnIndex(change.getAttribute().getAttrID());
            if (row != null && position >= 0) {
                row.setAt(position, change.getAttribute().getValue());
                Integer rowIndex = Integer.valueOf(row.getRowIndex());
                if (!changedRows.contains(rowIndex)) {
                    changedRows.add(rowIndex);
                }
            }
        }
        if (!changedRows.isEmpty()) {
            updateLastModified();
        }
        return changedRows;
    }

    public void changeRowAndFire(RowAttribute change) {
        changeRowsAndFire(java.util.Collections.singletonList(change));
    }

    /**
     * Stores the changed attribute values, one cell update per change carrying the change (its
     * listeners, such as the alarm change messages and severity counters, read the attribute from it).
     */
    public void changeRowsAndFire(List<RowAttribute> changeList) {
        for (int i = 0; changeList != null && i < changeList.size(); i++) {
            for (Integer rowIndex : changeRows(changeList.subList(i, i + 1))) {
                fireTableCellUpdated(rowIndex.intValue(),
                        getColumnIndexByAttrID(changeList.get(i).getAttribute().getAttrID()), changeList.get(i));
            }
        }
    }

    /**
     * Fires a row event that carries the rows concerned.
     */
    protected void fireTableRowsChanged(int firstRowIndex, int lastRowIndex, int eventType) {
        Object[] changedObjectList = new Object[lastRowIndex - firstRowIndex + 1];
        for (int i = 0; i < changedObjectList.length; i++) {
            changedObjectList[i] = (eventType == TableModelEvent.DELETE) ? null : getRowAt(firstRowIndex + i);
        }
        fireTableModelEvent(new AttributeTableModelEvent(this, firstRowIndex, lastRowIndex,
                TableModelEvent.ALL_COLUMNS, eventType, changedObjectList));
    }

    /**
     * Fires a cell update carrying the changed object.
     */
    public void fireTableCellUpdated(int rowIndex, int columnIndex, Object changedObject) {
        fireTableModelEvent(new AttributeTableModelEvent(this, rowIndex, rowIndex, columnIndex,
                TableModelEvent.UPDATE, new Object[] { changedObject }));
    }

    //
    // Events
    //

    /**
     * Fires the event unless table events are disabled.
     */
    public void fireTableModelEvent(TableModelEvent e) {
        if (tableEventsEnabled) {
            super.fireTableChanged(e);
        }
    }

    @Override
    public void fireTableChanged(TableModelEvent e) {
        fireTableModelEvent(e);
    }

    public void disableTableEvents() {
        tableEventsEnabled = false;
    }

    public void enableTableEvents() {
        tableEventsEnabled = true;
    }

    public boolean tableEventsEnabled() {
        return tableEventsEnabled;
    }

    //
    // Life cycle
    //

    @Override
    public TableModelRenderContext getRenderContext() {
        if (renderContext == null) {
            renderContext = new TableModelRenderContext(this);
        }
        return renderContext;
    }

    protected void updateLastModified() {
        lastModified = System.currentTimeMillis();
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public synchronized void lock() {
        lockCount++;
    }

    @Override
    public synchronized void unlock() {
        if (lockCount > 0) {
            lockCount--;
        }
    }

    public synchronized boolean isLocked() {
        return lockCount > 0;
    }

    /**
     * The rows stay, as the model may be shared; subclasses release what they hold.
     */
    @Override
    public void dispose() {
    }

    //
    // Debugging
    //

    public void setDebugModelName(String newDebugModelName) {
        debugModelName = newDebugModelName;
    }

    protected boolean debugOn() {
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(debugModelName);
    }

    protected boolean minDebugOn() {
        return debugOn();
    }

    protected boolean maxDebugOn() {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(debugModelName);
    }

    protected void log(String text) {
        DebugLog.log(debugModelName, text);
    }
}
