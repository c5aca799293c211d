/*
 * Turns mouse events on a host component into hyperlink activity on an embedded JEditorPane or
 * JHTMLLabel, which the subclass exposes through translateEvent. On a click it briefly attaches a
 * capture listener, redispatches the translated event and records any ACTIVATED hyperlink event.
 * It then opens the link's URL in a browser, or, if the link has only a description, treats that
 * as a class name plus optional "@name:value" properties and passes the link to a HyperlinkHandler
 * instance. On mouse moves the handler attaches itself, so ENTERED and EXITED events switch the
 * host's cursor between hand and default.
 */
package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.BrowserLauncher;
import com.rendato.util.IdentityReferenceMap;
import com.rendato.util.resource.ResourceManager;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public abstract class ComponentHyperlinkHandler extends MouseAdapter
    implements MouseMotionListener, HyperlinkListener
{
    /**
     * Static cache of parameterless HyperlinkHandler instances keyed by their Class, shared by
     * every instance of this class.
     */
    private static IdentityReferenceMap handlerMap = new IdentityReferenceMap(2, 2);
    /**
     * Copies only ACTIVATED events into the owning handler's event field; h is set only for the
     * length of one redispatched click.
     */
    private static class ClickHyperlinkListener implements HyperlinkListener {
        ComponentHyperlinkHandler h;
        
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
            if (HyperlinkEvent.EventType.ACTIVATED == e.getEventType())
                h.event = e;
        }       
    }
    /**
     * One capture listener per instance, reused on every click.
     */
    private ClickHyperlinkListener clickListener = new ClickHyperlinkListener();
    
    /**
     * Host component of the mouse move being redispatched, read by hyperlinkUpdate to set the
     * cursor; null outside mouseMoved.
     */
    private Component source;

    /**
     * Set by clickListener during a click redispatch and read right after it; reset to null before
     * and after.
     */
    private HyperlinkEvent event; 

    /**
     * Shared static point that every getAnchorPoint call overwrites, so a returned point kept
     * across calls changes underneath its holder.
     */
    protected static Point point = new Point(0, 0);

    protected ComponentHyperlinkHandler()
    {
    }

    /**
     * Maps a mouse event on the host to one whose source is the embedded pane or label; a null
     * result means nothing is dispatched.
     */
    protected abstract MouseEvent translateEvent(MouseEvent me,
                                                 Component source);

    protected abstract RenderContext getRenderContext(Component source,
                                                      Point point);

    public void mouseDragged(MouseEvent me)
    {
    }

    /**
     * Any failure of the browser launcher is reported in an error dialog built from the "urlErr"
     * resource, showing the URL and the exception text.
     */
    private static void openURL(URL url)
    {
        String command = url.toString();
        try
        {
            BrowserLauncher.openURL(command);
        }
        catch (Throwable e)
        {
            WindowUtils.showMessageDialog(
                null,
                ResourceManager.formatString(
                   ComponentHyperlinkHandler.class,
                   "urlErr",
                   new Object[]
                   { command, e.toString(), },
                   null), StandardLabels.ERROR,
                0);
        }
    }

    /**
     * Finds the first bean property whose name matches exactly and calls its setter with the
     * string value. A missing property or setter is ignored silently, and a setter exception is
     * printed, not rethrown.
     */
    private static void invokeWriteMethod(PropertyDescriptor[] desc, Object obj,
                                          String name, String value)
    {
        for (int i = 0; i < desc.length; i++)
        {
            if (!name.equals(desc[i].getName()))
                continue;
            
            Method method = desc[i].getWriteMethod();
            if ( method != null )
            {
                try
                {
                    method.invoke(obj, new Object[]
                    { value, });
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }

            break;
        }
    }

    /**
     * The href holds a class name, optionally followed by '@'-separated name:value tokens. For
     * example, "pkg.MyHandler@mode:zoom@level:2" creates a new pkg.MyHandler and sets mode to
     * "zoom" and level to "2".
     */
    private static void invokeHyperlinkHandler(Component source,
                                               RenderContext context,
                                               String href, Point pt)
    {
        if (href == null || href.length() == 0)
            return;

        try
        {
            int index = href.indexOf('@');
            String className = href;
            if (index >= 0)
                className = href.substring(0, index);

            Class c = Class.forName(className);
            if (HyperlinkHandler.class.isAssignableFrom(c))
            {
                // Only handlers without properties are shared; parameterized ones are created fresh
                HyperlinkHandler h = (index < 0)
                                     ? (HyperlinkHandler) handlerMap.get(c)
                                     : null;
                if (h == null)
                {
                    // Needs an accessible no-argument constructor; a failure here is caught by the
                    // Throwable handler below and printed.
                    h = (HyperlinkHandler) c.newInstance();

                    if (index >= 0)
                    {
                        BeanInfo info = Introspector.getBeanInfo(c);
                        PropertyDescriptor[] desc = info
                            .getPropertyDescriptors();
                        StringTokenizer st = new StringTokenizer(href
                            .substring(index + 1), "@");
                        while (st.hasMoreTokens())
                        {
                            String tok = st.nextToken();
                            // Only the first colon splits a token, so "a:b:c" sets property a to
                            // "b:c"; a token without a colon is skipped.
                            int sep = tok.indexOf(':');
                            if (sep >= 0)
                            {
                                invokeWriteMethod(desc, h,
                                                  tok.substring(0, sep), tok
                                                      .substring(sep + 1));
                            }
                        }
                    }
                    else
                    {
                        // Only instances built without properties are cached, so each
                        // parameterized link gets its own instance.
                        handlerMap.put(c, h);
                    }
                }

                // Cached and fresh handlers alike receive the host component, the render context
                // and the screen anchor point.
                h.hyperlinkActivated(source, context, pt);
            }
            else
            {
                System.err.println("ComponentHyperlinkHandler: class "
                                   + className
                                   + " does not implement HyperlinkHandler");
            }
        }
        catch (ClassNotFoundException e)
        {
            System.err.println("ComponentHyperlinkHandler: class not found for link "
                               + href);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Computes the screen point where a link was activated. With a mouse event, it is the host's
     * screen origin plus the event's point: a host at (100,200) clicked at (5,7) gives (105,207).
     * Without one, the link element's start offset is mapped to a rectangle in the text component
     * or label, and that component's screen position is added. Failing both, it falls back to the
     * current AWT event if that is a mouse event. When me is null, event must be non-null.
     */
    public static Point getAnchorPoint(Component source, HyperlinkEvent event, MouseEvent me)
    {
        // Standard AWT throws IllegalComponentStateException here if the host is not showing on
        // screen.
        Point loc = source.getLocationOnScreen();
        point.x = loc.x;
        point.y = loc.y;

        if ( me != null )
        {
            point.x += me.getPoint().x;
            point.y += me.getPoint().y;
        }
        else
        {
            if (event.getSource() instanceof JTextComponent)
            {
                JTextComponent html = (JTextComponent) event.getSource();
                Element elem = event.getSourceElement();
                try
                {
                    Rectangle r = html.modelToView(elem.getStartOffset());
                    loc = html.getLocationOnScreen();
                    point.x = r.x + loc.x;
                    point.y = r.y + loc.y;
                } 
                catch(Throwable ex)
                {
                    // On failure the point stays at the host's screen origin.
                    ex.printStackTrace();
                }
            }
            else if (event.getSource() instanceof JHTMLLabel)
            {
                JHTMLLabel html = (JHTMLLabel) event.getSource();
                Element elem = event.getSourceElement();
                try
                {
                    Rectangle r = html.modelToView(elem.getStartOffset());
                    loc = html.getLocationOnScreen();
                    point.x = r.x + loc.x;
                    point.y = r.y + loc.y;
                } 
                catch(Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
            else 
            {
                // If the current event is not a mouse event, the point stays at the host's screen
                // origin.
                AWTEvent ae = EventQueue.getCurrentEvent();
                if ( ae instanceof MouseEvent )
                {
                    me = (MouseEvent) ae;
                    point.x += me.getPoint().x;
                    point.y += me.getPoint().y;
                }
            }
        }
        
        return point;
    }
    
    /**
     * A URL takes precedence over the description. A null event, from a click that activated no
     * link, does nothing.
     */
    public static void activateHyperlink(Component source, RenderContext context, HyperlinkEvent event, MouseEvent me)
    {
        if (event != null)
        {
            if (event.getURL() != null)
            {
                openURL(event.getURL());
            }
            else if (event.getDescription() != null)
            {
                Point point = getAnchorPoint(source, event, me); 
                invokeHyperlinkHandler(source, context, event.getDescription(), point);
            }
        }
    }
    
    protected void processHyperlinkEvent(Component source, HyperlinkEvent event, MouseEvent me)
    {
        // The render context is looked up at the click's point in host coordinates, before
        // activation.
        activateHyperlink(source, getRenderContext(source, me.getPoint()), event, me);
    }
    
    public void mouseClicked(MouseEvent me)
    {
        if (me.getSource() instanceof Component)
        {
            Component source = (Component) me.getSource();
            MouseEvent newEvent = translateEvent(me, source);
            if (newEvent != null)
            {
                // The pane is checked first; the label is considered only when the source is not a
                // JEditorPane.
                JEditorPane pane = newEvent.getSource() instanceof JEditorPane ? (JEditorPane) newEvent.getSource() : null;
                JHTMLLabel label = null;
                if (pane == null)
                    label = newEvent.getSource() instanceof JHTMLLabel ? (JHTMLLabel) newEvent.getSource() : null;
                
                if (pane != null || label != null) {
                    // TODO, using an event member of the class is unfortunate, but 
                    // the HyperlinkListener APIs don't support passing an
                    // arbitrary parameter to the implementation of the listener 
                    // interface.  The hyperlinkUpdate gets invoked by 
                    // the pane in the same thread as the dispatchEvent call, 
                    // which means ... should work ok ?
                    this.event = null;
                    // The capture listener is attached only around the dispatchEvent call, so it
                    // records just the ACTIVATED event from this click. It is removed afterwards,
                    // so later events from that component leave the field alone.
                    this.clickListener.h = this;
                    if (pane != null)
                    {
                        pane.addHyperlinkListener(clickListener);
                        pane.dispatchEvent(newEvent);
                        pane.removeHyperlinkListener(clickListener);
                    }
                    else if (label != null)
                    {
                        label.addHyperlinkListener(clickListener);
                        label.dispatchEvent(newEvent);
                        label.removeHyperlinkListener(clickListener);
                    }
                    this.clickListener.h = null;
                    // If no link was activated, event is still null and activateHyperlink does
                    // nothing, though getRenderContext is still called.
                    processHyperlinkEvent(source, this.event, me);
                    // Cleared so the recorded event cannot carry over to a later click.
                    this.event = null;
                }
           }
        }
    }

    public void mouseMoved(MouseEvent me)
    {
        if (me.getSource() instanceof Component)
        {
            // Set before the dispatch so that any hyperlinkUpdate fired during dispatchEvent knows
            // whose cursor to change; cleared afterwards.
            source = (Component) me.getSource();
            MouseEvent newEvent = translateEvent(me, source);
            if (newEvent != null && newEvent.getSource() instanceof JEditorPane)
            {
                JEditorPane html = (JEditorPane) newEvent.getSource();
                html.addHyperlinkListener(this);
                html.dispatchEvent(newEvent);
                html.removeHyperlinkListener(this);
            }
            else if (newEvent != null && newEvent.getSource() instanceof JHTMLLabel)
            {
                JHTMLLabel html = (JHTMLLabel) newEvent.getSource();
                html.addHyperlinkListener(this);
                html.dispatchEvent(newEvent);
                html.removeHyperlinkListener(this);
            }
            source = null;
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Events arriving outside a mouseMoved redispatch, when source is null, are ignored, and
        // ACTIVATED events do not change the cursor.
        if (source != null)
        {
            if (e.getEventType() == HyperlinkEvent.EventType.ENTERED)
                source.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            else if (e.getEventType() == HyperlinkEvent.EventType.EXITED)
                source
                    .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
