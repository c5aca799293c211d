package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;

import java.util.Map;

/**
 * Visits a filter expression and points each column node at the index its column name has in a
 * column name map. Names not in the map get -1.
 */
public class FilterColumnIndexer implements ExpressionVisitor {
    private ExpressionNode filter;

    private Map<String, Integer> columnNameMap;

    public FilterColumnIndexer(ExpressionNode newFilter, Map<String, Integer> newColumnNameMap) {
        filter = newFilter;
        columnNameMap = newColumnNameMap;
    }

    public void resetColumnNames() throws ExpressionException {
        if (filter != null) {
            filter.traverseDepthFirst(this);
        }
    }

    @Override
    public boolean visitNode(ExpressionNode node) throws ExpressionException {
        if (node instanceof TableModelColumnNode) {
            TableModelColumnNode columnNode = (TableModelColumnNode) node;
            Integer columnIndex = columnNameMap.get(columnNode.getColumnName());
            columnNode.setColumnIndex(columnIndex != null ? columnIndex.intValue() : -1);
        }
        return true;
    }
}
