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
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A single instance is returned for every cell it paints, so each render call must reset enabled
 * state, font, border and colours.
 */
public class TriCheckBoxRenderer extends JTristateCheckBox implements FieldCellRenderer, TemplateConfigurableField, FieldCellEditRenderer, ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Used in place of the focus highlight border whenever the cell does not have focus.
     */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    private Icon icon;

    protected SwingTemplateConfig cellConfig;

    /**
     * Stays false until setFieldConfig runs. While false, the render methods set only colours,
     * font and border, and leave state, text and icon alone.
     */
    protected boolean authorized = false;
    
    protected CellColorConfig colorConfig = null;

    private String fullText;

    private boolean truncated = false;

    /**
     * Reassigned on every render call. setIcon reads it, so an icon is kept only when the most
     * recently rendered cell was not editable.
     */
    private boolean isEditable = false;

	private Dimension checkSize;
    
    /**
     * Construct a TriCheckboxRenderer using the JTristateCheckBox.
     *
     */
    public TriCheckBoxRenderer() {
        this.cellConfig = null;
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setVerticalAlignment(SwingConstants.CENTER);
        // The listener does nothing. The checkbox state always comes from the model value, never
        // from clicks on this component.
        this.addActionListener(this);
        this.revalidate();
        // The size is pinned to the preferred size at construction. checkSize captures it once,
        // and contains uses that fixed hit area even if font or border change later.
        this.setMinimumSize(this.getPreferredSize());
        this.setMaximumSize(this.getPreferredSize());
        this.setSize(this.getPreferredSize().width, this.getPreferredSize().height);
        checkSize = this.getSize();
    }

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.swing.widget.FieldCellRenderer#getFieldCellRendererComponent(com.rendato.spectrum.app.swing.widget.FieldComponent, com.rendato.spectrum.app.util.render.RenderContext, java.lang.Object, boolean, boolean)
     */
    public Component getFieldCellRendererComponent(FieldComponent fc, RenderContext context,                                        
                                            Object value, boolean isSelected, boolean hasFocus) {
        // Re-enabled on every call because the same instance paints all cells.
        this.setEnabled(true);
        setFont(fc.getFont());

        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else {
            setBorder(noFocusBorder);
        }

		TableRendererUtilities.renderColors(this, context, fc,
                isSelected);

        // Only editable cells have their state set from the value, with null or non-State values
        // becoming NOT_SELECTED. Text and icon rendering runs for every authorized cell.
        isEditable = fc.isCellEditable(context);
        if (authorized) {
            if (isEditable) {
                if ((value != null) && (value instanceof JTristateCheckBox.State)) {
                    this.setState((JTristateCheckBox.State)value);
                } else {
                    this.setState(JTristateCheckBox.NOT_SELECTED);
                }
            }

            TableRendererUtilities.renderTextAndIcon(this, context, value);
        }

        return this;
    }
    
    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.swing.widget.FieldCellEditRenderer#getStartEditComponent()
     */
	public Component getStartEditComponent() {
		return this;
	}

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object obj,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        setFont(table.getFont());

        if (hasFocus) {
            setBorder(UIManager
                    .getBorder("Table.focusCellHighlightBorder"));
        } else {
            setBorder(noFocusBorder);
        }

        // Requires an AttributeTableModel. The shared render context must get row and column
        // before renderColors reads it.
        AttributeTableModel tableModel = (AttributeTableModel) table.getModel();
        TableModelRenderContext renderContext = tableModel.getRenderContext();

        this.setEnabled(true);

        renderContext.setColumnIndex(column);
        renderContext.setRowIndex(row);

        TableRendererUtilities.renderColors(this, renderContext, table,
                isSelected);
        
        isEditable = table.isCellEditable(row, column);
        if (authorized) { 
            if (isEditable) {
                if ((obj != null) && (obj instanceof JTristateCheckBox.State)) {
                    this.setState((JTristateCheckBox.State)obj);
                } else {
                    this.setState(JTristateCheckBox.NOT_SELECTED);
                }
            }

            TableRendererUtilities.renderTextAndIcon(this, renderContext, obj);
        }

        return this;
    }

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.swing.widget.TemplateConfigurableField#setFieldConfig(com.rendato.spectrum.app.swing.config.SwingTemplateConfig, com.rendato.spectrum.app.util.context.ApplicationContext)
     */
    public void setFieldConfig(SwingTemplateConfig fieldConfig, ApplicationContext context) {
        this.cellConfig = fieldConfig;

        // With a null config or no AuthConstraint the renderer counts as authorized. Otherwise the
        // constraint decides for the given context.
        authorized = true;
        if (fieldConfig != null) {
            AuthConstraint constraint = fieldConfig.getAuthConstraint();

            if (constraint != null) {
                authorized = constraint.isUserAuthorizedFor(context);
            }
        }
    }

    /**
     * Get the SwingTemplateConfig for the attribute value associated with this component.
     * @return the SwingTemplateConfig.
     */
    public SwingTemplateConfig getFieldConfig() {
        return cellConfig;
    }

    /**
     * Set the CellColorConfig for the attribute value associated with this component.
     * @param colorConfig
     */
    public void setColorConfig(CellColorConfig colorConfig) {
        this.colorConfig = colorConfig;
    }

    /**
     * Get the CellColorConfig for the attribute value associated with this component.
     * @return the CellColorConfig.
     */
    public CellColorConfig getColorConfig() {
        return colorConfig;
    }

    /**
     * Set the icon for this component.
     * @param i the icon.
     */
    public void setIcon(Icon i) {
        if (!isEditable) {
            this.icon = i;
        }
    }

    /**
     * Get the icon for this component.
     * @return the icon.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Set the text for this component.
     * @param text the text.
     */
    public void setText(String text) {
        // Don't use text
    }
    
    /**
     * Get the text for this component.
     * @return the text.
     */
    public String getText() {
        // Always null. Text passed to setText is discarded.
        return null;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
	public void actionPerformed(ActionEvent ev) {
		// This component does not need action events.
		// We set the state of the checkbox based on the model and not changes
		// from the component.
		
	}
	
	/**
	 * Overriden method. Returns the value of the text string.
	 * @param event A mouse event.
	 * @return the text for the toolTipText to use.
	 */
	public String getToolTipText(MouseEvent event) {
		// The tooltip is the same anywhere over the component. When fullText is null, Swing shows
		// no tooltip.
		return fullText;
	}
  
    public boolean isTruncated() {
        return truncated;
    }

		
	/**
	 * Set the truncate text for this label. This is the text put on the tool tip.
	 * @param t the truncate text 
	 */
	public void setFullText(String t) {
		fullText = t;
	}
    
    /**
     * This method determines if the selected point is over the checkbox within the boundaries.
     * @param x The x coordinate.
     * @param y The y coordinate.
     * @return A boolean, true if the point is inside of the checkbox, false otherwise.
     */
    public boolean contains(int x,int y) {

		boolean result = false;
		
		// Uses the size captured in the constructor, not the current size. The bounds formula is
		// the same as the editor's, so 20x16 at x=40, y=10 accepts x -30..-10 and y -13..3.
		Double doublew = new Double(checkSize.getWidth());
		
		int width;
		
		width = doublew.intValue() / 2;
		
		Double doubleh = new Double(checkSize.getHeight());
		
		int height;
		
		height = doubleh.intValue() / 2;
		
		int startpos = (-getX() / 2) - width;

		int endpos =  (-getX() / 2) + width;
		
		int toppos = (-getY() / 2) - height;
		
		int bottompos = (-getY() / 2) + height;

		if ((x >= startpos) && (x <= endpos)) {

			if ((y >= toppos) && (y <= bottompos)) {
				
				result = true;

			} 

		}
		return result;
	}
    
    /**
     * This method determines if the point is over the checkbox while the checkbox is not disabled.
     *  
     * @return a boolean true if the point is in the enabled checkbox, false otherwise.
     */
    public boolean isPointInEditComponent(Point p) {
    	
		boolean result = false;
		
		// A checkbox in either disabled state never counts as a hit, whatever the point.
		if ( !(getState().equals(JTristateCheckBox.DISABLED_SELECTED)) && !(getState().equals(JTristateCheckBox.DISABLED_NOT_SELECTED))) {
			result = contains(p.x, p.y);
		}

    	return result;
    }
}
