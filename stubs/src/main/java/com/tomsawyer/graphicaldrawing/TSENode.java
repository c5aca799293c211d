// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.drawing.geometry.TSSize;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.ui.TSEImageNodeUI;
import com.tomsawyer.graphicaldrawing.ui.TSENodeUI;
import java.util.ArrayList;
import java.util.List;

public class TSENode extends TSNode implements TSESolidObject {
    private double centerX, centerY, width = 40, height = 40;
    private int resizability;
    private boolean selected, highlighted, checked;
    private TSEObjectUI ui;
    private final List<TSENodeLabel> labels = new ArrayList<TSENodeLabel>();

    public TSENode() { setUI(new TSENodeUI()); }
    /** The node's text: its tag. */
    public String getText() { return getTagString(); }
    public TSConstPoint getCenter() { return new TSConstPoint(centerX, centerY); }
    public double getCenterX() { return centerX; }
    public double getCenterY() { return centerY; }
    public void setCenterX(double x) { centerX = x; }
    public void setCenterY(double y) { centerY = y; }
    public void setCenter(double x, double y) { centerX = x; centerY = y; }
    public double getWidth() { return width; }
    public double getHeight() { return height; }
    public void setWidth(double w) { width = w; }
    public void setHeight(double h) { height = h; }
    public void setSize(double w, double h) { width = w; height = h; }
    public TSSize getSize() { return new TSSize(width, height); }
    /** Fits the node to its image when its UI asks for that. */
    public void resize() {
        if (ui instanceof TSEImageNodeUI && ((TSEImageNodeUI) ui).isFitToImage() && null != ((TSEImageNodeUI) ui).getImage()) {
            java.awt.Image img = ((TSEImageNodeUI) ui).getImage().getImage();
            if (img.getWidth(null) > 0) setSize(img.getWidth(null), img.getHeight(null));
        }
    }
    public void setResizability(int r) { resizability = r; }
    public int getResizability() { return resizability; }
    public TSConstRect getBounds() {
        return new TSConstRect(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }
    public boolean intersectsNodeFrame(TSConstPoint pt) { return getBounds().contains(pt); }
    /** Nodes here hold no nested graphs, so none is expanded. */
    public boolean isExpanded() { return false; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean b) {
        if (b == selected) return;
        TSEGraph g = getOwnerGraph();
        if (null != g && !g.fireSelection(this, 2L, b)) return;
        selected = b;
        if (null != g) g.selectionChanged(this, 2L, b);
    }
    public boolean isHighlighted() { return highlighted; }
    public void setHighlighted(boolean b) { highlighted = b; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean b) { checked = b; }
    public TSEObjectUI getUI() { return ui; }
    public TSENodeUI getNodeUI() { return (TSENodeUI) ui; }
    public void setUI(TSEObjectUI ui) { this.ui = ui; if (null != ui) ui.setOwner(this); resize(); }
    public void insert(TSENodeLabel label) { label.setOwner(this); labels.add(label); }
    public List<TSENodeLabel> labels() { return new ArrayList<TSENodeLabel>(labels); }
    /** Drops the node's labels. */
    public void clear() { labels.clear(); }
}
