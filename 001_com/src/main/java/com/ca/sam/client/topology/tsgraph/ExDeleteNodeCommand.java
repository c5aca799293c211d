package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.interactive.command.TSCommand;

import java.util.List;

/**
 * Removes a node, with any edges still attached to it, from its graph; undo puts the node and
 * those edges back.
 */
public class ExDeleteNodeCommand extends TSCommand
{
    static final long serialVersionUID = 1L;

    private final TSENode m_node;
    private final TSEGraph m_graph;
    private List<TSEEdge> m_edges;

    public ExDeleteNodeCommand(TSENode node)
    {
        m_node = node;
        m_graph = node.getOwnerGraph();
    }

    protected void doAction() throws Throwable
    {
        m_edges = m_node.getAllIncidentEdges();
        m_graph.remove(m_node);
    }

    protected void undoAction() throws Throwable
    {
        m_graph.insert(m_node);
        for (TSEEdge edge : m_edges)
            m_graph.insert(edge);
    }

    protected void redoAction() throws Throwable
    {
        doAction();
    }
}
