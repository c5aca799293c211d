// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.viewing.tool;

import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.graphicaldrawing.TSENode;
import java.awt.event.MouseEvent;

/** Dragging a rectangle selects the nodes inside it. */
public class TSESelectRegionTool extends com.tomsawyer.interactive.tool.TSTool {
    private TSConstPoint start;
    public void onMousePressed(MouseEvent e) { start = getNonalignedWorldPoint(e); }
    public void onMouseReleased(MouseEvent e) {
        if (null == start) return;
        TSConstPoint end = getNonalignedWorldPoint(e);
        TSConstRect r = new TSConstRect(start.getX(), start.getY(), end.getX(), end.getY());
        if (!e.isShiftDown()) getGraph().deselectAll();
        for (Object n : getGraph().nodes()) if (r.contains(((TSENode) n).getBounds())) ((TSENode) n).setSelected(true);
        start = null;
        getSwingCanvas().repaint();
    }
}
