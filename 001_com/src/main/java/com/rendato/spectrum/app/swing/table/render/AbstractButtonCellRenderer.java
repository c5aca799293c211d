package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.widget.FieldCellRenderer;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * generic renderer that shows a button inside a panel.
 * Derived classes handle the button action.
 */
public abstract class AbstractButtonCellRenderer extends JButton
        implements FieldCellRenderer, ActionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * The panel is what the renderer returns. The button sits inside it so the cell layout, not
     * the button, fills the cell.
     */
    protected JPanel panel = new JPanel();
    /**
     * Holds the context of the most recently rendered cell, so the derived action handler can use
     * it.
     */
    protected ApplicationContext appContext;

    /**
     * constructor for AbstractButtonCellRenderer
     */
    protected AbstractButtonCellRenderer()
    {
        // The field initializer has already created the panel, because initializers run after the
        // JButton constructor.
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(this);
        // The button listens to itself, and subclasses react in actionPerformed.
        addActionListener(this);
    }

    /**
     * get the text to show on the button for this cell
     * @param value the value to render
     */
    protected String getText(FieldComponent fc, RenderContext context, Object value)
    {
        // Defaults to the button's current text; override to derive the label from the value.
        return getText();
    }

    /**
     * get the component that can be used to render individual table cells
     * @param fc The JAttributeTable that contains this cell
     * @param context The definition of the cell identifies by row, column
     * in the JAttributeTable context
     * @param value the value to render
     * @param isSelected        True if the specified cell is selected.
     * @param hasFocus          If true, render cell appropriately.
     *
     * @return the panel holding the button
     */
    public Component getFieldCellRendererComponent(
        FieldComponent fc,
        RenderContext context,
        Object value,
        boolean isSelected,
        boolean hasFocus)
    {
        // Stored before the text is computed, so getText overrides can already rely on appContext.
        appContext = context.getApplicationContext();
        String text = getText(fc, context, value);
        setText(text);
        return panel;
    }

    public Component getTableCellRendererComponent(
        JTable table,
        Object obj,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
        // Table rendering is not provided by this class; only the field-cell path returns a
        // component.
        return null;
    }

    public void setBackground(Color c)
    {
        // only applied while the superclass constructor runs, before the panel exists
        if (panel == null) {
            super.setBackground(c);
        }
    }
}
