/*
 * Collects a domain ID plus two independent lists, group IDs as longs and PolicyGroupCIData
 * objects, into a request for "topoutil/policyGroupDel". Both constructors start the lists empty,
 * so addGroupID and addGroupCIData can be called straight away. The serialized form is the domain
 * ID, the ID count and raw longs, then the object count and each object, and readObject consumes
 * them in that order.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.policy.PolicyGroupCIData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DelPolicyGroupReq implements Serializable, HttpBouncedRequest {
	static final long serialVersionUID = 2500L;

	long domainID;
	List<Long> groupIDList;
	List<PolicyGroupCIData> groupCIDataList;

	public DelPolicyGroupReq() {
		groupIDList = new ArrayList<Long>();
		groupCIDataList = new ArrayList<PolicyGroupCIData>();
	}

	public DelPolicyGroupReq(long lDomainID) {
		domainID = lDomainID;
		groupIDList = new ArrayList<Long>();
		groupCIDataList = new ArrayList<PolicyGroupCIData>();
	}

	@Override
	public String getTargetServletPath() {
	    return "topoutil/policyGroupDel";
	}

	@Override
	public long getTargetDomainID() {
		// Clears the low 52 bits of domainID, keeping the top 12; e.g. 0x0020000000000005 becomes
		// 0x0020000000000000.
		return ~0xfffffffffffffL & getDomainID();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(domainID);
		out.writeInt(null == groupIDList ? 0 : groupIDList.size());
		for (Long groupID : groupIDList)
			out.writeLong(groupID);
		out.writeInt(null == groupCIDataList ? 0 : groupCIDataList.size());
		for ( PolicyGroupCIData ciData : groupCIDataList )
			out.writeObject(ciData);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		domainID = in.readLong();
		int nLen = in.readInt();
		groupIDList = new ArrayList<Long>();
		// A negative count read here leaves the list empty, since the loop body never runs.
		for (int i = 0; i < nLen; i++)
			groupIDList.add(in.readLong());
		nLen = in.readInt();
		groupCIDataList = new ArrayList<PolicyGroupCIData>();
		for (int i = 0; i < nLen; i++)
			groupCIDataList.add((PolicyGroupCIData)in.readObject());
	}

	public long getDomainID() {
		return domainID;
	}

	public void setDomainID(long domainID) {
		this.domainID = domainID;
	}

	public List<Long> getGroupIDList() {
		return groupIDList;
	}

	public void addGroupID(Long groupID) {
		this.groupIDList.add(groupID);
	}

	public List<PolicyGroupCIData> getGroupCIDataList() {
		return groupCIDataList;
	}

	public void addGroupCIData(PolicyGroupCIData groupCIData) {
		this.groupCIDataList.add(groupCIData);
	}
}
