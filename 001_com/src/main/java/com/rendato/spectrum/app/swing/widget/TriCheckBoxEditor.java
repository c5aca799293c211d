package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.table.AttributeColumnModel;
import com.rendato.spectrum.app.swing.table.config.SwingRowTemplateConfig;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * TriCheckBoxEditor has a JTristateCheckBox to use as an attribute value editor.
 * 
 */

public class TriCheckBoxEditor extends AbstractCellEditor implements
        FieldCellEditor, ItemListener  {

	/**
	 * The editor holds a single checkbox and returns it for every cell it edits, so each
	 * get...EditorComponent call must set the background and state again.
	 */
	private static final long serialVersionUID = 1L;

	private JTristateCheckBox checkBox;

    /**
     * Construct a TriCheckBoxEditor using the JTriStateCheckBox.
     */   
    public TriCheckBoxEditor() {
        checkBox = new JTristateCheckBox();
        // The editor listens to its own checkbox, so any state change ends the edit through
        // itemStateChanged.
        checkBox.addItemListener(this);
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setVerticalAlignment(SwingConstants.CENTER);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
	public Component getTableCellEditorComponent(JTable table, Object value, 
                                                 boolean isSelected, int row, final int column) {
        // Give the checkbox focus once it is added to the table, and repaint when it is removed
        table.addContainerListener(new ContainerListener() {
            // A new listener is added on each call. It reacts only to this editor's checkbox, so
            // other children the table adds or removes are ignored.
            public void componentAdded(ContainerEvent e) {
                if (e.getChild() == checkBox) {
                    e.getChild().requestFocus();
                }
            }
            // The listener removes itself when the checkbox leaves the table, which ends its life
            // with that edit. The repaint lets the cell be drawn again by its renderer.
            public void componentRemoved(ContainerEvent e) {
                if (e.getChild() == checkBox) {
                    table.repaint();
                    table.removeContainerListener(this);
                }
            }
        });
        
        // Selected cells take the table's selection colour. Other cells take the colour the row
        // template's CellColorConfig gives for this row and column.
        if (isSelected) {
            checkBox.setBackground(table.getSelectionBackground());
        }
        else {
            // These casts require the table to use AttributeTableModel and AttributeColumnModel.
            // Any other model throws ClassCastException.
            AttributeTableModel tableModel = (AttributeTableModel) table.getModel();
            TableModelRenderContext renderContext = tableModel.getRenderContext();
            // The render context belongs to the model and is shared, so row and column must be set
            // before getBackgroundColor reads it.
            renderContext.setColumnIndex(column);
            renderContext.setRowIndex(row);

            AttributeColumnModel colModel = (AttributeColumnModel) table.getColumnModel();
            SwingRowTemplateConfig rowTempConfig = colModel.getRowConfig();
            CellColorConfig colorConfig = rowTempConfig.getCellColorConfig();

            Color bgColor = colorConfig.getBackgroundColor(renderContext);
            checkBox.setBackground(bgColor);
        }
            
        // Null or any value that is not a State shows as NOT_SELECTED.
        if ((value != null) && (value instanceof JTristateCheckBox.State)) {
            checkBox.setState((JTristateCheckBox.State)value);
        } else {
            checkBox.setState(JTristateCheckBox.NOT_SELECTED);
        }
        checkBox.removeItemListener(this);
        checkBox.addItemListener(this);
        return checkBox;
    }

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.swing.widget.FieldCellEditor#getFieldCellEditorComponent(com.rendato.spectrum.app.swing.widget.FieldComponent, com.rendato.spectrum.app.util.render.RenderContext, java.lang.Object, boolean)
     */
	public Component getFieldCellEditorComponent(FieldComponent fc,
            RenderContext context, Object value, boolean isSelected) {
		checkBox.setBackground(fc.getBackground());
        if ((value != null) && (value instanceof JTristateCheckBox.State)) {
            checkBox.setState((JTristateCheckBox.State)value);
        } else {
            checkBox.setState(JTristateCheckBox.NOT_SELECTED);
        }

        checkBox.removeItemListener(this);
        checkBox.addItemListener(this);
        return checkBox;
    }

    /* (non-Javadoc)
     * @see javax.swing.AbstractCellEditor#cancelCellEditing()
     */
	public void cancelCellEditing() {
        super.cancelCellEditing();
        checkBox.removeItemListener(this);
    }

    /* (non-Javadoc)
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
	public Object getCellEditorValue() {
        Object value = checkBox.getState();
        // Besides returning the state, this detaches the editor from the checkbox's item events.
        // The listener is added again each time an editor component is requested.
        checkBox.removeItemListener(this);
        return value;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
	public void itemStateChanged(ItemEvent e) {
        // Any state change on the checkbox commits the edit at once.
        stopCellEditing();
    }

    /**
     * This method determines if the mouse event should be selected.
     * It makes sure that the mouse is over the checkbox.
     * If it is, then activate the checkbox editor.
     * @param e The mouse event.
     * @return True if the mouse is over the checkbox.
     *      False otherwise.
     */
    public boolean shouldSelectCell(EventObject e) {
        // Null events, non-mouse events and events whose source is not a JTable always select the
        // cell. Mouse events from a table select it only when contains accepts the point.
        boolean shouldSelect = true;
    	if (e!=null) {
            final Object source = e.getSource();
            if (source instanceof JTable && e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent)e;
                shouldSelect = contains(me.getX(), me.getY());
            } 
        } 
        return shouldSelect;
    }
    
    /**
     * This method determines if the selected point is within the rectangle of the checkbox.
     * @param x The x coordinate.
     * @param y The y coordinate.
     * @return A boolean, true if the point is inside of the checkbox, false otherwise.
     */
    public boolean contains(int x,int y) {

		boolean result = false;
		
		// The current size is read on each call. Before layout it is 0x0, and the box then shrinks
		// to a single point.
		Dimension checkSize = checkBox.getSize();
		
		// Use these dimensions to store the values of the
		// width and height of the checkbox component.
		int width,height;
		
		// This section of code will capture the width of the checBox component.
		Double doublew = new Double(checkSize.getWidth());
		// The halves truncate, so an odd width of 21 gives 10.
		width = doublew.intValue() / 2;
		
		// This section of code will capture the height of the checkBox component.
		Double doubleh = new Double(checkSize.getHeight());
		height = doubleh.intValue() / 2;
		
		// Use these values to store the positional values of the boundary.
		int startpos = checkBox.getX();

		int endpos =  checkBox.getX() + (width * 2);
		
		// For a 20x16 checkbox at x=40, y=10, the accepted box is x from 40 to 60 and y from 10
		// to 26, both ends inclusive.
		int toppos = checkBox.getY();
		
		int bottompos = checkBox.getY() + (height * 2);
		
		// This section of code will check to see if the point passed is within the boundaries of
		// the checkBox component.
		if ((x >= startpos) && (x <= endpos)) {

			if ((y >= toppos) && (y <= bottompos)) {
				
				result = true;

			} 

		}
		return result;
	}

}
