/*
 * Returns a success flag with two separate lists, policy data objects and PolicyGroupCIData
 * objects, filled through addGroupData and addGroupCI. Each list is serialized as its size
 * followed by its elements as objects, data list first. readObject reads them back in that order
 * into new ArrayLists.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.policy.AbstractPolicyData;
import com.ca.sam.common.policy.PolicyGroupCIData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetPolicyGroupRes implements Serializable {
	static final long serialVersionUID = 2500L;

	boolean bSuccess;
	List<AbstractPolicyData> groupDataList;
	List<PolicyGroupCIData> groupCIList;

	/**
	 * Both lists start empty, which writeObject depends on because it calls size() on them without
	 * a null check.
	 */
	public GetPolicyGroupRes() {
		bSuccess = false;
		groupDataList = new ArrayList<AbstractPolicyData>();
		groupCIList = new ArrayList<PolicyGroupCIData>();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeBoolean(bSuccess);
		out.writeInt(groupDataList.size());
		for (AbstractPolicyData policyData : groupDataList )
			out.writeObject(policyData);
		out.writeInt(groupCIList.size());
		for (PolicyGroupCIData groupCI : groupCIList)
			out.writeObject(groupCI);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		bSuccess = in.readBoolean();
		int nSize = in.readInt();
		groupDataList = new ArrayList<AbstractPolicyData>();
		for (int i = 0; i < nSize; i++) {
			// The cast throws ClassCastException if the stream holds another type at this
			// position.
			groupDataList.add((AbstractPolicyData)in.readObject());
		}
		nSize = in.readInt();
		// A negative size leaves this list empty, since the loop never runs.
		groupCIList = new ArrayList<PolicyGroupCIData>();
		for (int i = 0; i < nSize; i++) {
			groupCIList.add((PolicyGroupCIData)in.readObject());
		}
	}

	public boolean isSuccess() {
		return bSuccess;
	}

	public void setSuccess(boolean success) {
		this.bSuccess = success;
	}

	public List<AbstractPolicyData> getGroupDataList() {
		return groupDataList;
	}

	public void addGroupData(AbstractPolicyData groupData) {
		this.groupDataList.add(groupData);
	}

	public List<PolicyGroupCIData> getGroupCIList() {
		return groupCIList;
	}

	public void addGroupCI(PolicyGroupCIData pgcData) {
		this.groupCIList.add(pgcData);
	}
}
