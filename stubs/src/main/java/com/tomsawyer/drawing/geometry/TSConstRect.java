// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.drawing.geometry;

/** A rectangle in world coordinates; top is the larger y. */
public class TSConstRect implements java.io.Serializable {
    protected double left, bottom, right, top;
    public TSConstRect(double x1, double y1, double x2, double y2) {
        left = Math.min(x1, x2); right = Math.max(x1, x2);
        bottom = Math.min(y1, y2); top = Math.max(y1, y2);
    }
    public double getLeft() { return left; }
    public double getRight() { return right; }
    public double getTop() { return top; }
    public double getBottom() { return bottom; }
    public double getWidth() { return right - left; }
    public double getHeight() { return top - bottom; }
    public double getCenterX() { return (left + right) / 2; }
    public double getCenterY() { return (top + bottom) / 2; }
    public TSConstPoint getCenter() { return new TSConstPoint(getCenterX(), getCenterY()); }
    public boolean contains(TSConstRect r) {
        return r.left >= left && r.right <= right && r.bottom >= bottom && r.top <= top;
    }
    public boolean contains(TSConstPoint p) {
        return p.getX() >= left && p.getX() <= right && p.getY() >= bottom && p.getY() <= top;
    }
    public TSConstRect union(TSConstRect r) {
        if (null == r) return this;
        return new TSConstRect(Math.min(left, r.left), Math.min(bottom, r.bottom), Math.max(right, r.right), Math.max(top, r.top));
    }
    public String toString() { return "[" + left + "," + bottom + "," + right + "," + top + "]"; }
}
