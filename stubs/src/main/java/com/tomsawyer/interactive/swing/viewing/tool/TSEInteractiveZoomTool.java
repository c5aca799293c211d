// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.viewing.tool;

import java.awt.event.MouseEvent;

/** Dragging up zooms in, dragging down zooms out. */
public class TSEInteractiveZoomTool extends com.tomsawyer.interactive.tool.TSTool {
    private int lastY = -1;
    public void onMousePressed(MouseEvent e) { lastY = e.getY(); }
    public void onMouseDragged(MouseEvent e) {
        if (lastY < 0) return;
        getSwingCanvas().setZoomLevel(getSwingCanvas().getZoomLevel() * Math.pow(1.01, lastY - e.getY()), true);
        lastY = e.getY();
    }
    public void onMouseReleased(MouseEvent e) { lastY = -1; }
}
