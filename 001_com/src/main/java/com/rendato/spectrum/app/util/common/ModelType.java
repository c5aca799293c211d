/*
 * Holds a model type's attribute values as a row keyed by the type ID. An optional
 * AttributeColumnMap turns attribute IDs into column indexes, so callers can read and write values
 * by attribute ID. Until a map is set, reads return null and writes do nothing.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.util.ObjectRowList;

public class ModelType extends ObjectRowList {

    private static final long serialVersionUID = 1L;
    protected AttributeColumnMap attrColumnMap = null;

    public ModelType(int mtypeID) {
        super(new Integer(mtypeID));
    }

    public ModelType(Integer mtypeID) {
        super(mtypeID);
    }

    public int getMtypeID() {
        // Both constructors store the ID as an Integer row identifier, so this cast holds for rows
        // built here.
        return ((Number) getRowIdentifier()).intValue();
    }

    public void setAttrColumnMap(AttributeColumnMap attrColMap) {
        attrColumnMap = attrColMap;
    }

    public AttributeColumnMap getAttrColumnMap() {
        return (attrColumnMap);
    }

    public Object getValueByAttrID(int attrID) {
        Object retObject = null;

        if (attrColumnMap != null) {
            int colIndex = attrColumnMap.getColumnIndex(attrID);
            // A negative index is skipped, so an unmapped attribute reads as null, the same as a
            // stored null.
            if (colIndex >= 0) {
                retObject = getAt(colIndex);
            }
        }
        return (retObject);
    }

    public void setValueByAttrID(int attrID, Object value) {
        if (attrColumnMap != null) {
            int colIndex = attrColumnMap.getColumnIndex(attrID);
            // Writes to attributes with no column are dropped without error.
            if (colIndex >= 0) {
                setAt(colIndex, value);
            }
        }
    }

    @Override
    public String toString(Object columnMapper) {
        // Expects an AttributeColumnMap; a model type of 16 prints its header as "Model Type
        // 0x10".
        AttributeColumnMap attrColumnMap = (AttributeColumnMap) columnMapper;
        StringBuffer buf = new StringBuffer(100);

        buf.append("Model Type 0x");
        buf.append(Integer.toHexString(getMtypeID()));
        buf.append("\n");

        for (int i = 0; i < attrColumnMap.size(); i++) {
            AttributeColumn column = attrColumnMap.get(i);
            buf.append("    ");
            buf.append("Attribute: 0x");
            buf.append(Integer.toHexString(column.getAttrID()));
            buf.append(" = ");
            buf.append(getAt(column.getColumnIndex()));
            buf.append("\n");
        }

        return buf.toString();
    }

    @Override
    public String toString() {
        if (attrColumnMap != null) {
            return toString(attrColumnMap);
        } else {
            // Without a map, attribute IDs cannot be labelled, so the parent's form is used.
            return super.toString();
        }
    }
}
