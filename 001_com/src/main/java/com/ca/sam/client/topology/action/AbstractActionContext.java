/*
 * Shared base for menu action contexts: it holds the chart, the menu type and whether the context
 * came from a click, and answers selection questions against the chart's graph. The graph and
 * canvas are fetched from the chart on first use and cached, so later calls see the same objects
 * until dispose() drops them. Here the clicked-node and clicked-edge checks return false and the
 * pointer IDs keep their defaults. Subclasses such as ClickContext override them to describe what
 * lies under the mouse, and must also supply getMouseEv, getOverNode and getOverEdge from
 * ActionContext.
 */
package com.ca.sam.client.topology.action;

import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.ExCanvas;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractActionContext implements ActionContext
{
    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------

    AbstractActionContext(TopoChart chart, MenuControl.MenuType menuType, boolean bClick)
    {
        m_chart = chart;
        m_menuType = menuType;
        // bClick is kept as m_bDirect and is what isClickContext() reports; ClickContext passes
        // true.
        m_bDirect = bClick;
    }


    //------------------------------------------------------------------------
    // Getters
    //------------------------------------------------------------------------

    public TopoChart getChart()
    {
        return m_chart;
    }

    public boolean isClickContext()
    {
        return m_bDirect;
    }

    public MenuControl.MenuType getMenuType()
    {
        return m_menuType;
    }


    //------------------------------------------------------------------------
    // These methods assume that getMenuType() has been set correctly.
    //------------------------------------------------------------------------

    public boolean isNodeMenu()
    {
        return MenuControl.MenuType.NODE == getMenuType();
    }

    public boolean isEdgeMenu()
    {
        return MenuControl.MenuType.EDGE == getMenuType();
    }

    public boolean isPolicyMenu()
    {
        return MenuControl.MenuType.POLICY == getMenuType();
    }

    /**
     * True when the clicked node is selected or no node is selected at all; while
     * isClickedNodeSelected() returns false, as it does in this class, this reduces to "no nodes
     * selected".
     */
    public boolean isNoSelOrClickedNodeSelected()
    {
        return isClickedNodeSelected() || false == hasNodesSelected();
    }

    public boolean isClickedNodeSelected()
    {
        return false;
    }

    public boolean hasNodesSelected()
    {
        return getGraph().hasSelectedNodes();
    }

    public boolean isSingleNodeSelection()
    {
        return (1 == getGraph().selectedNodes().size());
    }

    public boolean isNoSelOrClickedEdgeSelected()
    {
        return isClickedEdgeSelected() || false == hasEdgesSelected();
    }

    public boolean isClickedEdgeSelected()
    {
        return false;
    }

    public boolean hasEdgesSelected()
    {
        return getGraph().hasSelectedEdges();
    }

    public boolean isSingleEdgeSelection()
    {
        // Count distinct selected edge instances, so repeated mentions
        // of the same edge in selectedEdges() count only once.

        Set edgeSet = new HashSet();

        java.util.Iterator iter = getGraph().selectedEdges().iterator();
        while( iter.hasNext() )
        {
            Object o = iter.next();

            // Entries that are not DefaultTopoEdge, or that report not selected, are skipped. For
            // example, selected e1, e1, e2 stops at e2 with a set of two and returns false, while
            // e1, e1 leaves one in the set and returns true.
            if( o instanceof DefaultTopoEdge )
            {
                if( ((DefaultTopoEdge)o).isSelected() )
                {
                    edgeSet.add( (DefaultTopoEdge)o );
                    if( edgeSet.size() > 1 ) break; // <--- FOUND 2 SELECTED EDGES ---
                }
            }
        }

        int selectedEdgeCount = edgeSet.size();

        return (1 == selectedEdgeCount);
    }

    /**
     * Drops the cached references but leaves bGetGraph and bGetCanvas as they are, so a getter
     * that was already called returns null afterwards.
     */
    public void dispose()
    {
        m_chart = null;
        m_menuType = null;
        m_graph = null;
        m_canvas = null;
    }

    //------------------------------------------------------------------------
    // Simple 'lazy' implementation of getGraph().
    //------------------------------------------------------------------------

    boolean bGetGraph = true;

    /**
     * The first call reads the chart's graph and caches it, even if it is null; later calls return
     * the cached value without asking the chart again.
     */
    public DefaultTopoGraph getGraph()
    {
        if( bGetGraph )
        {
            m_graph = m_chart.getGraph();
            bGetGraph = false;
        }
        return m_graph;
    }

    //------------------------------------------------------------------------
    // Simple 'lazy' implementation of getCanvas().
    //------------------------------------------------------------------------

    boolean bGetCanvas = true;

    /**
     * Same one-time caching as getGraph(), here for the chart's canvas, which ClickContext uses
     * for hit testing and point conversion.
     */
    public ExCanvas getCanvas()
    {
        if( bGetCanvas )
        {
            m_canvas = m_chart.getCanvas();
            bGetCanvas = false;
        }
        return m_canvas;
    }

    public long getOverNodeID()
    {
        return m_overNodeID;
    }

    public String getOverEdgeID()
    {
        return m_overEdgeID;
    }


    //------------------------------------------------------------------------
    // member variables
    //------------------------------------------------------------------------

    TopoChart m_chart;
    MenuControl.MenuType m_menuType;
    boolean m_bDirect;
    DefaultTopoGraph m_graph;
    ExCanvas m_canvas;

    /**
     * -1 and the empty string are what getOverNodeID() and getOverEdgeID() return from this class;
     * ClickContext replaces them when a node or edge lies under the mouse.
     */
    long m_overNodeID = -1;
    String m_overEdgeID = "";
}
