package com.ca.sam.common.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class PolicyRecord implements Serializable, EventRecordProvider {
	
    private HashMap<String, String> policyMap;
	
    /**
     * default constructor
     */
    public PolicyRecord() {
    	policyMap = new HashMap<String, String>();
    }
    
    /**
     * @param key
     * @param value
     */
    public void putValue(String key, String value) {
    	policyMap.put(key,value);
    }
    
    /**
     * @return the map of policy values
     */
    public HashMap<String, String> getPolicyMap() {
    	// Returns the live map, so changes made through it change this record.
    	return policyMap; 
    }
    
    /**
     * @return the map size and each key/value pair, one per line
     */
    @Override
    public String toString() {
    	String retString = "PolicyRecord: ";
    	// An empty map yields just "PolicyRecord: ". Keys come out in HashMap iteration order, not
    	// insertion order.
    	if (policyMap.size() > 0) {
    		retString = retString + "Map size = " + policyMap.size();
    		retString = retString + "\n";
    		Set<String> rawKeys = policyMap.keySet();
    		for (String key : rawKeys) {
    			String value = policyMap.get(key);
    			retString = retString + "Key=" + key + " Value=" + value;
    			retString = retString + "\n";
    		}
    	}
    	return retString;
    }
}
