// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.swing.tool;

import com.tomsawyer.util.preference.TSPreferenceData;
import com.tomsawyer.util.preference.TSPreferenceTailor;

public class TSToolPreferenceTailor extends TSPreferenceTailor {
    public TSToolPreferenceTailor(TSPreferenceData data) { super(data); }
    public boolean isNestedGraphInteractionEnabled() { return (Boolean) get("tool.nestedGraphInteraction", Boolean.FALSE); }
}
