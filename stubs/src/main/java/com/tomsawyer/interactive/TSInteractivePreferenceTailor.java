// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive;

import com.tomsawyer.util.preference.TSPreferenceData;
import com.tomsawyer.util.preference.TSPreferenceTailor;

public class TSInteractivePreferenceTailor extends TSPreferenceTailor {
    public TSInteractivePreferenceTailor(TSPreferenceData data) { super(data); }
    public void setHitTolerance(int t) { set("interactive.hitTolerance", t); }
    public int getHitTolerance() { return (Integer) get("interactive.hitTolerance", 3); }
}
