// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graph;

public class TSEdge extends TSGraphMember {
    private TSNode source, target;
    public TSNode getSourceNode() { return source; }
    public TSNode getTargetNode() { return target; }
    public void setSourceNode(TSNode node) { source = node; }
    public void setTargetNode(TSNode node) { target = node; }
}
