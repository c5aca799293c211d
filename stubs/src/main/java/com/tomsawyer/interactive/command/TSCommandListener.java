// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command;

import java.util.EventListener;

public interface TSCommandListener extends EventListener {
    /** Called after a command was done, undone or redone. */
    int listen(TSCommand command);
}
