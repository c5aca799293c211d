/*
 * Reports an overall success flag plus one boolean per requested group ID and one per
 * PolicyGroupCIData entry. The list-taking constructor sizes both arrays to match those two lists,
 * all false, and setGroupIDRes and setGroupCIDataRes fill slot i for item i. Each array is
 * serialized as its length then one boolean per slot. readBooleans rebuilds each array with a
 * bounded, growing buffer.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.policy.PolicyGroupCIData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.List;

public class DelPolicyGroupRes implements Serializable {
	static final long serialVersionUID = 2500L;

	boolean bSuccess;
	boolean[] resGroupID;
	boolean[] resGroupCIData;

	public DelPolicyGroupRes() {
		bSuccess = false;
		resGroupID = new boolean[0];
		resGroupCIData = new boolean[0];
	}
	
	public DelPolicyGroupRes(List<Long> groupIDList, List<PolicyGroupCIData> groupCIDataList) {
		bSuccess = false;
		resGroupID = new boolean[groupIDList.size()];
		resGroupCIData = new boolean[groupCIDataList.size()];
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeBoolean(bSuccess);
		out.writeInt(null == resGroupID ? 0 : resGroupID.length);
		// The loop boxes each boolean to Boolean, and writeBoolean unboxes it again.
		for (Boolean res : resGroupID)
			out.writeBoolean(res);
		out.writeInt(null == resGroupCIData ? 0 : resGroupCIData.length);
		for (Boolean res : resGroupCIData)
			out.writeBoolean(res);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		bSuccess = in.readBoolean();
		int nLen = in.readInt();
		// The arrays are read in the order written: group ID results first, then the CI data
		// results.
		resGroupID = readBooleans(in, nLen);
		nLen = in.readInt();
		resGroupCIData = readBooleans(in, nLen);
	}

	/**
	 * Rejects a negative length, allocates at most 1024 slots first, and doubles up to nLen as
	 * values arrive. For nLen 1500 the array goes from 1024 to 1500 at index 1024.
	 */
	private static boolean[] readBooleans(ObjectInputStream in, int nLen) throws IOException {
		if (nLen < 0)
			throw new StreamCorruptedException("Invalid array length: " + nLen);
		boolean[] values = new boolean[Math.min(nLen, 1024)];
		for (int i = 0; i < nLen; i++) {
			if (i == values.length)
				values = Arrays.copyOf(values, (int)Math.min((long)nLen, 2L * values.length));
			values[i] = in.readBoolean();
		}
		return values;
	}

	public boolean isSuccess() {
		return bSuccess;
	}

	public void setSuccess(boolean success) {
		this.bSuccess = success;
	}

	public boolean[] getResGroupID() {
		return resGroupID;
	}

	public void setGroupIDRes(int iIndex, Boolean res) {
		// A null Boolean throws NullPointerException on unboxing, and an index past the array
		// throws ArrayIndexOutOfBoundsException.
		resGroupID[iIndex] = res;
	}

	public boolean[] getResGroupCIData() {
		return resGroupCIData;
	}

	public void setGroupCIDataRes(int iIndex, Boolean res) {
		resGroupCIData[iIndex] = res;
	}
}
