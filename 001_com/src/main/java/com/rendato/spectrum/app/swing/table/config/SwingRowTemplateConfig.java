/*
 * Holds the display settings for a table row (a cell colour config and a row font) and fills them
 * from a JDOM element. updateFromXML takes the element's "id" attribute as the name and passes
 * each child tag to parseElemment, which subclasses override to add their own tags before falling
 * back to this one. Tags that parseElemment does not claim are only logged when debug is on. The
 * copy constructor backs clone, so any new field must be copied there too.
 */
package com.rendato.spectrum.app.swing.table.config;

import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.config.SwingConfigHelper;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.util.expression.parse.ParseContext;

import java.awt.Font;
import java.util.Iterator;

import org.jdom.Element;

public class SwingRowTemplateConfig extends TemplateConfig
        implements ReferenceConfig
{
    protected CellColorConfig cellColorConfig;
    protected Font rowFont;

    public SwingRowTemplateConfig()
    {
        super();
        cellColorConfig = null;
        rowFont = null;
    }

    /**
     * Copies the field references, not the objects, so a clone and its source point to the same
     * CellColorConfig and Font.
     */
    protected SwingRowTemplateConfig(SwingRowTemplateConfig from)
    {
         super(from);
         cellColorConfig = from.cellColorConfig;
         rowFont = from.rowFont;
    }

    public Object clone()
    {
        return new SwingRowTemplateConfig(this);
    }

    public void updateFromXML(
            Element element,
            ParseContext parse_context,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName)
        throws ConfigException
    {
        String  elem_name = element.getAttributeValue("id");
        if (elem_name != null) {
            name = elem_name;
        }

        Iterator   children = element.getChildren().iterator();

        while (children.hasNext()) {
            Element  child = (Element)children.next();
            String   childName = child.getName();

            // Goes through the overridable parseElemment, so a subclass's tags are parsed even
            // when this updateFromXML runs.
            boolean parsed =
                parseElemment(
                    childName,
                    child,
                    parse_context,
                    refConfigFactory,
                    imposedSubAppName);

            if (!parsed) {
                if (debugOn()) {
                    log("SwingRowTemplateConfig.fromXML: Unknown tag: \"" + childName + "\"");
                }
            }
        }
    }

    protected boolean parseElemment(
        String  childName,
        Element child,
        ParseContext parse_context,
        RefConfigFactory refConfigFactory,
        String imposedSubAppName)
            throws  ConfigException
    {
        boolean parsed = false;

        // Any tag whose name ends in "-color" is handed to the helper, and the result replaces
        // cellColorConfig, so when there are several such tags the last one wins.
        if ((childName != null) && (childName.endsWith("-color"))) {
            parsed = true;
            cellColorConfig =
                SwingConfigHelper.parseCellColorConfig(
                    child,
                    parse_context,
                    refConfigFactory,
                    imposedSubAppName);
        } else if ("row-font".equals(childName)) {
            parsed = true;
            // Font.decode reads a "name-style-size" string, for example "Arial-BOLD-12".
            rowFont = Font.decode(child.getTextNormalize());
        }

        // A false result tells the caller, or an overriding subclass, that the tag was not
        // recognised.
        return parsed;
    }

    public CellColorConfig getCellColorConfig()
    {
        return cellColorConfig;
    }

    public Font getRowFont()
    {
        return rowFont;
    }
}
