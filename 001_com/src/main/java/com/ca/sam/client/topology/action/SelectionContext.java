/*
 * Answers ActionContext questions for menus opened on the current selection, where no mouse event
 * exists. The over node or edge is the single selected one. Each getter first checks for a single
 * selection and otherwise returns a marker value, -1, null or an empty string, which callers test
 * with checks such as ID > 0 or getOverEdge() != null.
 */
package com.ca.sam.client.topology.action;

import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;

import java.awt.event.MouseEvent;
import java.util.List;

/**
 * ActionContext for the Selection Context Menu (Selection ctx menu).
 */
public class SelectionContext extends AbstractActionContext
{

   /**
    * @param chart
    * @param menuType indicates canvas, node, or edge.
    */
   public SelectionContext(TopoChart chart, MenuControl.MenuType menuType)
   {
      super(chart, menuType, false);
   }

   /* (non-Javadoc)
    * @see com.ca.sam.client.topology.action.ActionContext#getMouseEv()
    */
   public MouseEvent getMouseEv()
   {
      // A selection-opened menu has no mouse event, so this always returns null.
      return null;
   }

   /* (non-Javadoc)
    * @see com.ca.sam.client.topology.action.ActionContext#dispose()
    */
   public void dispose()
   {
      super.dispose();

   }

   /* (non-Javadoc)
    * @see com.ca.sam.client.topology.action.ActionContext#getOverNodeID()
    */
   public long getOverNodeID()
   {
      // Returns -1 when zero or several nodes are selected, which PolicyActions treats as no
      // target.
      if (false == isSingleNodeSelection())
         return -1L;
      List<DefaultTopoNode> nodes = getGraph().selectedNodes();
      return nodes.get(0).getCiID();
   }

   /* (non-Javadoc)
    * @see com.ca.sam.client.topology.action.ActionContext#getOverNode()
    */
   public DefaultTopoNode getOverNode()
   {
      if (false == isSingleNodeSelection())
         return null;
      List<DefaultTopoNode> nodes = getGraph().selectedNodes();
      return nodes.get(0);
   }

   /* (non-Javadoc)
    * @see com.ca.sam.client.topology.action.ActionContext#getOverEdgeID()
    */
   public String getOverEdgeID()
   {
      // Returns an empty string, not null, when the selection is not a single edge.
      if (false == isSingleEdgeSelection())
         return "";
      List<DefaultTopoEdge> edges = getGraph().selectedEdges();
      return edges.get(0).getEdgeData().getEdgeID();
   }

   /* (non-Javadoc)
    * @see com.ca.sam.client.topology.action.ActionContext#getOverEdge()
    */
   public DefaultTopoEdge getOverEdge()
   {
      if (false == isSingleEdgeSelection())
         return null;
      List<DefaultTopoEdge> edges = getGraph().selectedEdges();
      return edges.get(0);
   }
}
