package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles displaying an event in the event viewer list.
 */ 
public class EventRenderer extends DefaultRenderer {
    public static final int EVENT_ID_LIST = 73554;

    int attributeID;
    int eventCode;

    Attribute attribute = null;

    /**
     * Shared by all instances and returned directly by getRefAttrList.
     */
    private static List attrIDList = new ArrayList();

    static {
        attrIDList.add(new Integer(EVENT_ID_LIST));
        attrIDList.add(new Integer(AttributeID.DOMAIN_NAME));
    }

    public EventRenderer(int eventcode, int newAttributeID) {
        attributeID = newAttributeID;
        eventCode = eventcode;
        // A probe with a null value, used only to find the matching entry through indexOf, which
        // relies on Attribute.equals.
        attribute = new Attribute(attributeID, null);
    }

    public int getAttributeID() {
        return attributeID;
    }
    
    public int getEventCode() {
        return eventCode;
    }
    
    /**
     * Returns the value of this renderer's attribute from a list of event
     * attributes.
     * 
     * @param source the list of attributes. May be null.
     * @param context the current render context.
     * @return the attribute value, or null if not found.
     */
    public Object render(Object source, RenderContext context) {
        Object renderedObject = null;

        // Non-list sources, and lists without this attribute, render as null.
        if (source != null && source instanceof List) {
            List varData = (List)source;

            int pos = varData.indexOf(attribute);

            if (pos >= 0) {
                // The value comes from the list element, not from the probe.
                renderedObject = ((Attribute)varData.get(pos)).getValue();
            }
        }

        return renderedObject;
    }

    /**
     * Returns false, the data cannot be modified.
     * 
     * @param context the render context the renderer will use
     * @return false
     */
    public boolean isEditable(RenderContext context) {
        return false;
    }

    /**
     * Returns null. Since the data cannot be modified, no edit
     * options need to be returned.
     * 
     * @param source The object to render
     * @param context the render context the renderer will use
     * @return null
     */
    public Object getEditableValue(Object source, RenderContext context)
            throws RenderException {
        return null;
    }

    /**
     * Returns the new value unchanged.
     * 
     * @return the given value
     */
    public Object setValue(Object newValue, RenderContext context) {
        return newValue;
    }

    /**
     * Returns a descriptor of the type of object rendered.
     * 
     * @param context the render context the renderer will use, helpful if
     *        the mappings need to be retrieved in order to determine the
     *        output type.
     * @return the type of object produced by the render method.
     */
    public Class getRenderedClass(RenderContext context) {
        return Integer.class;
    }
    
    /**
     * Returns a list of attribute IDs referenced by this renderer.
     * 
     * @return a list containing the referenced attribute IDs
     */
    public List getRefAttrList() {
        return attrIDList;
    }
}
