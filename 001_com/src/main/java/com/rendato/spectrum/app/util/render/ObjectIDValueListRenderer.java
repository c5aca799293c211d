/*
 * Turns a CsOIDValueList source into one line of text by appending the toString of each node's
 * value in index order, separated by ", ". Any other source, null included, renders as null, while
 * getRenderedClass reports String.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.common.CsOIDValue;
import com.rendato.spectrum.app.util.common.CsOIDValueList;

/**
 * Renders a CsOIDValueList as a comma separated list of its values.
 */
public class ObjectIDValueListRenderer
    extends DefaultRenderer
{
    @Override
    public Object render(Object render_source, RenderContext render_context)
        throws RenderException
    {
        Object return_value = null;
        if (render_source instanceof CsOIDValueList) {
            CsOIDValueList oid_value_list = (CsOIDValueList) render_source;
            StringBuffer string_buffer = new StringBuffer();
            // A count of zero skips the loop and renders an empty string rather than null.
            int oid_value_count = oid_value_list.get_node_count();
            for (int oid_index = 0; oid_index < oid_value_count; oid_index++) {
                CsOIDValue oid_value = oid_value_list.get_node(oid_index);
                string_buffer.append(oid_value.get_value().toString());
                // The separator goes only between values, so three values give "a, b, c" with no
                // trailing comma.
                if (oid_index + 1 < oid_value_count) {
                    string_buffer.append(", ");
                }
            }
            return_value = string_buffer.toString();
        }

        return return_value;
    }

    @Override
    public Class getRenderedClass(RenderContext render_context)
    {
        return String.class;
    }
}
