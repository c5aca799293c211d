// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.drawing.geometry;

public class TSRect extends TSConstRect {
    public TSRect(double x1, double y1, double x2, double y2) { super(x1, y1, x2, y2); }
}
