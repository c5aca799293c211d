/*
 * Base for renderers that turn an id into a link built from the "alarm-manager" preference
 * "trouble-ticket-url". A subclass's render calls checkForAlternate first and, when no alternate
 * exists, calls createMessageFormat(RenderContext). That method finds the global PreferenceManager
 * once and registers this object as a listener, so valueChanged rebuilds the format whenever the
 * URL changes. The buf, params and messageFormat fields are reused across render calls and are not
 * allocated per call.
 */
package com.rendato.spectrum.app.alarm.client.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceEvent;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.DefaultRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.text.MessageFormat;

/**
 * <p>Base class for trouble ticket id renderers.</p>
 *
 * <i>Classes should derive from AbstractTroubleTicketIDRenderer to create a specific renderer.</i>
 *
 */
public abstract class AbstractTroubleTicketIDRenderer extends DefaultRenderer implements
        PreferenceListener {

    protected static final String URL_PREF_NAME = "trouble-ticket-url";

    /**
     * Read each time a format is built, and copied to the alternate renderer by checkForAlternate.
     */
    protected boolean includeHTMLTag = false;

    protected PreferenceManager prefManager = null;
    protected DefaultRenderer alternateRenderer = null;

    /**
     * Subclasses clear this buffer and fill the single params slot on each format call.
     * messageFormat holds the last built pattern, or null when no URL is set.
     */
    protected StringBuffer buf = new StringBuffer();
    protected Object[] params = new Object[1];

    protected MessageFormat messageFormat = null;

    /**
     * Limits the alternate lookup to one attempt. After it succeeds or fails, the cached
     * alternateRenderer, which may be null, is returned.
     */
    private boolean alreadyTestedForAlternate = false;

    /**
     * @see com.rendato.spectrum.app.util.render.WidgetRenderer#render(Object, RenderContext)
     */
    public abstract Object render(Object source, RenderContext context);

    /**
     * Set the include HTML property. When set, the rendered link is wrapped in
     * &lt;html&gt;...&lt;/html&gt; tags.
     * @param s if this string is a case-insensitive "true" then the HTML tags
     * are included.
     */
    public void setIncludeHTMLTag(String s) {
        // Boolean.valueOf yields true only for a case-insensitive "true", so null or "yes" give
        // false. The flag affects only formats built after this call.
        includeHTMLTag = Boolean.valueOf(s).booleanValue();
    }

    public String getIncludeHTMLTag() {
        return "";
    }

    /**
     * Rebuilds the format from the manager carried by the event, not from the cached prefManager
     * field.
     */
    public void valueChanged(PreferenceEvent e) {
        PreferenceManager prefManager = e.getSource();
        createMessageFormat(prefManager);
    }

    /**
     * The format is cleared first so that a missing or empty URL leaves it null. The URL goes into
     * the pattern as it is, so a {0} inside the URL is also replaced by the id.
     */
    protected MessageFormat createMessageFormat(PreferenceManager prefManager) {
        messageFormat = null;
        String url = prefManager.getString("alarm-manager", URL_PREF_NAME, null);
        if (url != null && url.length() > 0) {
            String f = null;
            if (includeHTMLTag) {
                f = "<html><a href=\"" + url + "\">{0}</a></html>";
            } else {
                f = "<a href=\"" + url + "\">{0}</a>";
            }
            messageFormat = new MessageFormat(f);
        }
        return messageFormat;
    }

    /**
     * The manager is looked up only while prefManager is null. On any Throwable, including a
     * failed cast, the trace is printed, and the next call tries the lookup again.
     */
    protected MessageFormat createMessageFormat(RenderContext context) {
        if (prefManager == null) {
            try {
                prefManager = (PreferenceManager)context.getContextObject("com.rendato.PreferenceManager",
                        "global");
                // Without this registration, a later change to the URL preference would not
                // rebuild the format.
                prefManager.addPreferenceListener("alarm-manager", URL_PREF_NAME, this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (prefManager == null) {
            messageFormat = null;
            return messageFormat;
        }
        return createMessageFormat(prefManager);
    }

    protected DefaultRenderer checkForAlternate(RenderContext context) {

        if (!alreadyTestedForAlternate) {
            alreadyTestedForAlternate = true;
            try {
                ApplicationContext appContext = context.getApplicationContext();
                alternateRenderer = (DefaultRenderer)ContextFactory.getContextObject(
                        "com.rendato.spectrum.alternateticketrenderer", "global", appContext);
            } catch (Exception e) {
                // ignore exception
            }
        }

        // The flag is copied on every call, so the alternate renderer wraps its output in HTML the
        // same way this renderer does.
        if (alternateRenderer instanceof AbstractTroubleTicketIDRenderer) {
            ((AbstractTroubleTicketIDRenderer)alternateRenderer).includeHTMLTag = includeHTMLTag;
        }
        return alternateRenderer;

    }

    /**
     * Declared to be rendered as a String class.
     * @param context the render context.
     * @return the class as a reference - String.class.
     */
    public Class getRenderedClass(RenderContext context) {
        return String.class;
    }

}
