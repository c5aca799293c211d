/*
 * Renders a table cell, or a field outside a table, and checks authorisation before showing the
 * value. setFieldConfig must run first: it caches the template config and decides whether the user
 * may see the field at all. Each render call lets the superclass prepare the cell, then shows
 * blank text if the user is not authorised. An authorised user whose cell is not viewable sees the
 * no-access label. Otherwise the text and icon are drawn through TableRendererUtilities. HTML text
 * passing through setText has its anchors made non-wrapping.
 */
package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.config.SwingTemplateConfig;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.treetable.JAttributeTreeTable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.JHTMLPane;
import com.rendato.spectrum.app.swing.widget.TemplateConfigurableField;
import com.rendato.spectrum.app.util.config.AuthConstraint;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.plaf.basic.BasicHTML;

public class AttributeTableCellRenderer
    extends DefaultColorCellRenderer
    implements TemplateConfigurableField
{
    private static final long serialVersionUID = 1L;

    // cache the config for this JComponent
    protected SwingTemplateConfig cellConfig;
    /**
     * Starts false, so the renderer shows empty text until setFieldConfig grants access.
     */
    protected boolean authorized = false;

    public AttributeTableCellRenderer()
    {
        this(false);
    }

    public AttributeTableCellRenderer(boolean isSelectable)
    {
        super(isSelectable);
    }

    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {
       // The table's model must be an AttributeTableModel; any other model causes a
       // ClassCastException here.
       AttributeTableModel tableModel = (AttributeTableModel)table.getModel();
       TableModelRenderContext rc = tableModel.getRenderContext();
       // The model returns one shared render context, so the row and column are set on it for each
       // cell before the superclass and the viewability checks read it.
       rc.setColumnIndex(column);
       rc.setRowIndex(row);

       super.getTableCellRendererComponent(
            table,
            value,
            isSelected,
            hasFocus,
            rc);

       if (authorized) {
            boolean viewable = true;
            // The tree table is tested before JAttributeTable; any other JTable leaves viewable as
            // true.
            if (table instanceof JAttributeTreeTable) {
                viewable = ((JAttributeTreeTable)table).isCellViewable(rc);
            } else if (table instanceof JAttributeTable) {
                viewable = ((JAttributeTable)table).isCellViewable(rc);
            }

            if (viewable)
            {
                boolean invertIcon = false;

                if (cellConfig != null && cellConfig.getImageConfig() != null)
                {
                    // The icon is inverted only when the cell is selected and its image config
                    // allows inversion; with no config or no image config it stays false.
                    invertIcon = (cellConfig.getImageConfig()).isInvertable() && isSelected;
                }

                TableRendererUtilities.renderTextAndIcon(this, rc, value, invertIcon);
            } else {
                // No authorization to view current cell.
                setText(StandardLabels.NO_ACCESS);
            }
        } else {
           // No authorization to see specified field.
           this.setText("");
        }

        this.setBounds(cellRect);

        return this;
    }

    public Component getFieldCellRendererComponent(
            FieldComponent fc,
            RenderContext context,
            Object value,
            boolean isSelected,
            boolean hasFocus)
    {
       super.getFieldCellRendererComponent(
            fc,
            context,
            value,
            isSelected,
            hasFocus);

       if (authorized) {
            boolean viewable = fc.isCellViewable(context);

            // focus is not used in rendering the content of the cell
            if (viewable) {
                // Unlike the table path, no icon inversion is passed here.
                TableRendererUtilities.renderTextAndIcon(this, context, value);
            } else {
                // No authorization to view current cell.
                setText(StandardLabels.NO_ACCESS);
            }
        } else {
           // No authorization to see specified field.
           this.setText("");
        }

       return this;

    }

    public void setText(String t)
    {
        // Only text that BasicHTML treats as HTML is rewritten; plain text is passed through
        // unchanged.
        if (BasicHTML.isHTMLString(t)) {
            t = JHTMLPane.makeNoWrapAnchors(t);
        }
        super.setText(t);
    }

    /**
     * Has an empty body, so a call to setValue changes neither the text nor the icon; the
     * rendering methods above set the content.
     */
    protected void setValue(Object value)
    {
    }

    public void setFieldConfig(SwingTemplateConfig fieldConfig, ApplicationContext context)
    {
        cellConfig = fieldConfig;
        // A null config, or a config without an AuthConstraint, leaves the field authorised.
        authorized = true;
        if (fieldConfig != null) {
            AuthConstraint constraint = fieldConfig.getAuthConstraint();
            if (constraint != null) {
               authorized = constraint.isUserAuthorizedFor(context);
            }
        }
    }

    public SwingTemplateConfig getFieldConfig() {
        return cellConfig;
    }
}
