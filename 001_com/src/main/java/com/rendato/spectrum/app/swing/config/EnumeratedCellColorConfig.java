package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.awt.color.ColorSchemeConfig;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Config class for obtaining cell colors as a result of evaluating an enumeration
 * rendering expression and using the result to map into a particular color scheme.
 */
public class EnumeratedCellColorConfig extends AbstractBaseConfig
    implements ReferenceConfig, CellColorConfig
{
    /** Renderer used to dynamically return the particular color scheme. */
    private Renderer renderer;

    /** Mapping of evaluated <code>Renderer</code> results into color schemes. */
    private Map colorSchemeMap;

    /** The selected color scheme, supplying the selected foreground/background colors. */
    private ColorSchemeConfig selectedColorScheme;

    /** Set used to keep track of the attributes that need to be in a RenderContext in order to render the cell colors. */
    protected Set attributeSet = null;

    /** List used to keep track of the attributes that need to be in a RenderContext in order to render the cell colors. */
    protected List attributeList = null;

    /** The default background color; replaced by the 'default' scheme's background in color-schemes. */
    private Color defaultBgColor = ColorMap.getColor("light_background_color");
    
    /**
     * Default constructor.
     */
    public EnumeratedCellColorConfig()
    {
        colorSchemeMap = new HashMap();
    }

    /**
     * Private copy constructor for supporting cloning.
     *
     * @param from The object to be cloned.
     */
    private EnumeratedCellColorConfig(EnumeratedCellColorConfig from)
    {
        super(from);
        // The renderer and the selected scheme are shared by reference with the original.
        this.renderer = from.renderer;
        // A shallow copy: the clone gets its own map, so schemes added later stay separate, but
        // the scheme objects are shared. The cast relies on the map being the HashMap from the
        // default constructor. The attribute caches are not copied and are recomputed lazily.
        this.colorSchemeMap = (Map) ((HashMap)from.colorSchemeMap).clone();
        this.selectedColorScheme = from.selectedColorScheme;
        this.defaultBgColor = from.defaultBgColor;
    }

    /**
     * Create a clone of this object.
     *
     * @return Clone of this object.
     */
    public Object clone()
    {
        return new EnumeratedCellColorConfig(this);
    }

    /**
     * Parse the XML to create instances of the contained subconfig objects.
     *
     * @param elem The XML config to be parsed.
     * @param parse_context The parser context.
     * @param refConfigFactory Config object factory used to resolve XML refs.
     * @param imposedSubAppName Name of the sub-app that set the current app type.
     * This is usually non-null when called from a client sub-app.
     *
     * @throws ConfigException For errors parsing the XML config.
     */
    public void updateFromXML(Element elem, ParseContext parse_context,
        RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException
    {
        String elem_name = elem.getAttributeValue("id");
        if (elem_name != null)
        {
            name = elem_name;
        }

        Iterator children = elem.getChildren().iterator();
        while(children.hasNext())
        {
            Element child = (Element)children.next();
            String child_name = child.getName();

            if ("renderer".equals(child_name))
            {
                ParamConfig pc = (ParamConfig)refConfigFactory.getConfigObject(child,
                    parse_context, ParamConfig.class, imposedSubAppName);
                // The attribute set is computed from this renderer on first request and then
                // cached. The renderer must therefore be set before getAttributeSet or
                // getAttributeList is first called, or later changes will not show.
                renderer = pc.getRenderer();
            }
            else if ("color-schemes".equals(child_name))
            {
                // Repeated "color-schemes" tags add to the same map and do not replace it.
                parseSchemeList(child, parse_context, refConfigFactory, imposedSubAppName);
            }
            else if("selected-scheme".equals(child_name))
            {
                // The selected foreground/background colors are taken from a color scheme.
                selectedColorScheme = (ColorSchemeConfig)refConfigFactory.getConfigObject(
                    child, parse_context, ColorSchemeConfig.class, imposedSubAppName);
            }
            else if(debugOn())
            {
                log("EnumeratedCellColorConfig.updateFromXML: Unknown tag: \"" + child_name + "\"");
            }
        }
    }

    /**
     * Parse the scheme list tag creating ColorScheme objects for each scheme node.
     *
     * @param elem The XML element to be parsed.
     * @param parse_context The parser context.
     * @param refConfigFactory Config object factory used to resolve XML refs.
     * @param imposedSubAppName Name of the sub-app that set the current app type.
     * This is usually non-null when called from a client sub-app.
     *
     * @throws ConfigException For errors parsing the XML config.
     */
    private void parseSchemeList(Element elem, ParseContext parse_context,
        RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException
    {
        Iterator children = elem.getChildren().iterator();

        while(children.hasNext())
        {
            Element child = (Element)children.next();
            String child_name = child.getName();

            if ("scheme".equals(child_name))
            {
                ColorSchemeConfig scheme = (ColorSchemeConfig)refConfigFactory.getConfigObject(
                    child, parse_context, ColorSchemeConfig.class, imposedSubAppName);

                // A scheme named "default" also sets the default background color. It stays in the
                // map, so a rendered "default" selects it too.
                if("default".equals(scheme.getName()))
                {
                    defaultBgColor = scheme.getBackgroundColor();
                }

                // Schemes are keyed by name. A later scheme with the same name replaces the
                // earlier one, and its background replaces the default background too if the name
                // is "default".
                colorSchemeMap.put(scheme.getName(), scheme);
            }
            else if(debugOn())
            {
                log("EnumeratedCellColorConfig.updateFromXML: Unknown tag: \"" + child_name + "\"");
            }
        }
    }

    /**
     * Returns the correct foreground color for rendering the appropriate
     * cell.  This is determined by the map contained within this object
     * that correlates the result of rendering the enumerated expression
     * with a particular color scheme.
     *
     * @param renderContext The context to use for rendering.
     * @return The foreground color for rendering the appropriate cell.
     */
    public Color getForegroundColor(RenderContext renderContext)
    {
        ColorSchemeConfig config = getEnumeratedColorScheme(renderContext);
        // Null is returned when there is no renderer, the result is null, no scheme matches, or
        // rendering fails. The default background is not used as a fallback here.
        return config == null ? null : config.getForegroundColor();
    }

    /**
     * Returns the correct background color for rendering the appropriate
     * cell.  This is determined by the map contained within this object
     * that correlates the result of rendering the enumerated expression
     * with a particular color scheme.
     *
     * @param renderContext The context to use for rendering.
     * @return The background color for rendering the appropriate cell.
     */
    public Color getBackgroundColor(RenderContext renderContext)
    {
        ColorSchemeConfig config = getEnumeratedColorScheme(renderContext);
        return config == null ? null : config.getBackgroundColor();
    }

    /**
     * Returns the selected foreground color from the selected color
     * scheme.
     *
     * @return The selected foreground color, or null if there is no selected scheme.
     */
    public Color getSelectedForegroundColor()
    {
        Color fgColor = null;

        if(selectedColorScheme != null)
        {
            fgColor = selectedColorScheme.getForegroundColor();
        }

        return fgColor;
    }

    /**
     * Returns the selected background color from the selected color
     * scheme.
     *
     * @return The selected background color, or null if there is no selected scheme.
     */
    public Color getSelectedBackgroundColor()
    {
        Color bgColor = null;

        if(selectedColorScheme != null)
        {
            bgColor = selectedColorScheme.getBackgroundColor();
        }

        return bgColor;
    }

    /**
     * Returns the default background color when there are multiple ways to
     * color backgrounds (such as in alarm tables).
     *
     * @return The default background color.
     */
    public Color getDefaultBackgroundColor()
    {
        return defaultBgColor;
    }

    /**
     * Returns the list of attributes required for rendering the cell colors
     * based on values for the attribute.
     *
     * @return list of attributes required for rendering the cell
     * colors based on values for the attribute.
     */
    public List getAttributeList()
    {
        // Cached separately from the set, so the two can differ only if the set is replaced after
        // the list is built.
        if(attributeList == null)
        {
            Set attribute_set = getAttributeSet();

            if(attribute_set != null)
            {
                this.attributeList = new ArrayList(attribute_set);
            }
            else
            {
                this.attributeList = new ArrayList();
            }
        }

        return attributeList;
    }

    /**
     * Returns the set of attributes required for rendering the cell colors
     * based on values for the attribute.
     *
     * @return set of attributes required for rendering the cell
     * colors based on values for the attribute.
     */
    public Set getAttributeSet()
    {
        if(attributeSet == null)
        {
            attributeSet = calculateAttributeSet();
        }

        return attributeSet;
    }

    /**
     * Pulls the required attributes out of the renderer.
     *
     * @return a set of attributes required for rendering this color. 
     */
    protected Set calculateAttributeSet()
    {
        // A fresh set is built each time, and it is empty, never null, when there is no renderer.
        Set attrSet = new HashSet();

        if(renderer != null)
        {
            try
            {
                // A failure is only printed. The empty or partly filled set is still cached by
                // getAttributeSet and never recomputed.
                attrSet.addAll(renderer.getRefAttrList());
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }

        return attrSet;
    }

    /**
     * Returns the enumerated color scheme that is correlated to the result of
     * rendering the enumeration renderer based on the passed in RenderContext.
     *
     * @param renderContext The context to use for rendering.
     * @return The color scheme.
     */
    private ColorSchemeConfig getEnumeratedColorScheme(RenderContext renderContext)
    {
        ColorSchemeConfig retScheme = null;

        if(renderer != null)
        {
            try
            {
                Object result = renderer.render(null, renderContext);
                
                if(result != null)
                {
                    // The map lookup uses equals, so the rendered value must equal a scheme's name
                    // object for a match. Anything else gives null.
                    retScheme = (ColorSchemeConfig)colorSchemeMap.get(result);
                }
            }
            catch(Throwable t)
            {
                // Any Throwable, errors included, is logged on each evaluation, and null is
                // returned so rendering can go on.
                ErrorLog.logException(EnumeratedCellColorConfig.class, "COLOR_EVALUATION_ERROR", new Object[]{getName()},
                    t, true);
            }
        }

        return retScheme;
    }

    /**
     * Returns an XML-like String representation of this object.
     *
     * @return an XML-like String representation of this object.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("<EnumeratedCellColorConfig");

        if(name != null)
        {
            sb.append(" id=" + name + " ");
        }

        sb.append(">\n");
        sb.append("</EnumeratedCellColorConfig>");

        return sb.toString();
    }
}
