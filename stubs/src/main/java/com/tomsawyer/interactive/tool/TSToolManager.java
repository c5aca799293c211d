// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.tool;

import com.tomsawyer.graphicaldrawing.ui.TSEEdgeUI;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import java.util.HashMap;
import java.util.Map;

/** The tools registered with a canvas by name, the active one, and the edge look for new edges. */
public class TSToolManager implements java.io.Serializable {
    private final TSSwingCanvas canvas;
    private final Map<String, TSTool> tools = new HashMap<String, TSTool>();
    private TSTool activeTool;
    private TSEEdgeUI currentEdgeUI;

    public TSToolManager(TSSwingCanvas canvas) { this.canvas = canvas; }
    public TSSwingCanvas getCanvas() { return canvas; }
    public void register(String name, TSTool tool) { tool.setToolManager(this); tools.put(name, tool); }
    public void unregister(String name) { tools.remove(name); }
    public TSTool getTool(String name) { return tools.get(name); }
    /** The select tool. */
    public TSTool getDefaultTool() { return tools.get("select"); }
    public TSTool getActiveTool() { return (null != activeTool) ? activeTool : getDefaultTool(); }
    public void setActiveTool(TSTool tool) {
        if (null == tool) return;
        activeTool = tool;
        tool.setToolManager(this);
        tool.activate();
    }
    public TSEEdgeUI getCurrentEdgeUI() { return currentEdgeUI; }
    public void setCurrentEdgeUI(TSEEdgeUI ui) { currentEdgeUI = ui; }
}
