// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.drawing.TSLabel;
import com.tomsawyer.drawing.geometry.TSConstPoint;

/** An edge label placed at a fraction of the way from source to target, plus an offset. */
public class TSEEdgeLabel extends TSLabel {
    private double distance = 0.5, offX, offY;
    public void setDistanceFromSource(double d) { distance = d; }
    public void setOffset(double x, double y) { offX = x; offY = y; }
    protected void updateCenter() {
        TSEEdge edge = (TSEEdge) getOwner();
        if (null == edge || null == edge.getSourceNode() || null == edge.getTargetNode()) return;
        TSConstPoint s = edge.getSourcePoint(), t = edge.getTargetPoint();
        center.setLocation(s.getX() + (t.getX() - s.getX()) * distance + offX, s.getY() + (t.getY() - s.getY()) * distance + offY);
    }
}
