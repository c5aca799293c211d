// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing;

import java.awt.Point;

/** World-to-device transform of a canvas: device = (world - origin) * scale, y flipped. */
public class TSTransform {
    private final double scale, left, top;
    public TSTransform(double scale, double worldLeft, double worldTop) { this.scale = scale; left = worldLeft; top = worldTop; }
    public double getScaleX() { return scale; }
    public Point pointToDevice(double x, double y) {
        return new Point((int) Math.round((x - left) * scale), (int) Math.round((top - y) * scale));
    }
    public double xToWorld(int x) { return left + x / scale; }
    public double yToWorld(int y) { return top - y / scale; }
}
