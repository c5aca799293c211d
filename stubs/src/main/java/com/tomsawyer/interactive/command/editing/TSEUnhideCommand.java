// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command.editing;

import com.tomsawyer.canvas.TSViewportCanvas;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;
import com.tomsawyer.interactive.command.TSCommand;
import java.util.ArrayList;
import java.util.List;

/** Shows hidden nodes and edges (and the hidden edges between shown nodes); undo hides them again. */
public class TSEUnhideCommand extends TSCommand {
    private final TSViewportCanvas canvas;
    private final List<Object> nodes, edges;
    private List<Object> shownEdges = new ArrayList<Object>();

    public TSEUnhideCommand(TSViewportCanvas canvas, List<?> nodes, List<?> edges) {
        this.canvas = canvas;
        this.nodes = new ArrayList<Object>(nodes);
        this.edges = (null == edges) ? new ArrayList<Object>() : new ArrayList<Object>(edges);
    }
    protected void doAction() throws Throwable {
        List<Object> before = canvas.getGraph().edges();
        new TSEHidingManager(canvas.getGraphManager()).unhide(nodes, edges, true);
        shownEdges = canvas.getGraph().edges();
        shownEdges.removeAll(before);
        canvas.repaint();
    }
    protected void undoAction() throws Throwable {
        List<Object> hide = new ArrayList<Object>(nodes);
        hide.removeIf(n -> !canvas.getGraph().contains(n));
        new TSEHidingManager(canvas.getGraphManager()).hide(hide, shownEdges);
        canvas.repaint();
    }
}
