// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.awt;

import java.awt.Color;

public class TSEColor implements java.io.Serializable {
    public static final TSEColor red = new TSEColor(Color.red);
    public static final TSEColor green = new TSEColor(Color.green);
    public static final TSEColor blue = new TSEColor(Color.blue);
    public static final TSEColor gray = new TSEColor(Color.gray);
    public static final TSEColor paleRed = new TSEColor(255, 153, 153);
    private final Color color;
    public TSEColor(Color color) { this.color = color; }
    public TSEColor(int r, int g, int b) { this(new Color(r, g, b)); }
    public Color getColor() { return color; }
}
