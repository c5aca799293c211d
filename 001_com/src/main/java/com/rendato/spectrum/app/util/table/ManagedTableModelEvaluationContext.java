/*
 * Evaluates expressions against a ManagedTableModel row and pairs with
 * ManagedTableModelParseContext, whose getEvaluationContext makes this class.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.parse.ParseContext;

/**
 * Evaluation context for a row of a ManagedTableModel.
 */
public class ManagedTableModelEvaluationContext extends TableModelEvaluationContext {

    public ManagedTableModelEvaluationContext() {
        super();
    }

    public ManagedTableModelEvaluationContext(ManagedTableModel newTableManager) {
        super(newTableManager);
    }

    @Override
    public ParseContext getParseContext() {
        // Makes a new parse context on each call.
        return new ManagedTableModelParseContext();
    }
}
