/*
 * Lets renderers read and write the attributes of one ObjRowList row. The evaluation context comes
 * from createDefaultEvaluationContext and lives in the inherited evaluationContext field; each
 * accessor here casts it back, so that field must hold an ObjRowListEvaluationContext. When both a
 * row and an ObjRowListModel are set, values go through the model. Otherwise positions come from
 * the AttributeColumnMap and the row is read or written directly. Editability needs the model;
 * setObjRowList also moves the context's row index to the row's own index.
 */
package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.AbstractRenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.table.TableModelEvaluationContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjRowListModel;

/**
 * A render context over one ObjRowList row. Attribute IDs are turned into positions in the row
 * through an AttributeColumnMap; an ObjRowListModel, when set, reads and writes the values.
 */
public class ObjRowListRenderContext extends AbstractRenderContext {

    /**
     * Evaluation context reading attributes from the current row.
     */
    protected static class ObjRowListEvaluationContext extends TableModelEvaluationContext {
        /**
         * Null until setObjRowList is called, and null again after it is cleared.
         */
        protected ObjRowList objRowList;

        protected ObjRowListModel objRowListModel;

        protected AttributeColumnMap attrColumnMap;

        @Override
        public Object getAttrValue(int attrID) {
            // The model maps attribute IDs to row positions itself.
            if (objRowList != null && objRowListModel != null) {
                // With both row and model set, the map is not consulted at all.
                return objRowListModel.getAttrValue(objRowList, attrID);
            }
            int column = getAttrColumn(attrID);
            if (column < 0) {
                return null;
            }
            // A mapped position past the end of the row gives null; for example, position 5 in a
            // row of 3 values reads as null.
            return column < objRowList.size() ? objRowList.getAt(column) : null;
        }

        @Override
        public void setAttrValue(Object newValue, int attrID) {
            if (objRowList != null && objRowListModel != null) {
                objRowListModel.setAttrValue(newValue, objRowList, attrID);
                return;
            }
            int column = getAttrColumn(attrID);
            // A write to an unmapped attribute, or with no row or map, is silently dropped.
            if (column >= 0) {
                objRowList.setAt(column, newValue);
            }
        }

        @Override
        public boolean isEditable(int attrID) {
            // Without a model nothing is editable, even when the map path could write the value.
            return objRowList != null && objRowListModel != null && objRowListModel.isEditable(objRowList, attrID);
        }

        @Override
        public Class getAttrClass(int attrID) {
            // The class comes from the map alone and does not depend on the current row; without a
            // map every attribute is Object.
            return attrColumnMap != null ? attrColumnMap.getColumnClassByAttrID(attrID) : Object.class;
        }

        @Override
        public Object getRowValueAt(int otherColumnIndex) {
            // Reads a raw row position without the map, bounds-checked so a negative or too large
            // index gives null.
            return objRowList != null && otherColumnIndex >= 0 && otherColumnIndex < objRowList.size()
                    ? objRowList.getAt(otherColumnIndex) : null;
        }

        @Override
        public Object getRowId() {
            return objRowList != null ? objRowList.getRowIdentifier() : null;
        }

        /**
         * The row position of the attribute, or -1 without a row, a map, or the attribute.
         */
        private int getAttrColumn(int attrID) {
            if (objRowList == null || attrColumnMap == null) {
                return -1;
            }
            return attrColumnMap.getColumnIndex(attrID);
        }

        @Override
        public String toString() {
            return "ObjRowListEvaluationContext: row " + objRowList;
        }
    }

    public ObjRowListRenderContext(ApplicationContext appContext) {
        super(appContext);
    }

    @Override
    protected RendererEvaluationContext createDefaultEvaluationContext() {
        return new ObjRowListEvaluationContext();
    }

    private ObjRowListEvaluationContext getRowContext() {
        // Throws ClassCastException if evaluationContext was replaced by a context of another
        // type.
        return (ObjRowListEvaluationContext) evaluationContext;
    }

    @Override
    public Object getAttrValue(int attrID) {
        return getRowContext().getAttrValue(attrID);
    }

    public ObjRowList getObjRowList() {
        return getRowContext().objRowList;
    }

    public void setObjRowList(ObjRowList newObjRowList) {
        getRowContext().objRowList = newObjRowList;
        // The row index follows the row's own index so index-based evaluation agrees with the row;
        // clearing the row sets it to -1.
        getRowContext().setRowIndex(newObjRowList != null ? newObjRowList.getRowIndex() : -1);
    }

    public void setObjRowListModel(ObjRowListModel newModel) {
        getRowContext().objRowListModel = newModel;
    }

    public AttributeColumnMap getAttributeColumnMap() {
        return getRowContext().attrColumnMap;
    }

    public void setAttributeColumnMap(AttributeColumnMap newAttrColumnMap) {
        getRowContext().attrColumnMap = newAttrColumnMap;
    }

    public int getColumnIndex() {
        return getRowContext().getColumnIndex();
    }

    public void setColumnIndex(int newColumnIndex) {
        getRowContext().setColumnIndex(newColumnIndex);
    }

    /**
     * Valid while a row is set.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && getRowContext().objRowList != null;
    }
}
