package com.ca.sam.client.detail;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Combo box renderer whose cells carry their own text as tool tip, so a label cut short by the
 * width of the list can still be read in full.
 */
public class ComboBoxCellTTipRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = 1L;

    public ComboBoxCellTTipRenderer() {
        super();
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setToolTipText(value == null ? null : value.toString());
        return this;
    }
}
