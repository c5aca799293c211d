/*
 * Keeps, for one node, the sets of edges entering and leaving it, creating each set only when its
 * first edge arrives, so a direction with no edges stays null.
 */
package com.ca.sam.client.topology.validation;

import com.tomsawyer.graph.TSEdge;

import java.util.HashSet;

class EdgeListHolder {
    public HashSet<TSEdge> inEdges;
    public HashSet<TSEdge> outEdges;

    public EdgeListHolder() {
        super();
    }

    public void addEdge(TSEdge edge, boolean isIn) {
        HashSet<TSEdge> edgeSet;

        if (isIn) {
            if (null == this.inEdges)
                this.inEdges = new HashSet<TSEdge>();
            edgeSet = this.inEdges;
        } else {
            if (null == this.outEdges)
                this.outEdges = new HashSet<TSEdge>();
            edgeSet = this.outEdges;
        }

        edgeSet.add(edge);
    }

    /**
     * Empties the sets but keeps them allocated, and a set never created stays null.
     */
    void dispose() {
        if (null != this.inEdges)
            this.inEdges.clear();
        if (null != this.outEdges)
            this.outEdges.clear();
    }
}
