// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graph;

import com.tomsawyer.graphicaldrawing.TSEGraph;

/** Base of nodes and edges: tag, owner graph and visited flag. */
public class TSGraphMember implements java.io.Serializable {
    private Object tag;
    private boolean visited;
    private TSEGraph ownerGraph;
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public String getTagString() { return (null == tag) ? "" : tag.toString(); }
    public boolean isVisited() { return visited; }
    public void setVisited(boolean b) { visited = b; }
    /** The graph the member was last inserted into; kept after removal so it can be put back. */
    public TSEGraph getOwnerGraph() { return ownerGraph; }
    public void setOwnerGraph(TSEGraph graph) { ownerGraph = graph; }
    /** True while the member is in its graph and not hidden. */
    public boolean isViewable() { return null != ownerGraph && ownerGraph.contains(this); }
}
