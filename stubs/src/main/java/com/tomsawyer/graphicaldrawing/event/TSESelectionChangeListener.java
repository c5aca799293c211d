// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.event;

import java.util.EventListener;

public interface TSESelectionChangeListener extends EventListener {
    void selectionChanged(TSESelectionChangeEvent event);
}
