// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command.editing;

import com.tomsawyer.canvas.TSViewportCanvas;
import com.tomsawyer.drawing.geometry.TSPoint;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.service.TSEAllOptionsServiceInputData;
import com.tomsawyer.service.client.TSServiceProxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Places the shown nodes in levels by edge direction: nodes without in-edges on the top row,
 * each other node one row below its lowest predecessor; edges become straight. Undo puts every
 * node and bend back.
 */
public class TSELayoutCommand extends TSCommand {
    public static final double SPACING_X = 120, SPACING_Y = 100;
    protected final TSViewportCanvas canvas;
    protected final TSEAllOptionsServiceInputData inputData;
    private boolean fitInCanvasAfterLayout = true;
    private final Map<TSENode, double[]> oldCenters = new HashMap<TSENode, double[]>();
    private final Map<TSEEdge, List<TSPoint>> oldBends = new HashMap<TSEEdge, List<TSPoint>>();

    /**
     * The proxy argument is never stored and no layout service is called, unlike the library
     * class, which runs the layout chosen in the input data through that proxy; here the input
     * data is kept but its options are not read, and layout() always applies the fixed level
     * placement.
     */
    public TSELayoutCommand(TSViewportCanvas canvas, TSServiceProxy proxy, TSEAllOptionsServiceInputData inputData) {
        this.canvas = canvas;
        this.inputData = inputData;
    }
    public void setFitInCanvasAfterLayout(boolean b) { fitInCanvasAfterLayout = b; }
    public boolean isFitInCanvasAfterLayout() { return fitInCanvasAfterLayout; }

    protected void doAction() throws Throwable {
        TSEGraph graph = canvas.getGraph();
        oldCenters.clear();
        oldBends.clear();
        for (Object o : graph.nodes()) oldCenters.put((TSENode) o, new double[] {((TSENode) o).getCenterX(), ((TSENode) o).getCenterY()});
        for (Object o : graph.edges()) oldBends.put((TSEEdge) o, ((TSEEdge) o).bendPoints());
        layout(graph);
        if (fitInCanvasAfterLayout) canvas.fitInCanvas(true);
        canvas.repaint();
    }
    protected void undoAction() throws Throwable {
        for (Map.Entry<TSENode, double[]> e : oldCenters.entrySet()) e.getKey().setCenter(e.getValue()[0], e.getValue()[1]);
        for (Map.Entry<TSEEdge, List<TSPoint>> e : oldBends.entrySet()) e.getKey().reroute(e.getValue());
        canvas.repaint();
    }

    /** Levels by edge direction; a cycle is cut where it would revisit a node. */
    protected void layout(TSEGraph graph) {
        List<TSNode> nodes = graph.nodes();
        Map<TSNode, Integer> level = new HashMap<TSNode, Integer>();
        for (TSNode n : nodes) if (n.inEdges().isEmpty()) level.put(n, 0);
        if (level.isEmpty() && !nodes.isEmpty()) level.put(nodes.get(0), 0);
        for (int pass = 0; pass < nodes.size(); pass++) {
            boolean changed = false;
            for (Object o : graph.edges()) {
                TSEdge e = (TSEdge) o;
                Integer ls = level.get(e.getSourceNode());
                Integer lt = level.get(e.getTargetNode());
                if (null != ls && (null == lt || lt < ls + 1) && ls + 1 < nodes.size()) { level.put(e.getTargetNode(), ls + 1); changed = true; }
            }
            if (!changed) break;
        }
        for (TSNode n : nodes) if (!level.containsKey(n)) level.put(n, 0);
        Map<Integer, List<TSNode>> rows = new HashMap<Integer, List<TSNode>>();
        for (TSNode n : nodes) {
            List<TSNode> row = rows.get(level.get(n));
            if (null == row) { row = new ArrayList<TSNode>(); rows.put(level.get(n), row); }
            row.add(n);
        }
        for (Map.Entry<Integer, List<TSNode>> row : rows.entrySet()) {
            List<TSNode> list = row.getValue();
            for (int i = 0; i < list.size(); i++)
                ((TSENode) list.get(i)).setCenter((i - (list.size() - 1) / 2.0) * SPACING_X, -row.getKey() * SPACING_Y);
        }
        for (Object o : graph.edges()) ((TSEEdge) o).reroute(null);
    }
}
