/*
 * Describes a client request about one relation ID for a list of model handles and a side, tagged
 * with a request code such as READ_RELATIONS_OF_MODEL; toString renders the code and ID readably.
 */
package com.rendato.spectrum.app.topo.common.relation;

import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.ArrayList;
import java.util.List;

public class ClientRelationConfig extends ClientConfiguration {

	private static final long serialVersionUID = 1L;
	
	public static final String RELATION_DATA_MODEL_NAME = "com.rendato.topo.RelationClientDataModel";
	public static final int READ_RELATIONS_OF_MODEL = 100;
	public static final int WATCH_RELATIONS_OF_MODEL = 150;
	public static final int STOP_LISTENING_FOR_RELATIONS = 200;

	private int relationID;
	private List mhList;
	private Side side;
	
    /**
     * Leaves relationID at 0 and mhList and side null.
     */
    public ClientRelationConfig() {
    	super(RELATION_DATA_MODEL_NAME);
    }
    
	public ClientRelationConfig(int relationID, CsModelHandle mh, Side side, int request) {
		super(RELATION_DATA_MODEL_NAME);
		this.relationID = relationID;
		// Wraps the single handle in a new one-element list, so getMHList has the same form for
		// both constructors.
		this.mhList = new ArrayList();
		this.mhList.add(mh);
		this.side = side;
		this.request = request;
	}

	public ClientRelationConfig(int relationID, List mhList, Side side, int request) {
		super(RELATION_DATA_MODEL_NAME);
		this.relationID = relationID;
		// Keeps the caller's list itself, so later changes to that list show through getMHList.
		this.mhList = mhList;
		this.side = side;
		this.request = request;
	}
	
	public int getRelationID() {
		return this.relationID;
	}
	
	public List getMHList() {
		return this.mhList;
	}
	
	public Side getSide() {
		return this.side;
	}

	public void merge(ClientConfiguration other) {
		// Nothing for now
		return;
	}
	
	/**
	 * The ID is masked to an unsigned long before hex conversion, so -1 prints as 0xffffffff; a
	 * request code that matches none of the four prints UNKNOWN.
	 */
	public String toString() {
	    return "ClientRelationConfig: "
	    	+ (this.request == INITIAL_DATA
	    			? "INITIAL_DATA"
		    		: (this.request == READ_RELATIONS_OF_MODEL
	    				? "READ_RELATIONS_OF_MODEL"
	    		        : (this.request == WATCH_RELATIONS_OF_MODEL
	    			    	? "WATCH_RELATIONS_OF_MODEL"
	    		        : (this.request == STOP_LISTENING_FOR_RELATIONS
	    			    	? "STOP_LISTENING_FOR_RELATIONS"
	    			        : "UNKNOWN"))))
	        + ", relationID = 0x" + Long.toHexString(this.relationID & 0xFFFFFFFFL)
	        + ", mhList = " + this.mhList
	        + ", side = " + this.side;
	}
}
