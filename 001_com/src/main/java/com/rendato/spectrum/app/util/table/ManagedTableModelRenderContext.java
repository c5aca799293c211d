/*
 * Renders cells of a ManagedTableModel, making every evaluation context a
 * ManagedTableModelEvaluationContext so cell expressions use the managed parse context.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

/**
 * Render context for a cell of a ManagedTableModel.
 */
public class ManagedTableModelRenderContext extends TableModelRenderContext {

    public ManagedTableModelRenderContext() {
        super();
    }

    public ManagedTableModelRenderContext(ManagedTableModel newTableModel) {
        super(newTableModel);
    }

    @Override
    public TableModelEvaluationContext createEvaluationContext() {
        return new ManagedTableModelEvaluationContext();
    }

    @Override
    public TableModelEvaluationContext createEvaluationContext(AttributeTableModel newTableModel) {
        // The cast throws ClassCastException for a model that is not a ManagedTableModel.
        return new ManagedTableModelEvaluationContext((ManagedTableModel) newTableModel);
    }
}
