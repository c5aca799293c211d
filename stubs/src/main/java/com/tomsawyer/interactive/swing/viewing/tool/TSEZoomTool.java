// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.viewing.tool;

import java.awt.event.MouseEvent;

/** A click zooms in around the point; with shift it zooms out. */
public class TSEZoomTool extends com.tomsawyer.interactive.tool.TSTool {
    public void onMouseReleased(MouseEvent e) {
        com.tomsawyer.interactive.swing.TSSwingCanvas c = getSwingCanvas();
        com.tomsawyer.drawing.geometry.TSConstPoint pt = getNonalignedWorldPoint(e);
        c.setZoomLevel(c.getZoomLevel() * (e.isShiftDown() ? 0.5 : 2.0), false);
        c.centerPointInCanvas(pt, true);
    }
}
