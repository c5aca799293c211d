/*
 * Draws one legend item: a short colored line three pixels thick, followed by black text. The
 * text, built in initialize, is the entry name. For a non-null value it adds either the number
 * with optional units or, for LONG_TYPE, the value formatted as a date and time. initialize also
 * sets the preferred size from that text and runs again whenever the name or value changes, so the
 * owning legend can re-measure entries afterwards.
 */
package com.rendato.spectrum.app.swing.chart;

import com.rendato.util.DateTimeUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JPanel;

public class GraphLegendEntry extends JPanel
    implements GraphDefs
{
    private static final long serialVersionUID = 1L;

    //
    // Constants
    //
    public static final int LINE_LENGTH = 20;  // length of the color indicator in legend
    public static final int HEIGHT_BUFFER = 3;

    //
    // Instance variables
    //
    protected String entryName;
    /**
     * Display text built by initialize; drawn in place of entryName.
     */
    protected String fullEntryName;
    protected String entryUnitsLabel;
    protected Color entryColor;
    protected Object entryValue;
    /**
     * Chooses number or date formatting in initialize; fixed at construction, since no setter
     * exists.
     */
    protected int entryValueType = GraphDefs.DOUBLE_TYPE;
    protected boolean entryVisible;

    protected DateFormat df_shortlong = null;
    Font legendFont = new Font("Dialog", Font.PLAIN, 10);
    /**
     * Measured once in the constructor; stays 0 if no font metrics are available, which puts the
     * text baseline at the vertical middle.
     */
    int legendFontAscent = 0;

    //---------------------------------------------------------------------------
    //
    //
    // Public constructor methods
    //
    public GraphLegendEntry(String entry_name, Color entry_color, 
    		                Object entry_value, int entry_value_type,
    		                String entry_units_label)
    {
    	super.setName("GraphLegendEntry");
    	
        // Created before initialize runs, because the LONG_TYPE branch formats with it.
        df_shortlong = DateTimeUtils.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);

    	entryName = entry_name;
    	entryColor = entry_color;
    	entryValue = entry_value;
    	entryValueType = entry_value_type;
    	entryUnitsLabel = entry_units_label;
        
        setOpaque ( false );
        
        FontMetrics fm = getFontMetrics (legendFont);
        if (fm != null) {
        	legendFontAscent = fm.getAscent();
        }

    	// Runs only after all fields and the font ascent are set.
    	initialize();
    }

    //---------------------------------------------------------------------------
    //
    // Override JComponent methods
    //
    public void paint(Graphics g)
    {
        super.paint(g);
        g.setFont(legendFont);
        
        drawLegendEntry(g);
    }

    //---------------------------------------------------------------------------
    //
    // Private methods
    //
    //
    // drawLegendEntry
    //
    private void drawLegendEntry(Graphics g)
    {
        Rectangle legend_area = getBounds();
        if (legend_area != null) {
        	//
        	// Draw the color indicator line
        	//
            int y_line_loc = (int)(legend_area.getHeight() / 2.0);
            g.setColor(entryColor);
            g.drawLine (0, y_line_loc, LINE_LENGTH, y_line_loc);  // horizontal line
            g.drawLine (0, y_line_loc+1, LINE_LENGTH, y_line_loc+1);  // horizontal line
            g.drawLine (0, y_line_loc-1, LINE_LENGTH, y_line_loc-1);  // horizontal line
            
            //
            // Draw the text of the legend entry
            //
            int y_text_loc = (int)((legend_area.getHeight() / 2.0) + (legendFontAscent / 2));
            // The baseline sits half the ascent below the middle, which centers the text
            // vertically. For example, height 19 and ascent 10 put the line at 9 and the baseline
            // at 14. The text starts 10 pixels past the end of the color line.
            g.setColor(Color.black);
            g.drawString(fullEntryName, LINE_LENGTH + 10, y_text_loc);
        }
    }
    
    //
    // initialize
    //
    private void initialize()
    {
    	//
    	// Build the full name to include the value (if needed)
    	//
    	if (entryValueType == GraphDefs.DOUBLE_TYPE && entryValue != null) {
    		if (entryUnitsLabel != null) {
    			// For example, name Limit, value 42 and units ms give "Limit [ 42.0 ms ]", since
    			// the value prints as a double.
    			fullEntryName = entryName + " [ " + ((Number)entryValue).doubleValue() + " " + entryUnitsLabel + " ]";
    		} else {
    			fullEntryName = entryName + " [ " + ((Number)entryValue).doubleValue() + " ]";
    		}
		} else if (entryValueType == GraphDefs.LONG_TYPE && entryValue != null) {
			// The value must be a Long holding epoch milliseconds here.
			String date = df_shortlong.format(new Date(((Long)entryValue).longValue()));
			fullEntryName = entryName + " [ " + date + " ]";
		} else {
			fullEntryName = entryName;
		}
    	
        FontMetrics fm = getFontMetrics (legendFont);
        if (fm != null) {
	    	// Width is the text width plus 40: the 20-pixel line, half that again, and 10 more.
	    	// Height is the font's line height plus 3 pixels above and below.
	    	int entry_width = fm.stringWidth(fullEntryName) +
	    			(LINE_LENGTH + (GraphLegendEntry.LINE_LENGTH / 2) + 10);
	    	int entry_height = fm.getHeight() + (HEIGHT_BUFFER * 2);
	        setPreferredSize ( new Dimension (entry_width, entry_height) );
        }
    }
  
    //---------------------------------------------------------------------------
    //
    //
    // Public Accessor methods
    //
    public String getName()
    { 
    	// Overrides the component name, so this returns the entry name rather than the name set in
    	// the constructor; the legend uses it as the map key when removing.
    	return entryName;
    }
    public void setName (String newEntryName)
    {
    	entryName = newEntryName; 
    	initialize();
    }

    public Color getColor()
    { 
    	return entryColor;
    }
    public void setColor (Color newEntryColor)
    { 
    	// Color affects neither the text nor the size, so no rebuild is needed.
    	entryColor = newEntryColor; 
    }

    public Object getValue()
    { 
    	return entryValue;
    }
    public void setValue (Object value)
    { 
    	entryValue = value;
    	initialize();
    }

    public int getEntryValueType()
    { 
    	return entryValueType;
    }
}
