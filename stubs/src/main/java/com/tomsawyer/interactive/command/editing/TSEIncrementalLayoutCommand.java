// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command.editing;

import com.tomsawyer.canvas.TSViewportCanvas;
import com.tomsawyer.interactive.service.TSEAllOptionsServiceInputData;
import com.tomsawyer.service.client.TSServiceProxy;

/** Lays out the graph again after additions. */
public class TSEIncrementalLayoutCommand extends TSELayoutCommand {
    public TSEIncrementalLayoutCommand(TSViewportCanvas canvas, TSServiceProxy proxy, TSEAllOptionsServiceInputData inputData, int source) {
        super(canvas, proxy, inputData);
    }
}
