package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.config.SwingTemplateConfig;
import com.rendato.spectrum.app.swing.table.render.TableRendererUtilities;
import com.rendato.spectrum.app.util.config.AuthConstraint;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * This class is the default renderer used for boolean attributes.  It
 * renders the attribute's value as a check box.
 */
public class CheckBoxRenderer extends JCheckBox implements FieldCellRenderer,
                                                           TemplateConfigurableField,
                                                           FieldCellEditRenderer,
                                                           ActionListener {

    /**
     * The renderer is one component reused for every cell, so each render call must reset any
     * state that the previous cell left behind.
     */
    private static final long serialVersionUID = 1L;
    /**
     * This constructs a default boolean attribute renderer, centered
     * horizontally and vertically.
     */
    public CheckBoxRenderer() {
        super();
        this.cellConfig = null;

        setHorizontalAlignment(JCheckBox.CENTER);
        setVerticalAlignment(JCheckBox.CENTER);
        this.addActionListener( this );
        revalidate();
        // A layout that honours minimum and maximum size keeps the check box at its natural size
        // instead of stretching it across the cell.
        setMinimumSize(getPreferredSize());
        setMaximumSize(getPreferredSize());

	}

    /**
     * This method returns a component that can render the contents of
     * a field cell style when the value has the specified value.  The
     * component must implement the javax.swing.SwingConstants
     * interface so that it knows the alignment and margin for the
     * value.
     *
     * @param fc the field cell style applied to the cell
     *
     * @param context an object that provides full context for
     * rendering the specified cell style.
     *
     * @param value the value of the model that corrsponds to the
     * cell.
     *
     * @param isSelected true if {@code value} should be rendered as if it
     * was selected.  Specific usage depends on the given cell style.
     * Note that this value should be ignored if the component uses
     * the event type of the triggering event.
     *
     * @param hasFocus true if {@code value} should be rendered as if it
     * has focus.  Specific usage depends on the given cell style.
     * Note that this value should be ignored if the component uses
     * the event type of the triggering event.
     *
     * @return the component this object will use to render the
     * specified value in the context in which it is placed -- the
     * object will be recycled to render other values for the same
     * cell style.
     */
    public Component getFieldCellRendererComponent(FieldComponent fc,
		    			           RenderContext context,
		    				   Object value,
		    				   boolean isSelected,
		    				   boolean hasFocus) {
        setFont(fc.getFont());
        setEnabled(true);
        if (hasFocus) {
            setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
        } else {
            setBorder( noFocusBorder );
        }

        //apply the cell colors to the checkbox
        TableRendererUtilities.renderColors(this, context, fc, true);

        // This must be set before renderTextAndIcon, because setIcon drops icons while the cell is
        // editable. An editable cell then shows the check box, and a read-only cell shows the
        // rendered icon.
        isEditable = fc.isCellEditable(context);
        // authorized starts false until setFieldConfig runs. Without authorization, neither the
        // selection nor the icon is updated for this cell.
        if (authorized) {
            if (isEditable) {//check if the value boolean so we know what to set
                // A null or non-Boolean value renders unchecked.
                if (value != null && value instanceof Boolean) {
                    setSelected(((Boolean) value).booleanValue());
                } else {
                    setSelected(false);
                }
            }
            TableRendererUtilities.renderTextAndIcon(this, context, value);
        }

        return this;
	}

    public Component getStartEditComponent() {
		return this;
	}

    public Component getTableCellRendererComponent( JTable table,
					   Object obj,
					   boolean isSelected,
					   boolean hasFocus,
					   int row,
					   int column )
    {
        setFont(table.getFont());
        if (hasFocus) {
            setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
        } else {
            setBorder( noFocusBorder );
        }
        setEnabled(true);


        //get the render context of the table model
        AttributeTableModel tableModel = (AttributeTableModel)table.getModel();
        // The model shares a single render context. Row and column must be set before
        // renderColors, or colors resolve for whichever cell was rendered last.
        TableModelRenderContext renderContext = tableModel.getRenderContext();
        renderContext.setColumnIndex( column );
        renderContext.setRowIndex( row );

        //apply the cell colors to the checkbox
        TableRendererUtilities.renderColors(this, renderContext, table, isSelected);

        isEditable = table.isCellEditable(row, column);
        if (authorized) {
            if (isEditable) {//check if the value boolean so we know what to set
                if (obj != null && obj instanceof Boolean) {
                    setSelected(((Boolean) obj).booleanValue());
                } else {
                    setSelected(false);
                }
            }
            // Inversion applies only when the image config allows it, and then it follows the
            // selection.
            boolean invert = false;
            if (cellConfig != null && cellConfig.getImageConfig() != null && cellConfig.getImageConfig().isInvertable())
                invert = isSelected;

            TableRendererUtilities.renderTextAndIcon(this, renderContext, obj, invert);
        }
        //for alignment
        setSize(getPreferredSize().width, getPreferredSize().height);

        return this;
    }

    /**
     * This method sets the field cell configuration.  The
     * configuration can be used to render the value or respond to
     * events that occura for the user viewing the value.
     *
     * @param fieldConfig the field cell configuration to associate
     * with this field cell.
     *
     * @param context an object that provides context for setting the
     * field cell configuration given within this context.
     */
    public void setFieldConfig(SwingTemplateConfig fieldConfig,
			       ApplicationContext context) {
        this.cellConfig = fieldConfig;
        // A null config or a config with no constraint counts as authorized.
        authorized = true;
        if (fieldConfig != null) {
            AuthConstraint constraint = fieldConfig.getAuthConstraint();
            if (constraint != null) {
                authorized = constraint.isUserAuthorizedFor(context);
            }
        }
    }

    /**
     * This method returns the field cell configuration.  The
     * configuration can be used to render the value or respond to
     * events that occura for the user viewing the value.
     *
     * @return the field cell configuration associated with this field
     * cell.
     */
    public SwingTemplateConfig getFieldConfig() {
        return cellConfig;
    }

    public void setColorConfig(CellColorConfig colorConfig) {
        this.colorConfig = colorConfig;
    }

    public CellColorConfig getColorConfig() {
        return colorConfig;
    }

    /**
     * Icons are cleared while the cell is editable, so the check box itself is shown.
     */
    @Override
    public void setIcon(Icon i) {
        this.icon = isEditable ? null : i;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    /**
     * Text is never shown. renderTextAndIcon may call setText, but that has no effect here.
     */
    @Override
    public String getText() {
        return null;
    }

    @Override
    public void setText(String text) {
        return;
    }

    public void actionPerformed(ActionEvent ev)
    {
    }

    /**
     * The full text is returned wherever the mouse is; a null value gives no tooltip.
     */
    public String getToolTipText(MouseEvent event)
    {
       return fullText;
    }

    public boolean isTruncated()
    {
        return truncated;
    }

    public void setFullText(String t)
    {
        this.fullText = t;
    }

    /**
     * The hit box is centred at (-getX()/2, -getY()/2) and spans half the size in each direction,
     * with inclusive bounds. Example: a 20x16 box at (0,0) accepts x in -10..10 and y in -8..8.
     */
    @Override
    public boolean contains(int x, int y) {
        boolean result = false;
        Dimension checkSize = this.getSize();
        // The Double is used only to truncate the width and height to int.
        Double doublew = new Double(checkSize.getWidth());
        int width = doublew.intValue() / 2;
        Double doubleh = new Double(checkSize.getHeight());
        int height = doubleh.intValue() / 2;

        int startpos = (-this.getX() / 2) - width;
        int endpos = (-this.getX() / 2) + width;
        int toppos = (-this.getY() / 2) - height;
        int bottompos = (-this.getY() / 2) + height;

        if (x >= startpos && x <= endpos && y >= toppos && y <= bottompos)
            result = true;
        return result;
    }

    /**
     * p is expected in cell-relative coordinates.
     */
    public boolean isPointInEditComponent(Point p)
    {
        return this.contains(p.x,p.y);
    }

    /**
     * This border is shared by every instance and gives a 1-pixel margin on each side when the
     * cell has no focus.
     */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    private boolean truncated = false;
    private String fullText;
    private boolean isEditable = false;

    protected SwingTemplateConfig cellConfig;
    protected boolean authorized = false;
    protected CellColorConfig colorConfig = null;
    private Icon icon;
}
