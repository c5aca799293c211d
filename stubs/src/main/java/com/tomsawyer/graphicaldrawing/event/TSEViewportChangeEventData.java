// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.event;

import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.util.event.TSEventData;

public class TSEViewportChangeEventData extends TSEventData {
    private final TSConstRect oldBounds, newBounds;
    public TSEViewportChangeEventData(TSConstRect oldBounds, TSConstRect newBounds) { this.oldBounds = oldBounds; this.newBounds = newBounds; }
    public TSConstRect getOldWorldBounds() { return oldBounds; }
    public TSConstRect getNewWorldBounds() { return newBounds; }
}
