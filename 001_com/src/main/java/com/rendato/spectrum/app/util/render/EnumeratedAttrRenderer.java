package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Renders an attribute which is an enumerated type. Optionally also converts a
 * displayed (i.e. mapped) value to its underlying attribute value.
 */
public class EnumeratedAttrRenderer extends DefaultRenderer {
    /**
     * Stays -1 until it is set, so getMappings then looks up enums for ID -1.
     */
    private int attrID = -1;

    /**
     * Constructs an enumerated attribute renderer with no attribute set.
     */
    public EnumeratedAttrRenderer() {
    }

    /**
     * Constructs an enumerated attribute renderer for the given attribute.
     *
     * @param attrID the enumerated attribute.
     */
    public EnumeratedAttrRenderer(int attrID) {
        this.attrID = attrID;
    }

    /**
     * Always returns an empty string.
     *
     * @return an empty string
     */
    public String getAttrID() {
        return "";
    }

    /**
     * Sets the ID of the enumerated attribute.
     *
     * @param id the ID of the enumerated attribute to set
     */
    public void setAttrID(String id) {
        try {
            // An ID that cannot be parsed is reported, and the previous ID stays in place.
            attrID = Attribute.parseAttrID(id);
        } catch (Throwable e) {
            System.err.println(
                    "EnumeratedAttrRenderer: invalid attr ID: " + id);
        }
    }

    /**
     * Returns the int->string mappings for enumerated attributes. Each int is
     * mapped to the enumeration string. Callers must not modify the map or
     * its mappings or attempt to cast it to a sub type of Map.
     *
     * @param context the current render context
     * @return a map of enum values to enum strings for the attribute, or null on error
     */
    protected Map getMappings(RenderContext context) {
        Map ret = null;
        try {
            AttributeConfig attrConfig = (AttributeConfig)
                    ContextFactory.getContextObject(
                            "com.rendato.util.attribute.attrConfig",
                            "application",
                            context.getApplicationContext());
            // Looked up on every call rather than cached in the renderer.
            ret = attrConfig.getEnumsByAttrID(attrID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the string associated with an int-valued enumerated attribute.
     *
     * @param source the numeric value to render. May be null.
     * @param context the current render context.
     * @return the string associated with the enumerated attribute.
     */
    public Object render(Object source, RenderContext context)
            throws RenderException {
        // Any Number is narrowed to int to match the Integer keys. For example, a Long 5 becomes
        // Integer 5, while a long outside the int range wraps.
        Integer key = null;
        if (source instanceof Integer) {
            key = (Integer)source;
        } else if (source instanceof Number) {
            key = new Integer(((Number) source).intValue());
        }
        if (key != null && source != null) {
            Map enumMap = getMappings(context);

            // A number with no mapping renders as its decimal string. If the mappings cannot be
            // read, or source is not a Number, source is returned unchanged.
            if (enumMap != null) {
                String str = (String) enumMap.get(key);
                source = (str != null) ? str : ((source != null) ? source.toString() : null);
            }
        }
        return source;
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
        return String.class;
    }

    /**
     * Returns attribute value for a given enumerated value.
     *
     * @param newValue the value (string) to set in the attribute.
     * @param context the current rendered context.
     * @return the attribute value for newval.
     */
    public Object setValue(Object newValue, RenderContext context) throws RenderException {
        Map enumMap = getMappings(context);

        // Reverse lookup by a linear scan: the first entry whose string equals newValue gives its
        // key. Unmatched values pass through unchanged. If two keys share one string, map
        // iteration order decides which key is returned.
        if (!(newValue == null) && enumMap != null && enumMap.size() > 0) {
            Iterator iter = enumMap.entrySet().iterator();
            Map.Entry e;
            while (iter.hasNext()) {
                e = (Map.Entry) iter.next();
                if (newValue.equals(e.getValue())) {
                    newValue = e.getKey();
                    break;
                }
            }
        }
        return newValue;
    }

    /**
     * Returns the list of attributes referenced by this renderer. For this
     * renderer the list is the attribute this renderer is associated with and
     * the attribute flagging enterprise CIs.
     *
     * @return the list of attribute ids referenced by this renderer.
     * @throws RenderException if unable to parse the list.
     */
    public List getRefAttrList() throws RenderException {
        // Rebuilt on every call and wrapped as unmodifiable, so callers cannot alter it.
        List<Integer> attrIDs = new ArrayList<>();
        attrIDs.add(new Integer(attrID));
        // attribute read by isEditable
        attrIDs.add(new Integer(AttributeID.ENTERPRISE_CI));
        return Collections.unmodifiableList(attrIDs);
    }

    /**
     * Identifies this renderer is editable. Overrides default renderer behavior
     * of not editable.
     *
     * @param context the render context the renderer will use
     * @return false for enterprise CIs; otherwise true if there are mappings
     *         for the attribute, false if not
     */
    public boolean isEditable(RenderContext context) {
        // A null value counts as false. A non-Boolean value would fail the cast.
        Boolean bEnterpriseCI = (Boolean) context.getEvaluationContext().getAttrValue(AttributeID.ENTERPRISE_CI);
        if (null != bEnterpriseCI && bEnterpriseCI) return false;

        Map enumMap = getMappings(context);
        // Editable only when there are choices to offer.
        return enumMap != null && enumMap.size() > 0;
    }

    /**
     * Returns data to show in editor. When overriden by a specific
     * implementation, generally provides set of choices or symbols.
     *
     * @param source The object to render
     * @param context the render context the renderer will use
     * @return The sorted enum strings for the attribute
     */
    public Object getEditableValue(Object source, RenderContext context) throws RenderException {
        Map enumMap = getMappings(context);

        if (enumMap != null && enumMap.size() > 0) {
            // Copied before sorting so the mapping values are not reordered. The strings are
            // sorted in their natural order.
            ArrayList list = new ArrayList(enumMap.values());
            Collections.sort(list);
            source = list;
        } else {
            source = null;
        }

        return source;
    }
}
