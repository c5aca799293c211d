/*
 * Edge-adding command that does nothing when the source and target nodes are the same, so
 * self-loop edges are never added, undone, redone or cleaned up. On undo and redo it also updates
 * the owner graph's edge map, which requires the owning graph to be a DefaultTopoGraph.
 */
package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.ui.TSEEdgeUI;
import com.tomsawyer.interactive.command.editing.TSEAddEdgeCommand;
import com.tomsawyer.interactive.editing.TSEEdgeCreator;

import java.util.List;

public class ExAddEdgeCommand extends TSEAddEdgeCommand {
    static final long serialVersionUID = 1L;

    public ExAddEdgeCommand(TSENode sourceNode, TSENode targetNode,
                            List pointList, TSEEdgeUI edgeUI) {
        super(sourceNode, targetNode, pointList, edgeUI);
    }

    /**
     * The iType argument is not passed on; only the edge creator, the nodes, the points and the UI
     * reach the superclass.
     */
    public ExAddEdgeCommand(int iType, TSEEdgeCreator edgeCreator, TSENode sourceNode, TSENode targetNode, List pointList, TSEEdgeUI edgeUI) {
        super(edgeCreator, sourceNode, targetNode, pointList, edgeUI);
    }

    protected void doAction() throws Throwable {
        if (getSourceNode() != getTargetNode()) {
            super.doAction();
        }
    }

    protected void undoAction() throws Throwable {
        // The edge map is updated after the superclass step, with false on undo and true on redo,
        // keeping it in step with the edges present in the graph.
        if (getSourceNode() != getTargetNode()) {
            super.undoAction();
            // track edges in map
            ((DefaultTopoGraph)getEdge().getOwnerGraph()).adjustEdgeMap(getEdge(), false);
        }
    }

    public void redoAction() throws Throwable {
        if (getSourceNode() != getTargetNode()) {
            super.redoAction();
            // track edges in map
            ((DefaultTopoGraph)getEdge().getOwnerGraph()).adjustEdgeMap(getEdge(), true);
        }
    }

    public void doCleanup() {
        if (getSourceNode() != getTargetNode()) {
            super.doCleanup();
        }
    }

    public void undoCleanup() {
        if (getSourceNode() != getTargetNode()) {
            super.undoCleanup();
        }
    }
}
