package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModelRenderContext;

import java.util.Collections;

/**
 * Render context for one row of a managed table that lists data of a model: attribute values
 * come from the row, and the model is the context object actions work on.
 */
public class TableMhRowRenderContext extends ManagedTableModelRenderContext {
    private CsModelHandle modelHandle;

    /**
     * @param rowIndex the row, or -1 when no single row is chosen
     */
    public TableMhRowRenderContext(ApplicationContext appContext, ManagedTableModel tableModel,
            CsModelHandle newModelHandle, int rowIndex) {
        super(tableModel);
        applicationContext = appContext;
        modelHandle = newModelHandle;
        setRowIndex(rowIndex);
        setContextList(modelHandle != null ? Collections.singletonList(modelHandle) : null);
    }

    /**
     * Valid when the model is known and, if a row is chosen, the row is in the table.
     */
    @Override
    public boolean isValid() {
        return modelHandle != null && (getRowIndex() < 0 || super.isValid());
    }
}
