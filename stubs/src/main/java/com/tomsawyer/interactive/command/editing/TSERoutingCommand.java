// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command.editing;

import com.tomsawyer.canvas.TSViewportCanvas;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.interactive.service.TSEAllOptionsServiceInputData;
import com.tomsawyer.service.client.TSServiceProxy;

/** Routes the edges again: they become straight; the nodes stay. */
public class TSERoutingCommand extends TSELayoutCommand {
    public TSERoutingCommand(TSViewportCanvas canvas, TSServiceProxy proxy, TSEAllOptionsServiceInputData inputData, boolean bSelectedOnly) {
        super(canvas, proxy, inputData);
        setFitInCanvasAfterLayout(false);
    }
    protected void layout(TSEGraph graph) {
        for (Object o : graph.edges()) ((TSEEdge) o).reroute(null);
    }
}
