/*
 * Exposes one row, and optionally one cell, of an AttributeTableModel as a renderer evaluation
 * context. Attribute reads, writes and editability checks are forwarded to the held table model at
 * the stored row index. Callers move the context by setting the row and column indices before
 * evaluating.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.expression.parse.ParseContext;

public class TableModelEvaluationContext extends RendererEvaluationContext {

    public TableModelEvaluationContext() {
        // Row and column start at -1 and the model at null. A model must be set with setTableModel
        // before calling any method that reads it, or that call throws NullPointerException.
        this(null, -1, -1);
    }

    public TableModelEvaluationContext(AttributeTableModel newTableModel) {
        this(newTableModel, -1, -1);
    }

    public TableModelEvaluationContext(AttributeTableModel newTableModel, int newRowIndex, int newColumnIndex) {
        tableModel = newTableModel;
        rowIndex = newRowIndex;
        columnIndex = newColumnIndex;
    }

    @Override
    public boolean isEditable(int attrID) {
        return tableModel.isEditable(rowIndex, attrID);
    }

    @Override
    public ParseContext getParseContext() {
        // A fresh parse context is built on each call rather than cached.
        return new TableModelParseContext();
    }

    public void setRowIndex(int newRowIndex) {
        rowIndex = newRowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setColumnIndex(int newColumnIndex) {
        columnIndex = newColumnIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public AttributeTableModel getTableModel() {
        return tableModel;
    }

    public void setTableModel(AttributeTableModel newTableModel) {
        tableModel = newTableModel;
    }

    /**
     * Reads another column of the current row, so an expression can look at neighbouring cells.
     * The argument is a table column index, not an attribute ID.
     */
    public Object getRowValueAt(int otherColumnIndex) {
        return tableModel.getValueAt(rowIndex, otherColumnIndex);
    }

    @Override
    public String toString() {
        return "TableModelEvaluationContext: row " + rowIndex;
    }

    @Override
    public Object getAttrValue(int attrID) {
        return tableModel.getValueByAttrID(rowIndex, attrID);
    }

    @Override
    public Class getAttrClass(int attrID) {
        // The class depends only on the attribute, not on the current row.
        return tableModel.getColumnClassByAttrID(attrID);
    }

    @Override
    public void setAttrValue(Object newValue, int attrID) {
        tableModel.setValueByAttrID(newValue, rowIndex, attrID);
    }

    // Utility methods describing the current cell and row
    public Object content() {
        return tableModel.getValueAt(rowIndex, columnIndex);
    }

    public String columnName() {
        return tableModel.getColumnName(columnIndex);
    }

    public int rowIndex() {
        return rowIndex;
    }

    public Object getRowId() {
        return tableModel.getIdByRowIndex(rowIndex);
    }

    public boolean even() {
        // Uses the Java remainder, which is negative for negative rows. With the default row of
        // -1, -1 % 2 is -1, so even() is false and odd() is true; row 4 gives even() true.
        return (rowIndex % 2) == 0;
    }

    public boolean odd() {
        return !even();
    }

    protected int rowIndex, columnIndex;
    protected AttributeTableModel tableModel;
}
