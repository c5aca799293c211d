// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.drawing.geometry;

/** A point in world coordinates (y grows upwards). */
public class TSConstPoint implements java.io.Serializable {
    protected double x, y;
    public TSConstPoint() { }
    public TSConstPoint(double x, double y) { this.x = x; this.y = y; }
    public double getX() { return x; }
    public double getY() { return y; }
    public String toString() { return "(" + x + "," + y + ")"; }
}
