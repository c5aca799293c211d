// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing;

/** A path (bend) node of an edge. */
public class TSEPNode {
    private final TSEEdge owner;
    private boolean selected;
    public TSEPNode(TSEEdge owner) { this.owner = owner; }
    public TSEEdge getOwner() { return owner; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean b) { selected = b; }
}
