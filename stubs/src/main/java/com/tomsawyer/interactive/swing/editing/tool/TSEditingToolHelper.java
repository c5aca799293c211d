// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.editing.tool;

import com.tomsawyer.interactive.tool.TSTool;
import com.tomsawyer.interactive.tool.TSToolManager;

/** Registers the editing tools with a tool manager and finds them again. */
public class TSEditingToolHelper {
    private static final String[] NAMES = {"createEdge", "createPNode", "moveSelected", "editText"};
    public static void registerCreateEdgeTool(TSToolManager tm, TSECreateEdgeTool tool) { tm.register("createEdge", tool); }
    public static void registerCreatePNodeTool(TSToolManager tm, TSECreatePNodeTool tool) { tm.register("createPNode", tool); }
    public static void registerMoveSelectedTool(TSToolManager tm, TSEMoveSelectedTool tool) { tm.register("moveSelected", tool); }
    public static void registerEditTextTool(TSToolManager tm, TSEEditTextTool tool) { tm.register("editText", tool); }
    public static TSTool getCreateEdgeTool(TSToolManager tm) { return tm.getTool("createEdge"); }
    public static void unregisterAll(TSToolManager tm) { for (String n : NAMES) tm.unregister(n); }
}
