package com.rendato.spectrum.app.util.render;

/**
 * Renders an int (or long) as a hexadecimal string. Zero and non-numeric
 * values are rendered as the empty string.
 */
public class HexNoZeroRenderer extends HexRenderer {

    /**
     * Returns the hexadecimal string for a numeric value, or an empty string
     * for zero.
     *
     * @param source the value to render. May be null.
     * @param context the current render context.
     * @return the string associated with the int.
     * @throws RenderException
     */
    public Object render(Object source, RenderContext context) throws RenderException {
        String ret_val = "";
        String hex_string = (String) super.render(source, context);
        // The parent gives "0x0" for both zero and non-numeric input, so both become "". For
        // example, 255 still gives "0xff".
        if (null != hex_string  && ! hex_string.equals("0x0")) {
            ret_val = hex_string;
        }
        return ret_val;
    }
}
