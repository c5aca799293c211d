package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * Renderer used for header cells
 */
public class DefaultHeaderCellRenderer extends DefaultColorCellRenderer {

    /**
     * Default UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Used to give the panel a more 3D look.  This border is used for
     * all header cells.
     */
    private static final Border headerBorder = BorderFactory.createRaisedBevelBorder(); 

    /**
     * Icon for display when the header value names an image instead of a resource string.
     */
    private Icon titleIcon = null;

    /**
     * Icon set through setIcon, drawn after the title icon.
     */
    private Icon labelIcon;

    /**
     * Renders data in the cell.  Also applies a custom border and color configuration
     * to the panel.
     * @param table
     * @param value
     * @param isSelected
     * @param hasFocus
     * @param row
     * @param column
     * @return the rendering component
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable,
     *      Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // The model must be an AttributeTableModel. Its render context is shared, so row and
        // column are set on it before rendering.
        AttributeTableModel tableModel = (AttributeTableModel) table.getModel();

        TableModelRenderContext renderContext = tableModel.getRenderContext();
        renderContext.setColumnIndex(column);
        renderContext.setRowIndex(row);

        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                renderContext);

        if (component instanceof JComponent) {
            ((JComponent) component).setBorder(headerBorder);

            // Tooltips are set only for managed models; the column is found by name in the table
            // config, skipping null entries.
            if (tableModel instanceof ManagedTableModel) {
                // us the column name to get the tool tip
	            String columnName = table.getColumnName(column);
	            ManagedTableModel mngTblModel = (ManagedTableModel)tableModel;
	            TableConfig tblConfig = mngTblModel.getTableConfig();
	            List columnNames = tblConfig.getColumnList();	            
	            Iterator colIterator = columnNames.iterator();
	            ColumnConfig colConfig = null;
	            while( colIterator.hasNext() )
	            {
	            	ColumnConfig c = (ColumnConfig)colIterator.next();
	            	if( c != null )
	            	{
	            		if( c.getName().equals(columnName) )
	            		{
	            			colConfig = c;
	            			break;
	            		}
	            	}
	            }

                // If no column in the config matches the header name, colConfig is still null
                // here.
                String tooltip = null;
                if (colConfig != null)
                    tooltip = getToolTip( colConfig );

	            // set the tool tip on the component
	            ((JComponent)component).setToolTipText(tooltip);

                return component;
            }
        }

        return component;
    }

    /**
     * Set the value to be rendered.  May be a string or an icon.
     * @param value
     */
    protected void setValue(Object value) {
        // The string is first taken as a resource key. Only when the lookup hands back the same
        // instance (==) is it taken as an image name.
        this.titleIcon = null;
        super.setIcon(this.labelIcon);
        if (value != null && value instanceof String) {
            String newValue = ResourceManager.getString((String) value, LocaleManager.getApplicationLocale());
            if (newValue == value) {
                this.titleIcon = ImageMap.getImage((String) value);
                super.setIcon(titleIcon);
            }
            // With an image the text is cleared so only the icon shows.
            if (this.titleIcon == null)
                value = newValue;
            else
                value = null;
        }
        super.setValue(value);
    }
    
    /** 
     * This sets <labelIcon>.  If titleIcon is not null, super.setIcon will 
     * set titleIcon as the icon.
     * @param newIcon
     * @see javax.swing.JLabel#setIcon(javax.swing.Icon)
     */
    public void setIcon(Icon newIcon) {
        // labelIcon is kept for paintComponent, while the title icon stays the label's own icon.
        this.labelIcon = newIcon;
        if (this.titleIcon != null)
            super.setIcon(this.titleIcon);
        else
            super.setIcon(newIcon);
    }

    /**
     * Paints the title icon, followed by the label icon if one is set.
     * @param g graphics context for the icons
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (this.titleIcon != null) {
            
            Insets insets = getInsets();

            // Centers the icon in the height inside the insets, offset by the bottom inset. E.g.
            // height 24, insets 2/2, icon 16 gives y = (24-4-16)/2+2 = 4.
            int y = ((getHeight() - (insets.top + insets.bottom) - titleIcon.getIconHeight()) / 2)
                    + insets.bottom;
            int x = insets.left;
            this.titleIcon.paintIcon(this, g, x, y);
            if (this.labelIcon != null) {
                y = ((getHeight() - (insets.top + insets.bottom) - labelIcon.getIconHeight()) / 2)
                        + insets.bottom;
                // The label icon starts 2 pixels after the title icon, e.g. x = 2 + 16 + 2 = 20.
                x = x + this.titleIcon.getIconWidth() + 2;
                this.labelIcon.paintIcon(this, g, x, y);
            }
        }
        
    }
        
    /**
     * Returns the string that represents the tool tip for this column
     * @param columnConfig
     */
    private String getToolTip( ColumnConfig columnConfig )
    {
        // Lookup order: the configured tooltip resource, then the resource "<name>_tooltip" (e.g.
        // "Status_tooltip"). If that key comes back unresolved, the attribute description is used,
        // but only when the column has exactly one attribute. Otherwise there is no tooltip.
        String tooltip = null;
    	tooltip = columnConfig.getToolTip();
    	tooltip = ResourceManager.getString(tooltip);
    	
    	String tag = columnConfig.getName();
    	String testTag = tag + "_tooltip";
    	
    	if( tooltip == null )
    	{
    		tooltip = ResourceManager.getString( testTag );
    	}
    	
    	if( tooltip==null || tooltip.equals(testTag) )
    	{
    		tooltip = null;
    		List attrList = columnConfig.getAttributeList();
    		if( attrList != null && attrList.size() == 1)
    		{
    			// Attribute list entries are Numbers holding attribute IDs.
    			int attrID  = ((Number)attrList.get(0)).intValue();
    			tooltip = Attribute.getDesc(attrID);
    		}
    	}
    	
    	return tooltip;
    }

}
