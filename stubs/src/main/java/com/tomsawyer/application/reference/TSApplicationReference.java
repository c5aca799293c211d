// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.application.reference;

import java.util.IdentityHashMap;
import java.util.HashMap;
import java.util.Map;

/** Named objects kept per owner object. */
public class TSApplicationReference {
    private static final TSApplicationReference INSTANCE = new TSApplicationReference();
    private final Map<Object, Map<String, Object>> refs = new IdentityHashMap<Object, Map<String, Object>>();
    public static TSApplicationReference getInstance() { return INSTANCE; }
    public synchronized Object getReference(Object owner, String name) {
        Map<String, Object> m = refs.get(owner);
        return (null == m) ? null : m.get(name);
    }
    public synchronized void setReference(Object owner, String name, Object value) {
        Map<String, Object> m = refs.get(owner);
        if (null == m) { m = new HashMap<String, Object>(); refs.put(owner, m); }
        m.put(name, value);
    }
    public synchronized void removeReference(Object owner) { refs.remove(owner); }
}
