// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command.editing;

import com.tomsawyer.drawing.geometry.TSPoint;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.ui.TSEEdgeUI;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.editing.TSEEdgeCreator;
import java.util.List;

/** Adds an edge between two nodes, through an edge creator if one is given. */
public class TSEAddEdgeCommand extends TSCommand {
    private final TSEEdgeCreator edgeCreator;
    private final TSENode sourceNode, targetNode;
    private final List<?> pointList;
    private final TSEEdgeUI edgeUI;
    private TSEEdge edge;

    public TSEAddEdgeCommand(TSENode sourceNode, TSENode targetNode, List<?> pointList, TSEEdgeUI edgeUI) {
        this(null, sourceNode, targetNode, pointList, edgeUI);
    }
    public TSEAddEdgeCommand(TSEEdgeCreator edgeCreator, TSENode sourceNode, TSENode targetNode, List<?> pointList, TSEEdgeUI edgeUI) {
        this.edgeCreator = edgeCreator;
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
        this.pointList = pointList;
        this.edgeUI = edgeUI;
    }
    public TSEEdge getEdge() { return edge; }
    public TSENode getSourceNode() { return sourceNode; }
    public TSENode getTargetNode() { return targetNode; }

    @SuppressWarnings("unchecked")
    protected void doAction() throws Throwable {
        TSEGraph graph = sourceNode.getOwnerGraph();
        if (null != edgeCreator) {
            edge = edgeCreator.addEdge(graph.getOwnerGraphManager(), sourceNode, targetNode);
        } else {
            edge = graph.newEdge();
            edge.setSourceNode(sourceNode);
            edge.setTargetNode(targetNode);
            if (null != edgeUI) edge.setUI(edgeUI);
            graph.insert(edge);
        }
        if (null != edge && null != pointList && !pointList.isEmpty()) edge.reroute((List<TSPoint>) pointList);
    }
    protected void undoAction() throws Throwable { edge.getOwnerGraph().remove(edge); }
    protected void redoAction() throws Throwable { edge.getOwnerGraph().insert(edge); }
}
