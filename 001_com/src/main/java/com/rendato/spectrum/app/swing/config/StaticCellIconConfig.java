/*
 * Supplies one fixed icon for every table or tree cell. The icon is set either through the
 * constructor or from an image child in the XML, whose text is looked up by name in ImageMap.
 * getCellIcon ignores the render context, and because nothing depends on row data, the attribute
 * list and set are always empty.
 */
package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.expression.parse.ParseContext;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * A StaticCellIconConfig configures the presentation of cells in a
 * swing table or tree.
 */
public class StaticCellIconConfig extends AbstractBaseConfig
    implements ReferenceConfig, CellIconConfig
{
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Instance members
    //
    ////////////////////////////////////////////////////////////////////////////

    private Icon icon;

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Object contstruction through Factory
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a StaticCellIconConfig with no icon.
     */
    public StaticCellIconConfig()
    {
        // With no icon set, getCellIcon returns null until updateFromXML finds an image tag.
        icon = null;
    }

    public StaticCellIconConfig(Icon icon)
    {
        this.icon = icon;
    }

    private StaticCellIconConfig(StaticCellIconConfig from)
    {
        super(from);
        // The clone shares the same Icon object as the original.
        icon = from.icon;
    }

    /**
     * @see Object#clone
     */
    public Object clone()
    {
        return new StaticCellIconConfig(this);
    }

    public void updateFromXML(Element element, ParseContext parse_context,
                              RefConfigFactory refConfigFactory, String imposedSubAppName)
            throws ConfigException
    {
        // Without an id attribute, the name is left as it was.
        String elem_name = element.getAttributeValue("id");
        if(elem_name != null)
            name = elem_name;

        Iterator children = element.getChildren().iterator();
        while(children.hasNext())
        {
            Element child = (Element)children.next();

            String child_name = child.getName();
            //we do *NOT* trim the tags, must match exactly
            if("image".equals(child_name))
            {
                // The tag text is normalized before lookup, so surrounding whitespace in the XML
                // does not change the name. A repeated image tag replaces the earlier icon, and an
                // XML without the tag keeps the current one.
                icon = ImageMap.getImage(child.getTextNormalize());
            }
            else if(debugOn())
                log("StaticCellIconConfig.updateFromXML: Unknown tag: \"" + child_name + "\"");
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  CellIconConfig implementation
    //
    ////////////////////////////////////////////////////////////////////////////

    public Icon getCellIcon(RenderContext renderContext)
    {
        // The same icon is returned for every cell, selected or not, whatever the context holds.
        return icon;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  ConfigCategory implementation
    //
    ////////////////////////////////////////////////////////////////////////////

    public List getAttributeList()
    {
        // No attributes are reported since the icon never depends on the render context.
        return Collections.EMPTY_LIST;
    }

    public Set getAttributeSet()
    {
        return Collections.EMPTY_SET;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<StaticCellIconConfig");
        if(name != null)
        {
            sb.append(" id=" + name + " ");
        }
        sb.append(">\n");
        // The icon appears only when set, printed through its own toString.
        if(icon != null)
        {
            sb.append(" icon = " + icon + "\n");
        }
        sb.append("</StaticCellIconConfig>");
        return sb.toString();
    }
}
