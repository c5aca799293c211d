/*
 * Describes one node of the topology hierarchy: its model handle, an optional parent handle, a
 * service id and cached folder and type data. equals and hashCode use only mh, parentMH and
 * serviceID, and they agree. That lets ClientHierarchyUpdate store a node as both key and value in
 * its maps.
 */
package com.rendato.spectrum.app.topo.common.hierarchy;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.Serializable;

/**
 * This is a generic data class for storing topology hierarchy information.
 */

public class HierarchyNode implements Serializable 
{
    private static final long serialVersionUID = 321L;
    public CsModelHandle mh;
    public CsModelHandle parentMH;
    public long serviceID;
    public String secString;
    public int mtype;
    /**
     * Starts true, and neither constructor changes it.
     */
    public boolean allowsChildren = true;
    public FolderNodeData folderData;
    public long parentHash;
    public long pathHash;
    
    public HierarchyNode()
    {
    }
    
    /**
     * Constructor.
     */
    public HierarchyNode(CsModelHandle mh, CsModelHandle parentMH) 
    {
	this.mh = mh;
	this.parentMH = parentMH;
    }
    
    public int hashCode()
    {
	int hash = mh.hashCode();
	if (null != parentMH) {
	    hash ^= parentMH.hashCode();
	}
	// The (int) cast keeps only the low 32 bits of serviceID, so ids that differ only in their
	// high bits hash alike. equals still tells them apart.
	return hash ^ (int) serviceID;
    }   
    
    /**
     * Compares two objects for a equality
     */
    public boolean equals(Object obj)
    {
	if (false == obj instanceof HierarchyNode)  {
	    return false;
	}
        else {
	    HierarchyNode other = (HierarchyNode)obj;
	    // A null parent matches only another null parent.
	    return (mh.equals(other.mh) && serviceID == other.serviceID &&
			((parentMH == null && other.parentMH == null) ||
			 (parentMH != null && other.parentMH != null &&
			  parentMH.equals(other.parentMH))));
        }
    }
    
    /**
     * Returns string representation of this object
     */
    public String toString()
    {
        return "MH: " + mh + 
	    ", PARENT: " + parentMH +
	    ", SERVICE_MH: 0x" + Long.toHexString(serviceID) +
            ", secString: " + secString + 
	    ", mtype: " + mtype +
	    ", parenHash: " + parentHash +
	    ", pathHash: " + pathHash +
            "\n";
    }
    
}
