package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.MutableInt;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.TableModelEvent;

/**
 * Filtered table model whose rows are ordered by a sort preference. The filtered rows are kept
 * in source order by the superclass; this class keeps them a second time in sorted order. While
 * rows are remapped (sorted), a source change is applied to the filtered rows silently and
 * listeners are then told of it as one change of the whole table.
 */
public class SortTableManager extends FilterTableManager {
    private static final long serialVersionUID = 1L;

    /**
     * The filtered rows' source row indexes in sorted order. The elements are the superclass's
     * own MutableInt objects, so source index shifts reach both lists.
     */
    protected ArrayList<MutableInt> sortedRowList = new ArrayList<MutableInt>();

    protected TableSortPreference sortPreference;

    protected TableSortComparator sortComparator;

    /**
     * True while source events are being applied without firing.
     */
    private boolean suppressEvents;

    public SortTableManager(AttributeTableModel newSourceTableModel, TableModelRenderContext newRenderContext) {
        super(newSourceTableModel, newRenderContext);
        sortPreference = new TableSortPreference();
        sortComparator = new TableSortComparator(this, sortPreference);
    }

    /**
     * The value of a source cell, as the sort comparator compares it.
     */
    public Object getValueAtSource(int sourceRowIndex, int sourceColumnIndex) {
        return sourceTableModel != null ? sourceTableModel.getValueAt(sourceRowIndex, sourceColumnIndex) : null;
    }

    public TableSortPreference getSortPreference() {
        return sortPreference;
    }

    /**
     * Replaces the sort preference and re-sorts the rows.
     */
    public void setSortPreference(TableSortPreference newSortPreference) {
        sortPreference = newSortPreference != null ? newSortPreference : new TableSortPreference();
        sortComparator.setSortPreference(sortPreference);
        resortAndFire();
    }

    /**
     * @return true while rows are shown in another order than the filtered source order
     */
    public boolean isSorted() {
        return sortPreference != null && !sortPreference.isEmpty();
    }

    /**
     * True when the rows shown are not the filtered rows one to one, so that source events
     * cannot be passed on row by row.
     */
    protected boolean isRowOrderMapped() {
        return isSorted();
    }

    /**
     * Rebuilds the sorted order from the filtered rows.
     */
    protected void sortRows() {
        sortedRowList = (rowList != null) ? new ArrayList<MutableInt>(rowList) : new ArrayList<MutableInt>();
        if (isSorted()) {
            Collections.sort(sortedRowList, sortComparator);
        }
    }

    /**
     * Re-sorts the rows and tells the listeners the data changed.
     */
    public void resortAndFire() {
        lock();
        try {
            sortRows();
            updateLastModified();
            TableModelEventHelper.fireTableDataChanged(this);
        } finally {
            unlock();
        }
    }

    @Override
    protected void initTableRowsWithoutNotify() {
        super.initTableRowsWithoutNotify();
        sortRows();
    }

    @Override
    public int getSourceRowIndex(int rowIndex) {
        if (!isSorted()) {
            return super.getSourceRowIndex(rowIndex);
        }
        return (rowIndex >= 0 && rowIndex < sortedRowList.size()) ? sortedRowList.get(rowIndex).intValue() : -1;
    }

    @Override
    protected int getRowIndexFromSource(int sourceRowIndex) {
        if (!isSorted()) {
            return super.getRowIndexFromSource(sourceRowIndex);
        }
        for (int rowIndex = 0; rowIndex < sortedRowList.size(); rowIndex++) {
            if (sortedRowList.get(rowIndex).intValue() == sourceRowIndex) {
                return rowIndex;
            }
        }
        return -1;
    }

    /**
     * While rows are remapped, the source event is applied silently, the rows are re-sorted, and
     * the listeners are told of an update of all rows when the order stayed, of a data change
     * otherwise.
     */
    @Override
    public void tableChanged(TableModelEvent event) {
        if (!isRowOrderMapped() || event.getFirstRow() == TableModelEvent.HEADER_ROW) {
            super.tableChanged(event);
            return;
        }
        ArrayList<MutableInt> oldOrder = new ArrayList<MutableInt>(sortedRowList);
        suppressEvents = true;
        try {
            super.tableChanged(event);
        } finally {
            suppressEvents = false;
        }
        sortRows();
        updateLastModified();
        if (sameOrder(oldOrder, sortedRowList) && getRowCount() > 0) {
            fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1));
        } else {
            TableModelEventHelper.fireTableDataChanged(this);
        }
    }

    private static boolean sameOrder(ArrayList<MutableInt> oldOrder, ArrayList<MutableInt> newOrder) {
        if (oldOrder.size() != newOrder.size()) {
            return false;
        }
        for (int i = 0; i < oldOrder.size(); i++) {
            if (oldOrder.get(i) != newOrder.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void fireTableChanged(TableModelEvent e) {
        if (!suppressEvents) {
            super.fireTableChanged(e);
        }
    }
}
