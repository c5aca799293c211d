package com.rendato.spectrum.app.swing.treetable.render;

import com.rendato.spectrum.app.swing.config.SwingTemplateConfig;
import com.rendato.spectrum.app.swing.table.render.TableRendererUtilities;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.widget.TemplateConfigurableField;
import com.rendato.spectrum.app.util.config.AuthConstraint;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeTableModel;

import java.awt.Component;

public class AttributeTreeTableCellRenderer extends DefaultColorTreeTableCellRenderer implements TemplateConfigurableField
{
  private static final long serialVersionUID = 1L;

  // Template config of the cell, set through setFieldConfig().
  protected SwingTemplateConfig cellConfig;

  /**
   * Stays false until setFieldConfig runs, so a renderer that was never configured shows empty
   * text.
   */
  protected boolean authorized = false;

  public AttributeTreeTableCellRenderer()
  {
    super();
  }

  /**
   * Copies the configuration of another renderer.
   */
  protected AttributeTreeTableCellRenderer(AttributeTreeTableCellRenderer from)
  {
    super(from);

    // The config reference is shared with the source renderer.
    this.cellConfig = from.cellConfig;
    this.authorized = from.authorized;
  }

  /**
   * Returns a copy of this renderer.
   *
   * @return  a new AttributeTreeTableCellRenderer.
   */
  public Object clone()
  {
    return new AttributeTreeTableCellRenderer(this);
  }

  // Text is set in getTreeTableCellRendererComponent() instead.
  protected void setValue(Object value) {

  }

  /**
   * Renders the text and icon of the cell, or empty text if the user
   * is not authorized for it.
   */
  public Component getTreeTableCellRendererComponent(JTreeTable treeTable, Object value, boolean isSelected,
      boolean expanded, boolean leaf, boolean hasFocus, int row, int column)
  {
      AttributeTreeTableModel treeTableModel = (AttributeTreeTableModel)treeTable.getModel();

      TableModelRenderContext renderContext = treeTableModel.getRenderContext();
      // The shared render context must carry this cell's row and column before the text and colors
      // are rendered from it.
      renderContext.setColumnIndex(column);
      renderContext.setRowIndex(row);

      if (authorized)
      {
        boolean invert = false;

        if (cellConfig != null)
        {
          if (cellConfig.getImageConfig() != null)
          {
            if (cellConfig.getImageConfig().isInvertable())
            {
              // Invertable images are inverted only on selected rows.
              invert = isSelected;
            }
          }
        }

        TableRendererUtilities.renderTextAndIcon(this, renderContext, value, invert);
      }
      else
      {
        setText("");
      }

  // Called on both paths, so unauthorized cells still get colors and the rest of the base
  // rendering.
  return super.getTreeTableCellRendererComponent(treeTable, value, isSelected, expanded, leaf, hasFocus, renderContext);
  }

  /**
   * Completion of the TemplateConfigurableField interface.
   * Save the config, and handle the un-authorized test.
   *
   * @param fieldConfig the configuration for this field.
   * @param context context for the Cell.
   */
  public void setFieldConfig(SwingTemplateConfig fieldConfig, ApplicationContext context)
  {
    cellConfig = fieldConfig;
    // Defaults to authorized. Only a non-null AuthConstraint can deny, so a null config is always
    // authorized.
    authorized = true;

    if (fieldConfig != null)
    {
      AuthConstraint constraint = fieldConfig.getAuthConstraint();
      if (constraint != null)
        authorized = constraint.isUserAuthorizedFor(context);
    }
  }

  /**
   * Fetch the template's field
   *
   * @return Returns the template's field for this cell.
   */
  public SwingTemplateConfig getFieldConfig()
  {
    return cellConfig;
  }
}
