/*
 * Records which connector labels, connectors, edge labels, edges, node labels, nodes and path
 * nodes of one graph are selected, and selects them again later. capture must run before restore,
 * because restore iterates the lists that capture builds. On a DefaultTopoGraph, restore turns the
 * "action.spot" control for the current work mode off while it reapplies selections. Afterwards it
 * turns the control back on only if it was on before.
 */
package com.ca.sam.client.topology.tsgraph;

import com.ca.sam.client.topology.action.GraphActionAdapter;
import com.tomsawyer.graphicaldrawing.TSEConnector;
import com.tomsawyer.graphicaldrawing.TSEConnectorLabel;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEEdgeLabel;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSENodeLabel;
import com.tomsawyer.graphicaldrawing.TSEPNode;

import java.util.ArrayList;
import java.util.List;

/**
 *  Snapshot of current selection
 */

public class GraphSelectionSnapshot {
    TSEGraph m_graph;
    List<TSEConnectorLabel> connLabels;
    List<TSEConnector> connectors;
    List<TSEEdgeLabel> edgeLabels;
    List<TSEEdge> edges;
    List<TSENodeLabel> nodeLabels;
    List<TSENode> nodes;
    List<TSEPNode> pathNodes;

    public GraphSelectionSnapshot(TSEGraph graph) {
        m_graph = graph;
    }
    
    /**
     * Each selection is copied into a fresh list, so later selection changes in the graph leave
     * the snapshot as it was; a second call replaces the earlier capture.
     */
    public void capture() {
        connLabels = new ArrayList<TSEConnectorLabel>();
        connLabels.addAll(m_graph.selectedConnectorLabels());
        connectors = new ArrayList<TSEConnector>();
        connectors.addAll(m_graph.selectedConnectors());
        edgeLabels = new ArrayList<TSEEdgeLabel>();
        edgeLabels.addAll(m_graph.selectedEdgeLabels());
        edges = new ArrayList<TSEEdge>();
        edges.addAll(m_graph.selectedEdges());
        nodeLabels = new ArrayList<TSENodeLabel>();
        nodeLabels.addAll(m_graph.selectedNodeLabels());
        nodes = new ArrayList<TSENode>();
        nodes.addAll(m_graph.selectedNodes());
        pathNodes = new ArrayList<TSEPNode>();
        pathNodes.addAll(m_graph.selectedPathNodes());
    }
    
    /**
     * With bReset true the current selection is cleared first, so only the captured objects end up
     * selected; with false they are added to whatever is already selected.
     */
    public void restore(boolean bReset) {
        if (bReset) {
            m_graph.deselectAll();
        }

        // avoid "spotlight" during graph rebuild
        boolean bSpotState = false;
        int iWorkMode = 0;
        GraphActionAdapter gaAdapter = null;
        if (m_graph instanceof DefaultTopoGraph) {
            gaAdapter = ((DefaultTopoGraph) m_graph).getActionAdapter();
            // The work mode ordinal picks which per-mode control state is read and changed below.
            iWorkMode = ((DefaultTopoGraph) m_graph).getWorkMode().ordinal();
            bSpotState = gaAdapter.getActionControlSelData("action.spot", iWorkMode);
            if (bSpotState) {
                gaAdapter.setActionControlSelData("action.spot", iWorkMode, false);
            }
        }

        // restore selections
        for (TSEConnectorLabel obj : connLabels) { obj.setSelected(true); }
        for (TSEConnector obj : connectors) { obj.setSelected(true); }
        for (TSEEdgeLabel obj : edgeLabels) { obj.setSelected(true); }
        for (TSEEdge obj : edges) { obj.setSelected(true); }
        for (TSENodeLabel obj : nodeLabels) { obj.setSelected(true); }
        for (TSENode obj : nodes) { obj.setSelected(true); }
        for (TSEPNode obj : pathNodes) { obj.setSelected(true); }
        
        // restore "spotlight"
        if (bSpotState) {
            // Reached only when the control was on before, so a control that was already off stays
            // off.
            gaAdapter.setActionControlSelData("action.spot", iWorkMode, true);
        }
    }
}
