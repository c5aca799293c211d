// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command.editing;

import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Deletes the selected nodes and edges (and the edges of deleted nodes). */
public class TSEDeleteSelectedCommand extends TSCommand {
    private final TSEGraph graph;
    private final List<TSNode> nodes = new ArrayList<TSNode>();
    private final List<TSEdge> edges = new ArrayList<TSEdge>();

    public TSEDeleteSelectedCommand(TSSwingCanvas canvas) { graph = canvas.getGraph(); }

    protected void doAction() throws Throwable {
        nodes.addAll(graph.<TSNode>selectedNodes());
        Set<TSEdge> set = new LinkedHashSet<TSEdge>(graph.<TSEdge>selectedEdges());
        for (TSNode n : nodes) set.addAll(n.<TSEdge>getAllIncidentEdges());
        edges.addAll(set);
        redoAction();
    }
    protected void undoAction() throws Throwable {
        for (TSNode n : nodes) graph.insert(n);
        for (TSEdge e : edges) graph.insert(e);
    }
    protected void redoAction() throws Throwable {
        for (TSEdge e : edges) graph.remove(e);
        for (TSNode n : nodes) graph.remove(n);
    }
}
