/*
 * Holds one event from an events query in two string-keyed maps, one for raw fields and one for
 * normalized fields; either or both may be filled. The getters return the maps themselves, so
 * callers can read or change the entries directly.
 */
package com.ca.sam.common.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class EventRecord implements Serializable, EventRecordProvider {
    /* 
     * Class to store Event information retrieved from a MDR events query
     * as either Raw or Normal or both 
     */
    private HashMap<String, Object> rawMap = new HashMap<String, Object>();
    private HashMap<String, Object> normalMap = new HashMap<String, Object>();

    public void putRaw(String key, Object value) {
        this.rawMap.put(key, value);
    }

    public void putNormal(String key, Object value) {
        this.normalMap.put(key, value);
    }

    public HashMap<String, Object> getRawMap() {
        return rawMap;
    }

    public HashMap<String, Object> getNormalMap() {
        return normalMap;
    }

    @Override
    public String toString() {
        // Each non-empty map adds a size header and then one "Key=... Value=..." line per entry,
        // in the map's iteration order. The header has no line break, so a raw map holding a=1
        // prints "EventRecord: Raw map size = 1Key=a Value=1" and then a newline. Empty maps add
        // nothing.
        String retString = new String("EventRecord: ");
        if (rawMap.size() > 0) {
            retString = retString + "Raw map size = " + rawMap.size();
            Set<String> rawKeys = rawMap.keySet();
            for (String rawKey : rawKeys) {
                Object rawValue = rawMap.get(rawKey);
                retString = retString + "Key=" + rawKey + " Value=" + rawValue;
                retString = retString + "\n";
            }
        }
        if (normalMap.size() > 0) {
            retString = retString + "Normal map size = " + normalMap.size();
            Set<String> normalKeys = normalMap.keySet();
            for (String normalKey : normalKeys) {
                Object normalValue = normalMap.get(normalKey);
                retString = retString + "Key=" + normalKey + " Value=" + normalValue;
                retString = retString + "\n";
            }
        }

        return retString;
    }
}
