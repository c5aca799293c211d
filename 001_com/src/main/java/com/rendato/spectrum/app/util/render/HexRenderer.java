package com.rendato.spectrum.app.util.render;

/**
 * Renders an int (or long) as a hexadecimal string.
 */
public class HexRenderer extends DefaultRenderer {

    /**
     * Returns the hexadecimal string for a numeric value, or "0x0" for
     * non-numeric values.
     *
     * @param source the value to render. May be null.
     * @param context the current render context.
     * @return the string associated with the int.
     */
    public Object render(Object source, RenderContext context) throws RenderException {
        // Null and non-numeric input fall back to the zero string.
        String ret_val = "0x0";
        if (source instanceof Number) {
            Number number = (Number) source;
            // The value is widened to long, so a negative number prints as 64-bit two's
            // complement: -1 gives "0xffffffffffffffff". Fractions are truncated first, so 2.9
            // gives "0x2".
            ret_val = "0x" + Long.toHexString(number.longValue());
        }
        return ret_val;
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
}
