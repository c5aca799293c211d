// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.viewing.tool;

import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;
import com.tomsawyer.interactive.command.editing.TSEMoveGroupCommand;
import com.tomsawyer.interactive.command.editing.TSEUnhideCommand;
import com.tomsawyer.interactive.swing.editing.tool.TSEEditTextTool;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Click selects (shift or control adds), dragging moves the selected nodes when the move tool is
 * registered, a double-click edits the node's text when the edit tool is registered and otherwise
 * shows the node's hidden neighbours.
 */
public class TSESelectTool extends com.tomsawyer.interactive.tool.TSTool {
    protected TSEGraph selectedGraph;
    private TSConstPoint pressPoint, lastPoint;
    private boolean dragging;

    public void onMousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) return;
        TSConstPoint pt = getNonalignedWorldPoint(e);
        pressPoint = lastPoint = pt;
        dragging = false;
        selectedGraph = getGraph();
        TSEObject obj = getHitTesting().getGraphObjectAt(pt, getGraph(), false);
        boolean add = e.isShiftDown() || e.isControlDown();
        if (null == obj) {
            if (!add) getGraph().deselectAll();
        } else if (!obj.isSelected()) {
            if (!add) getGraph().deselectAll();
            obj.setSelected(true);
        } else if (e.isControlDown()) {
            obj.setSelected(false);
        }
        getSwingCanvas().repaint();
    }
    public void onMouseDragged(MouseEvent e) {
        if (null == pressPoint || null == getToolManager().getTool("moveSelected")) return;
        TSConstPoint pt = getNonalignedWorldPoint(e);
        for (Object n : getGraph().selectedNodes())
            ((TSENode) n).setCenter(((TSENode) n).getCenterX() + pt.getX() - lastPoint.getX(), ((TSENode) n).getCenterY() + pt.getY() - lastPoint.getY());
        lastPoint = pt;
        dragging = true;
        getSwingCanvas().repaint();
    }
    public void onMouseReleased(MouseEvent e) {
        if (dragging) {
            double dx = lastPoint.getX() - pressPoint.getX(), dy = lastPoint.getY() - pressPoint.getY();
            List<TSENode> nodes = getGraph().selectedNodes();
            for (TSENode n : nodes) n.setCenter(n.getCenterX() - dx, n.getCenterY() - dy);
            List<TSEGraph> graphs = new ArrayList<TSEGraph>();
            graphs.add(getGraph());
            getSwingCanvas().getCommandManager().transmit(new TSEMoveGroupCommand(graphs, nodes, null, null, null, null, null,
                    new TSConstPoint(0, 0), new TSConstPoint(dx, dy)));
        } else if (2 == e.getClickCount() && null != pressPoint) {
            TSENode node = getHitTesting().getNodeAt(pressPoint, getGraph(), false);
            if (null != node) {
                TSEEditTextTool editTool = (TSEEditTextTool) getToolManager().getTool("editText");
                if (null != editTool) {
                    editTool.setChangedGraphObject(node);
                    getToolManager().setActiveTool(editTool);
                } else {
                    unhideNeighborsAndIncidentEdges(node);
                }
            }
        }
        pressPoint = lastPoint = null;
        dragging = false;
        getSwingCanvas().repaint();
    }
    public void cancelAction() { pressPoint = lastPoint = null; dragging = false; super.cancelAction(); }

    /** Shows the hidden nodes one edge away from the node, with their edges, as an undoable command. */
    protected void unhideNeighborsAndIncidentEdges(TSENode node) {
        TSEHidingManager hm = new TSEHidingManager(getSwingCanvas().getGraphManager());
        List<Object> nodes = new ArrayList<Object>();
        List<Object> edges = new ArrayList<Object>();
        hm.findHiddenChildren(node, 1);
        nodes.addAll(hm.getResultNodeList());
        edges.addAll(hm.getResultEdgeList());
        hm.findHiddenParents(node, 1L);
        nodes.addAll(hm.getResultNodeList());
        edges.addAll(hm.getResultEdgeList());
        if (!nodes.isEmpty() || !edges.isEmpty())
            getSwingCanvas().getCommandManager().transmit(new TSEUnhideCommand(getSwingCanvas(), nodes, edges));
    }
}
