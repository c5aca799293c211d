package com.rendato.spectrum.app.swing.table.config;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.awt.Color;
import java.util.Iterator;

import javax.swing.table.TableCellRenderer;

import org.jdom.Element;

/**
 * Table-wide display settings. A size of -1 means no preference was configured, and tags missing
 * from the XML keep the defaults below.
 */
public class SwingTableTemplateConfig extends TemplateConfig
        implements ReferenceConfig
{
     protected boolean verticalLines = true;
     protected boolean treeLines = true;
     protected boolean horizontalLines = true;
     protected Color lineColor = ColorMap.getColor("dark_gray_divider_color");
     protected int preferredHeight = -1;
     protected int preferredWidth = -1;
     protected int preferredRowHeight = -1;
     /**
      * Used as the row count when the table has no explicit preferred height.
      */
     protected int numberOfDisplayedRowsInTable = 5;
     /**
      * A class name, not an instance. The renderer is created in getDefaultCellRenderer.
      */
     protected String defaultCellRendererName = null;

     public SwingTableTemplateConfig()
     {
        super();
     }

    /**
     * Copy constructor used by clone(); every field must be listed here, or clones fall back to
     * the defaults.
     */
    protected SwingTableTemplateConfig(SwingTableTemplateConfig from)
    {
         super(from);
         verticalLines = from.verticalLines;
         treeLines = from.treeLines;
         horizontalLines = from.horizontalLines;
         lineColor = from.lineColor;
         preferredHeight = from.preferredHeight;
         preferredWidth = from.preferredWidth;
         preferredRowHeight = from.preferredRowHeight;
         numberOfDisplayedRowsInTable = from.numberOfDisplayedRowsInTable;
         defaultCellRendererName = from.defaultCellRendererName;
    }

    public Object clone()
    {
        return new SwingTableTemplateConfig(this);
    }

    public void updateFromXML(
            Element element,
            ParseContext parse_context,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName)
        throws ConfigException
    {
        // The id attribute replaces the name only when present.
        String  elem_name = element.getAttributeValue("id");
        if (elem_name != null) {
            name = elem_name;
        }

        Iterator   children = element.getChildren().iterator();

        while (children.hasNext()) {
            Element  child = (Element)children.next();
            String   child_name = child.getName();

            // Tags are matched by exact name. A repeated tag overwrites the earlier value.
            if ("show-vertical-lines".equals(child_name)) {
                // Boolean.valueOf yields true only for "true" in any case, so any other text hides
                // the lines.
                verticalLines = Boolean.valueOf(child.getTextNormalize()).booleanValue();
            } else if ("show-horizontal-lines".equals(child_name)) {
                horizontalLines = Boolean.valueOf(child.getTextNormalize()).booleanValue();
            } else if ("line-color".equals(child_name)) {
                lineColor = ColorMap.getColor(child.getTextNormalize());
            } else if ("show-tree-lines".equals(child_name)) {
                treeLines = Boolean.valueOf(child.getTextNormalize()).booleanValue();
            } else if ("preferred-width".equals(child_name)) {
                // Non-numeric text throws NumberFormatException out of this method. The same
                // applies to the other integer tags below.
                preferredWidth = Integer.parseInt(child.getTextNormalize());
            } else if ("preferred-height".equals(child_name)) {
                preferredHeight = Integer.parseInt(child.getTextNormalize());
            } else if ("row-height".equals(child_name)) {
                preferredRowHeight = Integer.parseInt(child.getTextNormalize());
            } else if ("default-cell-renderer-class".equals(child_name)) {
                defaultCellRendererName = child.getTextNormalize();
            } else if ("number-of-displayed-rows".equals(child_name)) {
                numberOfDisplayedRowsInTable = Integer.parseInt(child.getTextNormalize());
            } else {
                // Unknown tags leave every setting unchanged and are logged only in debug mode.
                if (debugOn()) {
                    log("SwingTableTemplateConfig.fromXML: Unknown tag: \"" + child_name + "\"");
                }
            }
        }
    }

     /**
      * get the desired number of rows to display in the JAttributeTable
      * @return the desired number of rows to display in the JAttributeTable
      */
     public int getNumberOfDisplayedRowsInTable()
     {
         return numberOfDisplayedRowsInTable;
     }

     /**
      * get the desired width for the JAttributeTable
      * @return the desired  width for the JAttributeTable
      */
     public int getPreferredWidth()
     {
         return preferredWidth;
     }

    /**
     * get the desired height for the JAttributeTable
     * @return the desired height for the JAttributeTable
     */
    public int getPreferredHeight()
    {
         return preferredHeight;
    }

    /**
     * get the desired row height for the JAttributeTable
     * @return the row height in pixels or -1 for default
     */
    public int getPreferredRowHeight()
    {
        return preferredRowHeight;
    }

    /**
     * determine if vertical lines should be shown on the table between columns
     * @return true if vertical lines should be displayed
     */
    public boolean showVerticalLines()
    {
         return verticalLines;
    }

    /**
     * determine if horizontal lines should be shown on the table between rows
     * @return true if horizontal lines should be shown
     */
    public boolean showHorizontalLines()
    {
         return horizontalLines;
    }

    /**
     * get the color to use for table lines
     * @return the line color
     */
    public Color getLineColor()
    {
        // Falls back to a fixed color when no line color was set or the name lookup returned null,
        // so callers never get null.
        return (lineColor != null) ? lineColor : ColorMap.getColor("#a7a6a2");
    }

    /**
     * determine if lines should be displayed on the tree column
     * @return true, if lines should be displayed, false otherwise
     */
    public boolean showTreeLines()
    {
         return treeLines;
    }

     /**
      * get the default cell renderer to use for all cells
      * @return the default cell renderer
      */
     public TableCellRenderer getDefaultCellRenderer()
     {
         // Builds a new renderer instance on every call, so callers should keep the result rather
         // than call this per cell.
         TableCellRenderer ret_val = null;
         if (defaultCellRendererName != null)
         {
             try
             {
                 Class renderer_class = Class.forName(defaultCellRendererName);
                 if (renderer_class != null)
                 {
                     // The class needs an accessible no-argument constructor; otherwise the
                     // exception is printed and null is returned.
                     Object renderer = renderer_class.newInstance();
                     if (renderer instanceof TableCellRenderer)
                     {
                         ret_val = (TableCellRenderer) renderer;
                     }
                     else
                     {
                         // A class that does not implement TableCellRenderer is logged and null is
                         // returned.
                         ErrorLog.log(renderer.getClass() +" does not implement TableCellRenderer" );
                     }
                 }
             }
             catch (Exception e)
             {
                 // Any lookup or construction failure prints the stack trace and leaves the result
                 // null.
                 e.printStackTrace();
             }
         }
         return ret_val;
    }
}
