package com.ca.sam.common.topology.servlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Topology Service is requested for a list of immediate GroupData for certain RM's in a Work Domain.  The TS 
 * uses the relationship list to determine which RM's are in its domain and requests the group list from them.
 *
 */
public class GetPolicyListReq implements Serializable, HttpBouncedRequest
{
    /**
     * Default serialization is not used here, so the wire layout is the one written by writeObject
     * below.
     */
    static final long serialVersionUID = 2500;
    
    /** The ID of the Map CI that determines the target Work Domain. */
    long    serviceID;
    /** Container ref. to the RM CI's for which we want to retrieve groups. */
    List<Long>  ciList;
    
    /**
     * Default Constructor
     */
    public GetPolicyListReq()
    {
        ciList = new ArrayList<Long>();
    }

    /**
     * Constructor
     * 
     * @param svcID         The ID of the Map CI that determines the target Work Domain.
     * @param ciIDList      The list of managed resources to get groups for
     */
    public GetPolicyListReq(long svcID, List<Long> ciIDList)
    {
        serviceID = svcID;
        // A null list becomes an empty one. A non-null list is kept by reference, so later changes
        // made by the caller show up in this request.
        ciList = (null == ciIDList) ? new ArrayList<Long>() : ciIDList;
    }

    @Override
    public String getTargetServletPath()
    {
        return "topoutil/policyList";
    }

    @Override
    public long getTargetDomainID()
    {
        // Clears the low 52 bits of the service ID and keeps only the top 12, e.g.
        // 0x0010000000000005 gives 0x0010000000000000.
        return ~0xfffffffffffffL & getServiceID();
    }

    /**
     * Wire layout is the service ID, the entry count, then each ID as a long, and readObject must
     * read them in this order. A null entry fails when it is unboxed.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeLong(serviceID);
        out.writeInt(ciList.size());
        for (Long ciID : ciList)
            out.writeLong(ciID);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        serviceID = in.readLong();
        ciList = new ArrayList<Long>();
        int nLen = in.readInt();
        for (int i = 0; i < nLen; ++i)
            ciList.add(in.readLong());
    }

    public long getServiceID()
    {
        return serviceID;
    }

    public void setServiceID(long serviceID)
    {
        this.serviceID = serviceID;
    }

    public List<Long> getCiList()
    {
        return ciList;
    }

    /**
     * Unlike the constructor, this stores null as given, and addCI and writeObject then throw.
     */
    public void setCiList(List<Long> ciList)
    {
        this.ciList = ciList;
    }
    
    public void addCI(Long ciID)
    {
        ciList.add(ciID);
    }
}
