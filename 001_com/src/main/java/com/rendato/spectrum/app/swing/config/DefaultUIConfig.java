package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.util.expression.parse.ParseContext;

import java.awt.Color;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.UIManager;

import org.jdom.Element;

/**
 * Config for setting the default GUI properties.
 */
public class DefaultUIConfig extends AbstractBaseConfig
    implements ReferenceConfig
{
    /**
     * Default constructor.
     */
    public DefaultUIConfig()
    {
    }

    /**
     * Protected copy constructor.
     *
     * @param from The object to be cloned.
     */
    protected DefaultUIConfig(DefaultUIConfig from)
    {
        super(from);
    }

    /**
     * Create a clone of this object.
     *
     * @return Clone of this object.
     */
    public Object clone()
    {
        return new DefaultUIConfig(this);
    }

    /**
     * Parse the XML tree.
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
        // The id attribute replaces the name only when it is present.
        String elem_name = elem.getAttributeValue("id");
        if (elem_name != null)
        {
            name = elem_name;
        }

        Iterator children = elem.getChildren().iterator();
        while(children.hasNext())
        {
            Element child = (Element)children.next();
            String childName = child.getName();

            // Only "default-colors" and "default-insets" are recognized. Other tags are skipped
            // and are logged only when debugging is on.
            if ("default-colors".equals(childName))
            {
                parseObjectColors(child, parse_context, refConfigFactory, imposedSubAppName);
            }
            else if ("default-insets".equals(childName))
            {
                parseObjectInsets(child, parse_context, refConfigFactory, imposedSubAppName);
            }
            else if (debugOn())
            {
                log("DefaultUIConfig.updateFromXML unknown tag: " + childName);
            }
        }
    }

    /**
     * Parse a UI object's overall color configuration.
     *                 
     * @param elem The XML element to be parsed.              
     * @param parse_context The parser context.                                
     * @param refConfigFactory Config object factory used to resolve XML refs.
     * @param imposedSubAppName Name of the sub-app that set the current app type.
     * This is usually non-null when called from a client sub-app.
     *                   
     * @throws ConfigException For errors parsing the XML config.
     */    
    private void parseObjectColors(Element elem, ParseContext parse_context,
        RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException
    {
        boolean fill;
        String nameTag = null;
        fill = false;

        Iterator children = elem.getChildren().iterator();
        while(children.hasNext())
        {
            Element child = (Element)children.next();
            String childname = child.getName();

            // Each child here is a component element, such as "Button", and its own children name
            // the properties to set.
            parseColors(child, parse_context, refConfigFactory, imposedSubAppName);
        }
    }

    /**
     * Parse a UI object's coloring.
     *                                 
     * @param elem The XML element to be parsed.                                
     * @param parse_context The parser context.                                 
     * @param refConfigFactory Config object factory used to resolve XML refs.  
     * @param imposedSubAppName Name of the sub-app that set the current app type.
     * This is usually non-null when called from a client sub-app.              
     *                                             
     * @throws ConfigException For errors parsing the XML config.
     */   
    private void parseColors(Element elem, ParseContext parse_context,
        RefConfigFactory refConfigFactory, String imposedSubAppName)
        throws ConfigException
    {
        String nameTag = null;
        String component = elem.getName();

        Iterator children = elem.getChildren().iterator();
        while(children.hasNext())
        {
            Element child = (Element)children.next();
            Color color = null;

            String childname = child.getName();
            // The key is built as component + "." + property, so <Button><background> sets
            // "Button.background". UIManager keys are shared across the whole application, not
            // only by this config.
            String propertyName = component + "." + childname;

            // The text is looked up as a ColorMap name. If the lookup yields null, UIManager
            // removes the key instead of storing a value.
            color = ColorMap.getColor(child.getTextNormalize());
            UIManager.put(propertyName, color);
        }
    }

    /**
     * Parse a UI object's overall insets configuration.
     *
     * @param elem The XML element to be parsed.
     * @param parse_context The parser context.
     * @param refConfigFactory Config object factory used to resolve XML refs.
     * @param imposedSubAppName Name of the sub-app that set the current app type.
     * This is usually non-null when called from a client sub-app.
     *
     * @throws ConfigException For errors parsing the XML config.
     */
    private void parseObjectInsets(Element elem, ParseContext parse_context,
        RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException
    {
        boolean fill;
        String nameTag = null;
        fill = false;

        Iterator children = elem.getChildren().iterator();
        while(children.hasNext())
        {
            Element child = (Element)children.next();
            String childname = child.getName();

            parseInsets(child, parse_context, refConfigFactory, imposedSubAppName);
        }
    }

    /**
     * Parse a UI object's insets. Each value is "top,left,bottom,right";
     * a "*" keeps the current value for that side.
     *
     * @param elem The XML element to be parsed.
     * @param parse_context The parser context.
     * @param refConfigFactory Config object factory used to resolve XML refs.
     * @param imposedSubAppName Name of the sub-app that set the current app type.
     * This is usually non-null when called from a client sub-app.
     *
     * @throws ConfigException For errors parsing the XML config.
     */
    private void parseInsets(Element elem, ParseContext parse_context,
        RefConfigFactory refConfigFactory, String imposedSubAppName)
        throws ConfigException
    {
        String nameTag = null;
        String component = elem.getName();

        Iterator children = elem.getChildren().iterator();
        while(children.hasNext())
        {
            Element child = (Element)children.next();
            Color color = null;

            String childname = child.getName();
            String propertyName = component + "." + childname;

            String insetString = child.getTextNormalize();

            // The value needs exactly four comma-separated fields, or it is silently ignored.
            // Empty text splits into one field and is ignored too. There must be no spaces around
            // commas, because " 2" fails Integer.parseInt.
            String[] vals = insetString.split(",");

            if(vals.length == 4)
            {
                // Starting from the current insets is what lets "*" keep a side. "5,*,5,*" applied
                // to (2,3,4,6) gives (5,3,5,6). With no existing key, the start is all zeros, so
                // "*" means 0.
                Insets tabInsets = UIManager.getInsets(propertyName);
                if(tabInsets == null)
                {
                    tabInsets = new Insets(0, 0, 0, 0);
                }
                else
                {
                    tabInsets = (Insets)tabInsets.clone();
                }

                if(!vals[0].equals("*"))
                {
                  // Text that is not a number throws NumberFormatException. It is not wrapped in a
                  // ConfigException and escapes updateFromXML.
                  tabInsets.top = Integer.parseInt(vals[0]);
                }
                if(!vals[1].equals("*"))
                {
                    tabInsets.left = Integer.parseInt(vals[1]);
                }
                if(!vals[2].equals("*"))
                {
                    tabInsets.bottom = Integer.parseInt(vals[2]);
                }
                if(!vals[3].equals("*"))
                {
                    tabInsets.right = Integer.parseInt(vals[3]);
                }

                UIManager.put(propertyName, tabInsets);
            }
        }
    }
}
