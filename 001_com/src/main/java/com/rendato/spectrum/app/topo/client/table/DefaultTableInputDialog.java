/*
 * Builds the input panel of a table dialog, with one labelled input widget per attribute laid out
 * in a TableLayout grid, and checks and collects the entered values when OK is pressed.
 * initInputPanel creates one AttrItem per attribute and keeps them in itemList, and onOkButton
 * reads them back in that order. In edit mode with more than one attribute, each row gets a No
 * Change checkbox linked to its field. Required fields must be non-empty. Only values that differ
 * from their initial value, or whose initial value is null, go into the result list.
 */
package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.AttributeValueInputWidget;
import com.rendato.spectrum.app.swing.widget.AttributeWidgetListPanel;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class DefaultTableInputDialog extends AbstractTableInputDialog
{
	private static final long serialVersionUID = 1L;
    /**
     * Columns 0, 2 and 4 hold the label, the No Change checkbox and the value field, separated by
     * gaps of 10 and 5. There are no rows at first; initInputPanel inserts them.
     */
    private static final double[][] PANEL_SIZES = {{-2.0, 10, -2.0, 5, -2.0}, {}};

    private AttributeConfig attrConfig;

    /**
     * Holds the widgets, label text and initial value for one attribute row.
     */
    private static class AttrItem
    {
    	int attrID;
    	JCheckBox noChangeCB;
    	JComponent valueField;
    	JLabel label;
    	String labelStr;
    	Object initialValue;

    	AttrItem(AttributeConfig attrConfig, int attrID, Object initValue, String labelStr, boolean allowNoChange, boolean required)
    	{
    		initialValue = initValue;
    		// A row with No Change is never marked required, since leaving its value unchanged is
    		// allowed.
    		if(allowNoChange) 
    			required = false;

    		this.attrID = attrID;
    		this.labelStr = labelStr;
    		
    		// Required labels get a trailing " *" and are made bold below.
    		label = new JLabel(labelStr + (required ? " *" : ""), null, SwingConstants.RIGHT);
    		valueField = AttributeValueInputWidget.getAttrInputWidget(attrConfig, attrID, initValue);

    		if(required)
    			label.setFont(label.getFont().deriveFont(Font.BOLD));
    		
    		if(allowNoChange) {
        	    // The field starts disabled because the checkbox starts selected. The action
        	    // listener then keeps the field enabled exactly when the box is not selected.
        	    valueField.setEnabled(false);

    			noChangeCB = new JCheckBox(ResourceManager.getString(AttributeWidgetListPanel.class, "noChange"));
        	    noChangeCB.setSelected(true);
        	    noChangeCB.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
               		    JCheckBox cb = (JCheckBox)e.getSource();
               		    valueField.setEnabled( ! cb.isSelected() );
					}
        	    });   		    

        	    // Make the field appear "disabled" with respect to the look but still alow
        	    // the user to enter values. The effect of clicking on a disabled field should be the 
        	    // same clicking on the No Change checkbox (they're linked).
        	    MouseListener ml = new MouseAdapter() {
					// A press on the field while No Change is selected clears the box through
					// doClick. That fires the action listener and enables the field, and the press
					// is then dispatched again so the component receives it.
					public void mousePressed(MouseEvent e) {
						Component c = (Component)e.getSource();
						if(noChangeCB.isSelected()) {
							noChangeCB.doClick();
					        c.dispatchEvent(e);
						}
					}
            	};

            	// Traverse through the value field and set the mouse listener for
            	// all sub-components.
        	    WindowUtils.traverseChildren( valueField, new WindowUtils.Traverser() {
        	    	// The listener goes on each component the traverser visits, so a press on an
        	    	// inner part of a compound widget is caught too.
        	    	public void processComponent(Component c) {
        	    		c.addMouseListener(ml);
        	    	}
        	    }, true);
    		}
    	}
    	
    	public Object getInitialValue()
    	{
    		return initialValue;
    	}
    };
    
    /**
     * Holds one AttrItem per attribute, in the order of the attribute list passed to
     * initInputPanel.
     */
    private ArrayList itemList;
    
    /**
     * Constructor.
     */
	public DefaultTableInputDialog(Component parent)
	{
		super(parent);
		itemList = new ArrayList();
	}

	protected JComponent initInputPanel(List attrValueList, List attrLabels, boolean edit)
	{
		try {
			// If this throws, the dialog gets an empty panel and itemList stays empty, so
			// onOkButton returns true and adds nothing.
			attrConfig = (AttributeConfig)ContextFactory.getContextObject(
	  				"com.rendato.util.attribute.attrConfig", "application", context); 
		}
		catch(Throwable e) {
			e.printStackTrace();
			return new JPanel();
		}
		
        TableLayout layout = new TableLayout(PANEL_SIZES);
        JPanel fieldPanel = new JPanel(layout);

        int row = 0;
        
        // Rows 0 and 1 hold the required-fields note, spanning all five columns, and a 10-pixel
        // gap, so attribute rows start at row 2.
        if(requiredAttrIDs.length > 0) {
	        layout.insertRow(0, -2.0);
	        layout.insertRow(1, 10);
	        
        	fieldPanel.add(getRequiredLabel(), "0,0,4,0");
            row = 2;
        }
        
        // With a single attribute there is one row and no No Change checkbox, because
        // allowNoChange is false even when editing. The label goes in column 2, beside the field.
        if(attrValueList.size() == 1) {
        	layout.insertRow(row, -2.0);
        	
	    	Attribute a = (Attribute)attrValueList.get(0);
	
	    	AttrItem item = new AttrItem(attrConfig, a.getAttrID(), a.getValue(), 
	    			                     (String)attrLabels.get(0), false, isRequiredAttr(a.getAttrID()));
	    	itemList.add(item);
	    	
	        fieldPanel.add(item.label, "2," + row);
	        fieldPanel.add(item.valueField, "4," + row);
        }
        else {
	        for(int i = 0; i < attrValueList.size(); i++) {
		    	Attribute a = (Attribute)attrValueList.get(i);
		    	 
		    	// r keeps this item's row, and row advances by two, the second row being a 5-pixel
		    	// gap. For example, with the required note and three attributes, the items land on
		    	// rows 2, 4 and 6.
		    	int r = row;

	            layout.insertRow(row++, -2.0);
	            layout.insertRow(row++, 5);
		    	
		    	AttrItem item = new AttrItem(attrConfig, a.getAttrID(), a.getValue(), 
		    			                     (String)attrLabels.get(i), edit, isRequiredAttr(a.getAttrID()));
		    	itemList.add(item);
		    	
		        fieldPanel.add(item.label, "0," + r);
		        if(item.noChangeCB != null) {
		        	fieldPanel.add(item.noChangeCB, "2," + r);
		        }
		        fieldPanel.add(item.valueField, "4," + r);
	        }
        }

        JScrollPane jcp = new JScrollPane(fieldPanel);
        jcp.setBorder( BorderFactory.createEmptyBorder(0,0,0,0) );
        jcp.setViewportBorder( BorderFactory.createEmptyBorder(0,0,0,0) );

    	// Limit the height of the list panel to 30% of the screen. If it
    	// takes more space to display the cmponents we'll make the list panel scrollable.
    	int maxHeight = ComponentUtils.getHeight(0.3);
    	// The preferred height is capped only when the content is taller than 30% of the screen.
    	// The width is then taken from the field panel itself.
    	Dimension ps = jcp.getPreferredSize();
    	if(ps.height > maxHeight) {
    		// Set preferred size for list panel. We'll have to add the width of
    		// vertical scroll bar to avoid getting horizontal scroll bar in the scroll pane.
    		ps = fieldPanel.getPreferredSize();
    		int width = ps.width + jcp.getVerticalScrollBar().getMaximumSize().width;
    		jcp.setPreferredSize(new Dimension(width, maxHeight));
    	}
		
        return jcp;
	}

    /**
     * Called when user presses on the OK button.
     * 
     * @param attrValList List that will hold changed attribute values (if user clicks OK).
     * @return boolean true if it's OK to continue and false otherwise.
     */
	protected boolean onOkButton(List attrValList)
	{
		boolean ok = true;
		
        // The required check runs only when some attribute is required. The first empty required
        // field shows a message and stops the loop.
        if(requiredAttrIDs.length > 0) {
        	for(int i=0; i<itemList.size(); i++)
        	{
    			AttrItem item = (AttrItem)itemList.get(i);
    			try
    			{
    				String valueString = null;
	    			if ( isRequiredAttr(item.attrID) )
	    			{
	    				// The value is read as a String only to test whether it is empty. An
	    				// exception while reading it also fails OK, but shows no message.
	    				valueString = (String)AttributeValueInputWidget.getAttrWidgetValue(item.valueField, String.class, false);
	    			
	    				if ( valueString == null || valueString.length() == 0 )
						{
	    					showRequiredAttrMsg(item.labelStr);
	    					ok = false;
	    					break;
						}
	    			}
    			}
    			catch(Throwable ex)
    			{
    				ok = false;
    				break;
    			}
        	}
        }

        if(ok) {
	        for(int i=0; i<itemList.size(); i++)
	        {
	        	AttrItem item = (AttrItem)itemList.get(i);
	        	
	        	// Items with No Change selected are skipped. Items without a checkbox are always
	        	// read.
	        	if( item.noChangeCB == null || ! item.noChangeCB.isSelected() )
	        	{
	        		try {
	        			Object value = AttributeValueInputWidget.getAttrWidgetValue( 
	        					item.valueField, attrConfig.getAttributeClass(item.attrID) );
	    
	        			Object initial_value = item.getInitialValue();
	        			// Unchanged values are left out, so a field still showing its initial
	        			// value 5 adds nothing. A null initial value always counts as changed.
	        			if( initial_value == null || ! initial_value.equals(value))
	        				attrValList.add( new Attribute( item.attrID, value ) );
	        		}
	        		catch(Throwable ex) {
	        			// A failed read stops collection, but attributes added before it remain in
	        			// attrValList.
	        			ok = false;
	        			break;
	        		}
	        	}
	        }
        }
         
        return ok;
	}	

}
