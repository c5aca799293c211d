package com.rendato.spectrum.app.topo.client.topology.config;

import com.rendato.spectrum.app.awt.stroke.PenStroke;
import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.config.SwingConfigHelper;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.AttributeListConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ConfigUtils;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.util.expression.parse.ParseContext;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * This class is the base Configuration for an icon component
 * that understands Component XML Ids.
 */
public abstract class AbstractIconCompConfig extends AbstractBaseConfig implements AttributeListConfig, ReferenceConfig
{

    /**
     * -1 means the XML gave no "index" attribute. The field is private and the copy constructor
     * copies it from the original.
     */
    private int index = -1;  // the draw order index of this component
    protected CellColorConfig colorConfig = null;   // the colors used to draw this component
    protected Shape bgShape = null;     // the background shape to apply the colors to
    protected PenStroke bgShapeBorder = null;   // the background shape border stroke properties
    protected int x;   // the x location of this component
    protected int y;   // the y location of this component
    protected int width;  // the background width
    protected int height;  // the background height
    protected boolean selectionComponent = false;  // is this the component we use to select the icon with

    /**
     * Cached result of calculateAttributeSet. Subclasses set it back to null when they parse a
     * source that feeds the set, so the next getAttributeSet rebuilds it.
     */
    protected Set attributeSet = null; // all the attributes name that effect this cell config object
    /**
     * Built from the attribute set on the first request, then returned as the same instance until
     * the attribute set is cleared, when it is rebuilt.
     */
    private List attributeList = null;   // all the attributes name that effect this cell config object

    /**
     * Constructor
     */
    public AbstractIconCompConfig()
    {
        super();
    }

    /**
     * Copy Constructor.
     * <p/>
     *
     * @param other the other AbstractIconCompConfig to make a copy of.
     */
    protected AbstractIconCompConfig(AbstractIconCompConfig other)
    {
        // Copies share references: the colour config, shape and stroke are the same objects as in
        // other. The attribute caches are left null, so the copy computes its own set on first
        // use.
        super(other);
        index = other.index;
        colorConfig = other.colorConfig;
        bgShape = other.bgShape;
        bgShapeBorder = other.bgShapeBorder;
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        selectionComponent = other.selectionComponent;
    }

    /**
     * Subclasses implement this through their own copy constructors, which chain to the protected
     * one here.
     */
    public abstract Object clone();

    /**
     * Initialize or update this object given data from XML.
     *
     * @param element          contains the XML settings for this configuration object.
     * @param parse_context    provides context to help parse expressions.
     * @param refConfigFactory the reference configuration manager to use.
     * @param imposedSubAppName     the imposed sub-application name from the config
     * information passed in, null will use the default.
     * @throws ConfigException thrown if an error occurs creating this configuration object.
     *****************************************************************************************************************************/
    public void updateFromXML(org.jdom.Element element, ParseContext parse_context,
                              RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException
    {
        // This method can also update an existing object. A missing id or index keeps the previous
        // value rather than clearing it.
        String elem_name = element.getAttributeValue("id");
        if (elem_name != null)
        {
            name = elem_name;
        }

        String index_str = element.getAttributeValue("index");
        if (index_str != null)
        {
            // parseInt throws NumberFormatException on non-numeric text. It is unchecked and is
            // not turned into a ConfigException here.
            index = Integer.parseInt(index_str);
        }

        List children = element.getChildren();
        Iterator it = children.iterator();

        Element child;
        String child_name;
        while (it.hasNext())
        {
            child = (Element) (it.next());
            child_name = child.getName();

            // Children are applied in document order, so a repeated element overrides an earlier
            // one. Unrecognised children are skipped and are reported only when debugging is on.
            if (!parseElemment(child_name, child, parse_context, refConfigFactory, imposedSubAppName))
            {
                if (debugOn())
                {
                    String fullClassName = this.getClass().getName();
                    // lastIndexOf returns -1 when there is no package, so +1 keeps the whole name.
                    // For example, "a.b.TextCompConfig" gives "TextCompConfig".
                    String className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
                    log(className + ".updateFromXML: Unknown tag: \"" + child_name + "\"");
                }
            }
        }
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
    protected boolean parseElemment(String childName, Element child, ParseContext parse_context,
                                    RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException
    {
        boolean parsed = false;
        // The tests run in this order, so a child named like "shape-color" matches the suffix test
        // first and sets colorConfig, not bgShape.
        if ((childName != null) && (childName.endsWith("-color")))
        {
            parsed = true;
            attributeSet = null;
            colorConfig = SwingConfigHelper.parseCellColorConfig(child, parse_context,
                    refConfigFactory, imposedSubAppName);
        }

        else if ((childName != null) && (childName.startsWith("shape-")))
        {
            parsed = true;
            bgShape = SwingConfigHelper.parseShape(child, parse_context, refConfigFactory, imposedSubAppName);
        }

        else if ("stroke".equals(childName))
        {
            parsed = true;
            bgShapeBorder = SwingConfigHelper.parsePenStroke(child, parse_context, refConfigFactory, imposedSubAppName);
        }

        else if ("x".equals(childName))
        {
            String numberStr = child.getTextNormalize();
            if (numberStr != null)
            {
                parsed = true;
                // This applies to x, y, width and height alike. Non-numeric text throws
                // NumberFormatException, and values are stored as given with no range check, so
                // zero or negative sizes pass through.
                x = Integer.parseInt(numberStr);
            }
        }

        else if ("y".equals(childName))
        {
            String numberStr = child.getTextNormalize();
            if (numberStr != null)
            {
                parsed = true;
                y = Integer.parseInt(numberStr);
            }
        }

        else if ("width".equals(childName))
        {
            String numberStr = child.getTextNormalize();
            if (numberStr != null)
            {
                parsed = true;
                width = Integer.parseInt(numberStr);

            }
        }

        else if ("height".equals(childName))
        {
            String numberStr = child.getTextNormalize();
            if (numberStr != null)
            {
                parsed = true;
                height = Integer.parseInt(numberStr);

            }
        }

        else if ("selection-component".equals(childName))
        {
            // The element counts as recognised whatever its text. Only "true", in any case, marks
            // the selection component; any other text clears the flag.
            parsed = true;
            String selectStr = child.getTextNormalize();
            if (selectStr.equalsIgnoreCase("true"))
            {
                selectionComponent = true;
            }
            else
            {
                selectionComponent = false;
            }
        }

        return parsed;
    }

    /**
     * This method returns a List of all attributes used by this icon component config object.
     * These will be used with dependency mechanism of the context manager to
     * notify when changes occur with these attributes.  As there are many
     * attribute sources for this object, we need to identify them all.
     *
     * @return - The List of all attributes used by this icon component config object.
     *****************************************************************************************************************************/
    public List getAttributeList()
    {
        if ((attributeList == null) || (attributeSet == null))
        {
            Set attribute_set = getAttributeSet();
            if (attribute_set != null)
            {
                attributeList = new ArrayList(attribute_set);
            }
            else
            {
                attributeList = new ArrayList();
            }
        }

        return attributeList;
    }

    /**
     * This method returns a Set of all attributes used by this icon component config object.
     * These will be used with dependency mechanism of the context manager to
     * notify when changes occur with these attributes.  As there are many
     * attribute sources for this object, we need to identify them all.
     *
     * @return - The Set of all attributes used by this icon component config object.
     *****************************************************************************************************************************/
    public Set getAttributeSet()
    {
        if (attributeSet == null)
        {
            // Computed lazily on the first request. Code that changes a source of attributes must
            // null attributeSet first, or the old set is returned.
            attributeSet = calculateAttributeSet();
        }
        return attributeSet;
    }

    /**
     * Calculates and returns the set of all attributes used by this icon component config object.
     *
     * @return - The set of all attributes used by this icon component config object.
     *****************************************************************************************************************************/
    protected Set calculateAttributeSet()
    {
        // Subclasses call this first and merge their own sources into the result. Here only
        // colorConfig contributes; the shape, stroke and position add no attributes.
        Set attrSet = new HashSet();

        if (colorConfig != null)
        {
            attrSet = ConfigUtils.mergeSets(attrSet, colorConfig.getAttributeSet());
        }

        return attrSet;
    }

    /**
     * Returns the index of this component
     *
     * @return the index of this component
     *****************************************************************************************************************************/
    public int getIndex()
    {
        return index;
    }

    /**
     * Returns the color config object
     *
     * @return the color config object
     *****************************************************************************************************************************/
    public CellColorConfig getColorConfig()
    {
        return colorConfig;
    }

    /**
     * Returns the background shape
     *
     * @return the background shape
     *****************************************************************************************************************************/
    public Shape getBGShape()
    {
        return bgShape;
    }

    /**
     * Returns the pen stroke
     *
     * @return the pen stroke
     *****************************************************************************************************************************/
    public PenStroke getBGShapeBorder()
    {
        return bgShapeBorder;
    }

    /**
     * Returns the x location
     *
     * @return the x location
     *****************************************************************************************************************************/
    public int getX()
    {
        return x;
    }

    /**
     * Returns the y location
     *
     * @return the y location
     *****************************************************************************************************************************/
    public int getY()
    {
        return y;
    }

    /**
     * This function returns the width of the component
     *
     * @return The width of the component
     *****************************************************************************************************************************/
    public int getWidth()
    {
        return width;
    }

    /**
     * This function returns the height of the component
     *
     * @return The height of the component
     *****************************************************************************************************************************/
    public int getHeight()
    {
        return height;
    }

    /**
     * True if this is the selection component of the icon
     *
     * @return True if this is the selection component of the icon
     *****************************************************************************************************************************/

    public boolean isSelectionComponent()
    {
        return selectionComponent;
    }

    /**
     * Sets the x of this component
     *
     * @param x the new x location
     *****************************************************************************************************************************/
    public void setX(int x)
    {
        this.x = x;
    }

    /**
     * Sets the y of this component
     *
     * @param y the new y location
     *****************************************************************************************************************************/
    public void setY(int y)
    {
        this.y = y;
    }

}
