/*
 * Stores rows in three parallel lists (raw attribute, mapping, result), where index `i` in each
 * list is one row. A fourth list keeps each distinct raw attribute once, in order of first
 * appearance. Lookups go by row index or by searching the mapping and result columns.
 */
package com.ca.sam.client.event.console;

import java.util.ArrayList;

/**
 * A data structure to hold a raw event map record.
 * Each map contains a table of these three attributes:
 * attribute  -  the raw attribute identifier of the row,
 * mapping    -  the mapped value,
 * result     -  the USM value for the row.
 *
 */

public class EventRawMap {
    
    private String attrName;
    private ArrayList attrs,mappings,usmValues,uniqueRaws;
    
    public EventRawMap(String USMattr) {
        attrName = USMattr;
        attrs = new ArrayList();
        mappings = new ArrayList();
        usmValues= new ArrayList();
        uniqueRaws = new ArrayList();
    }
    
    /**
     * All three row lists grow together, which keeps their indexes aligned; the distinct-attribute
     * list is checked with `equals`, so a repeated attribute adds a row but no new entry there.
     */
    public void putRow(String attr, String val, String result) {
        attrs.add(new String(attr));
        mappings.add(new String(val));
        usmValues.add(new String(result));
        if(!uniqueRaws.contains(attr))
            uniqueRaws.add(new String(attr));
    }

    public String getName() {
        return attrName;
    }
    
    /**
     * Despite the name, this returns the index of the first row whose result equals the value, or
     * -1 when there is none.
     */
    public int isDefined(String usmValue) {
	if ( usmValues.contains(usmValue) )
		return usmValues.indexOf(usmValue);
	else
		return -1;
    }

    public String getAttr(int idx) {
        if(idx >= 0 && idx < attrs.size())
            return (String)attrs.get(idx);
        else
            return null;
    }
    
    public String getMapping(int idx) {
        if(idx >= 0 && idx < mappings.size())
            return (String)mappings.get(idx);
        else
            return null;
    }
    
    public String getResult(int idx) {
        if(idx >= 0 && idx < usmValues.size())
            return (String)usmValues.get(idx);
        else
            return null;
    }

    /**
     * Starts at the first row whose mapping equals `val`; with a non-null `prop`, it steps forward
     * to the next row with that mapping until the row's attribute equals `prop`, returning null if
     * the end is passed. Example: rows (a,x,R1),(b,x,R2) with `prop` b and `val` x go from index 0
     * to 1 and give R2; with `prop` null they give R1.
     */
    public String getResultForValue(String prop, String val) {
	int idx = mappings.indexOf(val);

	if (idx > -1) {
    	    if ( prop != null) {
        	while (!prop.equals(getAttr(idx))) {
            	    idx += 1;
        	    while ( !val.equals(getMapping(idx)) ) {
                	idx += 1;
                	if (idx >= mappings.size()) return null;
            	    }
        	}
    	    }
    	    return getResult(idx);
	}
	return null;
    }
    
    public String getUniqueAttr(int idx) {
        if(idx >= 0 && idx < uniqueRaws.size())
            return (String) uniqueRaws.get(idx);
        else
            return null;
    }

}
