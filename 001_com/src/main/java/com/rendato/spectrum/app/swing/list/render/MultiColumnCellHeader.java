package com.rendato.spectrum.app.swing.list.render;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/* This class is used to render a list header for multiple column list rendering. Headers are displayed over
   their respective column. The header is resized when the JList which it is associated to is resized based
   upon the number of columns and the measurements of a JLabel and its font. */

public class MultiColumnCellHeader extends JPanel implements ComponentListener {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Column count comes from the titles; at least one is needed because the height is measured
	 * from the first label.
	 */
	public MultiColumnCellHeader(String[] header_titles) {
		
	    setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
	    
	    columns = header_titles.length;
	    this.setOpaque(true);

	    labelarray = new JLabel[columns];
	    
	    for(int i = 0; i < columns; i++){
	    	labelarray[i] = new JLabel(header_titles[i]);
	    	add(labelarray[i]);
	    }
	}

	/**
	 * The event source is cast to JList, so this header must listen only on a list.
	 */
	public void resizeCellHeader(ComponentEvent event){
		
		Dimension thislabel = this.getSize();
		JList list = (JList)event.getSource();
		Dimension listdem = list.getSize();
		
		// The header takes the list's width and keeps its own height.
		thislabel.setSize(listdem.getWidth(), thislabel.getHeight());
		this.setSize(thislabel);
		this.setMinimumSize(thislabel);
		this.setMaximumSize(thislabel);
		
		Dimension labeldem = new Dimension(0,0);
		// The same split as the cells: a 400 px list with 4 titles gives 100 px per header label.
		double columnwidth = listdem.getWidth()/ columns;
		double labelheight = getLabelHeight(list, labelarray[0]);
		  
		labeldem.setSize(columnwidth,labelheight);
		for(int i = 0; i < labelarray.length; i++){
			labelarray[i].setSize(labeldem);
			labelarray[i].setMinimumSize(labeldem);
			labelarray[i].setMaximumSize(labeldem);

		}
	}
	  
	//function finds height of labels
	private double getLabelHeight(JList list, JLabel label){
		
	  	// the taller of the label's font height and the list's fixed cell height
		fontmet=label.getFontMetrics(label.getFont());
		double fontheight=fontmet.getHeight();
		double listcellheight=list.getFixedCellHeight();
		return (listcellheight>fontheight?listcellheight:fontheight);
	}

	public void componentMoved(ComponentEvent event) {
		resizeCellHeader(event);
	}
	  
	public void componentShown(ComponentEvent event) {
		resizeCellHeader(event);
	}
	  
	/**
	 * Hiding the list leaves the header sizes as they were.
	 */
	public void componentHidden(ComponentEvent event) {
		;
	}
	  
	public void componentResized(ComponentEvent event) {
		resizeCellHeader(event);
	}

	JLabel[] labelarray;
	FontMetrics fontmet;
	
	int columns;
}
