// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing;

import com.tomsawyer.canvas.TSViewportCanvas;
import com.tomsawyer.canvas.rendering.TSRenderingPreferenceTailor;
import com.tomsawyer.drawing.TSLabel;
import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.drawing.geometry.TSPoint;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSTransform;
import com.tomsawyer.graphicaldrawing.awt.TSEGraphics;
import com.tomsawyer.graphicaldrawing.event.TSEViewportChangeEvent;
import com.tomsawyer.graphicaldrawing.event.TSEViewportChangeEventData;
import com.tomsawyer.graphicaldrawing.grid.TSGridPreferenceTailor;
import com.tomsawyer.graphicaldrawing.ui.TSEBackgroundGraphUI;
import com.tomsawyer.graphicaldrawing.ui.TSEEdgeUI;
import com.tomsawyer.graphicaldrawing.ui.TSEImageNodeUI;
import com.tomsawyer.graphicaldrawing.ui.TSENodeUI;
import com.tomsawyer.graphicaldrawing.ui.TSEPolylineEdgeUI;
import com.tomsawyer.graphicaldrawing.ui.TSETextLabelUI;
import com.tomsawyer.interactive.command.TSCommandManager;
import com.tomsawyer.interactive.tool.TSToolManager;
import com.tomsawyer.util.preference.TSPreferenceData;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

/**
 * The Swing view of a graph manager's main graph: paints nodes, edges and labels from their UI
 * objects, zooms and scrolls (mouse wheel, pan tool), and hands mouse and key input to the active
 * tool.
 */
public class TSSwingCanvas extends TSViewportCanvas {
    private TSEGraphManager graphManager;
    private final TSCommandManager commandManager = new TSCommandManager();
    private final TSPreferenceData preferenceData = new TSPreferenceData();
    private final TSToolManager toolManager = new TSToolManager(this);
    private final TSEHitTesting hitTesting = new TSEHitTesting(this);
    private final JComponent innerCanvas;
    private double zoom = 1.0, viewLeft = -100, viewTop = 100;
    private boolean changed;

    /**
     * The withScrollbars flag is ignored and no scroll bars are added, unlike the library canvas,
     * which adds them when the flag is true; the view moves only through scrollBy,
     * centerPointInCanvas and the fit and zoom calls.
     */
    public TSSwingCanvas(boolean withScrollbars) {
        setLayout(new BorderLayout());
        innerCanvas = new JComponent() {
            private static final long serialVersionUID = 1L;
            protected void paintComponent(Graphics g) { paintView((Graphics2D) g); }
        };
        innerCanvas.setFocusable(true);
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) { innerCanvas.requestFocusInWindow(); toolManager.getActiveTool().onMousePressed(e); }
            public void mouseReleased(MouseEvent e) { toolManager.getActiveTool().onMouseReleased(e); }
            public void mouseDragged(MouseEvent e) { toolManager.getActiveTool().onMouseDragged(e); }
            public void mouseMoved(MouseEvent e) { if (null != toolManager.getActiveTool()) toolManager.getActiveTool().onMouseMoved(e); }
        };
        innerCanvas.addMouseListener(mouse);
        innerCanvas.addMouseMotionListener(mouse);
        // the wheel scrolls down and up, with shift left and right
        innerCanvas.addMouseWheelListener(e -> scrollBy(e.isShiftDown() ? e.getWheelRotation() * 40 : 0,
                                                        e.isShiftDown() ? 0 : e.getWheelRotation() * 40, true));
        innerCanvas.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) { if (null != toolManager.getActiveTool()) toolManager.getActiveTool().keyTyped(e); }
        });
        add(innerCanvas, BorderLayout.CENTER);
    }

    public JComponent getInnerCanvas() { return innerCanvas; }
    public TSEGraphManager getGraphManager() { return graphManager; }
    public void setGraphManager(TSEGraphManager gm) { graphManager = gm; repaint(); }
    public TSEGraph getGraph() {
        if (null == graphManager || graphManager.getGraphSet().isEmpty()) return null;
        return graphManager.getGraphSet().get(0);
    }
    public TSCommandManager getCommandManager() { return commandManager; }
    public TSPreferenceData getPreferenceData() { return preferenceData; }
    public TSToolManager getToolManager() { return toolManager; }
    public TSEHitTesting getHitTesting() { return hitTesting; }
    public boolean isChanged() { return changed; }
    public void setChanged(boolean b) { changed = b; }

    // ---- view geometry (world y grows upwards, device y downwards)
    private int viewWidth() { return Math.max(1, innerCanvas.getWidth() > 0 ? innerCanvas.getWidth() : getWidth()); }
    private int viewHeight() { return Math.max(1, innerCanvas.getHeight() > 0 ? innerCanvas.getHeight() : getHeight()); }
    public TSTransform getTransform() { return new TSTransform(zoom, viewLeft, viewTop); }
    public double getZoomLevel() { return zoom; }
    /** Keeps the centre of the view in place. */
    public void setZoomLevel(double level, boolean bRepaint) {
        double max = (Double) preferenceData.getOption("swing.maxZoom", 4.0);
        TSConstPoint c = getWorldBounds().getCenter();
        zoom = Math.max(0.01, Math.min(max, level));
        centerPointInCanvas(c, bRepaint);
    }
    public TSConstRect getWorldBounds() {
        return new TSConstRect(viewLeft, viewTop - viewHeight() / zoom, viewLeft + viewWidth() / zoom, viewTop);
    }
    public void centerPointInCanvas(TSConstPoint pt, boolean bRepaint) {
        TSConstRect old = getWorldBounds();
        viewLeft = pt.getX() - viewWidth() / (2 * zoom);
        viewTop = pt.getY() + viewHeight() / (2 * zoom);
        viewportChanged(old, bRepaint);
    }
    public void scrollBy(int dx, int dy, boolean bRepaint) {
        TSConstRect old = getWorldBounds();
        viewLeft += dx / zoom;
        viewTop -= dy / zoom;
        viewportChanged(old, bRepaint);
    }
    public void fitInCanvas(boolean bRepaint) {
        TSEGraph g = getGraph();
        if (null != g && g.numberOfNodes() > 0) fitRectInCanvas(g.getBounds(), bRepaint);
    }
    public void fitRectInCanvas(TSConstRect r, boolean bRepaint) {
        if (null == r) return;
        double w = Math.max(r.getWidth(), 1) + 40, h = Math.max(r.getHeight(), 1) + 40;
        double max = (Double) preferenceData.getOption("swing.maxZoom", 4.0);
        zoom = Math.max(0.01, Math.min(max, Math.min(viewWidth() / w, viewHeight() / h)));
        centerPointInCanvas(r.getCenter(), bRepaint);
    }
    public void resetCanvas() { zoom = 1.0; viewLeft = -100; viewTop = 100; repaint(); }
    public TSConstPoint getNonalignedWorldPoint(Point p) { TSTransform t = getTransform(); return new TSConstPoint(t.xToWorld(p.x), t.yToWorld(p.y)); }
    /** The world point of a device point, snapped to the grid when a grid is drawn. */
    public TSConstPoint getAlignedWorldPoint(Point p) {
        TSConstPoint w = getNonalignedWorldPoint(p);
        TSGridPreferenceTailor grid = new TSGridPreferenceTailor(preferenceData);
        if (TSGridPreferenceTailor.NO_GRID == grid.getGridType()) return w;
        double sx = grid.getSpacingX(), sy = grid.getSpacingY();
        return new TSConstPoint(Math.round(w.getX() / sx) * sx, Math.round(w.getY() / sy) * sy);
    }
    public Rectangle toDevice(TSConstRect r) {
        Point a = getTransform().pointToDevice(r.getLeft(), r.getTop());
        Point b = getTransform().pointToDevice(r.getRight(), r.getBottom());
        return new Rectangle(a.x, a.y, b.x - a.x, b.y - a.y);
    }
    private void viewportChanged(TSConstRect old, boolean bRepaint) {
        if (null != graphManager)
            graphManager.getEventManager().fire(new TSEViewportChangeEvent(TSEViewportChangeEvent.BOUNDS_CHANGED,
                    new TSEViewportChangeEventData(old, getWorldBounds()), this));
        if (bRepaint) repaint();
    }

    // ---- updates
    public void addInvalidRegion(TSConstRect r) { if (null != r) innerCanvas.repaint(toDevice(r)); }
    public void updateInvalidRegion(boolean b) { repaint(); }
    /**
     * The argument is ignored and the whole canvas is repainted through the normal Swing repaint
     * request, with no separate delay or region tracking as the library method has.
     */
    public void updateInvalidRegionDelayed(boolean b) { repaint(); }
    public void deselectAll(boolean bRepaint) { if (null != getGraph()) getGraph().deselectAll(); if (bRepaint) repaint(); }
    public void cancelAction() { if (null != toolManager.getActiveTool()) toolManager.getActiveTool().cancelAction(); }

    // ---- painting
    private void paintView(Graphics2D g) {
        TSEGraph graph = getGraph();
        g.setColor(Color.white);
        g.fillRect(0, 0, innerCanvas.getWidth(), innerCanvas.getHeight());
        if (null == graph) return;
        paintGraph(g, getTransform(), graph, preferenceData, innerCanvas.getWidth(), innerCanvas.getHeight(), true);
    }

    /** Paints background, grid, edges, nodes and labels of the graph through the transform. */
    public static void paintGraph(Graphics2D g, TSTransform t, TSEGraph graph, TSPreferenceData prefs, int width, int height, boolean background) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (background && graph.getUI() instanceof TSEBackgroundGraphUI) {
            TSEBackgroundGraphUI bg = (TSEBackgroundGraphUI) graph.getUI();
            g.setColor(bg.getBackgroundColor().getColor());
            g.fillRect(0, 0, width, height);
            if (bg.isBackgroundImageShowing() && null != bg.getBackgroundImage() && null != bg.getBackgroundImage().getImage()) {
                Image img = bg.getBackgroundImage().getImage();
                int iw = img.getWidth(null), ih = img.getHeight(null);
                if (bg.isBackgroundImageTiled() && iw > 0 && ih > 0) {
                    for (int x = 0; x < width; x += iw) for (int y = 0; y < height; y += ih) g.drawImage(img, x, y, null);
                } else {
                    g.drawImage(img, 0, 0, null);
                }
            }
        }
        if (null != prefs && (Boolean) prefs.getOption("render.drawGrid", Boolean.FALSE)) paintGrid(g, t, prefs, width, height);
        for (Object o : graph.edges()) paintEdge(g, t, (TSEEdge) o);
        TSEGraphics tg = new TSEGraphics(g, t);
        for (Object o : graph.nodes()) paintNode(g, tg, t, (TSENode) o);
    }
    private static void paintGrid(Graphics2D g, TSTransform t, TSPreferenceData prefs, int width, int height) {
        TSGridPreferenceTailor grid = new TSGridPreferenceTailor(prefs);
        double step = Math.max(grid.getSpacingX(), grid.getSpacingY()) * t.getScaleX();
        if (TSGridPreferenceTailor.NO_GRID == grid.getGridType() || step < 4) return;
        g.setColor(new Color(225, 225, 225));
        Point o = t.pointToDevice(0, 0);
        double x0 = o.x % step, y0 = o.y % step;
        for (double x = x0; x < width; x += step)
            for (double y = y0; y < height; y += step) {
                if (TSGridPreferenceTailor.LINE_GRID == grid.getGridType()) {
                    g.drawLine((int) x, 0, (int) x, height);
                    g.drawLine(0, (int) y, width, (int) y);
                } else {
                    g.fillRect((int) x, (int) y, 1, 1);
                }
            }
    }
    private static void paintEdge(Graphics2D g, TSTransform t, TSEEdge edge) {
        if (!edge.isVisible() || null == edge.getSourceNode() || null == edge.getTargetNode()) return;
        List<Point> pts = new ArrayList<Point>();
        pts.add(t.pointToDevice(edge.getSourcePoint().getX(), edge.getSourcePoint().getY()));
        for (TSPoint p : edge.bendPoints()) pts.add(t.pointToDevice(p.getX(), p.getY()));
        pts.add(t.pointToDevice(edge.getTargetPoint().getX(), edge.getTargetPoint().getY()));
        TSEEdgeUI ui = edge.getEdgeUI();
        TSEPolylineEdgeUI pl = (ui instanceof TSEPolylineEdgeUI) ? (TSEPolylineEdgeUI) ui : new TSEPolylineEdgeUI();
        Color c = edge.isHighlighted() ? ui.getHighlightedColor().getColor()
                : edge.isSelected() ? pl.getSelectedColor().getColor() : pl.getLineColor().getColor();
        float w = (float) Math.max(1, pl.getLineWidth() * Math.min(1, t.getScaleX()));
        float[] dash = (2 == pl.getLineStyle()) ? new float[] {6, 4} : (3 == pl.getLineStyle()) ? new float[] {2, 3} : null;
        g.setColor(c);
        g.setStroke(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, dash, pl.getDashPhase()));
        for (int i = 1; i < pts.size(); i++) g.drawLine(pts.get(i - 1).x, pts.get(i - 1).y, pts.get(i).x, pts.get(i).y);
        g.setStroke(new BasicStroke(1));
        int n = pts.size();
        if (0 != (pl.getArrowType() & 2)) paintArrow(g, pts.get(n - 2), pts.get(n - 1), edge.getTargetNode(), t, pl);
        if (0 != (pl.getArrowType() & 1)) paintArrow(g, pts.get(1), pts.get(0), edge.getSourceNode(), t, pl);
        for (TSLabel label : edge.labels()) paintLabel(g, t, label);
    }
    /** An arrow head where the segment from a to b enters the node's box. */
    private static void paintArrow(Graphics2D g, Point a, Point b, TSENode node, TSTransform t, TSEPolylineEdgeUI ui) {
        double dx = b.x - a.x, dy = b.y - a.y, len = Math.hypot(dx, dy);
        if (len < 1) return;
        double hw = node.getWidth() * t.getScaleX() / 2, hh = node.getHeight() * t.getScaleX() / 2;
        double f = Math.min(Math.abs(dx) > 0 ? hw / Math.abs(dx) : Double.MAX_VALUE, Math.abs(dy) > 0 ? hh / Math.abs(dy) : Double.MAX_VALUE);
        double tipX = b.x - dx * Math.min(f, 1), tipY = b.y - dy * Math.min(f, 1);
        double ux = dx / len, uy = dy / len;
        double ah = Math.max(ui.getArrowHeight(), 4), aw = Math.max(ui.getArrowWidth(), 2);
        int[] xs = {(int) tipX, (int) (tipX - ux * ah - uy * aw), (int) (tipX - ux * ah + uy * aw)};
        int[] ys = {(int) tipY, (int) (tipY - uy * ah + ux * aw), (int) (tipY - uy * ah - ux * aw)};
        g.fillPolygon(xs, ys, 3);
    }
    private static void paintNode(Graphics2D g, TSEGraphics tg, TSTransform t, TSENode node) {
        Point a = t.pointToDevice(node.getBounds().getLeft(), node.getBounds().getTop());
        int w = (int) Math.round(node.getWidth() * t.getScaleX()), h = (int) Math.round(node.getHeight() * t.getScaleX());
        TSENodeUI ui = node.getNodeUI();
        Image img = (ui instanceof TSEImageNodeUI && null != ((TSEImageNodeUI) ui).getImage()) ? ((TSEImageNodeUI) ui).getImage().getImage() : null;
        if (null != img) {
            g.drawImage(img, a.x, a.y, w, h, null);
        } else {
            g.setColor(null == ui ? Color.lightGray : ui.getFillColor().getColor());
            g.fillRect(a.x, a.y, w, h);
            g.setColor(Color.darkGray);
            g.drawRect(a.x, a.y, w, h);
        }
        if (null != ui && ui.isBorderDrawn()) {
            g.setColor((node.isSelected() ? ui.getSelectedColor() : ui.getBorderColor()).getColor());
            g.setStroke(new BasicStroke(2));
            g.drawRect(a.x - 2, a.y - 2, w + 4, h + 4);
            g.setStroke(new BasicStroke(1));
        }
        if (node.isHighlighted() && null != ui) {
            g.setColor(ui.getHighlightedColor().getColor());
            g.setStroke(new BasicStroke(3));
            g.drawRect(a.x - 4, a.y - 4, w + 8, h + 8);
            g.setStroke(new BasicStroke(1));
        }
        String tag = node.getTagString();
        if (tag.length() > 0) {
            Font f = (null == ui) ? g.getFont() : ui.getFont().getFont();
            g.setFont(f.deriveFont((float) Math.max(6, f.getSize2D() * Math.min(t.getScaleX(), 2))));
            FontMetrics fm = g.getFontMetrics();
            g.setColor(Color.black);
            int y = a.y + h + fm.getAscent();
            for (String line : tag.split("\n")) {
                g.drawString(line, a.x + (w - fm.stringWidth(line)) / 2, y);
                y += fm.getHeight();
            }
        }
        if (null != ui && ui.hasHideMark()) ui.drawHideMark(tg);
        for (TSLabel label : node.labels()) paintLabel(g, t, label);
    }
    private static void paintLabel(Graphics2D g, TSTransform t, TSLabel label) {
        if (!label.isVisible() || label.getText().trim().isEmpty()) return;
        TSETextLabelUI ui = (label.getUI() instanceof TSETextLabelUI) ? (TSETextLabelUI) label.getUI() : new TSETextLabelUI();
        TSConstPoint c = label.getCenter();
        Point p = t.pointToDevice(c.getX(), c.getY());
        Font f = ui.getFont().getFont();
        g.setFont(f.deriveFont((float) Math.max(6, f.getSize2D() * Math.min(t.getScaleX(), 2))));
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(label.getText()) + 4, h = fm.getHeight();
        if (!ui.isTransparent()) { g.setColor(ui.getFillColor().getColor()); g.fillRect(p.x - w / 2, p.y - h / 2, w, h); }
        if (ui.isBorderDrawn()) { g.setColor(ui.getBorderColor().getColor()); g.drawRect(p.x - w / 2, p.y - h / 2, w, h); }
        g.setColor(ui.getTextColor().getColor());
        g.drawString(label.getText(), p.x - w / 2 + 2, p.y - h / 2 + fm.getAscent());
    }
}
