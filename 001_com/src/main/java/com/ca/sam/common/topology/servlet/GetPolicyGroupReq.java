/*
 * Asks the "topoutil/policyGroup" servlet path for policy groups by ID within a domain. It
 * serializes the domain ID, the ID count and each ID as a raw long. readObject always builds a new
 * ArrayList, so a null list written as count 0 comes back empty.
 */
package com.ca.sam.common.topology.servlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetPolicyGroupReq implements Serializable, HttpBouncedRequest {
	static final long serialVersionUID = 2500L;

	long domainID;
	List<Long> groupIDList;

	public GetPolicyGroupReq() {
		groupIDList = new ArrayList<Long>();
	}

	public GetPolicyGroupReq(long domainID, List<Long> groupIDList) {
		this.domainID = domainID;
		// Keeps the caller's list itself, not a copy.
		this.groupIDList = groupIDList;
	}

	@Override
	public String getTargetServletPath() {
	    return "topoutil/policyGroup";
	}

	@Override
	public long getTargetDomainID() {
		// Keeps the top 12 bits of domainID and zeroes the low 52.
		return ~0xfffffffffffffL & getDomainID();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(domainID);
		out.writeInt(null == groupIDList ? 0 : groupIDList.size());
		if (null != groupIDList)
			for (Long groupID : groupIDList)
				out.writeLong(groupID);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		domainID = in.readLong();
		int nLen = in.readInt();
		groupIDList = new ArrayList<Long>();
		for (int i = 0; i < nLen; i++)
			groupIDList.add(in.readLong());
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

	public void setGroupIDList(List<Long> groupIDList) {
		this.groupIDList = groupIDList;
	}
}
