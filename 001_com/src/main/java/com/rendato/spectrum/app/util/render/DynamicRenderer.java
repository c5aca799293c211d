/*
 * Picks a renderer on each call: render and getRenderedClass ask the DynamicRendererFactory
 * context object every time, so the choice can follow the render context, and fall back to an
 * AttributeRenderer for the configured attribute. Editing and the attribute reference lists always
 * go to that AttributeRenderer, never to the chosen renderer. Any failure to find or query the
 * factory counts as no match.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.expression.parse.ParseContext;

import java.util.List;

import org.jdom.Element;

/**
 * Renderer of a &lt;dynamic-renderer&gt; element: renders its attribute with the renderer that
 * the DynamicRendererFactory chooses for the current render context, or as the plain attribute
 * value when no dynamic renderer matches. The attribute is given by an &lt;attribute&gt; child or
 * by the element's own text.
 */
public class DynamicRenderer extends DefaultRenderer
{
    private AttributeRenderer attributeRenderer;

    public DynamicRenderer(RefConfigFactory refConfigFactory, Element element, ParseContext parseContext)
        throws ConfigException
    {
        // The attribute id is parsed once, at configuration time, and an invalid one makes
        // construction fail.
        attributeRenderer = new AttributeRenderer(parseAttrID(element, parseContext));
    }

    private static int parseAttrID(Element element, ParseContext parseContext) throws ConfigException
    {
        // An attribute child element wins over the element's own text; either is
        // whitespace-normalized.
        String text = element.getChildTextNormalize("attribute", element.getNamespace());
        if (text == null)
            text = element.getTextNormalize();
        try
        {
            return Attribute.parseAttrID(text, parseContext);
        }
        catch (Exception e)
        {
            // Every parse failure, whatever its kind, becomes a ConfigException quoting the text.
            throw new ConfigException("DynamicRenderer: invalid attribute \"" + text + "\"");
        }
    }

    /**
     * The factory's renderer for the current context, or null.
     */
    private Renderer getDynamicRenderer(RenderContext context)
    {
        Renderer renderer = null;
        try
        {
            // Looked up on each call rather than kept, so the renderer holds no factory state
            // between calls; the attribute id is passed boxed as an Integer.
            DynamicRendererFactory factory = (DynamicRendererFactory) ContextFactory.getContextObject(
                DynamicRendererFactory.ATTRIBUTE_NAME, DynamicRendererFactory.ATTRIBUTE_SCOPE,
                context.getApplicationContext());
            if (factory != null)
                renderer = factory.getRenderer(Integer.valueOf(attributeRenderer.getAttributeID()), context);
        }
        catch (Exception e)
        {
            // Lookup and factory errors are swallowed, so rendering falls back to the plain
            // attribute value instead of failing.
            renderer = null;
        }
        return renderer;
    }

    public Object render(Object source, RenderContext context) throws RenderException
    {
        Renderer renderer = getDynamicRenderer(context);
        return (renderer != null) ? renderer.render(source, context) : attributeRenderer.render(source, context);
    }

    public Class getRenderedClass(RenderContext context)
    {
        Renderer renderer = getDynamicRenderer(context);
        return (renderer != null) ? renderer.getRenderedClass(context) : attributeRenderer.getRenderedClass(context);
    }

    public boolean isEditable(RenderContext context)
    {
        // Editability, edit values and writes always go through the attribute itself, whatever the
        // factory would choose.
        return attributeRenderer.isEditable(context);
    }

    public Object getEditableValue(Object source, RenderContext context) throws RenderException
    {
        return attributeRenderer.getEditableValue(source, context);
    }

    public Object setValue(Object newValue, RenderContext context)
    {
        return attributeRenderer.setValue(newValue, context);
    }

    public List<Integer> getRefAttrList()
    {
        return attributeRenderer.getRefAttrList();
    }

    public List<Integer> getDirectRefAttrList()
    {
        return attributeRenderer.getDirectRefAttrList();
    }
}
