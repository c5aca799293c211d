package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.util.render.RenderContext;

import javax.swing.JTable;

/**
 * link renderer that displays a cell as a link when the cell is editable.
 */
public class AttributeTableEditCellRenderer extends AttributeTableLinkCellRenderer
{
    private static final long serialVersionUID = 1L;

    public AttributeTableEditCellRenderer()
    {
        this(false);
    }

    public AttributeTableEditCellRenderer(boolean isSelectable)
    {
        super(isSelectable);
    }

    /**
     * Assume that if the cell is editable, then the link should be used.
     * @param table The table that contains this cell
     * @param value the value to render
     * @param row The row of the cell
     * @param column The column of the cell
     */
    protected boolean displayLink(JTable table, Object value, int row, int column)
    {
        return table.isCellEditable(row, column);
    }

    /**
     * Assume that if the cell is editable, then the link should be used.
     * @param fc The JAttributeTable that contains this cell
     * @param context The definition of the cell identifies by row, column
     * in the JAttributeTable context
     */
    protected boolean displayLink(FieldComponent fc, RenderContext context)
    {
        return fc.isCellEditable(context);
    }
}
