package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.AbstractRenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.TableModelEvaluationContext;

/**
 * A render context for one cell of an AttributeTableModel. Attribute values come from the row
 * selected with setRowIndex.
 */
public class TableModelRenderContext extends AbstractRenderContext {

    public TableModelRenderContext() {
        super();
    }

    public TableModelRenderContext(AttributeTableModel newTableModel) {
        super();
        evaluationContext = createEvaluationContext(newTableModel);
    }

    /**
     * Create the default expression evaluation context for this render context.
     */
    @Override
    protected RendererEvaluationContext createDefaultEvaluationContext() {
        return createEvaluationContext();
    }

    public TableModelEvaluationContext createEvaluationContext() {
        return new TableModelEvaluationContext();
    }

    public TableModelEvaluationContext createEvaluationContext(AttributeTableModel newTableModel) {
        return new TableModelEvaluationContext(newTableModel);
    }

    /**
     * Creates the application context used when none was set: a plain one, through which the
     * global context objects (such as the preference manager) are found.
     */
    public ApplicationContext createApplicationContext() {
        return new com.rendato.spectrum.app.util.context.DefaultApplicationContext();
    }

    @Override
    public ApplicationContext getApplicationContext() {
        if (applicationContext == null) {
            applicationContext = createApplicationContext();
        }
        return applicationContext;
    }

    protected TableModelEvaluationContext getTableEvaluationContext() {
        return (TableModelEvaluationContext) evaluationContext;
    }

    @Override
    public Object getAttrValue(int attrID) {
        return getTableEvaluationContext().getAttrValue(attrID);
    }

    public AttributeTableModel getTableModel() {
        return getTableEvaluationContext().getTableModel();
    }

    public void setTableModel(AttributeTableModel newTableModel) {
        getTableEvaluationContext().setTableModel(newTableModel);
    }

    public int getRowIndex() {
        return getTableEvaluationContext().getRowIndex();
    }

    public void setRowIndex(int newRowIndex) {
        getTableEvaluationContext().setRowIndex(newRowIndex);
    }

    public int getColumnIndex() {
        return getTableEvaluationContext().getColumnIndex();
    }

    public void setColumnIndex(int newColumnIndex) {
        getTableEvaluationContext().setColumnIndex(newColumnIndex);
    }

    /**
     * Valid while a table model is set and the row index lies inside it.
     */
    @Override
    public boolean isValid() {
        AttributeTableModel tableModel = getTableModel();
        int rowIndex = getRowIndex();
        return super.isValid() && tableModel != null && rowIndex >= 0 && rowIndex < tableModel.getRowCount();
    }

    @Override
    public String toString() {
        return getClass().getName() + ": row " + getRowIndex() + ", column " + getColumnIndex();
    }
}
