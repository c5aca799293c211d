package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.ui.TSEEdgeUI;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.editing.TSEEdgeCreator;
import com.tomsawyer.interactive.swing.editing.tool.TSECreateEdgeTool;

import java.util.List;

/**
 * Create-edge tool of the topology graph: edges are made by a DefaultTopoEdgeCreator of the
 * tool's association type and added through ExAddEdgeCommand.
 */
public class ExCreateEdgeTool extends TSECreateEdgeTool
{
    static final long serialVersionUID = 1L;

    private int m_iType;

    public ExCreateEdgeTool(DefaultTopoGraph graph, int iType)
    {
        setEdgeCreator(new DefaultTopoEdgeCreator(graph));
        setType(iType);
    }

    /**
     * Sets the association type of the edges to create.
     */
    public void setType(int iType)
    {
        m_iType = iType;
        ((DefaultTopoEdgeCreator) getEdgeCreator()).setEdgeType(iType);
    }

    /**
     * The tool manager's current edge UI, or the default look of the tool's type.
     */
    @Override
    public TSEEdgeUI getEdgeUI()
    {
        TSEEdgeUI edgeUI = super.getEdgeUI();
        return (null != edgeUI) ? edgeUI : DefaultTopoEdge.getDefaultEdgeUI(m_iType, true);
    }

    @Override
    public TSCommand newAddEdgeCommand(TSEEdgeCreator edgeCreator, TSENode sourceNode, TSENode targetNode,
                                       List<?> pointList, TSEEdgeUI edgeUI)
    {
        return new ExAddEdgeCommand(m_iType, edgeCreator, sourceNode, targetNode, pointList, edgeUI);
    }
}
