/*
 * Supplies fixed cell colors for a table or tree from two color schemes, one for unselected and
 * one for selected cells. The schemes come either from constructor colors or from
 * nonselected-scheme and selected-scheme children in the XML. The getters return the same colors
 * whatever render context is passed, and return null for any scheme that was never set. Because no
 * color depends on row data, the attribute list and set are always empty.
 */
package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.awt.color.ColorSchemeConfig;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.expression.parse.ParseContext;

import java.awt.Color;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * A StaticCellColorConfig configures the presentation of cells in a
 * swing table or tree.
 */
public class StaticCellColorConfig extends AbstractBaseConfig
    implements ReferenceConfig, CellColorConfig
{
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Instance members
    //
    ////////////////////////////////////////////////////////////////////////////

    private ColorSchemeConfig nonselectedColorScheme;
    /**
     * Both schemes may be null; each getter checks its scheme before reading from it.
     */
    private ColorSchemeConfig selectedColorScheme;

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Object contstruction through Factory
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a StaticCellColorConfig with no color schemes.
     */
    public StaticCellColorConfig()
    {
        // Both schemes start null, so every color getter returns null until updateFromXML supplies
        // a scheme.
        nonselectedColorScheme = null;
        selectedColorScheme = null;
    }

    public StaticCellColorConfig(Color fgColor, Color bgColor, Color selectedFgColor, Color selectedBgColor)
    {
        // Each foreground and background pair goes into its own ColorSchemeConfig; for example,
        // fgColor and bgColor become the unselected scheme read by getForegroundColor and
        // getBackgroundColor.
        nonselectedColorScheme = new ColorSchemeConfig(fgColor, bgColor);
        selectedColorScheme = new ColorSchemeConfig(selectedFgColor, selectedBgColor);
    }

    private StaticCellColorConfig(StaticCellColorConfig from)
    {
        super(from);
        // The copy shares the same scheme objects with the original rather than duplicating them.
        nonselectedColorScheme = from.nonselectedColorScheme;
        selectedColorScheme = from.selectedColorScheme;
    }

    /**
     * @see Object#clone
     */
    public Object clone()
    {
        return new StaticCellColorConfig(this);
    }

    public void updateFromXML(Element element, ParseContext parse_context,
                              RefConfigFactory refConfigFactory, String imposedSubAppName)
            throws ConfigException
    {
        // A missing id keeps the inherited name.
        String elem_name = element.getAttributeValue("id");
        if(elem_name != null)
            name = elem_name;

        Iterator children = element.getChildren().iterator();
        while(children.hasNext())
        {
            Element child = (Element)children.next();

            String child_name = child.getName();
            //we do *NOT* trim the tags, must match exactly
            if("nonselected-scheme".equals(child_name))
            {
                // A scheme tag absent from the XML keeps the scheme already held, and a repeated
                // tag replaces the earlier one.
                nonselectedColorScheme = (ColorSchemeConfig)refConfigFactory.getConfigObject(
                        child, parse_context, ColorSchemeConfig.class, imposedSubAppName);
            }
            else if("selected-scheme".equals(child_name))
            {
                selectedColorScheme = (ColorSchemeConfig)refConfigFactory.getConfigObject(
                        child, parse_context, ColorSchemeConfig.class, imposedSubAppName);
            }
            else if(debugOn())
                log("StaticCellColorConfig.updateFromXML: Unknown tag: \"" + child_name + "\"");
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  CellColorConfig implementation
    //
    ////////////////////////////////////////////////////////////////////////////


    public Color getForegroundColor(RenderContext renderContext)
    {
        // The render context is ignored; the color depends only on the unselected scheme, so it is
        // null when no nonselected-scheme was configured.
        Color fgColor = null;
        if(nonselectedColorScheme != null)
        {
            fgColor = nonselectedColorScheme.getForegroundColor();
        }
        return fgColor;
    }

    public Color getBackgroundColor(RenderContext renderContext)
    {
        Color bgColor = null;
        if(nonselectedColorScheme != null)
        {
            bgColor = nonselectedColorScheme.getBackgroundColor();
        }
        return bgColor;
    }

    /**
     * Selected colors come only from the selected scheme and do not fall back to the unselected
     * one when it is missing.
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
     * Returns the same value as getBackgroundColor, but without needing a render context.
     */
    public Color getDefaultBackgroundColor()
    {
        if(nonselectedColorScheme == null)
        {
            return null;
        }
        return nonselectedColorScheme.getBackgroundColor();
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  ConfigCategory implementation
    //
    ////////////////////////////////////////////////////////////////////////////

    public List getAttributeList()
    {
        // Empty because no color here is computed from row attributes; the shared immutable empty
        // list is returned.
        return Collections.EMPTY_LIST;
    }

    public Set getAttributeSet()
    {
        return Collections.EMPTY_SET;
    }

    public String toString()
    {
        // Schemes are listed only when present, so an unconfigured instance prints just its id.
        StringBuffer sb = new StringBuffer();
        sb.append("<StaticCellColorConfig");
        if(name != null)
        {
            sb.append(" id=" + name + " ");
        }
        sb.append(">\n");
        if(nonselectedColorScheme != null)
        {
            sb.append("nonselectedColorScheme = " + nonselectedColorScheme + "\n");
        }
        if(selectedColorScheme != null)
        {
            sb.append("selectedColorScheme = " + selectedColorScheme + "\n");
        }
        sb.append("</StaticCellColorConfig>");
        return sb.toString();
    }
}
