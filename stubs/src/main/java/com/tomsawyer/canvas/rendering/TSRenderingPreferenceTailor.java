// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.canvas.rendering;

import com.tomsawyer.util.preference.TSPreferenceData;
import com.tomsawyer.util.preference.TSPreferenceTailor;

public class TSRenderingPreferenceTailor extends TSPreferenceTailor {
    public TSRenderingPreferenceTailor(TSPreferenceData data) { super(data); }
    public void setDrawGrid(boolean b) { set("render.drawGrid", b); }
    public boolean isDrawGrid() { return (Boolean) get("render.drawGrid", Boolean.FALSE); }
}
