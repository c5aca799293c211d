// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.event;

import com.tomsawyer.util.event.TSEvent;
import com.tomsawyer.util.event.TSEventData;

/** Type 2 for nodes, 4 for edges, 8 for node labels. */
public class TSESelectionChangeEvent extends TSEvent {
    public static final long NODE_SELECTION_CHANGED = 2L;
    public static final long EDGE_SELECTION_CHANGED = 4L;
    public static final long NODE_LABEL_SELECTION_CHANGED = 8L;
    public TSESelectionChangeEvent(long type, TSEventData data, Object source) { super(type, data, source); }
}
