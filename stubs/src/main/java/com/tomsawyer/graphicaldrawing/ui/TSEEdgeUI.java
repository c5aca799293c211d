// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.ui;

import com.tomsawyer.graphicaldrawing.TSEObjectUI;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

public class TSEEdgeUI extends TSEObjectUI {
    private TSEColor highlightedColor = new TSEColor(java.awt.Color.orange);
    public TSEColor getHighlightedColor() { return highlightedColor; }
    public void setHighlightedColor(TSEColor c) { highlightedColor = c; }
}
