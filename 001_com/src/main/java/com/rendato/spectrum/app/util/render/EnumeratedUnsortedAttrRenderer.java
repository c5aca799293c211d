package com.rendato.spectrum.app.util.render;

import java.util.ArrayList;
import java.util.Map;

/**
 * Renders an attribute which is an enumerated type. Optionally also converts a
 * displayed (i.e. mapped) value to its underlying attribute value.
 * Editor choices keep the order of the mappings instead of being sorted.
 */
public class EnumeratedUnsortedAttrRenderer extends EnumeratedAttrRenderer {

    /**
     * Returns data to show in editor. When overriden by a specific
     * implementation, generally provides set of choices or symbols.
     *
     * @param source The object to render
     * @param context the render context the renderer will use
     * @return The enum strings for the attribute
     */
    public Object getEditableValue(Object source, RenderContext context) throws RenderException {
        Map enumMap = getMappings(context);

        if (enumMap != null && enumMap.size() > 0) {
            // Keeps the map's own iteration order. The copy keeps callers from changing the
            // mapping values, and the result is null when there are no mappings.
            source = new ArrayList(enumMap.values());
        } else {
            source = null;
        }

        return source;
    }

}
