// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing;

import com.tomsawyer.drawing.TSLabel;
import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.drawing.geometry.TSPoint;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.graphicaldrawing.TSESolidObject;
import java.util.ArrayList;
import java.util.List;

/** Finds what lies under a world point, within the hit tolerance (device pixels). */
public class TSEHitTesting {
    private final TSSwingCanvas canvas;
    public TSEHitTesting(TSSwingCanvas canvas) { this.canvas = canvas; }

    private double tolerance() {
        int tol = (Integer) canvas.getPreferenceData().getOption("interactive.hitTolerance", 3);
        return tol / canvas.getZoomLevel();
    }
    /** The top-most (last painted) node whose box holds the point. */
    public TSENode getNodeAt(TSConstPoint pt, TSEGraph graph, boolean nested) {
        List<Object> nodes = graph.nodes();
        for (int i = nodes.size() - 1; i >= 0; i--)
            if (((TSENode) nodes.get(i)).getBounds().contains(pt)) return (TSENode) nodes.get(i);
        return null;
    }
    /** A node label, a node or an edge under the point, in that order. */
    public TSEObject getGraphObjectAt(TSConstPoint pt, TSEGraph graph, boolean nested) {
        for (Object n : graph.nodes())
            for (TSLabel l : ((TSENode) n).labels()) if (l.isVisible() && l.getBounds().contains(pt)) return l;
        TSENode node = getNodeAt(pt, graph, nested);
        if (null != node) return node;
        double tol = tolerance();
        for (Object o : graph.edges()) {
            TSEEdge e = (TSEEdge) o;
            List<TSConstPoint> pts = new ArrayList<TSConstPoint>();
            pts.add(e.getSourcePoint());
            for (TSPoint p : e.bendPoints()) pts.add(p);
            pts.add(e.getTargetPoint());
            for (int i = 1; i < pts.size(); i++)
                if (distance(pt, pts.get(i - 1), pts.get(i)) <= tol) return e;
        }
        return null;
    }
    public TSEGraph getGraphAt(TSConstPoint pt, TSEGraph graph) { return graph; }
    /** A selected node whose frame (its box widened by the tolerance) has the point on its edge. */
    public TSESolidObject getOwnerOfGrappleAt(TSConstPoint pt, TSEGraph graph, boolean nested) {
        double tol = tolerance();
        for (Object o : graph.selectedNodes()) {
            TSConstRect b = ((TSENode) o).getBounds();
            TSConstRect outer = new TSConstRect(b.getLeft() - tol, b.getBottom() - tol, b.getRight() + tol, b.getTop() + tol);
            if (outer.contains(pt) && !b.contains(pt)) return (TSENode) o;
        }
        return null;
    }
    private static double distance(TSConstPoint p, TSConstPoint a, TSConstPoint b) {
        double dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
        double len2 = dx * dx + dy * dy;
        double u = (0 == len2) ? 0 : Math.max(0, Math.min(1, ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / len2));
        return Math.hypot(p.getX() - a.getX() - u * dx, p.getY() - a.getY() - u * dy);
    }
}
