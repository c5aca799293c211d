// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.ui;

import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.util.TSProperty;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/** Edge look: line colour, style (0 solid, 2 dash, 3 dot), width and arrows (1 source, 2 target). */
public class TSEPolylineEdgeUI extends TSEEdgeUI {
    private TSEColor lineColor = new TSEColor(Color.gray), selectedColor = new TSEColor(Color.blue);
    private int lineStyle, lineWidth = 1, arrowType = 2;
    private double arrowWidth = 3, arrowHeight = 8, bendWidth = 5, bendHeight = 5;
    private final Map<String, Object> properties = new HashMap<String, Object>();
    public TSEColor getLineColor() { return lineColor; }
    public void setLineColor(TSEColor c) { lineColor = c; }
    public TSEColor getSelectedColor() { return selectedColor; }
    public void setSelectedColor(TSEColor c) { selectedColor = c; }
    public int getLineStyle() { return lineStyle; }
    public void setLineStyle(int s) { lineStyle = s; }
    public int getLineWidth() { return lineWidth; }
    public void setLineWidth(int w) { lineWidth = w; }
    public int getArrowType() { return arrowType; }
    public void setArrowType(int t) { arrowType = t; }
    public double getArrowWidth() { return arrowWidth; }
    public void setArrowWidth(double w) { arrowWidth = w; }
    public double getArrowHeight() { return arrowHeight; }
    public void setArrowHeight(double h) { arrowHeight = h; }
    public void setBendWidth(double w) { bendWidth = w; }
    public void setBendHeight(double h) { bendHeight = h; }
    public void setProperty(TSProperty p) { properties.put(p.getName(), p.getValue()); }
    public Object getProperty(String name) { return properties.get(name); }
    /** Offset into the dash pattern, for dashes that move. */
    public float getDashPhase() { return 0f; }
    /** Back to the defaults. */
    public void reset() {
        lineColor = new TSEColor(Color.gray); selectedColor = new TSEColor(Color.blue);
        lineStyle = 0; lineWidth = 1; arrowType = 2; arrowWidth = 3; arrowHeight = 8;
    }
}
