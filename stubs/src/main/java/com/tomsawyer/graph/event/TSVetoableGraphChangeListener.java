// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graph.event;

import java.util.EventListener;

public interface TSVetoableGraphChangeListener extends EventListener {
    /** False vetoes the change. */
    boolean graphChanging(TSGraphChangeEvent event);
}
