// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.viewing.tool;

import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObject;
import java.awt.event.MouseEvent;

/** A click on an edge centres the view on the edge's far end from the click. */
public class TSELinkNavigationTool extends com.tomsawyer.interactive.tool.TSTool {
    public void onMouseReleased(MouseEvent e) {
        com.tomsawyer.drawing.geometry.TSConstPoint pt = getNonalignedWorldPoint(e);
        TSEObject obj = getHitTesting().getGraphObjectAt(pt, getGraph(), false);
        if (!(obj instanceof TSEEdge)) return;
        TSEEdge edge = (TSEEdge) obj;
        TSENode s = edge.getSourceNode(), t = edge.getTargetNode();
        double ds = Math.hypot(s.getCenterX() - pt.getX(), s.getCenterY() - pt.getY());
        double dt = Math.hypot(t.getCenterX() - pt.getX(), t.getCenterY() - pt.getY());
        getSwingCanvas().centerPointInCanvas((ds < dt ? t : s).getCenter(), true);
    }
}
