package com.rendato.spectrum.app.util.attribute;

import javax.swing.JComponent;

/**
 * Supplies the widget that edits values of an attribute, and reads the value back from it.
 */
public interface AttributeEditor
{
    public JComponent getEditorComponent(int attrID, Object value);

    /**
     * @param verifyValue true to check the value; an invalid value then throws
     *        IllegalArgumentException.
     */
    public Object getComponentValue(JComponent component, boolean verifyValue) throws IllegalArgumentException;

    public void clearComponentValue(JComponent component);
}
