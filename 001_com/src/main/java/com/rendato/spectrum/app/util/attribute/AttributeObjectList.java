package com.rendato.spectrum.app.util.attribute;

/**
 * An object whose values are read and written by attribute ID (a model, an alarm).
 */
public interface AttributeObjectList
{
    public Object getValueByAttrID(int attrID);

    public void setValueByAttrID(int attrID, Object value);

    public boolean isEditable(int attrID);

    /**
     * True while the object's values may be used.
     */
    public boolean isValid();
}
