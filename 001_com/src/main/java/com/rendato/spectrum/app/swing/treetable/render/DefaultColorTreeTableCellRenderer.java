package com.rendato.spectrum.app.swing.treetable.render;

import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.table.render.TableRendererUtilities;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.widget.ColorConfigurableField;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * The DefaultColorTreeTableCellRenderer class groups together the code for the tree table cell renderers for color configuration.
 */
public class DefaultColorTreeTableCellRenderer extends DefaultTreeTableCellRenderer implements ColorConfigurableField
{
  private static final long  serialVersionUID = 1L;

  private static String      NULL_STRING      = "";

  protected CellColorConfig  colorConfig      = null;
  protected Rectangle        cellRectangle;
  
  public DefaultColorTreeTableCellRenderer()
  {
    super();
  }

  /**
   * Copies the configuration of another renderer.
   */
  protected DefaultColorTreeTableCellRenderer(DefaultColorTreeTableCellRenderer from)
  {
    super(from);
    
    // The color config reference is shared with the source renderer.
    this.colorConfig = from.colorConfig;
  }

  /**
   * Returns a copy of this renderer.
   *
   * @return  a new DefaultColorTreeTableCellRenderer.
   */
  public Object clone()
  {
    return new DefaultColorTreeTableCellRenderer(this);
  }
  
  /**
   * Get the colorConfig specifying the colors for this component.
   *
   * @return the colorConfig for this cell.
   */
  public CellColorConfig getColorConfig()
  {
    return colorConfig;
  }

  /**
   * Set the colorConfig specifying the colors for this component.
   *
   * @param colorConfig the new ColorConfig.
   */
  public void setColorConfig(CellColorConfig colorConfig)
  {
    this.colorConfig = colorConfig;
  }

  public Component getTreeTableCellRendererComponent(JTreeTable treeTable, Object value, boolean isSelected,
      boolean expanded, boolean leaf, boolean hasFocus, TableModelRenderContext renderContext)
  {
    // Row and column come from the render context, so it must already be positioned on this cell.
    Component component = super.getTreeTableCellRendererComponent(treeTable, value, isSelected, expanded, leaf, hasFocus,
                                                                  renderContext.getRowIndex(), renderContext.getColumnIndex());

    // Configured colors apply only to unselected, non-drop cells, so selection and drop
    // highlighting keep their own colors.
    if ((!isSelected) && (!isDropCell))
    {
      TableRendererUtilities.renderColors((ColorConfigurableField)component, renderContext, treeTable, isSelected);
    }
    
    // Keep the text readable when its foreground and background colors are the same.
    if (java.util.Objects.equals(textLabel.getForeground(), textLabel.getBackground()))
    {
      // Compared by value, so separate but equal Color instances trigger this too.
      textLabel.setForeground(getForeground());
    }

    return component;
  }

  /**
   * Null values are shown as empty text.
   *
   * @param value to be set.
   */
  protected void setValue(Object value)
  {
    if (value == null)
    {
      // Replaced before super, so super never receives null.
      value = NULL_STRING;
    }

    super.setValue(value);
  }
}
