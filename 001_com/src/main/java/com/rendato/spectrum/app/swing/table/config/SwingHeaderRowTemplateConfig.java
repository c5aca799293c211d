package com.rendato.spectrum.app.swing.table.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.util.expression.parse.ParseContext;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Header-row template: adds an allow-sorting flag to the row template's color and font settings.
 */
public class SwingHeaderRowTemplateConfig extends SwingRowTemplateConfig
   implements ReferenceConfig
{
    protected boolean allowSorting = false;

    public SwingHeaderRowTemplateConfig()
    {
        super();
        allowSorting = false;
    }


    /**
     * Copy constructor used by clone(). The superclass copies the color and font, and the sorting
     * flag is copied here.
     */
    protected SwingHeaderRowTemplateConfig(SwingHeaderRowTemplateConfig from)
    {
        super(from);
        allowSorting = from.allowSorting;
    }

     public Object clone()
    {
         return new SwingHeaderRowTemplateConfig(this);
    }

    public void updateFromXML(
            Element element,
            ParseContext parse_context,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName)
        throws ConfigException
    {
        // The id attribute replaces the name only when it is present. Without it, the name set
        // earlier is kept.
        String  elem_name = element.getAttributeValue("id");
        if (elem_name != null) {
            name = elem_name;
        }

        Iterator   children = element.getChildren().iterator();

        while (children.hasNext()) {
            Element  child = (Element)children.next();
            String   child_name = child.getName();

            // parseElemment is overridable, so subclasses can add tags without repeating this
            // loop.
            boolean parsed =
                parseElemment(
                    child_name,
                    child,
                    parse_context,
                    refConfigFactory,
                    imposedSubAppName);
            // Unknown child tags are skipped and logged only in debug mode, so a misspelled tag
            // silently has no effect.
            if (!parsed) {
                if (debugOn()) {
                    log("SwingHeaderRowTemplateConfig.fromXML: Unknown tag: \"" + child_name + "\"");
                }
            }
        }
    }

    /**
     * parse the child, if the tag is recognized
     * @param childName the tag to check
     * @param child the element to parse
     * @param parse_context used to retrieve values such as properties
     * @param refConfigFactory the reference config factory which parsed this element
     * @return true if the tag was found, false otherwise.
     */
    protected boolean parseElemment(
        String  childName,
        Element child,
        ParseContext parse_context,
        RefConfigFactory refConfigFactory,
        String imposedSubAppName)
            throws ConfigException
    {
        boolean parsed = false;
        // Only allow-sorting is handled here. Every other tag goes to the row template, so the
        // color and row-font tags still apply to header rows.
        if ("allow-sorting".equals(childName))
        {
            parsed = true;
            // Only "true", in any case, turns sorting on. Any other text, including an empty
            // element, turns it off.
            allowSorting = Boolean.valueOf(child.getTextNormalize()).booleanValue();
        }
        else
        {
            parsed = super.parseElemment(childName, child, parse_context, refConfigFactory, imposedSubAppName);
        }
        return parsed;
    }

     /**
      * check to see if the table header cell renderer is sortable
      * @return true if can be sorted, otherwise false
      */
    public boolean getAllowSorting()
    {
        return allowSorting;
    }
}
