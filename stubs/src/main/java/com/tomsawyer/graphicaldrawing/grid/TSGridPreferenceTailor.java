// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.grid;

import com.tomsawyer.util.preference.TSPreferenceData;
import com.tomsawyer.util.preference.TSPreferenceTailor;

/** Grid settings: "grid.type" none, point or line; spacing in world units. */
public class TSGridPreferenceTailor extends TSPreferenceTailor {
    public static final int NO_GRID = 0, POINT_GRID = 1, LINE_GRID = 2;
    public TSGridPreferenceTailor(TSPreferenceData data) { super(data); }
    public void setNoGrid() { set("grid.type", NO_GRID); }
    public void setPointGrid() { set("grid.type", POINT_GRID); }
    public void setLineGrid() { set("grid.type", LINE_GRID); }
    public int getGridType() { return (Integer) get("grid.type", NO_GRID); }
    public void setSpacingX(double d) { set("grid.spacingX", d); }
    public void setSpacingY(double d) { set("grid.spacingY", d); }
    public double getSpacingX() { return (Double) get("grid.spacingX", 10.0); }
    public double getSpacingY() { return (Double) get("grid.spacingY", 10.0); }
}
