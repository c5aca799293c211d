// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing;

import com.tomsawyer.util.preference.TSPreferenceData;
import com.tomsawyer.util.preference.TSPreferenceTailor;

public class TSSwingCanvasPreferenceTailor extends TSPreferenceTailor {
    public TSSwingCanvasPreferenceTailor(TSPreferenceData data) { super(data); }
    public void setAutoHideScrollBars(boolean b) { set("swing.autoHideScrollBars", b); }
    public void setMaximumZoomLevel(double z) { set("swing.maxZoom", z); }
    public double getMaximumZoomLevel() { return (Double) get("swing.maxZoom", 4.0); }
}
