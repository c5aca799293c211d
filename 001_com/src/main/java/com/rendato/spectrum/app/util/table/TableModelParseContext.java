package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.expression.EvaluationContext;

/**
 * Parse context for expressions evaluated against a table model row: the renderer expressions
 * plus column nodes that read a column of the row.
 */
public class TableModelParseContext extends RendererParseContext {

    public TableModelParseContext() {
        super();
    }

    @Override
    public Class getEvaluationContextClass() {
        return TableModelEvaluationContext.class;
    }

    @Override
    public EvaluationContext getEvaluationContext() {
        return new TableModelEvaluationContext();
    }

    /**
     * A node reading the named column, found at sourceColumnIndex, in the evaluated row.
     */
    public TableModelColumnNode generateColumnNode(String columnName, int sourceColumnIndex) {
        return new TableModelColumnNode(columnName, sourceColumnIndex);
    }
}
