/*
 * Renders each list item as one reused row panel of equal-width bordered labels, one per column,
 * whose text a subclass fills in through setColumnsText. On each render call the panel takes the
 * list's selection colours or its normal colours and asks the subclass for the label texts. It
 * then fixes every label to the list's width divided by the column count, and to the taller of the
 * font height and the list's fixed cell height.
 */
package com.rendato.spectrum.app.swing.list.render;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public abstract class AbstractMultiColumnCellRenderer extends JPanel implements ListCellRenderer {

	/**
	 * Columns must be at least one, because sizing reads labelarray[0].
	 */
	public AbstractMultiColumnCellRenderer(int columns) {
		
		super();
		
		this.columns = columns;
		this.setOpaque(true);
		
		setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		labelarray = new JLabel[columns];
		    
		for(int i=0;i < columns;i++){
			
			labelarray[i] = new JLabel();
			labelarray[i].setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			add(labelarray[i]);
		}
	}
	    
	public Component getListCellRendererComponent( JList list,
			                                       Object value,
			                                       int index,
			                                       boolean isSelected,
			                                       boolean cellHasFocus){
		    
		if(isSelected){
			
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
			
		}else{
			  
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		    
		setColumnsText(value, labelarray);
		setLabelSize(list);
		    
		// The same panel is returned for every cell, so text left from the previous cell stays
		// unless setColumnsText overwrites it.
		return(this);
	}
		
	public abstract void setColumnsText(Object value, JLabel[] labels);
	
	private void setLabelSize(JList list){
		  
		double totalwidth = 0,columnwidth,labelheight;
		  
		Dimension listdem = list.getSize();
		Dimension labeldem = new Dimension(0,0);
		
		// Example: a list 300 pixels wide with 3 columns gives labels 100 pixels wide.
		columnwidth = listdem.getWidth()/ columns;
		labelheight = getLabelHeight(list,labelarray[0]);
		
		for(int i=0; i < labelarray.length; i++){
		    
			labeldem.setSize(columnwidth,labelheight);
			labelarray[i].setMinimumSize(labeldem);
			labelarray[i].setMaximumSize(labeldem);
		}
	}
		
	private double getLabelHeight(JList list, JLabel label){
		
	  	// the taller of the label's font height and the list's fixed cell height
		fontmet = label.getFontMetrics(label.getFont());
		double fontheight = fontmet.getHeight();
		double listcellheight = list.getFixedCellHeight();
		
		return (listcellheight > fontheight?listcellheight:fontheight);
	}

	JLabel[] labelarray;
	FontMetrics fontmet; 
	int columns;
	
	private static final long serialVersionUID = 1L;
}
