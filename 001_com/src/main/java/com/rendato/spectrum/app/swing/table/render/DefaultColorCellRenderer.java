package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.widget.ColorConfigurableField;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTable;

/**
 * Renders data in the cell.  Also applies a custom border and color configuration
 * to the panel.
 */
public class DefaultColorCellRenderer extends DefaultHTMLCellRenderer implements ColorConfigurableField {

    /**
     * Default UID
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Null values render as empty text.
     */
    private static String NULL_STRING = "";

    /**
     * Need to hold on to user defined color configuration
     */
    protected CellColorConfig colorConfig = null;

    /**
     * Bounds of the last cell rendered through the TableModelRenderContext method, without
     * intercell spacing; subclasses use it to place the link panel.
     */
    protected Rectangle cellRect;
    
    
	public DefaultColorCellRenderer() {
		this(false);
	}

	public DefaultColorCellRenderer(boolean isSelectable)
	{
		super(isSelectable);
	}

    /**
     * Set the color configuration
     * @param colorConfig
     */
    public void setColorConfig(CellColorConfig colorConfig)
    {
        this.colorConfig = colorConfig;
    }

    /**
     * Get the color configuration
     * @return CellColorConfig
     * @see com.rendato.spectrum.app.swing.widget.ColorConfigurableField#getColorConfig()
     */
    public CellColorConfig getColorConfig()
    {
        return this.colorConfig;
    }

    /**
     * Renders data in the cell, applies the colors and remembers the cell bounds.
     * @param table
     * @param value
     * @param isSelected
     * @param hasFocus
     * @param renderContext
     * @return the rendering component
     */
    protected Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, TableModelRenderContext renderContext) {

        // The render context must already carry this cell's row and column.
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                renderContext.getRowIndex(), renderContext.getColumnIndex());

        // Colors are applied after the base rendering, so they are the last colors set on this
        // component.
        TableRendererUtilities.renderColors(this, renderContext, table, isSelected);
        
        this.cellRect = table.getCellRect(renderContext.getRowIndex(), renderContext.getColumnIndex(), false);

        return component;
    }

    /**
     * Uses custom algorithm to set color
     * @param fc
     * @param context
     * @param value
     * @param isSelected
     * @param hasFocus
     * @return the rendering component
     * @see com.rendato.spectrum.app.swing.widget.FieldCellRenderer#getFieldCellRendererComponent(com.rendato.spectrum.app.swing.widget.FieldComponent,
     *      com.rendato.spectrum.app.util.render.RenderContext,
     *      java.lang.Object, boolean, boolean)
     */
    public Component getFieldCellRendererComponent(FieldComponent fc, RenderContext context, Object value,
            boolean isSelected, boolean hasFocus) {
        Component component = super.getFieldCellRendererComponent(fc, context, value, isSelected, hasFocus);
        // Field rendering gets the same color treatment after the base rendering.
        TableRendererUtilities.renderColors(this, context, fc, isSelected);
        return component;
    }
    
    /** 
     * A null value is rendered as NULL_STRING.
     * @param value
     * @see com.rendato.spectrum.app.swing.table.render.DefaultHTMLCellRenderer#setValue(java.lang.Object)
     */
    protected void setValue(Object value) {
        if (value == null)
            value = NULL_STRING;
        super.setValue(value);
    }
    
}
