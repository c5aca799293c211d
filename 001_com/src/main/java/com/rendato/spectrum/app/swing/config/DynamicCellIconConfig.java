package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.swing.image.DynamicIcon;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * Swing config class for a DynamicIcon type.  The type of icon
 * is created from the specified icon class.
 */
public class DynamicCellIconConfig extends AbstractBaseConfig 
    implements ReferenceConfig, CellIconConfig
{
    /** The class that will be instantiated when the getCellIcon() method is called. */
    private Class iconClass;

    /** Set of attributes to be retrieved from the inner dynamic icon component. */
    private Set attrSet;

    /** The list of attributes that needed in order to render this icon. */
    private List attributeList = null;

    /**
     * Default constructor.
     */
    public DynamicCellIconConfig()
    {
        iconClass = null;
    }

    /**
     * Root config constructor used when we know that iconClass will simply be
     * the provided parameter to the method.
     *
     * @param iconClass The Dynamic Icon class that will be instantiated on each call to getCellIcon().
     */
    public DynamicCellIconConfig(Class iconClass)
    {
        this.iconClass = iconClass;

        // A class that is not a DynamicIcon is logged and then rejected with
        // IllegalArgumentException. A null class fails here with NullPointerException.
        if(!DynamicIcon.class.isAssignableFrom(iconClass))
        {
            ErrorLog.log(DynamicCellIconConfig.class, "CLASS_NOT_DYNAMIC_ICON", new Object[]{iconClass,
                DynamicIcon.class});
            this.iconClass = null;

            throw new IllegalArgumentException(iconClass + " does not implement " + 
                DynamicIcon.class);
        }
    }

    /**
     * Private copy constructor.
     *
     * @param from The object to be cloned.
     */
    private DynamicCellIconConfig(DynamicCellIconConfig from)
    {
        // Only the icon class is copied. The cached attribute set and list start out null in the
        // clone and are worked out again on first use.
        super(from);
        this.iconClass = from.iconClass;
    }

    /**
     * Create a clone of this object.
     *
     * @return Clone of this object.
     */
    public Object clone()
    {
        return new DynamicCellIconConfig(this);
    }

    /**
     * Parse the XML, reading the dynamic icon class to instantiate.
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

        if(elem_name != null)
        {
            name = elem_name;
        }

        Iterator children = elem.getChildren().iterator();
        while(children.hasNext())
        {
            Element child = (Element)children.next();
            String child_name = child.getName();

            if ("class".equals(child_name))
            {
                // Cleared first, so a failed lookup or a class of the wrong type leaves no icon
                // instead of the previous class. If "class" repeats, the last tag decides, even
                // when that tag fails.
                iconClass = null;

                try
                {
                    // An unknown class name is caught below and logged. The icon class then stays
                    // null and getCellIcon returns null.
                    iconClass = Class.forName(child.getTextNormalize());

                    if(!DynamicIcon.class.isAssignableFrom(iconClass))
                    {
                        ErrorLog.log(DynamicCellIconConfig.class, "CLASS_NOT_DYNAMIC_ICON", new Object[]{iconClass,
                            DynamicIcon.class});
                        iconClass = null;
                    }
                }
                catch(Exception e)
                {
                    ErrorLog.logException(DynamicCellIconConfig.class, "FIND_CLASS_EX", new Object[]{child.getTextNormalize()},
                        e, true);
                }
            }
            else if(debugOn())
            {
                log("DynamicCellIconConfig.updateFromXML: Unknown tag: \"" + child_name + "\"");
            }
        }
    }

    /**
     * Returns the dynamic icon instance which is dynamically rendered based on the 
     * attributes contained in the renderContext.
     *
     * @param renderContext The context to use for rendering.
     * @return The icon used for displaying a row in a table.
     */
    public Icon getCellIcon(RenderContext renderContext)
    {
        Icon retIcon = null;
        // A new icon instance is made on every call, so instances are never shared between cells,
        // and each render pays for a construction.
        DynamicIcon retDynamicIcon = createDynamicIcon();

        if(retDynamicIcon != null)
        {
            retIcon = retDynamicIcon.getIconComponent(renderContext);
        }

        return retIcon;
    }

    /**
     * Returns a new instance of the dynamic icon component.
     *
     * @return a new instance of the dynamic icon component, or null if it cannot be created.
     */
    private DynamicIcon createDynamicIcon()
    {
        DynamicIcon retIcon = null;

        if(iconClass != null)
        {
            try
            {
                // Needs an accessible no-argument constructor. Any failure is logged and null is
                // returned.
                retIcon = (DynamicIcon)iconClass.newInstance();
            }
            catch(Exception e)
            {
                ErrorLog.logException(DynamicCellIconConfig.class, "CONTSTRUCTOR_ERROR", new Object[]{iconClass}, e, true);
            }
        }

        return retIcon;
    }

    /**
     * Returns the list of attributes required for dynamically creating the icon based on
     * values for the attribute.
     *
     * @return list of attributes required for dynamically creating the icon based on
     * values for the attribute.
     */
    public List getAttributeList()
    {
        // The list is cached on first call from the set available at that moment. If the icon
        // could not be created yet, the list stays empty for good.
        if(attributeList == null)
        {
            Set attribute_set = getAttributeSet();

            if(attribute_set != null)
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
     * Returns the set of attributes required for dynamically creating the icon based on
     * values for the attribute.
     *
     * @return set of attributes required for dynamically creating the icon based on
     * values for the attribute
     */
    public Set getAttributeSet()
    {
        // The set is cached only once an icon has been created. Until then, every call tries again
        // and returns the empty set.
        if(attrSet == null)
        {
            DynamicIcon retDynamicIcon = createDynamicIcon();

            if(retDynamicIcon != null)
            {
                attrSet = retDynamicIcon.getAttributeSet();
            }
        }

        // Collections.EMPTY_SET is immutable, so callers must not add to the returned set.
        return attrSet != null ? attrSet : Collections.EMPTY_SET;
    }

    /**
     * Returns an XML-like String representation of this object.
     *
     * @return an XML-like String representation of this object.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("<DynamicCellIconConfig");

        if(name != null)
        {
            sb.append(" id=" + name + " ");
        }

        sb.append(">\n");

        if(iconClass != null)
        {
            sb.append(" iconClass = " + iconClass + "\n");
        }

        sb.append("</DynamicCellIconConfig>");

        return sb.toString();
    }
}
