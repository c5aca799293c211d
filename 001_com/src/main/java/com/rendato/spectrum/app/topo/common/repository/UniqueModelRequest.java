/*
 * Serializable request naming a domain id and a model type id. The constructor leaves mh null, and
 * it is filled by assigning the public field directly.
 */
package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.Serializable;

public class UniqueModelRequest implements Serializable
{
	private static final long serialVersionUID = 1L;
	public long domainID;
    public int mtypeID;
    public CsModelHandle mh;

    public UniqueModelRequest(long domainID, int modelTypeID) {
        this.domainID=domainID;
        mtypeID = modelTypeID;
    }

    public String toString() {
        return "Domain: " + "0x" + Long.toHexString(domainID) + 
               ", mtype ID 0x" + Long.toHexString((long)mtypeID & 0xffffffffL) + 
               ", MH: " + mh;
        
    }
}
