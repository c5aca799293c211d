/*
 * Action context for a mouse click on the topology chart: it maps the event's point onto the
 * chart, hit-tests the graph there and reports which node or edge, if any, lies under the mouse.
 * Each lookup is computed once and cached behind a boolean flag. The getters chain: a node or edge
 * ID needs the node or edge, which needs the hit object, which needs the canvas hit tester and the
 * aligned world point of the click. When no menu type is given, the constructor runs that chain at
 * once to pick NODE, EDGE or GRAPH.
 */
package com.ca.sam.client.topology.action;

import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.interactive.swing.TSEHitTesting;

import java.awt.event.MouseEvent;

public class ClickContext extends AbstractActionContext
{
//------------------------------------------------------------------------
// Constructor
//------------------------------------------------------------------------

    public ClickContext( MouseEvent mouseEv, TopoChart chart, MenuControl.MenuType menuType )
    {
        super( chart, menuType, true );

        m_mouseEv = mouseEv;

        // With a null menu type the hit object decides: a node gives NODE, an edge gives EDGE, and
        // anything else, including nothing under the mouse, gives GRAPH.
        if( null == menuType )
        {
            // This caches the hit tester, the click point and the hit object, so later getter
            // calls reuse the result of this one hit test.
            TSEObject obj = getOverObj(); // <------------------------------------------------- SIDE EFFECT

            if(obj instanceof DefaultTopoNode )
                m_menuType = MenuControl.MenuType.NODE;
            else if( obj instanceof DefaultTopoEdge )
            {
                m_menuType = MenuControl.MenuType.EDGE;
            }
            else
                m_menuType = MenuControl.MenuType.GRAPH;
        }
    }

//------------------------------------------------------------------------
// getMouseEv(): public MouseEvent
//------------------------------------------------------------------------

    public MouseEvent getMouseEv()
    {
        return m_mouseEv;
    }

//------------------------------------------------------------------------
// dispose(): public void
//------------------------------------------------------------------------

    public void dispose()
    {
        // The lazy flags are not reset, so getters that were already called return null after
        // disposal instead of recomputing.
        m_mouseEv = null;
        m_hitTest = null;
        m_ptClick = null;
        m_overObj = null;
        m_overEdge = null;
        m_overNode = null;

        super.dispose();
    }

//------------------------------------------------------------------------
// getHitTest(): public TSEHitTesting
//------------------------------------------------------------------------

    boolean bGetHitTest = true;

    public TSEHitTesting getHitTest()
    {
        if( bGetHitTest )
        {
            m_hitTest = getCanvas().getHitTesting();
            bGetHitTest = false;
        }
        return m_hitTest;
    }

//------------------------------------------------------------------------
// getClickedChartPoint(): public TSConstPoint
//------------------------------------------------------------------------

    boolean bGetPtClick = true;

    public TSConstPoint getClickedChartPoint()
    {
        if( bGetPtClick )
        {
            // Converts the event's component point through the canvas into an aligned world point;
            // this is the point that getOverObj() passes to the hit test.
            m_ptClick = getCanvas().getAlignedWorldPoint( m_mouseEv.getPoint() );
            bGetPtClick = false;
        }
        return m_ptClick;
    }

//------------------------------------------------------------------------
// getOverObj(): public TSEObject
//------------------------------------------------------------------------

    boolean bGetOverObj = true;

    public TSEObject getOverObj()
    {
        if( bGetOverObj )
        {
            // Hit-tests the graph at the click point; a null result means nothing was under the
            // mouse, and getOverNode() and getOverEdge() then stay null.
            m_overObj = getHitTest().getGraphObjectAt( getClickedChartPoint() , getGraph(), false );
            bGetOverObj = false;
        }
        return m_overObj;
    }

//------------------------------------------------------------------------
// getOverEdge(): public DefaultTopoEdge
//------------------------------------------------------------------------

    boolean bGetOverEdge = true;

    public DefaultTopoEdge getOverEdge()
    {
        if( bGetOverEdge )
        {
            if( getOverObj() instanceof DefaultTopoEdge )
            {
                // Set only when the hit object is an edge; otherwise m_overEdge stays null and the
                // cleared flag still stops any retry.
                m_overEdge = (DefaultTopoEdge)getOverObj();
            }
            bGetOverEdge = false;
        }
        return m_overEdge;
    }

//------------------------------------------------------------------------
// getOverEdgeID(): public String
//------------------------------------------------------------------------

    boolean bGetOverEdgeID = true;

    public String getOverEdgeID()
    {
        if( bGetOverEdgeID )
        {
            if( null != getOverEdge() )
            {
                // With no edge under the mouse, the base class default ID is kept.
                m_overEdgeID = getOverEdge().getEdgeData().getEdgeID();
            }
            bGetOverEdgeID = false;
        }
        return m_overEdgeID;
    }


//------------------------------------------------------------------------
// getOverNode(): public DefaultTopoNode
//------------------------------------------------------------------------

    boolean getOverNode = true;

    /**
     * The flag shares this method's name, which Java allows because fields and methods are named
     * apart; only a DefaultTopoNode hit sets m_overNode.
     */
    public DefaultTopoNode getOverNode()
    {
        if( getOverNode )
        {
            if( getOverObj() instanceof DefaultTopoNode )
            {
                m_overNode = (DefaultTopoNode)getOverObj();
            }
            getOverNode = false;
        }
        return m_overNode;
    }

//------------------------------------------------------------------------
// getOverNodeID(): public long
//------------------------------------------------------------------------

    boolean getOverNodeID = true;

    public long getOverNodeID()
    {
        if( getOverNodeID )
        {
            if( null != getOverNode() )
            {
                // The hit node's getCiID() replaces the -1 default; with no node under the mouse,
                // -1 is kept.
                m_overNodeID = getOverNode().getCiID();
            }

            getOverNodeID = false;
        }
        return m_overNodeID;
    }

//------------------------------------------------------------------------
// isClickedNodeSelected(): public boolean
//------------------------------------------------------------------------

    boolean bClickedNodeSelected = true;

    /**
     * The flag is never cleared, so every call rereads isSelected() on the cached node and follows
     * selection changes; with no node under the mouse the result stays false.
     */
    public boolean isClickedNodeSelected()
    {
        if( bClickedNodeSelected )
        {
            if( null != getOverNode() )
            {
                m_bIsClickedNodeSelected = getOverNode().isSelected();
            }
        }
        return m_bIsClickedNodeSelected;
    }

//------------------------------------------------------------------------
// isClickedEdgeSelected(): public boolean
//------------------------------------------------------------------------

    boolean bClickedEdgeSelected = true;

    /**
     * Works as it does for nodes: each call rereads the cached edge's selection, and the result is
     * false when no edge was hit.
     */
    public boolean isClickedEdgeSelected()
    {
        if( bClickedEdgeSelected )
        {
            if( null != getOverEdge() )
            {
                m_bIsClickedEdgeSelected = getOverEdge().isSelected();
            }
        }
        return m_bIsClickedEdgeSelected;
    }

//------------------------------------------------------------------------
// member variables
//------------------------------------------------------------------------

    MouseEvent m_mouseEv;
    private TSEHitTesting m_hitTest;
    private TSConstPoint m_ptClick;
    private TSEObject m_overObj;

    // If m_overObj is an edge.

    private DefaultTopoEdge m_overEdge;

    // If m_overObj is a node.

    private DefaultTopoNode m_overNode;
    private boolean m_bIsClickedNodeSelected;
    private boolean m_bIsClickedEdgeSelected;

}
