/*
 * Request carrying a domain ID and a list of policy type data to the policyTypesUpd path. It
 * writes the domain ID, then the count, then each entry, and readObject reads them back in that
 * same order into a fresh ArrayList.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.policy.PolicyTypeData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpdPolicyTypesReq  implements Serializable, HttpBouncedRequest {
    static final long serialVersionUID = 2500;
	long	domainID;
	List<PolicyTypeData> typeDataList;

	public UpdPolicyTypesReq() { typeDataList = new ArrayList<PolicyTypeData>(); }
	/**
	 * The caller's list is kept by reference, so edits made to it before sending are included in
	 * the request.
	 */
	public UpdPolicyTypesReq(long lDomainID, List<PolicyTypeData> ptList)
	{
		domainID = lDomainID;
		typeDataList = ptList;
	} 

	public String getTargetServletPath() { return TopologyUtilServlet.POLICY_TYPES_UPD; }
	/**
	 * The mask clears the low 52 bits and keeps the top 12; for example 0x0050000000000007 becomes
	 * 0x0050000000000000.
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
    	// A null list goes out as count 0 and therefore comes back as an empty list, not null.
    	out.writeInt(null==typeDataList?0:typeDataList.size());
    	if (null != typeDataList)
    		for (PolicyTypeData typeData : typeDataList)
    			out.writeObject(typeData);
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
    	// A fresh list is always created, so with a count of zero or less the result is empty
    	// rather than null.
    	typeDataList = new ArrayList<PolicyTypeData>();
    	for (int i=0; i < nLen; ++i)
    		typeDataList.add((PolicyTypeData)in.readObject());
    }

	public long getDomainID() { return domainID; }
	public void setDomainID(long domainID) { this.domainID = domainID; }
	public List<PolicyTypeData> getTypeDataList()
	{ return typeDataList; }
	public void addTypeData(PolicyTypeData typeData)
	{ typeDataList.add(typeData); }
}
