package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.ObjectType;

/**
 * Expression node for the value of a named table column in the current row. The column is
 * found by name, so the index can be reset when the columns change (FilterColumnIndexer).
 */
public class TableModelColumnNode extends ExpressionNode {
    private static final long serialVersionUID = 1L;

    private String columnName;

    private int columnIndex;

    public TableModelColumnNode(String newColumnName, int newColumnIndex) {
        columnName = newColumnName;
        columnIndex = newColumnIndex;
        resultType = ObjectType.OBJECT_TYPE;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int newColumnIndex) {
        columnIndex = newColumnIndex;
    }

    /**
     * The value of the column in the context's row; null for a column that is not there.
     */
    @Override
    public Object evaluate(EvaluationContext context) throws ExpressionException {
        if (columnIndex < 0) {
            return null;
        }
        return ((TableModelEvaluationContext) context).getRowValueAt(columnIndex);
    }

    @Override
    public boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException {
        return visitor.visitNode(this);
    }

    @Override
    public String toString() {
        return "column(\"" + columnName + "\")";
    }
}
