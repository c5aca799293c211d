/*
 * Unhides the given nodes and edges through the base unhide command, then works out which nodes
 * have newly appeared in the graph and asks the graph to refresh their state display. The first
 * run and redo follow the same steps: take a set of the graph's nodes before the base step, then
 * diff the node list afterwards. Both need m_graph, which is set in the constructor and cleared
 * only by doCleanup.
 */
package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.canvas.TSViewportCanvas;
import com.tomsawyer.interactive.command.editing.TSEUnhideCommand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ExUnhideCommand
    extends TSEUnhideCommand
{
    static final long serialVersionUID = 1L;

    /**
     * Graph ref
     */
    DefaultTopoGraph m_graph;

	/**
     * Ctor
     */
    public ExUnhideCommand(DefaultTopoGraph graph, TSViewportCanvas canvas,
                           List<DefaultTopoNode> nodeList,
                           List<DefaultTopoEdge> edgeList)
	{
        super(canvas, nodeList, edgeList);
        m_graph = graph;
    }


    /**
     * Perform cleanup activities
     */
    protected void doCleanup() {
        super.doCleanup();
        m_graph = null;
    }

	/**
     * Do command action
     */
	protected void doAction() throws Throwable {
		// Nodes present before unhiding; holding them in a set keeps the later removeAll lookups
		// fast.
		HashSet<DefaultTopoNode> visNodes = new HashSet<DefaultTopoNode>();
		visNodes.addAll(m_graph.nodes());
        
		super.doAction();

		List<DefaultTopoNode> unhideList = new ArrayList<DefaultTopoNode>();
		unhideList.addAll(m_graph.nodes());
		// Nodes present now but not before are exactly the ones just unhidden; e.g. 3 nodes before
		// and 5 after leaves 2 to refresh.
		unhideList.removeAll(visNodes);
		m_graph.updateNodesStatesDisplay(unhideList, true);
    }


	/**
     * Redo command action
     */
	protected void redoAction() throws Throwable {
		HashSet<DefaultTopoNode> visNodes = new HashSet<DefaultTopoNode>();
		visNodes.addAll(m_graph.nodes());
        
        super.redoAction();

		List<DefaultTopoNode> unhideList = new ArrayList<DefaultTopoNode>();
		unhideList.addAll(m_graph.nodes());
		unhideList.removeAll(visNodes);
		m_graph.updateNodesStatesDisplay(unhideList, true);
    }

}
