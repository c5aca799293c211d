// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.util.preference;

/** Base of the tailors: each reads and writes named options of one preference data. */
public class TSPreferenceTailor {
    protected final TSPreferenceData data;
    public TSPreferenceTailor(TSPreferenceData data) { this.data = data; }
    protected void set(String name, Object value) { data.setOption(name, value); }
    protected Object get(String name, Object dflt) { return data.getOption(name, dflt); }
}
