/*
 * Request carrying a domain ID and a list of policy group data to the policyGroupUpd path. It
 * serializes itself as the domain ID, then an element count, then each element, so writeObject and
 * readObject must keep this same order.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.policy.AbstractPolicyData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpdPolicyGroupReq  implements Serializable, HttpBouncedRequest {
    static final long serialVersionUID = 2500;
	long 	domainID;
	List<AbstractPolicyData>	groupDataList;

	public UpdPolicyGroupReq() { groupDataList = new ArrayList<AbstractPolicyData>(); }
	/**
	 * The given list is stored as is, not copied, so changes the caller makes to it afterwards
	 * appear in the request until it is serialized.
	 */
	public UpdPolicyGroupReq(long lDomainID, List<AbstractPolicyData> gdList)
	{
		domainID = lDomainID;
		groupDataList = gdList;
	} 

	public String getTargetServletPath() { return TopologyUtilServlet.POLICY_GROUP_UPD; }
	/**
	 * Keeps only the top 12 bits of the domain ID and clears the low 52; for example
	 * 0x0030000000000042 becomes 0x0030000000000000.
	 */
	public long getTargetDomainID() { return ~0xfffffffffffffL & getDomainID(); }
    /**
     * API routine to handle serialization.
     * 
     * @param out The ObjectOutputStream.
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
    	out.writeLong(domainID);
    	// A null list is written as count 0, so it reads back as an empty list rather than null.
    	out.writeInt(null==groupDataList?0:groupDataList.size());
    	if (null != groupDataList)
    		for (AbstractPolicyData ciData : groupDataList)
    			out.writeObject(ciData);
    }

    /**
     * API routine describing how to read our own serialization.
     * 
     * @param in The ObjectInputStream
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    	domainID = in.readLong();
    	int nLen = in.readInt();
    	groupDataList = new ArrayList<AbstractPolicyData>();
    	// A negative count from the stream runs no iterations and leaves the list empty.
    	for (int i=0; i < nLen; ++i)
    		groupDataList.add((AbstractPolicyData)in.readObject());
    }

	public long getDomainID() { return domainID; }
	public void setDomainID(long domainID) { this.domainID = domainID; }
	public List<AbstractPolicyData> getGroupDataList()
	{ return groupDataList; }
	public void addGroupDataList(AbstractPolicyData groupData)
	{ groupDataList.add(groupData); }
}
