// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.drawing;

import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.drawing.geometry.TSPoint;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.graphicaldrawing.TSEObjectUI;

/** A text label owned by a node or an edge; its size follows its text. */
public class TSLabel implements TSEObject, java.io.Serializable {
    protected TSPoint center = new TSPoint();
    private Object owner;
    private String text = "";
    private String tooltip;
    private boolean visible = true, selected;
    private int resizability;
    private TSEObjectUI ui;

    public Object getOwner() { return owner; }
    public void setOwner(Object owner) { this.owner = owner; }
    public String getText() { return text; }
    public void setText(String text) { this.text = (null == text) ? "" : text; }
    public String getTooltipText() { return tooltip; }
    public void setTooltipText(String tip) { tooltip = tip; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean b) { visible = b; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean b) { selected = b; }
    public void setResizability(int r) { resizability = r; }
    public int getResizability() { return resizability; }
    public TSEObjectUI getUI() { return ui; }
    public TSEObjectUI getLabelUI() { return ui; }
    public void setUI(TSEObjectUI ui) { this.ui = ui; if (null != ui) ui.setOwner(this); }
    public void clear() { text = ""; tooltip = null; }
    public void dispose() { owner = null; }
    /** Recomputes the centre from the owner; labels of a kind override. */
    protected void updateCenter() { }
    public TSConstPoint getCenter() { updateCenter(); return new TSConstPoint(center.getX(), center.getY()); }
    public TSConstRect getBounds() {
        updateCenter();
        String[] lines = text.split("\n");
        int n = 0;
        for (String s : lines) n = Math.max(n, s.length());
        double w = Math.max(6, n * 7 + 4), h = lines.length * 14 + 2;
        return new TSConstRect(center.getX() - w / 2, center.getY() - h / 2, center.getX() + w / 2, center.getY() + h / 2);
    }
    public TSEGraph getOwnerGraph() { return (owner instanceof TSGraphMember) ? ((TSGraphMember) owner).getOwnerGraph() : null; }
}
