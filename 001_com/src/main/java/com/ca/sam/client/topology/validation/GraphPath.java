/*
 * Records an ordered walk through graph nodes and edges, with a hash set mirroring the list so
 * membership checks avoid scanning it. Visits are pushed with addVisit and popped from the end
 * with delVisit, so list and set stay in step only when changes go through these methods. When a
 * walk reaches a member already on the path, addCycleElements copies the closing loop into a
 * result bucket.
 */
package com.ca.sam.client.topology.validation;

import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.common.topology.DebugHelper;
import com.tomsawyer.graph.TSGraphMember;

import java.util.HashSet;
import java.util.LinkedList;

class GraphPath extends LinkedList<TSGraphMember> {
    private static final long serialVersionUID = 1L;

    HashSet<TSGraphMember> lookup = new HashSet<TSGraphMember>();

    public GraphPath() {
        super();
    }

    public GraphPath(DefaultTopoNode node) {
        super();
        addVisit(node);
    }

    public void dispose() {
        lookup.clear();
        clear();
    }

    public void addVisit(TSGraphMember obj) {
        add(obj);
        lookup.add(obj);
    }

    public void delVisit(int nElem) {
        // nElem must not exceed size(), since removeLast throws on an empty list.
        for (int i = 0; i < nElem; i++)
            lookup.remove(removeLast());
    }

    public boolean isInPath(TSGraphMember obj) {
        return lookup.contains(obj);
    }

    // Walks back from the end of the path, adding elements up to and including the given node.
    public void addCycleElements(DefaultTopoNode node, ResultBucket bucket) {
        // Example: for path A, e1, B, e2, C and node B this adds C, e2, B in that order; if the
        // node is not on the path the whole path is added.
        for (int iElem = size() - 1; iElem >= 0; iElem--) {
            TSGraphMember pathElem = get(iElem);
            bucket.addResultElement(pathElem);
            if (pathElem == node)
                break;
        }
    }

    public void dumpPath() {
        if (DebugHelper.isChartDebugOn()) {
            System.out.println("=============");
            System.out.println("PATH:");
            for (TSGraphMember tsgm : this) {
                if (tsgm instanceof DefaultTopoNode)
                    System.out.println("Node = " + ((DefaultTopoNode) tsgm).getFormattedTagText(false));
                else if (tsgm instanceof DefaultTopoEdge)
                    System.out.println("Edge = " + ((DefaultTopoEdge) tsgm).getSourceNode().getText() + " -> " + ((DefaultTopoEdge) tsgm).getTargetNode().getText());
            }
            System.out.println("=============");
        }
    }
}
