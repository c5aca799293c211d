// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.drawing.geometry.TSConstRect;

/** A drawable, selectable graph object. */
public interface TSEObject {
    TSConstRect getBounds();
    TSEGraph getOwnerGraph();
    void setSelected(boolean selected);
    boolean isSelected();
}
