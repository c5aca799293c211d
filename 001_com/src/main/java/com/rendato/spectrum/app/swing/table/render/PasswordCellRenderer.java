/*
 * Masks password values so the stored text is never shown. Any value with non-blank text renders
 * as the no-access label, and null or blank renders as an empty string.
 */
package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.render.DefaultRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;

/**
 * Renders password attributes.
 */
public class PasswordCellRenderer extends DefaultRenderer {
    /**
     * Constructs a new PasswordCellRenderer.
     */
    public PasswordCellRenderer() {
        super();
    }

    /** @see DefaultRenderer#render */
    public Object render(Object source, RenderContext context) throws RenderException {
        String sourceStr = (source != null ? source.toString() : null);
        // For example, a source of "   " trims to length 0 and renders as "", while "x" renders as
        // StandardLabels.NO_ACCESS.
        return (sourceStr != null && sourceStr.trim().length() != 0 ? StandardLabels.NO_ACCESS : "");
    }

    /** @see RenderFactory#getRenderedClass */
    public Class getRenderedClass(RenderContext context) {
        return String.class;
    }

}
