// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.editing.tool;

/** While registered, the select tool drags the selected nodes. */
public class TSEMoveSelectedTool extends com.tomsawyer.interactive.tool.TSTool {
}
