/*
 * Holds a named pair of foreground and background colors read from XML, resolving each color
 * through ColorMap so that equal color strings share one cached Color. updateFromXML takes the
 * name from the element's "id" attribute and the colors from its "foreground" and "background"
 * children. clone goes through a private copy constructor, and toString renders the name and both
 * colors as XML-like text.
 */
package com.rendato.spectrum.app.awt.color;

import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.util.expression.parse.ParseContext;

import java.awt.Color;
import java.util.Iterator;

import org.jdom.Element;

public class ColorSchemeConfig extends AbstractBaseConfig implements
        ReferenceConfig {
    private Color foregroundColor;
    private Color backgroundColor;

    public ColorSchemeConfig() {
    }

    /**
     * Used by clone; copies the color references, so the copy and the original share the same
     * Color objects.
     */
    private ColorSchemeConfig(ColorSchemeConfig from) {
        super(from);
        this.foregroundColor = from.foregroundColor;
        this.backgroundColor = from.backgroundColor;
    }

    /**
     * Constructs a new ColorScheme with the foreground color and background
     * color set accordingly.
     * 
     * @param foregroundColor
     *            a foregroundColor for the map
     * @param backgroundColor
     *            a backgroundColor for the map
     */
    public ColorSchemeConfig(Color foregroundColor, Color backgroundColor) {
        // Either color may be null; neither is checked here.
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns the foreground color for the map.
     * 
     * @return foreground Color for the map
     */
    public Color getForegroundColor() {
        return foregroundColor;
    } // end getForegroundColor()

    /**
     * Returns the background color for the map.
     * 
     * @return background color for the map
     */
    public Color getBackgroundColor() {
        return backgroundColor;
    } // end getBackgroundColor()

    @Override
    public Object clone() {
        // Builds a new instance through the copy constructor instead of calling Object.clone.
        return new ColorSchemeConfig(this);
    }

    @Override
    public void updateFromXML(Element element, ParseContext parse_context,
            RefConfigFactory refConfigFactory, String imposedSubAppName)
            throws ConfigException {
        String elem_name = element.getAttributeValue("id");
        // A missing id keeps the name already set, so a later update without an id does not clear
        // it.
        if (elem_name != null) {
            name = elem_name;
        }

        Iterator children = element.getChildren().iterator();
        while (children.hasNext()) {
            Element child = (Element) children.next();
            String child_name = child.getName();

            if ("foreground".equals(child_name)) {
                // getColor returns null for text that is neither a decodable number nor a
                // UIManager color name, so this field can become null; a later duplicate child
                // overwrites an earlier one.
                foregroundColor = ColorMap.getColor(child.getTextNormalize());
            } else if ("background".equals(child_name)) {
                backgroundColor = ColorMap.getColor(child.getTextNormalize());
            } else {
                // Unknown children are skipped and only logged when debugging is on.
                if (debugOn()) {
                    log("ColorSchemeConfig.updateFromXML: Unknown tag: \""
                            + child_name + "\"");
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("<ColorSchemeConfig");
        // The id is left out when no name has been set.
        if (name != null) {
            sb.append(" id=" + name + " ");
        }

        sb.append(">\n");
        sb.append("foregroundColor = " + foregroundColor + "\n");
        sb.append("backgroundColor = " + backgroundColor + "\n");
        sb.append("</ColorSchemeConfig>");
        return sb.toString();
    }
}
