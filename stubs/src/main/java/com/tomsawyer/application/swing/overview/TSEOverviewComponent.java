// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.application.swing.overview;

import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSTransform;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;

/** The whole graph, fitted, with the canvas's visible area drawn as a rectangle; a click centres the canvas there. */
public class TSEOverviewComponent extends JComponent {
    private static final long serialVersionUID = 1L;
    private TSSwingCanvas canvas;
    private boolean selectionStateDrawn = true;
    private TSTransform transform;

    public TSEOverviewComponent() {
        addMouseListener(new MouseAdapter() {
            // Only a click moves the canvas in this stub, while the library's overview also lets
            // the user drag the view rectangle.
            public void mouseClicked(MouseEvent e) {
                if (null != canvas && null != transform)
                    canvas.centerPointInCanvas(new com.tomsawyer.drawing.geometry.TSConstPoint(transform.xToWorld(e.getX()), transform.yToWorld(e.getY())), true);
            }
        });
    }
    public void setCanvas(TSSwingCanvas canvas) { this.canvas = canvas; repaint(); }
    public void setSelectionStateDrawn(boolean b) { selectionStateDrawn = b; }
    public boolean isSelectionStateDrawn() { return selectionStateDrawn; }
    protected void paintComponent(Graphics g) {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        TSEGraph graph = (null == canvas) ? null : canvas.getGraph();
        if (null == graph) return;
        TSConstRect b = graph.getBounds().union(canvas.getWorldBounds());
        double scale = Math.min(getWidth() / Math.max(b.getWidth(), 1), getHeight() / Math.max(b.getHeight(), 1));
        transform = new TSTransform(scale, b.getLeft(), b.getTop());
        TSSwingCanvas.paintGraph((Graphics2D) g, transform, graph, null, getWidth(), getHeight(), false);
        TSConstRect v = canvas.getWorldBounds();
        Point a = transform.pointToDevice(v.getLeft(), v.getTop()), c = transform.pointToDevice(v.getRight(), v.getBottom());
        g.setColor(Color.red);
        g.drawRect(a.x, a.y, c.x - a.x, c.y - a.y);
    }
}
