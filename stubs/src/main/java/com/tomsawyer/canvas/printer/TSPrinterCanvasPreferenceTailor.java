// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.canvas.printer;

import com.tomsawyer.util.preference.TSPreferenceData;
import com.tomsawyer.util.preference.TSPreferenceTailor;

public class TSPrinterCanvasPreferenceTailor extends TSPreferenceTailor {
    public TSPrinterCanvasPreferenceTailor(TSPreferenceData data) { super(data); }
    public void setBackgroundPrinted(boolean b) { set("print.background", b); }
    public void setBorderPrinted(boolean b) { set("print.border", b); }
    public void setCaptionPrinted(boolean b) { set("print.caption", b); }
    public void setCropMarkPrinted(boolean b) { set("print.cropMarks", b); }
    public void setGridPrinted(boolean b) { set("print.grid", b); }
    /** Prints at the canvas's zoom level instead of fitting the page. */
    public void setScaleByZoomLevel() { set("print.scaleByZoom", Boolean.TRUE); }
    public boolean isOn(String name) { return Boolean.TRUE.equals(get(name, Boolean.FALSE)); }
}
