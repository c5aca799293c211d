package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.widget.FieldCellEditor;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.HyperlinkListener;

/**
 * generic editor for a panel.  Derivation classes must implement setupPanel.
 *
 */
public abstract class AbstractPanelCellEditor extends AbstractCellEditor
        implements FieldCellEditor, ActionListener
{
    private static final long serialVersionUID = 1L;

    // A JPanel subclass that makes the panel larger than the cell size.
    private static class EditPanel extends JPanel
    {
        private static final long serialVersionUID = 1L;

        EditPanel()
        {
        }

        /**
         * overide in order to intercept a call to setBounds, to see
         * which way we need to resize the component.
         */
        public void setBounds(int x, int y, int width, int height)
        {
            // we are currently editing, so work with that.
            if (this.getParent() != null)
            {
                // Only after the panel is added to the table is there a parent to clamp against.
                // Before that, the cell bounds are used as they are.
                calculateBounds(x, y, width, height);
            }
            else // we are not editing, so just use the size passed in.
            {
                super.setBounds(x, y, width, height);
            }
        }

        /**
         * Grows the bounds to the content's preferred size, with a minimum of 200x100, then shifts
         * them to stay inside the parent. Example: an 80x16 cell at x=300 in a 350-wide parent,
         * with 150x40 content, becomes 200x100, and x moves to 150.
         */
        public void calculateBounds(int x, int y, int width, int height)
        {
            int oldWidth = width;
            int oldHeight = height;

            // Requires setupPanel to have added at least one component; with none, getComponent(0)
            // throws.
            Dimension d = this.getComponent(0).getPreferredSize();

            if (d.width >= width)
            {
                width = d.width;
            }

            // set a reasonable minimum size
            if (width < 200)
            {
                width = 200;
            }

            if (d.height >= height)
            {
                height = d.height;
            }

            // set a reasonable minimum size
            if (height < 100)
            {
                height = 100;
            }

            if (this.getParent() != null)
            {
                Rectangle parent = this.getParent().getBounds();

                if (x + width > parent.width)
                {
                    // Shifts left by the overflow. If that passes the parent's left edge, the
                    // width is cut instead.
                    x -= (x + width) - parent.width;
                    if (x < parent.x)
                    {
                        width -= parent.x - x;
                        x = parent.x;
                    }
                }
                if (y + height > parent.height)
                {
                    // Shifts up by the overflow, cutting the height if it passes the parent's top
                    // edge.
                    y -= (y + height) - parent.height;
                    if (y < parent.y)
                    {
                        height -= (parent.y - y);
                        y = parent.y;
                    }
               }
            }
            // only update the bounds if they have changed.
            if (oldWidth != width || oldHeight != height)
            {
                super.setBounds(x, y, width, height);
            }
      }
    }

    /**
     * call back function to give derivations an opportunity to render
     * content in the panel.
     * @param value The table model value to render
     * @param context The definition of the cell identifies by row, column
     * in the JAttributeTable context
     * @param renderPanel The panel to render information on
     * @param font the base font
     * @param background the background color
     * @param inTable if rendering in table, then will be true, else if
     * rendering in a dialog will be false.
     */
    protected abstract void setupPanel(
        Object value,
        RenderContext context,
        JPanel renderPanel,
        Font font,
        Color background,
        boolean inTable);

    /**
     * call back function to provide html to place in the button
     */
    protected String getButtonHTML()
    {
        return null;
    }

    /**
     * Hyperlink listener to attach to the button.
     */
    protected HyperlinkListener getHyperlinkListener()
    {
        return null;
    }

    /**
     * render the component in the table.
     */
    public Component getTableCellEditorComponent(
        JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column)
    {
        if (value != null) {
            // A new panel per edit, so the listener below can tell this edit's panel apart from
            // earlier ones.
            final EditPanel editPanel = new EditPanel();
            final JTable theTable = table;

            // The table's model must be an AttributeTableModel, or this cast throws.
            AttributeTableModel tableModel = (AttributeTableModel) table.getModel();

            RenderContext renderContext = tableModel.getRenderContext();

            setupPanel(value, renderContext, editPanel, table.getFont(), table.getBackground(), true);

            // Bounds are recomputed once the panel is actually added, since the first setBounds
            // call can come while it has no parent.
            theTable.addContainerListener(new ContainerListener() {
                public void componentAdded(ContainerEvent e) {
                    if (e.getChild() == editPanel)
                    {
                        Rectangle bounds = editPanel.getBounds();
                        editPanel.calculateBounds(bounds.x, bounds.y, bounds.width, bounds.height);
                    }
                }

                public void componentRemoved(ContainerEvent e) {
                    if (e.getChild() == editPanel)
                    {
                        // The repaint clears the area the enlarged panel covered outside the cell.
                        // Removing the listener stops one listener piling up per edit.
                        theTable.repaint();
                        theTable.removeContainerListener(this);
                    }
                }
            });

            return editPanel;
        }
        // A null value gets no editor component.
        return null;
    }

    /**
     * render the component in the text area.
     */
    public Component getFieldCellEditorComponent(
        FieldComponent fc,
        RenderContext context,
        Object value,
        boolean isSelected)
    {
        JPanel panel = new JPanel();
        panel.setBackground(fc.getBackground());
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // render actual value
        setupPanel(value, context, panel, fc.getFont(), fc.getBackground(), false);

        // add button panel
        String buttonHtml = getButtonHTML();
        // Without custom HTML the standard button panel is used; otherwise the HTML and its
        // hyperlink listener are attached.
        if (buttonHtml == null) {
            // This editor is the button's ActionListener, so pressing the button ends the edit
            // through actionPerformed.
            TextAreaCellEditor.addHTMLButtonPanel(panel, this, fc.getFont(), fc.getBackground());
        } else {
            TextAreaCellEditor.addHTMLButtonPanel(panel, this, fc.getFont(), fc.getBackground(), buttonHtml,
                getHyperlinkListener());
        }

        return panel;
    }

    /**
     * The cell is always editable.
     */
    public boolean isCellEditable(java.util.EventObject e)
    {
        return true;
    }

    /**
     * The cell is always selected when editing starts.
     */
    public boolean shouldSelectCell(java.util.EventObject e)
    {
        return true;
    }

    public void cancelCellEditing()
    {
        fireEditingCanceled();
    }

    /**
     * When the button is pressed, stop the editing.
     */
    public void actionPerformed(ActionEvent e)
    {
        stopCellEditing();
    }
}
