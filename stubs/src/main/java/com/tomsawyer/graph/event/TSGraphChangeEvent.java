// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graph.event;

import com.tomsawyer.util.event.TSEvent;
import com.tomsawyer.util.event.TSEventData;

public class TSGraphChangeEvent extends TSEvent {
    public static final long NODE_INSERTED = 2L;
    public static final long EDGE_INSERTED = 4L;
    public static final long NODE_REMOVED = 16L;
    public static final long EDGE_REMOVED = 32L;
    public static final long NODE_TEXT_CHANGED = 1024L;
    public TSGraphChangeEvent(long type, TSEventData data, Object source) { super(type, data, source); }
}
