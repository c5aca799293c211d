package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.util.DefaultHyperlinkListener;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Component;

/**
 * This is hyperlink listener for fields of HTML text type. It always uses the render context
 * given at construction.
 * 
 */
class FieldHyperlinkListener extends DefaultHyperlinkListener {
    /**
     * Render context for instantiating the instances of display value or customer parameter value.
     */
    private RenderContext renderContext = null;

    /**
     * Construct instance with the given render context.
     * 
     * @param renderContext Render context for instantiating the instances of display value or
     *        customer parameter value.
     */
    FieldHyperlinkListener(RenderContext renderContext) {
        this.renderContext = renderContext;
    }

    /**
     * The event source is ignored. The context given at construction is always returned, even if
     * that context was null.
     */
    @Override
    protected RenderContext getRenderContext(final Component eventSource) {
        return renderContext;
    }
}
