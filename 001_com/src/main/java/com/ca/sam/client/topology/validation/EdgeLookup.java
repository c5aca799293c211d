/*
 * Indexes a list of edges by node so each node's incoming and outgoing edges can be read directly:
 * addToLookup files every edge under both its source and its target node, and getEdgeList returns
 * one direction for one node.
 */
package com.ca.sam.client.topology.validation;

import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

class EdgeLookup extends HashMap<TSNode, EdgeListHolder> {
    static final long serialVersionUID = 1;

    public EdgeLookup() {
        super();
    }

    public void dispose() {
        for (EdgeListHolder edgeList : values())
            edgeList.dispose();
        clear();
    }

    public void addToLookup(List<TSEdge> edgeList) {
        EdgeListHolder holder;

        for (TSEdge edge : edgeList) {
            holder = get(edge.getSourceNode());
            if (null == holder) {
                holder = new EdgeListHolder();
                put(edge.getSourceNode(), holder);
            }
            holder.addEdge(edge, false);

            // A self-loop edge reaches the same holder twice, so it lands in both its out and in
            // sets.
            holder = get(edge.getTargetNode());
            if (null == holder) {
                holder = new EdgeListHolder();
                put(edge.getTargetNode(), holder);
            }
            holder.addEdge(edge, true);
        }
    }

    public HashSet<TSEdge> getEdgeList(TSNode node, boolean isIn) {
        HashSet<TSEdge> edgeList = null;

        EdgeListHolder lists = get(node);
        if (null != lists)
            edgeList = isIn ? lists.inEdges : lists.outEdges;

        // A node that is unknown or has no edges in that direction gets a fresh empty set, never
        // null.
        return null == edgeList ? new HashSet<TSEdge>() : edgeList;
    }
}
