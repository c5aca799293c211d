/*
 * Carries a domain ID and a list of policy data objects as a request for the
 * "topoutil/policyGroupAdd" servlet path, with its own serialized form. writeObject emits the
 * domain ID, an element count and then each element as an object, and readObject reads them back
 * in that same order into a fresh ArrayList.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.policy.AbstractPolicyData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddPolicyGroupReq implements Serializable, HttpBouncedRequest {
	static final long serialVersionUID = 2500L;

	long domainID;
	List<AbstractPolicyData> groupDataList;
	
	public AddPolicyGroupReq() {
		// Starting with an empty list lets addGroupDataList be called straight away on a default
		// instance.
		groupDataList = new ArrayList<AbstractPolicyData>();
	}
	
	public AddPolicyGroupReq(long lDomainID, List<AbstractPolicyData> gdList) {
		domainID = lDomainID;
		// The caller's list is stored, not copied, so later changes to it show up in this request.
		groupDataList = gdList;
	}

	@Override
	public String getTargetServletPath() {
	    return "topoutil/policyGroupAdd";
	}

	@Override
	public long getTargetDomainID() {
		// Keeps only the top 12 bits of the domain ID by clearing the low 52; e.g.
		// 0x0010000000000123 becomes 0x0010000000000000.
		return ~0xfffffffffffffL & getDomainID();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(domainID);
		// A null list is written as count 0, so it reads back as an empty list rather than null.
		out.writeInt(null == groupDataList ? 0 : groupDataList.size());
		if (null != groupDataList)
			for ( AbstractPolicyData ciData : groupDataList )
				out.writeObject(ciData);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		domainID = in.readLong();
		int nLen = in.readInt();
		groupDataList = new ArrayList<AbstractPolicyData>();
		for ( int i = 0; i < nLen; i++ )
			groupDataList.add((AbstractPolicyData)in.readObject());
	}

	public long getDomainID() {
		return domainID;
	}

	public void setDomainID(long domainID) {
		this.domainID = domainID;
	}

	public List<AbstractPolicyData> getGroupDataList() {
		return groupDataList;
	}

	public void addGroupDataList(AbstractPolicyData groupData) {
		this.groupDataList.add(groupData);
	}
}
