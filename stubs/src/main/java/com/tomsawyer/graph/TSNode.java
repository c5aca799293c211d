// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graph;

import java.util.ArrayList;
import java.util.List;

public class TSNode extends TSGraphMember {
    /** Edges of the owner graph (hidden ones excluded) that end at this node. */
    @SuppressWarnings("unchecked")
    public <T> List<T> inEdges() {
        List<T> list = new ArrayList<T>();
        if (null != getOwnerGraph())
            for (Object e : getOwnerGraph().edges())
                if (((TSEdge) e).getTargetNode() == this) list.add((T) e);
        return list;
    }
    @SuppressWarnings("unchecked")
    public <T> List<T> outEdges() {
        List<T> list = new ArrayList<T>();
        if (null != getOwnerGraph())
            for (Object e : getOwnerGraph().edges())
                if (((TSEdge) e).getSourceNode() == this) list.add((T) e);
        return list;
    }
    public <T> List<T> getAllIncidentEdges() {
        List<T> list = inEdges();
        for (Object e : outEdges()) if (!list.contains(e)) list.add(this.<T>cast(e));
        return list;
    }
    @SuppressWarnings("unchecked")
    private <T> T cast(Object o) { return (T) o; }
}
