package com.ca.sam.client.event.console;

import java.util.Date;

/**
 * Setter/getter object to hold a time range or an equivalent period.
 */
public class TimeRangeHolder  {

	protected Date timeStart 	= null; // Start date/time for date range.
	protected Date timeEnd 		= null; // End date/time for date range.
	protected int timeLast		= 1;	// Value for LAST clause.

	protected Date getStart() {
		return timeStart;
	}

	protected Date getDuration() {
		return timeEnd;
	}

	protected int getLast() {
		return timeLast;
	}

/**
 *  Compressed status check to indicate if we've provided time range info.
 */
	protected boolean isFilled() {
		// With the default timeLast of 1 this is true even when no dates are set, including right
		// after reset.
		return ((timeStart != null) || (timeLast > 0));
	}

	protected void reset() {
		timeStart = null;
		timeEnd = null;
		// Reset goes back to 1, not 0, so isFilled stays true.
		timeLast = 1;
	}
}
