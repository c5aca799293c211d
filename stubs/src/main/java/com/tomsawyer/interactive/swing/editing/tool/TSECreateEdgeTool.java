// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.editing.tool;

import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.ui.TSEEdgeUI;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.command.editing.TSEAddEdgeCommand;
import com.tomsawyer.interactive.editing.TSEEdgeCreator;
import java.awt.event.MouseEvent;
import java.util.List;

/** Press on one node, release on another: an add-edge command joins them. */
public class TSECreateEdgeTool extends com.tomsawyer.interactive.tool.TSTool {
    private TSEEdgeCreator edgeCreator = new TSEEdgeCreator();
    private TSENode sourceNode;

    public TSEEdgeCreator getEdgeCreator() { return edgeCreator; }
    public void setEdgeCreator(TSEEdgeCreator creator) { edgeCreator = creator; }
    public TSEEdgeUI getEdgeUI() { return (null == getToolManager()) ? null : getToolManager().getCurrentEdgeUI(); }
    public TSCommand newAddEdgeCommand(TSEEdgeCreator creator, TSENode source, TSENode target, List<?> points, TSEEdgeUI ui) {
        return new TSEAddEdgeCommand(creator, source, target, points, ui);
    }
    public void onMousePressed(MouseEvent e) { sourceNode = getHitTesting().getNodeAt(getNonalignedWorldPoint(e), getGraph(), false); }
    public void onMouseReleased(MouseEvent e) {
        TSENode target = getHitTesting().getNodeAt(getNonalignedWorldPoint(e), getGraph(), false);
        if (null != sourceNode && null != target && sourceNode != target)
            getSwingCanvas().getCommandManager().transmit(newAddEdgeCommand(edgeCreator, sourceNode, target, null, getEdgeUI()));
        sourceNode = null;
        getSwingCanvas().repaint();
    }
    public void cancelAction() { sourceNode = null; super.cancelAction(); }
}
