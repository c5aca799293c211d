// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.util.event;

/** Data of an event about one object. */
public class TSSingleEventData extends TSEventData {
    private final Object source, newObject;
    public TSSingleEventData(Object source, Object newObject) { this.source = source; this.newObject = newObject; }
    public Object getSource() { return source; }
    public Object getNewObject() { return newObject; }
}
