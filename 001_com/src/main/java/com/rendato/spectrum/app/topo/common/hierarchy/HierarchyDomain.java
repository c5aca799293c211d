package com.rendato.spectrum.app.topo.common.hierarchy;

import java.io.Serializable;

/**
 * A hierarchy domain, identified by its domain id.
 */
public class HierarchyDomain implements Serializable
{
    private static final long serialVersionUID = 1L;
    /** Domain id */
    public long                 domainID;
    /** Domain name */
    public String               domainName;

    /**
     * Default constructor
     */
    public HierarchyDomain() {}
    
    /**
     * Create an instance of HierarchyDomain
     * @param domainID - domain id
     * @param domainName - domain name
     */
    public HierarchyDomain(long domainID, 
                           String domainName)
    {
        this.domainID = domainID;
        this.domainName = domainName;
    }
    
    /**
     * Overrides hashCode() method 
     * 
     */
    public int hashCode()
    {
        // Keeps only the low 32 bits of the id, so ids differing only in their high bits share a
        // hash code. equals still tells them apart.
        return (int)domainID;
    }
    
    /**
     * Overrides equals() method 
     * @param obj Object to compare with
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof HierarchyDomain)) {
            return false;
        }
        HierarchyDomain other = (HierarchyDomain)obj;
        // Only the id counts, so two domains with the same id but different names are equal.
        return (domainID == other.domainID);
    }
    
    /**
     * Overrides toString() method
     * 
     * @return String representation of the object
     */
    public String toString()
    {
        return "DOMAIN: 0x" + Long.toHexString(domainID) + 
             "@" + domainName;
    }
}
