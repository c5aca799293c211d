/*
 * Contract that topology menu actions use to ask about the chart, the menu being built, the object
 * under the mouse and the current node and edge selection.
 */
package com.ca.sam.client.topology.action;

import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.topology.tsgraph.ExCanvas;

import java.awt.event.MouseEvent;

public interface ActionContext
{
    public TopoChart getChart();
    public boolean isClickContext();
    public boolean isNodeMenu();
    public boolean isEdgeMenu();
    public boolean isPolicyMenu();

    public abstract MenuControl.MenuType getMenuType();
    public abstract DefaultTopoGraph getGraph();
    public abstract ExCanvas getCanvas();
    /**
     * AbstractActionContext leaves getMouseEv, getOverNode and getOverEdge to concrete subclasses;
     * ClickContext answers them from the mouse event and a hit test.
     */
    public abstract MouseEvent getMouseEv();
    public abstract long getOverNodeID();
    public abstract DefaultTopoNode getOverNode();

    public abstract boolean isSingleNodeSelection();
    public abstract boolean isClickedNodeSelected();
    public abstract boolean hasNodesSelected();
    /**
     * The node queries and the edge queries mirror each other; in each, the NoSel-or-clicked check
     * combines the clicked check with the has-selection check.
     */
    public abstract boolean isNoSelOrClickedNodeSelected();

    public abstract String getOverEdgeID();
    public abstract DefaultTopoEdge getOverEdge();

    public abstract boolean isSingleEdgeSelection();
    public abstract boolean isClickedEdgeSelected();
    public abstract boolean hasEdgesSelected();
    public abstract boolean isNoSelOrClickedEdgeSelected();
}
