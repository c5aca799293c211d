package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.log.ErrorLog;

/**
 * Counts the new source rows that pass a filter, until the count is read and cleared.
 */
public class FilterCounter {
    private ExpressionNode filter;

    private TableModelEvaluationContext context;

    private int count;

    public FilterCounter(ExpressionNode newFilter, TableModelEvaluationContext newContext) {
        filter = newFilter;
        context = newContext;
    }

    public ExpressionNode getFilter() {
        return filter;
    }

    /**
     * Counts the source row if it passes the filter; without a filter every row counts. A
     * failing evaluation is logged and the row is not counted.
     */
    public void addRow(int sourceRowIndex) {
        if (filter == null) {
            count++;
            return;
        }
        int oldRowIndex = context.getRowIndex();
        try {
            context.setRowIndex(sourceRowIndex);
            if (Boolean.TRUE.equals(filter.evaluate(context))) {
                count++;
            }
        } catch (Exception except) {
            ErrorLog.logException(FilterCounter.class, "EVALUATION_ERROR",
                    new Object[] { new Integer(sourceRowIndex) }, except, true);
        } finally {
            context.setRowIndex(oldRowIndex);
        }
    }

    /**
     * @param clearCount true to start counting again from 0
     * @return the rows counted since the last clear
     */
    public int getCount(boolean clearCount) {
        int result = count;
        if (clearCount) {
            count = 0;
        }
        return result;
    }
}
