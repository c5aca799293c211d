/*
 * Command pairing the removal of one edge with its reinsertion, so deleting an edge can be undone.
 */
package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.interactive.command.TSCommand;

/**
 * Removes an edge from its graph; undo puts it back.
 */
public class ExDeleteEdgeCommand extends TSCommand
{
    static final long serialVersionUID = 1L;

    private final TSEEdge m_edge;
    private final TSEGraph m_graph;

    public ExDeleteEdgeCommand(TSEEdge edge)
    {
        m_edge = edge;
        // Captured at construction, so undo inserts into the same graph after the edge was
        // removed.
        m_graph = edge.getOwnerGraph();
    }

    protected void doAction() throws Throwable
    {
        m_graph.remove(m_edge);
    }

    protected void undoAction() throws Throwable
    {
        m_graph.insert(m_edge);
    }
}
