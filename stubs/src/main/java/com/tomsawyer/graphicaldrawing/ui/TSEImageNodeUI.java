// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.ui;

import com.tomsawyer.graphicaldrawing.awt.TSEImage;

/** Node look drawn from an image. */
public class TSEImageNodeUI extends TSENodeUI {
    private TSEImage image;
    private boolean fitToImage;
    public TSEImage getImage() { return image; }
    public void setImage(TSEImage image) { this.image = image; }
    public boolean isFitToImage() { return fitToImage; }
    public void setFitToImage(boolean b) { fitToImage = b; }
}
