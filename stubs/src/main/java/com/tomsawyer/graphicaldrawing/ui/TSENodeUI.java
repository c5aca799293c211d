// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.ui;

import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObjectUI;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSEFont;
import com.tomsawyer.graphicaldrawing.awt.TSEGraphics;
import java.awt.Color;
import java.awt.Rectangle;

/** Node look: a box with its tag, border when selected, hide mark when asked. */
public class TSENodeUI extends TSEObjectUI {
    private boolean borderDrawn, drawHideMark;
    private TSEColor borderColor = new TSEColor(Color.black), selectedColor = new TSEColor(Color.blue),
            highlightedColor = new TSEColor(Color.orange), fillColor = new TSEColor(new Color(230, 230, 240));
    private TSEFont font = new TSEFont("Dialog-plain-10");
    public boolean isBorderDrawn() { return borderDrawn; }
    public void setBorderDrawn(boolean b) { borderDrawn = b; }
    public TSEColor getBorderColor() { return borderColor; }
    public void setBorderColor(TSEColor c) { borderColor = c; }
    public TSEColor getSelectedColor() { return selectedColor; }
    public void setSelectedColor(TSEColor c) { selectedColor = c; }
    public TSEColor getHighlightedColor() { return highlightedColor; }
    public void setHighlightedColor(TSEColor c) { highlightedColor = c; }
    public TSEColor getFillColor() { return fillColor; }
    public void setFillColor(TSEColor c) { fillColor = c; }
    public TSEFont getFont() { return font; }
    public void setFont(TSEFont f) { if (null != f) font = f; }
    public boolean hasHideMark() { return drawHideMark; }
    public void setDrawHideMark(boolean b) { drawHideMark = b; }
    /** Draws the mark that tells of hidden neighbours; plain nodes draw none. */
    public void drawHideMark(TSEGraphics graphics) { }
    /** Draws a resize grapple as a small filled square. */
    public void drawEnabledGrapple(TSEGraphics graphics, int grapple, Rectangle bound) {
        graphics.getGraphics().setColor(selectedColor.getColor());
        graphics.fillRect(bound.x, bound.y, bound.width, bound.height);
    }
    protected TSENode getNode() { return (TSENode) getOwner(); }
    public double getCenterX() { return getNode().getCenterX(); }
    public double getTop() { return getNode().getBounds().getTop(); }
}
