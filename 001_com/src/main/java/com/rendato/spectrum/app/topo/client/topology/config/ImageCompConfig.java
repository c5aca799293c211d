package com.rendato.spectrum.app.topo.client.topology.config;

import com.rendato.spectrum.app.swing.config.ImageConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ConfigUtils;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.util.expression.parse.ParseContext;

import java.util.Set;

import org.jdom.Element;

/**
 * This class represents a Configuration for an image icon component.
 */
public class ImageCompConfig extends AbstractIconCompConfig
{

    /**
     * Null until an "image" element is parsed. While it is null, only the base colour config feeds
     * the attribute set.
     */
    private ImageConfig imageConfig;  // the image config for this image component

    /**
     * Constructor
     */
    public ImageCompConfig()
    {
        super();          //call superclass constructor
    }

    /**
     * Copy Constructor.
     * <p/>
     *
     * @param other the other ImageCompConfig to make a copy of.
     */
    private ImageCompConfig(ImageCompConfig other)
    {
        super(other);        //call superclass copy constructor
        // The copy shares the same ImageConfig instance with other.
        this.imageConfig = other.imageConfig;
    }

    /**
     * Returns the image config
     *
     * @return the image config
     *****************************************************************************************************************************/
    public ImageConfig getImageConfig()
    {
        return imageConfig;
    }

    /**
     * Calculates and returns the set of all attributes used by the ImageCompConfig object.
     *
     * @return - The set of all attributes used by the ImageCompConfig object.
     *****************************************************************************************************************************/
    protected Set calculateAttributeSet()
    {
        Set attrSet = super.calculateAttributeSet();
        if (imageConfig != null)
        {
            attrSet = ConfigUtils.mergeSets(attrSet, imageConfig.getAttributeSet());
        }

        return attrSet;
    }

    public Object clone()
    {
        return new ImageCompConfig(this);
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
        if ("image".equals(childName))
        {
            parsed = true;
            // Clear the cached set so the next getAttributeSet includes the new image config's
            // attributes.
            attributeSet = null;
            imageConfig = (ImageConfig) refConfigFactory.getConfigObject(child, parse_context,
                    ImageConfig.class, imposedSubAppName);
        }
        else
        {
            // Every other element, including "-color" children and shapes, is handled by the base
            // parser.
            parsed = super.parseElemment(childName, child, parse_context, refConfigFactory, imposedSubAppName);
        }

        return parsed;
    }

    /**
     * This method returns a string representation of the ImageCompConfig.
     *
     * @return - A string representation of the ImageCompConfig object.
     *****************************************************************************************************************************/
    public String toString()
    {
        StringBuffer sb = new StringBuffer("    <ImageCompConfig id=\"");
        // The index shows -1 when none was configured and on any copy made by clone.
        sb.append(name).append("\" index=").append(getIndex()).append(" >");
        sb.append(ls).append("      bgShape = ").append(bgShape);
        sb.append(ls).append("      bgShapeBorder = ").append(bgShapeBorder);
        sb.append(ls).append("      colorConfig = ").append(colorConfig);
        sb.append(ls).append("      x = ").append(x).append(", y = ").append(y);
        sb.append(ls).append("      width = ").append(width).append(", height = ").append(height);
        sb.append(ls).append("      image config = ").append(imageConfig);
        sb.append(ls + "</ImageCompConfig>");

        return sb.toString();
    }
}
