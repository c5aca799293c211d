package com.rendato.spectrum.app.util.render;

/**
 * Renderer class used to extract out the message part of the summary.  It is provided with the entire summary
 * and returns the summary without all the HTML comments.
 */
public class RowSummaryRenderer extends DefaultRenderer {

    public RowSummaryRenderer() {
    }

    /*
     * @see Renderer#render(Object, RenderContext)
     */
    public Object render(Object value, RenderContext context)
            throws RenderException {

        Object summary = value;

        // Strings lose everything up to and including the first "-->". For example, "<!--a-->msg"
        // becomes "msg". Only the first marker is removed. Strings without the marker, and
        // non-strings, are returned unchanged.
        if ((value != null) && (value instanceof String)) {
            String result = (String) value;
            int nIndex = result.indexOf("-->");

            if (nIndex >= 0) {
                result = result.substring(nIndex + 3);
            }
            return result;
        }
        return summary;
    }

    public Class<?> getRenderedClass(final RenderContext context) {
        return String.class;
    }

}
