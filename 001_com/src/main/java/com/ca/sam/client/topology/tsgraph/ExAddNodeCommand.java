package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.graphicaldrawing.ui.TSENodeUI;
import com.tomsawyer.interactive.command.TSCommand;

/**
 * Adds a new node with the given UI at (x, y); undo removes it and redo puts the same node back.
 */
public class ExAddNodeCommand extends TSCommand
{
    static final long serialVersionUID = 1L;

    private final DefaultTopoGraph m_graph;
    private final double m_x;
    private final double m_y;
    private final TSENodeUI m_nodeUI;
    private DefaultTopoNode m_node;

    public ExAddNodeCommand(DefaultTopoGraph graph, double x, double y, TSENodeUI nodeUI)
    {
        m_graph = graph;
        m_x = x;
        m_y = y;
        m_nodeUI = nodeUI;
    }

    /**
     * @return the added node, null before the command was done
     */
    public DefaultTopoNode getNode()
    {
        return m_node;
    }

    protected void doAction() throws Throwable
    {
        m_node = m_graph.newNode();
        m_node.setUI(m_nodeUI);
        m_node.setCenterX(m_x);
        m_node.setCenterY(m_y);
        m_graph.insert(m_node);
    }

    protected void undoAction() throws Throwable
    {
        m_graph.remove(m_node);
    }

    protected void redoAction() throws Throwable
    {
        m_graph.insert(m_node);
    }
}
