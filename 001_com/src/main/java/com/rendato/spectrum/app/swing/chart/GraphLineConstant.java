package com.rendato.spectrum.app.swing.chart;

import java.awt.Color;
import java.util.Date;

//------------------------------------------------------------------------------
// The GraphLineConstant interface defines the properties of a
// constant line drawn on the graph
//------------------------------------------------------------------------------
public interface GraphLineConstant {

	//
	// Public methods
	//
	String getName();
	/**
	 * Horizontal constants show the y value in the legend and vertical ones show the x value. The
	 * legend keys entries by getName, shared with series names.
	 */
	Number getYValue();
	Date getXValue();
	/**
	 * DOUBLE_TYPE or LONG_TYPE, which picks how the legend formats the value.
	 */
	int getValueType();
	int getOrientation();
	Color getColor();
}
