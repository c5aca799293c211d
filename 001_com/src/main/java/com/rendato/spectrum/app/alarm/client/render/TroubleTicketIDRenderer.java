package com.rendato.spectrum.app.alarm.client.render;

import com.rendato.spectrum.app.util.render.DefaultRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;

/**
 * <p>Renders a trouble ticket id as a link built from the <pre>trouble-ticket-url</pre>
 * preference, or delegates to an alternate renderer when one is configured.
 *
 */
public class TroubleTicketIDRenderer extends AbstractTroubleTicketIDRenderer {

    /**
     * @see com.rendato.spectrum.app.util.render.WidgetRenderer#render(Object, RenderContext)
     */
    public Object render(Object source, RenderContext context) {
        String text = null;
        if (source instanceof String) {
            text = (String)source;

            DefaultRenderer alternateRenderer = null;
            // A configured alternate takes precedence over the URL preference. If it throws, text
            // keeps the raw id.
            if ((alternateRenderer = checkForAlternate(context)) != null) {
                try {
                    text = (String)alternateRenderer.render(source, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (text.length() > 0 && createMessageFormat(context) != null) {
                // Cleared first because format appends to buf.
                buf.delete(0, buf.length());
                params[0] = text;
                text = messageFormat.format(params, buf, null).toString();
            }
        }
        // A source that is not a String renders as an empty string.
        return (text != null) ? text : "";
    }

}
