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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Default cell editor for T_BOOLEAN titles. This can be used with both checkbox and radio button-style editors
 * since it turns out that JRadioButtons are really just JCheckBoxes with different icons/borders
 */
public class CheckBoxEditor
    extends AbstractCellEditor
    implements FieldCellEditor, ActionListener
{
	private static final long serialVersionUID = 1L;
	private JCheckBox checkBox = new JCheckBox();
    
    /**
     * Constructor
     */
    public CheckBoxEditor()
    {
        super();
        // Selecting or clearing the box ends editing through actionPerformed().
        checkBox.addActionListener(this);

		// Setup the editor to always be centered (horizontally and vertically in the cell)
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.setVerticalAlignment(SwingConstants.CENTER);		
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(JTable table, 
                                                 Object value, 
                                                 boolean isSelected,
                                                 int row, 
                                                 int column)
    {   
      // A new listener is added on each call and removes itself once the checkbox leaves the
      // table.
      table.addContainerListener(new ContainerListener()
       {
           public void componentAdded(ContainerEvent e)
           {
                // Focus moves to the checkbox when the table adds it, so keyboard input reaches
                // the editor.
                if(e.getChild() == checkBox)
                   e.getChild().requestFocus();                  
           }

           public void componentRemoved(ContainerEvent e)
           {
               if(e.getChild() == checkBox)
               {       
                   // this line ensures that once the checkbox
                   // is removed, the cell is redrawn with the
                   // proper information.
                   table.repaint();
                   table.removeContainerListener(this);  
               }
           }
        });

        if (isSelected)
            checkBox.setBackground(table.getSelectionBackground());
        else
        {
            // Use the BG color as defined by the column. Do this by getting the row config...
            AttributeTableModel tableModel =(AttributeTableModel)table.getModel();
            TableModelRenderContext renderContext = tableModel.getRenderContext();
            // The render context is moved to this cell before the color config reads it.
            renderContext.setColumnIndex(column);
            renderContext.setRowIndex(row);       
            
            AttributeColumnModel colModel = (AttributeColumnModel)table.getColumnModel();
            SwingRowTemplateConfig rowTempConfig = colModel.getRowConfig();
            CellColorConfig colorConfig = rowTempConfig.getCellColorConfig();
            Color bgColor = colorConfig.getBackgroundColor(renderContext);
            checkBox.setBackground(bgColor);
        }

        // Null or non-Boolean values show as unchecked.
        if (value != null && value instanceof Boolean)
            checkBox.setSelected(((Boolean)value).booleanValue());
        else
            checkBox.setSelected(false);

        // Listener may have been removed when the previous edit ended; register it once again.
        checkBox.removeActionListener(this);
        checkBox.addActionListener(this);
        return checkBox;
    }
    
    /* (non-Javadoc)
     * @see FieldCellEditor#getFieldCellEditorComponent(FieldComponent, RenderContext, java.lang.Object, boolean)
     */
    public Component getFieldCellEditorComponent(FieldComponent fc, 
                                                 RenderContext context,
                                                 Object value,
                                                 boolean isSelected)
    {
       // Takes the field component's background instead of a table color.
       checkBox.setBackground(fc.getBackground());

       if (value != null && value instanceof Boolean)
            checkBox.setSelected(((Boolean)value).booleanValue());
        else
            checkBox.setSelected(false);

       checkBox.removeActionListener(this);
       checkBox.addActionListener(this);
       return checkBox;
    }    
   
    /* (non-Javadoc)
     * Stops editing and clears out the listener to the AbstractCellEditor.
     */
    public void cancelCellEditing()
    {
    	super.cancelCellEditing();
        checkBox.removeActionListener(this);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue()
    {
    	Object value = Boolean.valueOf(checkBox.isSelected());  
        checkBox.removeActionListener(this);
        return value;
    }

    /* (non-Javadoc)
     * When an action is performed, editing is ended.
     * 
     * @param e
     *            the action event
     * @see ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // A single click commits the new value immediately.
        stopCellEditing();
    }
    
    /**
     * Determines whether or not a coordinate point(e.MouseEvent) is located within the checkBox's
     * respective bounds. This method is called from the shouldSelectCell method.
     * @param x horzizontal axis point
     * @param y vertical axis point
     * @return true only if the x, and y point is contained within the check box.
     * @see shouldSelectCell(...) 
     */
    public boolean contains(int x, int y)
    {
    	boolean result = false;
    	Dimension checkSize = checkBox.getSize();
    	Double doublew = new Double(checkSize.getWidth());
    	int width = doublew.intValue() / 2;
    	Double doubleh = new Double(checkSize.getHeight());
    	int height = doubleh.intValue() / 2;
    	
    	//double accross and down
    	int startpos = checkBox.getX();
    	int endpos = checkBox.getX() + (width * 2);
    	int toppos = checkBox.getY();
    	int bottompos = checkBox.getY() + (height * 2);
    	if (x >= startpos && x <= endpos && y >= toppos && y <= bottompos) 
    		result = true;
    	
    	return result;
    }

    /**
	 * Called from active CellEditor and restricts row/col selection. For mouse events
     * coming from a JTable, the cell is only selected if the click lies within the
     * bounds of the checkbox. Any other event selects the cell.
     * @param e the respecive event.
     */
     public boolean shouldSelectCell(EventObject e)
     {
         boolean shouldSelect = true;

         if (e != null)
         {
             Object source = e.getSource();
             // Only mouse events from a JTable are hit-tested; a null event or any other event
             // selects the cell.
             if (source instanceof JTable && e instanceof MouseEvent)
             {
         		 MouseEvent me = (MouseEvent)e; 
         		 shouldSelect = contains(me.getX(), me.getY());
             }
         }
         return shouldSelect;
     }
}
