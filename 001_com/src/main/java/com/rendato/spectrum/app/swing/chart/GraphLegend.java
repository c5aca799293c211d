/*
 * Keeps a flow-laid-out panel of legend entries, one per data series and one per constant line, in
 * step with a graph data model. updateLegend rebuilds all entries from the model at once. The
 * series and line-constant change callbacks add, update or remove single entries, each looked up
 * by name in legendEntryMap. After every change the panel recomputes its own minimum and preferred
 * height from how many rows the entries need at the current width, using the tallest entry height
 * seen so far.
 */
package com.rendato.spectrum.app.swing.chart;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JViewport;

public class GraphLegend extends JPanel
    implements GraphDefs
{
    private static final long serialVersionUID = 1L;

    //
    // Instance variables
    //
    Font defaultFont = new Font("Dialog", Font.PLAIN, 10);
    /**
     * Held per GraphLegend, so clearing it affects only this legend, and size calculation counts
     * only this legend's entries.
     */
    protected final Map legendEntryMap = new HashMap ();
    /**
     * Units text given to entries that show a y value (series and horizontal line constants); the
     * x label goes to vertical line constants.
     */
    private String yAxisUnitsLabel = null;
    private String xAxisUnitsLabel = null;
    /**
     * Tallest preferred entry height seen. It is only raised in the two add methods and never
     * lowered by removals or rebuilds, so the row height covers every entry added since
     * construction.
     */
    private double maxLegendEntryHeight = 0.0;

    //---------------------------------------------------------------------------
    //
    //
    // Public constructor methods
    //
	public GraphLegend(String y_axis_units_label, String x_axis_units_label)
	{
		// With no model, the legend starts empty until entries are added or a model is set.
		this(null, y_axis_units_label, x_axis_units_label);
	}
	
    public GraphLegend(GraphDataModel dataModel, String y_axis_units_label, String x_axis_units_label)
    {
    	super.setName("GraphLegend");
    	
    	yAxisUnitsLabel = y_axis_units_label;
    	xAxisUnitsLabel = x_axis_units_label;

        setOpaque(false);
        setLayout(new FlowLayout());
        
        // Called last, after both units labels are stored, because building entries reads them.
        setGraphDataModel(dataModel);
    }

    //---------------------------------------------------------------------------
    //
    // Data model methods
    //
	public void setGraphDataModel(GraphDataModel dataModel)
	{
        // A null model is ignored here and leaves the current entries in place, whereas
        // graphDataChanged(null) clears them.
        if (dataModel != null) {
        	updateLegend(dataModel);
        }
	}

    //---------------------------------------------------------------------------
    //
    //
    // Override JComponent methods
    //
    public void paint(Graphics g)
    {
        super.paint(g);
        //
        // Set the default font
        //
        g.setFont(defaultFont);
    }
   
    //---------------------------------------------------------------------------
    //
    // Public methods
    //
    public void addSeriesLegendEntry(GraphSeriesData seriesData)
    {
    	// Series entries carry no value, so they show only the name; the y units label is passed
    	// but is not displayed without a value.
    	GraphLegendEntry legend_entry = new GraphLegendEntry(seriesData.getName(), seriesData.getColor(), null, GraphDefs.DOUBLE_TYPE, yAxisUnitsLabel);
        // Keyed by name: an entry whose name is already present replaces the earlier one in the
        // map, while both stay as child components.
        legendEntryMap.put(seriesData.getName(), legend_entry);
        add(legend_entry);

        double entryHeight = legend_entry.getPreferredSize().getHeight();
        if (entryHeight > maxLegendEntryHeight) {
        	maxLegendEntryHeight = entryHeight;
        }
    }

    public void addLineConstantLegendEntry(GraphLineConstant lineConstant)
    {
    	String unitsLabel = null;
    	int orientation = lineConstant.getOrientation();
    	Object lineValue = null;
    	// Horizontal lines mark a y level, so they show the y value with the y units. Any other
    	// orientation is treated as vertical and shows the x date, as epoch milliseconds, with the
    	// x units.
    	if (orientation == GraphDefs.HORIZONTAL) {
    		unitsLabel = yAxisUnitsLabel;
        	lineValue = lineConstant.getYValue(); 
    	} else {
    		unitsLabel = xAxisUnitsLabel;
        	// The legend entry shows an x value (LONG_TYPE) from its epoch milliseconds.
        	lineValue = lineConstant.getXValue() != null ? Long.valueOf(lineConstant.getXValue().getTime()) : null;
    	}
    	GraphLegendEntry legend_entry = new GraphLegendEntry(lineConstant.getName(), 
    			                                             lineConstant.getColor(), 
    			                                             lineValue, 
    			                                             lineConstant.getValueType(), 
    			                                             unitsLabel);
        legendEntryMap.put(lineConstant.getName(), legend_entry);
        add(legend_entry);

        double entryHeight = legend_entry.getPreferredSize().getHeight();
        if (entryHeight > maxLegendEntryHeight) {
        	maxLegendEntryHeight = entryHeight;
        }
    }

    public void seriesDataChanged(GraphDataModel dataModel, int[] indicies) 
    {
    	for (int i=0; i<indicies.length; i++) {
    		GraphSeriesData seriesData = dataModel.getDataSeries(indicies[i]);
    		// Found by the series' current name, so only an entry already keyed under that name
    		// gets its color and name refreshed; unmatched names are skipped.
    		GraphLegendEntry legendEntry = (GraphLegendEntry) legendEntryMap.get(seriesData.getName());
    		if (legendEntry !=  null) {
    			legendEntry.setColor(seriesData.getColor());
    			legendEntry.setName(seriesData.getName());
    		}
    	}

    	// Need to re-calculate the preferred size
    	calculatePreferredSize();
    }

    public void seriesDataAdded(GraphDataModel dataModel, int[] indicies) 
    {
    	for (int i=0; i<indicies.length; i++) {
    		GraphSeriesData seriesData = dataModel.getDataSeries(indicies[i]);
    		// A null series at an index is skipped rather than added.
    		if (seriesData !=  null) {
    			addSeriesLegendEntry(seriesData);
    		}
    	}

    	// Need to re-calculate the preferred size
    	calculatePreferredSize();
    }

    public void seriesDataRemoved(GraphDataModel dataModel, GraphSeriesData[] removedData) 
    {
    	for (int i=0; i<removedData.length; i++) {
    		GraphSeriesData seriesData = removedData[i];
    		GraphLegendEntry legendEntry = (GraphLegendEntry) legendEntryMap.get(seriesData.getName());
    		if (legendEntry !=  null) {
    			remove(legendEntry);
    			// Removed under the entry's name, which equals the key it was just found under.
    			legendEntryMap.remove(legendEntry.getName());
    		}
    	}

    	// Need to re-calculate the preferred size
    	calculatePreferredSize();
    }

    public void lineConstantsChanged(GraphDataModel dataModel, int[] indicies) 
    {
    	for (int i=0; i<indicies.length; i++) {
    		GraphLineConstant lineConstant = dataModel.getLineConstant(indicies[i]);
    		GraphLegendEntry legendEntry = (GraphLegendEntry) legendEntryMap.get(lineConstant.getName());
    		if (legendEntry !=  null) {
    			legendEntry.setColor(lineConstant.getColor());
    			legendEntry.setName(lineConstant.getName());
            	int orientation = lineConstant.getOrientation();
            	// Same orientation split as addLineConstantLegendEntry; setValue rebuilds the
            	// entry's text and size.
            	if (orientation == GraphDefs.HORIZONTAL) {
            		legendEntry.setValue(lineConstant.getYValue()); 
            	} else {
            		legendEntry.setValue(lineConstant.getXValue() != null ? Long.valueOf(lineConstant.getXValue().getTime()) : null); 
            	}
    		}
    	}

    	// Need to re-calculate the preferred size
    	calculatePreferredSize();
    }

    public void lineConstantsAdded(GraphDataModel dataModel, int[] indicies) 
    {
    	for (int i=0; i<indicies.length; i++) {
    		GraphLineConstant lineConstant = dataModel.getLineConstant(indicies[i]);
    		if (lineConstant !=  null) {
    			addLineConstantLegendEntry(lineConstant);
    		}
    	}

    	// Need to re-calculate the preferred size
    	calculatePreferredSize();
    }

    public void lineConstantsRemoved(GraphDataModel dataModel, GraphLineConstant[] removedData) 
    {
    	for (int i=0; i<removedData.length; i++) {
    		GraphLineConstant lineConstant = removedData[i];
    		GraphLegendEntry legendEntry = (GraphLegendEntry) legendEntryMap.get(lineConstant.getName());
    		if (legendEntry !=  null) {
    			remove(legendEntry);
    			legendEntryMap.remove(legendEntry.getName());
    		}
    	}

    	// Need to re-calculate the preferred size
    	calculatePreferredSize();
    }

    public void graphDataChanged(GraphDataModel dataModel) 
    {
		//
		// Rebuild all the legend entries
		//
		updateLegend(dataModel);
    }

    //
    // calculatePreferredSize
    //
    public void calculatePreferredSize()
    {
        int hGap;
        int vGap;
        
        FlowLayout fl = (FlowLayout)getLayout();
        vGap = fl.getVgap();
        hGap = fl.getHgap();
        Dimension componentDimension = null;
        
        // Inside a viewport, the viewport's width decides wrapping, not this panel's own width.
        // getSize returns a new Dimension, so setting its height below does not resize the parent.
        Component parent = getParent();
        if (parent instanceof JViewport) {
        	componentDimension = parent.getSize();
        } else {
        	componentDimension = getSize();
        }

        double componentWidth = componentDimension.getWidth();

        //
        // Determine the number of lines needed to contain all the legend entries
        //
        if (componentWidth > 0.0 && legendEntryMap.size() > 0) {
	        Collection col = legendEntryMap.values();
	        Iterator iter = col.iterator();
	        int lineSum = 0;
	        int numRows = 1;
	        while (iter.hasNext()) {
	        	GraphLegendEntry legend_entry = (GraphLegendEntry)iter.next();
	            Dimension d = legend_entry.getPreferredSize();
	            // Each entry is counted with a horizontal gap on both sides, walking entries in
	            // map order. Example: width 300, hGap 5, entry widths 120, 120, 100 give sums 130,
	            // 260, then 370, which exceeds 300. The sum then restarts at 110 and the row count
	            // becomes 2.
	            lineSum += (d.getWidth()+(hGap*2));
	            if (lineSum > componentWidth) {
	                //
	                // About to overflow the parent panel
	                //
	                lineSum = (int)(d.getWidth() + (hGap*2));
	                numRows++;
	            }
	        }
	
	        //
	        // Resize this panel
	        //
	        int height = (int)(maxLegendEntryHeight * numRows);
	        // Rows times the tallest entry, plus a vertical gap above each row and one below the
	        // last. For example, height 19 and vGap 5 over 2 rows give 38 + 15 = 53; the width
	        // stays the measured width.
	        componentDimension.height = height + (vGap*(numRows+1));
	
	        //
	        // set min and preferred size
	        //
	        setMinimumSize(componentDimension);
	        setPreferredSize(componentDimension);
        }
    }

    //---------------------------------------------------------------------------
    //
    // Private methods
    //
    private void updateLegend(GraphDataModel dataModel)
    {
    	// First, remove all the legend entries
    	removeAll();
    	// Empties this legend's lookup.
    	legendEntryMap.clear();

    	// The clearing above happens even for a null model, so graphDataChanged(null) leaves the
    	// legend empty.
    	if (dataModel != null) {
	    	//
	    	// Add the series data to the graph
	    	//
	        for (int i=0; i<dataModel.getSeriesCount(); i++) {
	        	// Series entries are added before line constants, so they come first in the flow
	        	// order.
	        	GraphSeriesData seriesData = dataModel.getDataSeries(i);
	        	addSeriesLegendEntry(seriesData);
	        }
	        
	    	//
	    	// add the line constants
	    	//
	        for (int i=0; i<dataModel.getLineConstantCount(); i++) {
	        	GraphLineConstant lineConstant = dataModel.getLineConstant(i);
	        	addLineConstantLegendEntry(lineConstant);
	        }
    	}
  	
    	//
    	// Need to re-calculate the preferred size
    	//
    	calculatePreferredSize();
    }
}
