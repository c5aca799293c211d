// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.event;

import com.tomsawyer.util.event.TSEvent;
import com.tomsawyer.util.event.TSEventData;

/** Type 1 for a zoom change, 2 for a change of the shown world bounds. */
public class TSEViewportChangeEvent extends TSEvent {
    public static final long ZOOM_CHANGED = 1L;
    public static final long BOUNDS_CHANGED = 2L;
    public TSEViewportChangeEvent(long type, TSEventData data, Object source) { super(type, data, source); }
}
