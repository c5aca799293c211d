// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.drawing.event;

import com.tomsawyer.util.event.TSEvent;
import com.tomsawyer.util.event.TSEventData;

public class TSDrawingChangeEvent extends TSEvent {
    public static final long NODE_MOVED = 1L;
    public TSDrawingChangeEvent(long type, TSEventData data, Object source) { super(type, data, source); }
}
