/*
 * Records that a relation ID has no associations for one model handle on one side; equality and
 * hashing use all three fields, so equal markers collapse to one entry in a HashSet.
 */
package com.rendato.spectrum.app.topo.common.relation;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.Serializable;

public class NoAssociation implements Serializable {

	private static final long serialVersionUID = 1L;

	public int relationID;
    public CsModelHandle mh;
    public Side side;

    public NoAssociation(int relationID, CsModelHandle mh, Side side) {
    	this.relationID = relationID;
    	this.mh = mh;
    	this.side = side;
    }
    
    /**
     * mh and side must be non-null, or hashCode and equals throw NullPointerException.
     */
    public int hashCode() {
        return relationID ^ mh.hashCode() ^ side.hashCode();
    }
    public boolean equals(Object obj) {
        return obj instanceof NoAssociation && equals((NoAssociation)obj);
    }
    public boolean equals(NoAssociation other) {
        return this.relationID == other.relationID &&
               this.mh.equals(other.mh) &&
               this.side.equals(other.side);
    }
	public String toString() {
		// The int ID widens to long with sign extension, so -1 prints as ffffffffffffffff.
		return "NoAssociation: " + Long.toHexString(relationID) + ", mh: " + mh + ", side: " + side;
	}
}
