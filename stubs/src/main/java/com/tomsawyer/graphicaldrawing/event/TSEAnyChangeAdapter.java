// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.event;

import com.tomsawyer.drawing.event.TSDrawingChangeEvent;
import com.tomsawyer.graph.event.TSGraphChangeEvent;
import com.tomsawyer.util.event.TSEvent;

/** Passes every kind of change to anyChange. */
public class TSEAnyChangeAdapter implements TSESelectionChangeListener {
    public void anyChange(TSEvent event) { }
    public void selectionChanged(TSESelectionChangeEvent event) { anyChange(event); }
    public void graphChanged(TSGraphChangeEvent event) { anyChange(event); }
    public void drawingChanged(TSDrawingChangeEvent event) { anyChange(event); }
    public void viewportChanged(TSEViewportChangeEvent event) { anyChange(event); }
}
