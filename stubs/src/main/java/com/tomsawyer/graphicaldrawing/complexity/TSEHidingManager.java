// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.complexity;

import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Hides nodes and edges (they leave the graph's shown lists and wait in its hidden lists) and
 * brings them back; the find... queries leave their answer in the result lists.
 */
public class TSEHidingManager {
    private final TSEGraphManager graphManager;
    private List<Object> resultNodes = new ArrayList<Object>();
    private List<Object> resultEdges = new ArrayList<Object>();

    public TSEHidingManager(TSEGraphManager graphManager) { this.graphManager = graphManager; }

    @SuppressWarnings("unchecked")
    public <T> List<T> getResultNodeList() { return (List<T>) resultNodes; }
    @SuppressWarnings("unchecked")
    public <T> List<T> getResultEdgeList() { return (List<T>) resultEdges; }

    /** Hides the nodes, every edge that touches them, and the given edges. */
    public void hide(List<?> nodes, List<?> edges) {
        for (Object o : nodes) {
            TSNode node = (TSNode) o;
            TSEGraph g = node.getOwnerGraph();
            if (null == g || !g.contains(node)) continue;
            for (Object e : node.getAllIncidentEdges()) hideEdge((TSEdge) e);
            moveNode(g, node, true);
        }
        if (null != edges) for (Object e : edges) hideEdge((TSEdge) e);
    }
    /** Shows the nodes and the given edges; with bIncident also the hidden edges whose ends are now both shown. */
    public void unhide(List<?> nodes, List<?> edges, boolean bIncident) {
        Set<TSEGraph> graphs = new LinkedHashSet<TSEGraph>();
        for (Object o : nodes) {
            TSNode node = (TSNode) o;
            TSEGraph g = node.getOwnerGraph();
            if (null == g || !g.hiddenNodes().contains(node)) continue;
            moveNode(g, node, false);
            graphs.add(g);
        }
        if (null != edges) for (Object e : edges) showEdge((TSEdge) e);
        if (bIncident)
            for (TSEGraph g : graphs)
                for (TSEdge e : new ArrayList<TSEdge>(g.hiddenEdges())) showEdge(e);
    }
    public void getHiddenObjects(TSEGraph graph) {
        resultNodes = new ArrayList<Object>(graph.hiddenNodes());
        resultEdges = new ArrayList<Object>(graph.hiddenEdges());
    }
    /** Hidden nodes reached from the node along out-edges, up to iDepth steps (negative: no limit). */
    public void findHiddenChildren(TSNode node, int iDepth) { find(node, iDepth, true, true); }
    /** Every node and edge reached from the node along out-edges, up to iDepth steps. */
    public void findHiddenAndUnhiddenChildren(TSNode node, int iDepth) { find(node, iDepth, true, false); }
    /** Hidden nodes reached from the node against the edge direction, up to lDepth steps. */
    public void findHiddenParents(TSNode node, long lDepth) { find(node, (int) lDepth, false, true); }

    private void find(TSNode start, int depth, boolean down, boolean hiddenOnly) {
        resultNodes = new ArrayList<Object>();
        resultEdges = new ArrayList<Object>();
        TSEGraph g = start.getOwnerGraph();
        if (null == g) return;
        List<TSEdge> all = new ArrayList<TSEdge>(g.<TSEdge>edges());
        all.addAll(g.hiddenEdges());
        Set<TSNode> seen = new LinkedHashSet<TSNode>();
        seen.add(start);
        List<TSNode> level = new ArrayList<TSNode>();
        level.add(start);
        for (int d = 0; !level.isEmpty() && (depth < 0 || d < depth); d++) {
            List<TSNode> next = new ArrayList<TSNode>();
            for (TSNode n : level)
                for (TSEdge e : all) {
                    TSNode from = down ? e.getSourceNode() : e.getTargetNode();
                    TSNode to = down ? e.getTargetNode() : e.getSourceNode();
                    if (from != n) continue;
                    boolean edgeHidden = g.hiddenEdges().contains(e);
                    if ((!hiddenOnly || edgeHidden) && !resultEdges.contains(e)) resultEdges.add(e);
                    if (seen.add(to)) {
                        next.add(to);
                        if (!hiddenOnly || g.hiddenNodes().contains(to)) resultNodes.add(to);
                    }
                }
            level = next;
        }
    }
    private void moveNode(TSEGraph g, TSNode node, boolean hide) {
        g.setHidden(node, hide);
    }
    private void hideEdge(TSEdge e) {
        TSEGraph g = e.getOwnerGraph();
        if (null == g || !g.contains(e)) return;
        g.setHidden(e, true);
    }
    private void showEdge(TSEdge e) {
        TSEGraph g = e.getOwnerGraph();
        if (null == g || !g.hiddenEdges().contains(e)) return;
        if (!g.contains(e.getSourceNode()) || !g.contains(e.getTargetNode())) return;
        g.setHidden(e, false);
    }
}
