// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.util.preference;

import com.tomsawyer.util.event.TSPreferenceEventManager;
import java.util.HashMap;
import java.util.Map;

/** Named settings of a canvas, filled through the preference tailors. */
public class TSPreferenceData implements java.io.Serializable {
    private final Map<String, Object> options = new HashMap<String, Object>();
    private final TSPreferenceEventManager eventManager = new TSPreferenceEventManager();
    public Object getOption(String name) { return options.get(name); }
    public Object getOption(String name, Object dflt) { return options.containsKey(name) ? options.get(name) : dflt; }
    public void setOption(String name, Object value) { options.put(name, value); }
    public void clear() { options.clear(); }
    /** Takes over every option of the other data. */
    public void copyAllOptions(TSPreferenceData other) { options.putAll(other.options); }
    public TSPreferenceEventManager getEventManager() { return eventManager; }
}
