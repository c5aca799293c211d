// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.viewing.tool;

import java.awt.event.MouseEvent;

/** Dragging scrolls the view. */
public class TSEPanTool extends com.tomsawyer.interactive.tool.TSTool {
    private java.awt.Point last;
    public void onMousePressed(MouseEvent e) { last = e.getPoint(); }
    public void onMouseDragged(MouseEvent e) {
        if (null == last) return;
        getSwingCanvas().scrollBy(last.x - e.getX(), last.y - e.getY(), true);
        last = e.getPoint();
    }
    public void onMouseReleased(MouseEvent e) { last = null; }
}
