// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.viewing.tool;

import com.tomsawyer.interactive.tool.TSTool;
import com.tomsawyer.interactive.tool.TSToolManager;

/** Registers the viewing tools with a tool manager and finds them again. */
public class TSViewingToolHelper {
    private static final String[] NAMES = {"select", "pan", "zoom", "interactiveZoom", "linkNavigation", "selectRegion"};
    public static void registerSelectTool(TSToolManager tm, TSESelectTool tool) { tm.register("select", tool); }
    public static void registerPanTool(TSToolManager tm, TSEPanTool tool) { tm.register("pan", tool); }
    public static void registerZoomTool(TSToolManager tm, TSEZoomTool tool) { tm.register("zoom", tool); }
    public static void registerInteractiveZoomTool(TSToolManager tm, TSEInteractiveZoomTool tool) { tm.register("interactiveZoom", tool); }
    public static void registerLinkNavigationTool(TSToolManager tm, TSELinkNavigationTool tool) { tm.register("linkNavigation", tool); }
    public static void registerSelectRegionTool(TSToolManager tm, TSESelectRegionTool tool) { tm.register("selectRegion", tool); }
    public static TSTool getSelectTool(TSToolManager tm) { return tm.getTool("select"); }
    public static TSTool getPanTool(TSToolManager tm) { return tm.getTool("pan"); }
    public static TSTool getZoomTool(TSToolManager tm) { return tm.getTool("zoom"); }
    public static TSTool getInteractiveZoomTool(TSToolManager tm) { return tm.getTool("interactiveZoom"); }
    public static TSTool getLinkNavigationTool(TSToolManager tm) { return tm.getTool("linkNavigation"); }
    public static TSTool getSelectRegionTool(TSToolManager tm) { return tm.getTool("selectRegion"); }
    public static void unregisterAll(TSToolManager tm) { for (String n : NAMES) tm.unregister(n); }
}
