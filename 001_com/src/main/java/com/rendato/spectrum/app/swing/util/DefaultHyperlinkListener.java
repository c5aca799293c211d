package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Component;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * This HyperlinkListener hands activated hyperlink events coming from
 * components to ComponentHyperlinkHandler.
 * <p>
 * The behavior upon clicking can be changed by subclassing this
 * class and overriding getSource and getRenderContext.
 *
 */
public class DefaultHyperlinkListener implements HyperlinkListener {

    /**
     * Activates the hyperlink when it is clicked.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {

        // Only activation is handled. Entered and exited events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // Events whose source is not a Component are ignored.
            if (e.getSource() instanceof Component) {
                Component source = (Component) e.getSource();

                ComponentHyperlinkHandler.activateHyperlink(getSource(source), getRenderContext(source), e, null);
            }
        }
    }

    protected Component getSource(Component eventSource) {
        return eventSource;
    }

    /**
     * No render context is supplied by default.
     */
    protected RenderContext getRenderContext(@SuppressWarnings("unused") Component eventSource) {
        return null;
    }
}
