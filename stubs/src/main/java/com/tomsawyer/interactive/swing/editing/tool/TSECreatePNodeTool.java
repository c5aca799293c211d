// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.editing.tool;

/** Registered in edit mode; edges here take their bends from the layout, so it adds none. */
public class TSECreatePNodeTool extends com.tomsawyer.interactive.tool.TSTool {
}
