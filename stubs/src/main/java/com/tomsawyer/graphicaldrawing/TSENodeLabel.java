// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.drawing.TSLabel;

/** A node label; its centre is placed relative to the owner node's centre. */
public class TSENodeLabel extends TSLabel implements TSESolidObject {
    private double offX, offY;
    public void assignCenter(double x, double y) {
        offX = x; offY = y;
        TSENode node = (TSENode) getOwner();
        if (null != node) center.setLocation(node.getCenterX() + x, node.getCenterY() + y);
    }
    protected void updateCenter() { if (null != getOwner()) assignCenter(offX, offY); }
}
