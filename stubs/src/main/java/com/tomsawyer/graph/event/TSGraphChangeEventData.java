// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graph.event;

import com.tomsawyer.util.event.TSSingleEventData;

public class TSGraphChangeEventData extends TSSingleEventData {
    public TSGraphChangeEventData(Object source, Object newObject) { super(source, newObject); }
}
