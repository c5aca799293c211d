// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command.editing;

import com.tomsawyer.canvas.TSViewportCanvas;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;
import com.tomsawyer.interactive.command.TSCommand;
import java.util.ArrayList;
import java.util.List;

/** Hides nodes and edges; undo shows them again. */
public class TSEHideCommand extends TSCommand {
    private final TSViewportCanvas canvas;
    private final List<Object> nodes, edges;

    public TSEHideCommand(TSViewportCanvas canvas, List<?> nodes, List<?> edges) {
        this.canvas = canvas;
        this.nodes = new ArrayList<Object>(nodes);
        this.edges = (null == edges) ? new ArrayList<Object>() : new ArrayList<Object>(edges);
    }
    protected void doAction() throws Throwable { new TSEHidingManager(canvas.getGraphManager()).hide(nodes, edges); canvas.repaint(); }
    protected void undoAction() throws Throwable { new TSEHidingManager(canvas.getGraphManager()).unhide(nodes, edges, true); canvas.repaint(); }
}
