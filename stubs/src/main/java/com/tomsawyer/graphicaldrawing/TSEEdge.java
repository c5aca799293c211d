// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.drawing.geometry.TSPoint;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graphicaldrawing.ui.TSEEdgeUI;
import com.tomsawyer.graphicaldrawing.ui.TSEPolylineEdgeUI;
import java.util.ArrayList;
import java.util.List;

public class TSEEdge extends TSEdge implements TSEObject {
    private boolean selected, highlighted, visible = true;
    private TSEObjectUI ui;
    private final List<TSEEdgeLabel> labels = new ArrayList<TSEEdgeLabel>();
    private final List<TSPoint> bends = new ArrayList<TSPoint>();

    public TSEEdge() { setUI(new TSEPolylineEdgeUI()); }
    public TSEEdgeLabel addLabel() { TSEEdgeLabel l = new TSEEdgeLabel(); l.setOwner(this); labels.add(l); return l; }
    public void remove(TSEEdgeLabel label) { labels.remove(label); }
    public List<TSEEdgeLabel> labels() { return new ArrayList<TSEEdgeLabel>(labels); }
    public List<TSPoint> bendPoints() { return new ArrayList<TSPoint>(bends); }
    public void reroute(List<TSPoint> points) { bends.clear(); if (null != points) bends.addAll(points); }
    public boolean isStraight() { return bends.isEmpty(); }
    public TSENode getSourceNode() { return (TSENode) super.getSourceNode(); }
    public TSENode getTargetNode() { return (TSENode) super.getTargetNode(); }
    public TSConstPoint getSourcePoint() { return getSourceNode().getCenter(); }
    public TSConstPoint getTargetPoint() { return getTargetNode().getCenter(); }
    /** Both end nodes are in the graph and shown. */
    public boolean isReachable() {
        return null != getSourceNode() && getSourceNode().isViewable() && null != getTargetNode() && getTargetNode().isViewable();
    }
    public TSConstRect getBounds() {
        TSConstPoint s = getSourcePoint(), t = getTargetPoint();
        TSConstRect r = new TSConstRect(s.getX(), s.getY(), t.getX(), t.getY());
        for (TSPoint p : bends) r = r.union(new TSConstRect(p.getX(), p.getY(), p.getX(), p.getY()));
        return r;
    }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean b) { visible = b; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean b) {
        if (b == selected) return;
        TSEGraph g = getOwnerGraph();
        if (null != g && !g.fireSelection(this, 4L, b)) return;
        selected = b;
        if (null != g) g.selectionChanged(this, 4L, b);
    }
    public boolean isHighlighted() { return highlighted; }
    public void setHighlighted(boolean b) { highlighted = b; }
    public TSEObjectUI getUI() { return ui; }
    public TSEEdgeUI getEdgeUI() { return (TSEEdgeUI) ui; }
    public void setUI(TSEObjectUI ui) { this.ui = ui; if (null != ui) ui.setOwner(this); }
}
