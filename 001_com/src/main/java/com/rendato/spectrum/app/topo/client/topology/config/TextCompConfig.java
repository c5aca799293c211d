package com.rendato.spectrum.app.topo.client.topology.config;

import com.rendato.spectrum.app.swing.config.TextConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ConfigUtils;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.util.expression.parse.ParseContext;

import java.awt.Font;
import java.util.Set;

import javax.swing.SwingConstants;

import org.jdom.Element;

/**
 * This class represents a Configuration for a text icon component.
 */
public class TextCompConfig extends AbstractIconCompConfig
{
    /**
     * Alignment words are matched ignoring case.
     */
    private static final String LEFT_STR = "left";
    private static final String RIGHT_STR = "right";
    private static final String TOP_STR = "top";
    private static final String BOTTOM_STR = "bottom";
    private static final String CENTER_STR = "center";
    
    private TextConfig textConfig; // the text config for this text component
    /**
     * Null until a "font" element is parsed.
     */
    private Font font; // the font for this text component
    /**
     * Both alignments stay centred when their element is absent or its text is not recognised.
     */
    private int horizontalAlignment = SwingConstants.CENTER;
    private int verticalAlignment = SwingConstants.CENTER;

    /**
     * Constructor
     */
    public TextCompConfig()
    {
        super();          //call superclass constructor
    }

    /**
     * Copy Constructor.
     * <p/>
     *
     * @param other the other TextCompConfig to make a copy of.
     */
    private TextCompConfig(TextCompConfig other)
    {
        super(other);        //call superclass copy constructor
        this.textConfig = other.textConfig;
        this.font = other.font;
        this.horizontalAlignment = other.horizontalAlignment;
        this.verticalAlignment = other.verticalAlignment;
    }

    /**
     * Returns the text config
     *
     * @return the text config
     ******************************************************************************************************************/
    public TextConfig getTextConfig()
    {
        return textConfig;
    }

        /**
         * Returns the font config to use to paint the text icon component
         *
         * @return The font config to use to paint the text icon component
         ******************************************************************************************************************/
    public Font getFont()
    {
        return font;
    }

    /**
     * Returns the text horizontal alignment
     *
     * @return the text horizontal alignment
     ******************************************************************************************************************/
    public int getHorizontalAlignment()
    {
        return horizontalAlignment;
    }

    /**
     * Returns the text vertical alignment
     *
     * @return the text vertical alignment
     ******************************************************************************************************************/
    public int getVerticalAlignment()
    {
        return verticalAlignment;
    }

    /**
     * Calculates and returns the set of all attributes used by the TextCompConfig object.
     *
     * @return - The set of all attributes used by the TextCompConfig object.
     *****************************************************************************************************************************/
    protected Set calculateAttributeSet()
    {
        Set attrSet = super.calculateAttributeSet();

        if (textConfig != null)
        {
            attrSet = ConfigUtils.mergeSets(attrSet, textConfig.getAttributeSet());
        }

        return attrSet;
    }

    public Object clone()
    {
        return new TextCompConfig(this);
    }

    /**
     * Parses an element and Sets the local variables of the Configuration. Returns true if the element
     * was recognized otherwise false.
     *
     * @param childName  the name of the element to interpret
     * @param child      the actual element
     * @param parse_context    provides context to help parse expressions.
     * @param refConfigFactory the reference configuration manager to use.
     * @param imposedSubAppName     the imposed sub-application name from the config @throws
     * information passed in, null will use the default.
     * @throws com.rendato.spectrum.app.util.config.ConfigException if there is an error
     *****************************************************************************************************************************/
    protected boolean parseElemment(String childName, Element child, ParseContext parse_context, RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException
    {
        boolean parsed = false;
        if ("text".equals(childName))
        {
            // Clear the cached set so the next getAttributeSet includes the new text config's
            // attributes.
            attributeSet = null;
            parsed = true;
            textConfig = (TextConfig) refConfigFactory.getConfigObject(child, parse_context,
                                                                TextConfig.class, imposedSubAppName);
        }
        else if ("font".equals(childName))
        {
            parsed = true;
            // Font.decode takes "name-style-size"; for example, "Arial-BOLD-12" gives bold 12
            // point Arial. Omitted parts fall back to plain style and size 12.
            font = Font.decode(child.getTextNormalize());
        }

            // set the text's horizontal alignment
        else if ("horizontal_alignment".equals(childName))
        {
            // These element names use underscores, unlike the hyphenated names elsewhere. An
            // unrecognised value leaves the alignment unchanged and returns false, so
            // updateFromXML treats the element as an unknown tag.
            String alignment = child.getTextNormalize();
            if (alignment.equalsIgnoreCase(LEFT_STR))
            {
                parsed = true;
                horizontalAlignment = SwingConstants.LEFT;
            }
            else if (alignment.equalsIgnoreCase(RIGHT_STR))
            {
                parsed = true;
                horizontalAlignment = SwingConstants.RIGHT;
            }
            else if (alignment.equalsIgnoreCase(CENTER_STR))
            {
                parsed = true;
                horizontalAlignment = SwingConstants.CENTER;
            }
        }

            // set the text's vertical alignment
        else if ("vertical_alignment".equals(childName))
        {
            String alignment = child.getTextNormalize();
            // Accepts "top", "bottom" or "center"; any other value is handled the same way as for
            // horizontal alignment.
            if (alignment.equalsIgnoreCase(TOP_STR))
            {
                parsed = true;
                verticalAlignment = SwingConstants.TOP;
            }
            else if (alignment.equalsIgnoreCase(BOTTOM_STR))
            {
                parsed = true;
                verticalAlignment = SwingConstants.BOTTOM;
            }
            else if (alignment.equalsIgnoreCase(CENTER_STR))
            {
                parsed = true;
                verticalAlignment = SwingConstants.CENTER;
            }
        }

        else
        {
            // Anything not matched above, including "-color" children, falls through to the base
            // parser.
            parsed = super.parseElemment(childName, child, parse_context, refConfigFactory, imposedSubAppName);
        }

        return parsed;
    }

    /**
     * This method returns a string representation of the TextCompConfig.
     *
     * @return - A string representation of the TextCompConfig object.
     *****************************************************************************************************************************/
    public String toString()
    {
        StringBuffer sb = new StringBuffer("    <TextCompConfig id=\"");
        sb.append(name).append("\" index=").append(getIndex()).append(" >");
        sb.append(ls).append("      bgShape = ").append(bgShape);
        sb.append(ls).append("      bgShapeBorder = ").append(bgShapeBorder);
        sb.append(ls).append("      colorConfig = ").append(colorConfig);
        sb.append(ls).append("      x = ").append(x).append(", y = ").append(y);
        sb.append(ls).append("      width = ").append(width).append(", height = ").append(height);
        sb.append(ls).append("      text config = ").append(textConfig);
        sb.append(ls).append("      font = ").append(font);
        // Alignments print as SwingConstants integer values, not as words.
        sb.append(ls).append("      horizontal alignment = ").append(horizontalAlignment);
        sb.append(ls).append("      vertical alignment = ").append(verticalAlignment);
        sb.append(ls + "    </TextCompConfig>");

        return sb.toString();
    }
}
