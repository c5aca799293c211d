// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.graphicaldrawing.event.TSEEventManager;
import java.util.ArrayList;
import java.util.List;

/** Owns the graphs and their event manager. */
public class TSEGraphManager implements java.io.Serializable {
    private final List<TSEGraph> graphs = new ArrayList<TSEGraph>();
    private final TSEEventManager eventManager = new TSEEventManager();

    public TSEGraph newGraph() { return new TSEGraph(); }
    public TSEEdge newEdge() { return new TSEEdge(); }
    public TSEGraph addGraph() {
        TSEGraph graph = newGraph();
        graph.setOwnerGraphManager(this);
        graphs.add(graph);
        return graph;
    }
    public void remove(TSEGraph graph) { graphs.remove(graph); }
    public List<TSEGraph> getGraphSet() { return new ArrayList<TSEGraph>(graphs); }
    public TSEEventManager getEventManager() { return eventManager; }
    public void emptyTopology() { for (TSEGraph g : graphs) g.emptyTopology(); }
}
