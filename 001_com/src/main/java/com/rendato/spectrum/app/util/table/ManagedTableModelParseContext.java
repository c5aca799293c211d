package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.EvaluationContext;

/**
 * Parse context for expressions evaluated against a row of a ManagedTableModel.
 */
public class ManagedTableModelParseContext extends TableModelParseContext {

    public ManagedTableModelParseContext() {
        super();
    }

    @Override
    public Class getEvaluationContextClass() {
        return ManagedTableModelEvaluationContext.class;
    }

    @Override
    public EvaluationContext getEvaluationContext() {
        return new ManagedTableModelEvaluationContext();
    }
}
