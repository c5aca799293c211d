// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.drawing.geometry;

public class TSPoint extends TSConstPoint {
    public TSPoint() { }
    public TSPoint(double x, double y) { super(x, y); }
    public void setLocation(double x, double y) { this.x = x; this.y = y; }
}
