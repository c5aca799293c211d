/*
 * A table cell renderer that escapes at signs in string values through JHTMLPane. It then disables
 * the cells of rows whose MDR_NAME is a static connector, as ImportServiceDialog.isStatConnector
 * decides.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.table.render.AttributeTableCellRenderer;
import com.rendato.spectrum.app.swing.widget.JHTMLPane;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.table.AttributeTableModel;

import java.awt.Component;

import javax.swing.JTable;

public class StaticConnectorCellRenderer extends AttributeTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        if (value instanceof String) {
            // The base renderer shows the escaped string; non-string values pass through
            // unchanged.
            value = JHTMLPane.escapeAtSymbols((String)value);
        }
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        return checkToEnable(c, table, row, column);
    }

    boolean isImportServicesTable = false;

    // Disable the cell when the row's source is a static connector.
    private Component checkToEnable(Component c, JTable table, int row, int column)
    {
        // The table's model must be an AttributeTableModel that holds the MDR name as a String.
        AttributeTableModel atm = (AttributeTableModel) table.getModel();


        String srcName = (String) atm.getValueByAttrID(row, AttributeID.MDR_NAME);

        // The enabled state is set on every call, in both directions, so a state left by an
        // earlier cell can't carry over. A row without a name stays enabled.
        c.setEnabled(srcName == null || !ImportServiceDialog.isStatConnector(srcName));

        return c;
    }
}
