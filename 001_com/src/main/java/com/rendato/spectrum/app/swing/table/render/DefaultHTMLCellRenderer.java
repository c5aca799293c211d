package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.widget.FieldCellRenderer;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Table and field cell renderer that shows the value's text in an HTML capable label, so cells
 * can hold markup and hyperlinks. Colours and font follow the table; the focused cell gets the
 * look and feel's focus border.
 */
public class DefaultHTMLCellRenderer extends JHTMLLabel implements FieldCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Used in place of the focus border whenever the cell does not have focus.
     */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * @param isSelectable whether the user can select and copy the text of the cell
     */
    public DefaultHTMLCellRenderer(boolean isSelectable) {
        super(true, isSelectable);
        setOpaque(true);
        setBorder(noFocusBorder);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        setFont(table.getFont());
        setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : noFocusBorder);
        setValue(value);
        return this;
    }

    public Component getFieldCellRendererComponent(FieldComponent fc, RenderContext context, Object value,
            boolean isSelected, boolean hasFocus) {
        setFont(fc.getFont());
        setForeground(fc.getForeground());
        setBackground(fc.getBackground());
        setBorder(noFocusBorder);
        setValue(value);
        return this;
    }

    /**
     * Shows the value's text; null shows as empty.
     */
    protected void setValue(Object value) {
        setText((value == null) ? "" : value.toString());
    }
}
