package com.ca.sam.common.catalyst;

import java.io.Serializable;
import java.util.List;

/**
 * MdrIdRequest class.
 * 
 * Contains an array of Mdr IDs that prod services want notebooks for. 
 */
public class MdrIdRequest implements Serializable {

	/** serialVersionUID. */
	private static final long serialVersionUID = 260L;
	
    /**
     * Array of Mdr IDs that prod services want the notebooks for.
     */
	private List<MdrID> idList;
    
    /** Constructor */
	public MdrIdRequest(List<MdrID> list) {
		super();
		idList = list;
	}
	
    /** Returns the idList. */
	public List<MdrID> getIdList() {
		return idList;
	}

    public String toString() {
        return getClass().getSimpleName() +
        	": list=" + idList;
    } 
}
