// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing;

import java.util.Map;
import java.util.TreeMap;

/** Canvases by slot, one of them active; the overview window shows the active one. */
public class TSSwingCanvasPool {
    private final Map<Integer, TSSwingCanvas> canvases = new TreeMap<Integer, TSSwingCanvas>();
    private TSSwingCanvas active;
    public void add(int slot, TSSwingCanvas canvas) { canvases.put(slot, canvas); }
    public void removeAll() { canvases.clear(); active = null; }
    public void setActiveCanvas(TSSwingCanvas canvas) { active = canvas; }
    public TSSwingCanvas getActiveCanvas() { return active; }
}
