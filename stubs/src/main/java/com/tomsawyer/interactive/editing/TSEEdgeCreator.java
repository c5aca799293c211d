// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.editing;

import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;

/** Makes the edges the create-edge tool and add-edge command ask for. */
public class TSEEdgeCreator implements java.io.Serializable {
    public TSEEdge addEdge(TSEGraphManager graphManager, TSENode sourceNode, TSENode targetNode) {
        TSEGraph graph = sourceNode.getOwnerGraph();
        TSEEdge edge = graph.newEdge();
        edge.setSourceNode(sourceNode);
        edge.setTargetNode(targetNode);
        graph.insert(edge);
        return edge;
    }
}
