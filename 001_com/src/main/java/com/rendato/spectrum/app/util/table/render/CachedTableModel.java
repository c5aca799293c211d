package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.table.SourceTableModel;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;

/**
 * Keeps the rendered cell values of a ComputedTableModel, so each cell is rendered once until
 * its row changes.
 */
public class CachedTableModel extends SourceTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * Marks a cell not rendered yet, since null is a valid cell value.
     */
    private static final Object NOT_CACHED = new Object();

    /**
     * Per row, the cached cell values, or null for a row with nothing cached.
     */
    private ArrayList<Object[]> rowCache = new ArrayList<Object[]>();

    public CachedTableModel(ComputedTableModel newSourceTableModel) {
        // No render context of its own: the computed model's context stays bound to it.
        super(newSourceTableModel, null);
    }

    @Override
    public TableModelRenderContext getRenderContext() {
        return sourceTableModel != null ? sourceTableModel.getRenderContext() : null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        int columnCount = getColumnCount();
        if (rowIndex < 0 || columnIndex < 0 || columnIndex >= columnCount) {
            return super.getValueAt(rowIndex, columnIndex);
        }
        while (rowCache.size() <= rowIndex) {
            rowCache.add(null);
        }
        Object[] row = rowCache.get(rowIndex);
        if (row == null || row.length != columnCount) {
            row = new Object[columnCount];
            java.util.Arrays.fill(row, NOT_CACHED);
            rowCache.set(rowIndex, row);
        }
        if (row[columnIndex] == NOT_CACHED) {
            row[columnIndex] = super.getValueAt(rowIndex, columnIndex);
        }
        return row[columnIndex];
    }

    @Override
    public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
        clearRows(rowIndex, rowIndex);
        super.setValueAt(newValue, rowIndex, columnIndex);
    }

    /**
     * Updates drop the cached rows they name; inserts, deletes and structure changes shift or
     * change rows, so they drop the whole cache.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() != TableModelEvent.HEADER_ROW
                && e.getLastRow() != Integer.MAX_VALUE) {
            clearRows(e.getFirstRow(), e.getLastRow());
        } else {
            rowCache.clear();
        }
        super.tableChanged(e);
    }

    private void clearRows(int firstRow, int lastRow) {
        for (int rowIndex = Math.max(firstRow, 0); rowIndex <= lastRow && rowIndex < rowCache.size(); rowIndex++) {
            rowCache.set(rowIndex, null);
        }
    }

    @Override
    public void setSourceTableModel(com.rendato.spectrum.app.util.table.AttributeTableModel newSourceTableModel) {
        rowCache.clear();
        super.setSourceTableModel(newSourceTableModel);
    }
}
