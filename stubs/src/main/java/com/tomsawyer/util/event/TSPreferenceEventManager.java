// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.util.event;

import java.util.ArrayList;
import java.util.List;

/** Keeps the listeners of preference changes. */
public class TSPreferenceEventManager implements java.io.Serializable {
    private final List<Object> listeners = new ArrayList<Object>();
    public void addPreferenceChangeListener(Object source, Object listener) { listeners.add(listener); }
    public void removeListener(Object listener) { listeners.remove(listener); }
}
