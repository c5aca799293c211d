package com.rendato.spectrum.app.topo.client.topology.config;

import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.config.SwingConfigHelper;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ConfigUtils;
import com.rendato.spectrum.app.util.config.FieldGroupConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.util.expression.parse.ParseContext;

import java.awt.Font;
import java.util.Iterator;
import java.util.Set;

import org.jdom.Element;

/**
 * The configuration for the FieldComponent.  Stores information about how
 * the component should be displayed on the icon.
 */
public class FieldCompConfig extends AbstractIconCompConfig
{

    /**
     * Null until a "column-list" element is parsed. While it is null it adds nothing to the
     * attribute set.
     */
    private FieldGroupConfig fieldGroupConfig; // The configuration of the field group for this field component
    /**
     * Set from any top-level child whose name ends in "-color". A later such child replaces an
     * earlier one.
     */
    private CellColorConfig backgroundColorConfig = null; // the colors used to draw the background of the field component
    private CellColorConfig backgroundBorderColorConfig = null; // the colors used to draw the background border of the field component
    private CellColorConfig backgroundHighlightColorConfig = null; // the colors used to draw the selected background of the field component
    private CellColorConfig fieldLabelColorConfig = null; // the colors used to draw the field labels of the field component
    private CellColorConfig fieldValueColorConfig = null; // the colors used to draw the field label values of the field component
    /**
     * Used when no "font" child appears under "field-label" or "field-value" respectively.
     */
    private Font labelFont = new Font("Arial Narrow", Font.PLAIN, 10); //The font used for field labels
    private Font valueFont = new Font("Arial Narrow", Font.PLAIN, 10); //The font used for field label values
    /**
     * The two widths are set independently from "max-background-width" and "min-background-width".
     * No relation between them is enforced here.
     */
    private int maxWidth = 100; // The field component's maximum background width
    private int minWidth = 100; // The field component's minimum background width
    private int verticalSpacing = 3; // The vertical space between field labels
    private int borderSpacing = 5; // The spacing between the field label background and the field label internals (e.g labels and borders)
    private boolean showFieldLabels = false; // Whether to show the field labels or not in the field component
    private boolean showBackground = true; // Whether to show the field labels background or not
    /**
     * Both transparency values are stored exactly as parsed, with no range check.
     */
    private int defaultTransparency = 180; // The default transparency of the field component background
    private int selectedTransparency = 220; // The selected transparency of the field component background

    /**
     * Constructor
     */
    public FieldCompConfig()
    {
        super();      //call superclass constructor
    }

    /**
     * Copy Constructor.
     * <p/>
     *
     * @param other - The other FieldCompConfig object to make a copy of.
     */
    private FieldCompConfig(FieldCompConfig other)
    {
        // Shallow copy: the colour configs, field group config and fonts are shared with other.
        // The attribute caches are not copied, so the copy recomputes its set.
        super(other);      //call superclass copy constructor
        this.fieldGroupConfig = other.fieldGroupConfig;
        this.backgroundColorConfig = other.backgroundColorConfig;
        this.backgroundBorderColorConfig = other.backgroundBorderColorConfig;
        this.backgroundHighlightColorConfig = other.backgroundHighlightColorConfig;
        this.fieldLabelColorConfig = other.fieldLabelColorConfig;
        this.fieldValueColorConfig = other.fieldValueColorConfig;
        this.labelFont = other.labelFont;
        this.valueFont = other.valueFont;
        this.maxWidth = other.maxWidth;
        this.minWidth = other.minWidth;
        this.verticalSpacing = other.verticalSpacing;
        this.borderSpacing = other.borderSpacing;
        this.showFieldLabels = other.showFieldLabels;
        this.showBackground = other.showBackground;
        this.defaultTransparency = other.defaultTransparency;
        this.selectedTransparency = other.selectedTransparency;
    }

    /******************************************************************************************************************
     * This function returns the field group configuration of this field component
     *
     * @return The field group configuration of this field component
     ******************************************************************************************************************/
    public FieldGroupConfig getFieldGroupConfig()
    {
        return this.fieldGroupConfig;
    }

    /***************************************************************************************************************************************************************
     * This function returns the cell color configuration for field labels
     *
     * @return The cell color configuration for field labels
     **************************************************************************************************************************************************************/
    public CellColorConfig getFieldLabelColorConfig()
    {
        return this.fieldLabelColorConfig;
    }

    /***************************************************************************************************************************************************************
     * This function returns the cell color configuration for field label values
     *
     * @return The cell color configuration for field label values
     **************************************************************************************************************************************************************/
    public CellColorConfig getFieldValueColorConfig()
    {
        return this.fieldValueColorConfig;
    }

    /***************************************************************************************************************************************************************
     * This function returns the cell color configuration for the background of this field component
     *
     * @return The cell color configuration for the background of this field component
     **************************************************************************************************************************************************************/
    public CellColorConfig getBackgroundColorConfig()
    {
        return this.backgroundColorConfig;
    }

    /***************************************************************************************************************************************************************
     * This function returns the cell color configuration for the background border of this field component
     *
     * @return The cell color configuration for the background border of this field component
     **************************************************************************************************************************************************************/
    public CellColorConfig getBackgroundBorderColorConfig()
    {
        return this.backgroundBorderColorConfig;
    }

    /**************************************************************************************************************************************************************
     * This function returns the cell color configuration for the highlighted background of this field component
     *
     * @return The cell color configuration for the highlighted background of this field component
     **************************************************************************************************************************************************************/
    public CellColorConfig getHighlightColorConfig()
    {
        return this.backgroundHighlightColorConfig;
    }

    /**************************************************************************************************************************************************************
     * This function return the font used by the field labels
     *
     * @return The font used by the field labels
     **************************************************************************************************************************************************************/
    public Font getLabelFont()
    {
        return this.labelFont;
    }

    /**************************************************************************************************************************************************************
     * This function return the font used by the field label values
     *
     * @return The font used by the field label values
     **************************************************************************************************************************************************************/
    public Font getValueFont()
    {
        return this.valueFont;
    }

    /**************************************************************************************************************************************************************
     * This function returns the maximum width of the field. If the field labels are too wide then the field will be this width in pixels,
     * If the text in the field labels is smaller than this width then the field will be smaller in width.
     *
     * @return The maximum width of the field.
     **************************************************************************************************************************************************************/
    public int getMaximumFieldWidth()
    {
        return this.maxWidth;
    }

    /**************************************************************************************************************************************************************
     * This function returns the minimum width of the field. If the field labels are too small then the field will be at least this width in pixels,
     * If the text in the field labels is larger than this width then the field will be bigger in width.
     *
     * @return The minimum width of the field.
     **************************************************************************************************************************************************************/
    public int getMinimumFieldWidth()
    {
        return this.minWidth;
    }

    /**************************************************************************************************************************************************************
     * This function returns the spacing in pixels between the fields labels.
     *
     * @return The spacing in pixels between the fields labels.
     **************************************************************************************************************************************************************/
    public int getVerticalSpacing()
    {
        return this.verticalSpacing;
    }

    /**************************************************************************************************************************************************************
     * This function returns the size of a border (spacing) along the edges of the field labels background
     *
     * @return The size of a border (spacing) along the edges of the field labels background
     **************************************************************************************************************************************************************/
    public int getBorderSpacing()
    {
        return this.borderSpacing;
    }

    /**************************************************************************************************************************************************************
     * This function returns an integer value for the default transparency of the field labels.
     *
     * @return An integer value for the default transparency of the field labels.
     **************************************************************************************************************************************************************/
    public int getDefaultTransparency()
    {
        return this.defaultTransparency;
    }

    /**************************************************************************************************************************************************************
     * This function returns an integer value for the selected transparency of the field labels.
     *
     * @return An integer value for the selected transparency of the field labels.
     **************************************************************************************************************************************************************/
    public int getSelectedTransparency()
    {
        return this.selectedTransparency;
    }

    /**************************************************************************************************************************************************************
     * This function returns a boolean - True or False - value which states whether or not the field labels background is to be shown.
     *
     * @return A boolean value - True or False - 	which states whether or not the field labels background is to be shown.
     **************************************************************************************************************************************************************/
    public boolean showLabelBackground()
    {
        return this.showBackground;
    }

    /**************************************************************************************************************************************************************
     * This function returns a boolean value - True or False - to indicate whether or not the field labels are to be shown.
     *
     * @return A boolean value - True or False - To indicate whether or not the field labels are to be shown.
     **************************************************************************************************************************************************************/
    public boolean showFieldLabels()
    {
        return this.showFieldLabels;
    }

    /******************************************************************************************************************
     * This method returns a Set of all attributes used by the FieldCompConfig object.  These will be used with dependency
     * mechanism of the context manager to notify when changes occur with these attributes.  As there are many
     * attribute sources for this object, we need to identify them all.
     *
     * @return - The Set of all attributes used by the FieldCompConfig object.
     ******************************************************************************************************************/
    protected Set calculateAttributeSet()
    {
        // The inherited colorConfig, the field group and the background, border, highlight,
        // label and value colour configs all contribute attributes.
        Set attrSet = super.calculateAttributeSet();

        for (CellColorConfig cellColorConfig : new CellColorConfig[]{backgroundColorConfig, backgroundBorderColorConfig,
                backgroundHighlightColorConfig, fieldLabelColorConfig, fieldValueColorConfig})
        {
            if (cellColorConfig != null)
            {
                attrSet = ConfigUtils.mergeSets(attrSet, cellColorConfig.getAttributeSet());
            }
        }

        if (fieldGroupConfig != null)
        {
            attrSet = ConfigUtils.mergeSets(attrSet, fieldGroupConfig.getAttributeSet());
        }

        return attrSet;
    }

    /******************************************************************************************************************
     * This method returns a copy of the FieldCompConfig object.
     *
     * @return - A copy of the FieldCompConfig object.
     ******************************************************************************************************************/
    public Object clone()
    {
        return new FieldCompConfig(this);
    }

    /**
     * Parses an element and Sets the local variables of the Configuration. Returns true if the element
     * was recognized otherwise false.
     *
     * @param childName        - The name of the element to interpret
     * @param child            -The actual element
     * @param parse_context    - provides context to help parse expressions.
     * @param refConfigFactory - The reference configuration manager to use.
     * @param imposedSubAppName     - The imposed sub-application name from the config @throws information passed in, null will use the default.
     * @throws ConfigException - if there is an error
     *******************************************************************************************************************/
    protected boolean parseElemment(String childName, Element child, ParseContext parse_context,
                                    RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException
    {
        boolean parsed = false;
        if ("column-list".equals(childName))
        {
            // Clear the cached set before replacing the field group, so the next getAttributeSet
            // merges the new group's attributes.
            attributeSet = null;
            parsed = true;
            fieldGroupConfig = (FieldGroupConfig) refConfigFactory.
                    getConfigObject(child, parse_context, FieldGroupConfig.class, imposedSubAppName);
        }

        else if ((childName != null) && (childName.endsWith("-color")))
        {
            // This branch intercepts "-color" children before the base class sees them. As a
            // result the inherited colorConfig is never set from XML for a field component.
            parsed = true;
            attributeSet = null;
            backgroundColorConfig = SwingConfigHelper.parseCellColorConfig(child, parse_context, refConfigFactory, imposedSubAppName);
        }

        //The icon background border color settings
        else if ("background-border".equals(childName))
        {
            parsed = true;
            attributeSet = null;
            // The nested parsers skip children they do not recognise without logging, unlike
            // top-level elements.
            parseBackgroundBorder(child, parse_context, refConfigFactory, imposedSubAppName);
        }

        //The icon background highlight color settings
        else if ("background-highlight".equals(childName))
        {
            parsed = true;
            attributeSet = null;
            parseBackgroundHighlight(child, parse_context, refConfigFactory, imposedSubAppName);
        }

        //The icon's field labels color settings
        else if ("field-label".equals(childName))
        {
            parsed = true;
            attributeSet = null;
            parseFieldLabel(child, parse_context, refConfigFactory, imposedSubAppName);
        }

        //The icon's field label value color settings
        else if ("field-value".equals(childName))
        {
            parsed = true;
            attributeSet = null;
            parseFieldValue(child, parse_context, refConfigFactory, imposedSubAppName);
        }

        //The icon's maximum background width
        else if ("max-background-width".equals(childName))
        {
            parsed = true;
            // This and the following numeric elements use Integer.decode. It accepts decimal, hex
            // ("0x64" or "#64" gives 100) and octal with a leading zero ("010" gives 8, while
            // "080" throws). Bad or empty text throws NumberFormatException out of the parser.
            Integer maxWidthInt = Integer.decode(child.getTextNormalize());
            if (maxWidthInt != null)
            {
                this.maxWidth = maxWidthInt;
            }
        }

        //The icon's minimum background width
        else if ("min-background-width".equals(childName))
        {
            parsed = true;
            Integer minWidthInt = Integer.decode(child.getTextNormalize());
            if (minWidthInt != null)
            {
                this.minWidth = minWidthInt;
            }
        }

        //The vertical spacing between the icon's field labels
        else if ("vertical-spacing".equals(childName))
        {
            parsed = true;
            Integer verticalSpacingInt = Integer.decode(child.getTextNormalize());
            if (verticalSpacingInt != null)
            {
                this.verticalSpacing = verticalSpacingInt;
            }
        }

        //The spacing along the edges of the icon's field labels background
        else if ("border-spacing".equals(childName))
        {
            parsed = true;
            Integer borderSpacingInt = Integer.decode(child.getTextNormalize());
            if (borderSpacingInt != null)
            {
                this.borderSpacing = borderSpacingInt;
            }
        }

        //Set the default transparency of the icon
        else if ("default-transparency".equals(childName))
        {
            parsed = true;
            Integer defaultTransparencyInt = Integer.decode(child.getTextNormalize());
            if (defaultTransparencyInt != null)
            {
                this.defaultTransparency = defaultTransparencyInt;
            }
        }

        //Set the selected transparency of the icon
        else if ("selected-transparency".equals(childName))
        {
            parsed = true;
            Integer selectedTransparencyInt = Integer.decode(child.getTextNormalize());
            if (selectedTransparencyInt != null)
            {
                this.selectedTransparency = selectedTransparencyInt;
            }
        }

        //Choose whether to show field labels or not
        else if ("show-labels".equals(childName))
        {
            parsed = true;
            // parseBoolean yields true only for "true" in any case. Text such as "yes" or "1"
            // gives false, so a misspelt value turns labels off rather than failing.
            Boolean showLabelsBool = Boolean.parseBoolean(child.getTextNormalize());
            if (showLabelsBool != null)
            {
                this.showFieldLabels = showLabelsBool.booleanValue();
            }
        }

        //Choose whether to show the background or not
        else if ("show-background".equals(childName))
        {
            parsed = true;
            // Same rule as show-labels: unrecognised text hides the background, overriding the
            // default of showing it.
            Boolean showBackgroundBool = Boolean.parseBoolean(child.getTextNormalize());
            if (showBackgroundBool != null)
            {
                this.showBackground = showBackgroundBool.booleanValue();
            }
        }
        else
        {
            // Everything not matched above goes to the base parser: shape, stroke, position, size
            // and selection component.
            parsed = super.parseElemment(childName, child, parse_context, refConfigFactory, imposedSubAppName);
        }

        return parsed;
    }

    /**
     * Parses the XML containing the color information of the field icon (The settings of the background border) and sets the local attributes of the configuration.
     *
     * @param element          - The elements containing the color information to interpret.
     * @param parse_context    - Provides context to help parse expressions.
     * @param refConfigFactory - The reference configuration manager to use.
     * @param imposedSubAppName     - The imposed sub-application name from the config @throws information passed in, null will use the default.
     * @throws ConfigException - If an error occurs updating this configuration object.
     */
    protected void parseBackgroundBorder(Element element, ParseContext parse_context, RefConfigFactory refConfigFactory,
                                         String imposedSubAppName) throws ConfigException
    {
        Element child;
        String child_name;
        // Only children ending in "-color" are used here, and the last such child wins.
        for (Iterator children = element.getChildren().iterator(); children.hasNext();)
        {
            child = (Element) children.next();
            child_name = child.getName();

            if ((child_name != null) && (child_name.endsWith("-color")))
            {
                backgroundBorderColorConfig = SwingConfigHelper.parseCellColorConfig(child, parse_context, refConfigFactory, imposedSubAppName);
            }
        }
    }

    /**
     * Parses the XML containing the color information of the field icon (The settings of the selected background) and sets the local attributes of the configuration.
     *
     * @param element          - The elements containing the color information to interpret.
     * @param parse_context    - Provides context to help parse expressions.
     * @param refConfigFactory - The reference configuration manager to use.
     * @param imposedSubAppName     - The imposed sub-application name from the config @throws information passed in, null will use the default.
     * @throws ConfigException - If an error occurs updating this configuration object.
     */
    protected void parseBackgroundHighlight(Element element, ParseContext parse_context, RefConfigFactory refConfigFactory,
                                            String imposedSubAppName) throws ConfigException
    {
        Element child;
        String child_name;
        for (Iterator children = element.getChildren().iterator(); children.hasNext();)
        {
            child = (Element) children.next();
            child_name = child.getName();

            if ((child_name != null) && (child_name.endsWith("-color")))
            {
                backgroundHighlightColorConfig = SwingConfigHelper.parseCellColorConfig(child, parse_context, refConfigFactory, imposedSubAppName);
            }
        }
    }

    /**
     * Parses the XML containing the color and font information of the field icon (The settings of the field label values) and sets the local attributes of the configuration.
     *
     * @param element          - The elements containing the color information to interpret.
     * @param parse_context    - Provides context to help parse expressions.
     * @param refConfigFactory - The reference configuration manager to use.
     * @param imposedSubAppName     - The imposed sub-application name from the config @throws information passed in, null will use the default.
     * @throws ConfigException - If an error occurs updating this configuration object.
     */
    protected void parseFieldValue(Element element, ParseContext parse_context, RefConfigFactory refConfigFactory,
                                   String imposedSubAppName) throws ConfigException
    {
        Element child;
        String child_name;
        for (Iterator children = element.getChildren().iterator(); children.hasNext();)
        {
            child = (Element) children.next();
            child_name = child.getName();

            if ((child_name != null) && (child_name.endsWith("-color")))
            {
                fieldValueColorConfig = SwingConfigHelper.parseCellColorConfig(child, parse_context, refConfigFactory, imposedSubAppName);
            }
            else if ("font".equals(child_name))
            {
                // Font.decode takes "name-style-size"; for example, "Arial-BOLD-12" gives bold 12
                // point Arial. Omitted parts fall back to plain style and size 12, not to the 10
                // point default.
                valueFont = Font.decode(child.getTextNormalize());
            }
        }
    }

    /**
     * Parses the XML containing the color and font information of the field icon (The settings of the field labels) and sets the local attributes of the configuration.
     *
     * @param element          - The elements containing the color information to interpret.
     * @param parse_context    - Provides context to help parse expressions.
     * @param refConfigFactory - The reference configuration manager to use.
     * @param imposedSubAppName     - The imposed sub-application name from the config @throws information passed in, null will use the default.
     * @throws ConfigException - If an error occurs updating this configuration object.
     */
    protected void parseFieldLabel(Element element, ParseContext parse_context, RefConfigFactory refConfigFactory,
                                   String imposedSubAppName) throws ConfigException
    {
        Element child;
        String child_name;
        for (Iterator children = element.getChildren().iterator(); children.hasNext();)
        {
            child = (Element) children.next();
            child_name = child.getName();

            if ((child_name != null) && (child_name.endsWith("-color")))
            {
                fieldLabelColorConfig = SwingConfigHelper.parseCellColorConfig(child, parse_context, refConfigFactory, imposedSubAppName);
            }
            else if ("font".equals(child_name))
            {
                // Same format as the value font. The decoded font replaces the default entirely,
                // so omitted parts do not keep the 10 point size.
                labelFont = Font.decode(child.getTextNormalize());
            }
        }
    }
}
