package com.rendato.spectrum.app.swing.chart;

import java.awt.Color;
import java.util.Date;

//------------------------------------------------------------------------------
// The GraphSeriesData interface defines the properties of the
// data associated with a series of data points
//------------------------------------------------------------------------------
public interface GraphSeriesData {

	//
	// Public methods
	//
	String getName();
	/**
	 * getName is the legend's lookup key, shared with line constant names, so a repeated name
	 * overwrites the earlier map entry. This colour draws the legend indicator.
	 */
	Color getColor();
	boolean isFillEnabled();
	int getCount();
	Date getMaxXValue();
	Date getMinXValue();
	double getMaxYValue();
	double getMinYValue();
	double getVisibleMaxYValue();
	double getVisibleMinYValue();
	Number getYValue(int visibleIndex);
	Date getXDateValue(int visibleIndex);
}
