package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.MouseEvent;

/**
 * Similar to AttributeTableCellRenderer, but shows a summary of all the non-empty cells in the container row/column
 * instead of the contant cell, as a tooltip
 *
 */
public class SummaryTooltipCellRenderer extends AttributeTableCellRenderer implements PivotTableRenderer {

    private static final long serialVersionUID = 1L;

    public SummaryTooltipCellRenderer() {
        super(false);
    }

    /**
     * Returns the tooltip to use.
     *
     * @param event mouse event that triggered the tooltip
     * @param context the context provided when rendering the value
     *
     * @return The tooltip.
     */
    public String getTooltipText(MouseEvent event, TableModelRenderContext context) {
        AttributeTableModel tableModel = context.getTableModel();
        String ttip = "<html><table border=0>";

        for (int iCol = 0; iCol < tableModel.getColumnCount(); iCol++) {
            if (iCol != context.getColumnIndex()) {
                Object val = tableModel.getValueAt(context.getRowIndex(), iCol);
                if (null != val) {
                    ttip += "<tr><td align=right><b>"
                            + ResourceManager.getString(tableModel.getColumnName(iCol))
                            + "</b></td><td align=left>"
                            + val.toString()
                            + "</td></tr>";
                }
            }
        }
        ttip += "</table></html>";

        return ttip;
    }
}
