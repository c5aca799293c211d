// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing;

/** Holds the drawing properties of one object; the canvas reads them when it paints. */
public class TSEObjectUI implements java.io.Serializable {
    private Object owner;
    public Object getOwner() { return owner; }
    public void setOwner(Object owner) { this.owner = owner; }
}
