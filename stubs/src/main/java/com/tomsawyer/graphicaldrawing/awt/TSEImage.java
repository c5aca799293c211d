// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.awt;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

public class TSEImage implements java.io.Serializable {
    private transient Image image;
    public TSEImage(Image image) { this.image = image; }
    public TSEImage(BufferedImage image) { this.image = image; }
    /** Loads a class-path resource; a missing one gives a plain grey 16x16 box. */
    public TSEImage(String resource) {
        try {
            URL url = TSEImage.class.getResource(resource);
            if (null != url) image = javax.imageio.ImageIO.read(url);
        } catch (Exception ex) {
            image = null;
        }
        if (null == image) {
            BufferedImage box = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics g = box.getGraphics();
            g.setColor(java.awt.Color.lightGray);
            g.fillRect(0, 0, 16, 16);
            g.setColor(java.awt.Color.darkGray);
            g.drawRect(0, 0, 15, 15);
            g.dispose();
            image = box;
        }
    }
    public Image getImage() { return image; }
}
