// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.util.event;

/** An event: its type bit, its data and the object it came from. */
public class TSEvent extends java.util.EventObject {
    private final long type;
    private final TSEventData data;
    public TSEvent(long type, TSEventData data, Object source) { super(source); this.type = type; this.data = data; }
    public long getType() { return type; }
    public TSEventData getData() { return data; }
    public boolean isGroupEvent() { return data instanceof TSGroupEventData; }
}
