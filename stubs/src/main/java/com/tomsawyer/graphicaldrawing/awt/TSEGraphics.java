// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.awt;

import com.tomsawyer.graphicaldrawing.TSTransform;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

/** The canvas's Graphics2D with its world-to-device transform. */
public class TSEGraphics {
    private final Graphics2D g;
    private final TSTransform transform;
    public TSEGraphics(Graphics2D g, TSTransform transform) { this.g = g; this.transform = transform; }
    public Graphics2D getGraphics() { return g; }
    public TSTransform getTSTransform() { return transform; }
    public void setComposite(Composite c) { g.setComposite(c); }
    public boolean drawImage(Image img, int x, int y, ImageObserver obs) { return g.drawImage(img, x, y, obs); }
    public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
}
