/*
 * Holds a success flag and one long result ID per slot. They are serialized as the flag, a count
 * and the raw longs, and readLongs rebuilds the array on read.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.policy.AbstractPolicyData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.List;

public class AddPolicyGroupRes implements Serializable {
	static final long serialVersionUID = 2500L;

	boolean bSuccess;
	long[] resIDList;

	public AddPolicyGroupRes() {
		bSuccess = false;
		resIDList = new long[0];
	}
	
	public AddPolicyGroupRes(List<AbstractPolicyData> groupDataList) {
		bSuccess = false;
		// The array is sized to the given list with every entry 0, so setResID can fill slot i for
		// element i of that list.
		resIDList = new long[groupDataList.size()];
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeBoolean(bSuccess);
		out.writeInt(null == resIDList ? 0 : resIDList.length);
		if (null != resIDList)
			for (long resID : resIDList)
				out.writeLong(resID);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		bSuccess = in.readBoolean();
		int nLen = in.readInt();
		resIDList = readLongs(in, nLen);
	}

	/**
	 * Rejects a negative count, allocates at most 1024 entries up front, and doubles capacity only
	 * as values arrive, capped at nLen. For nLen 3000 the array grows 1024, 2048, 3000, so the
	 * result length always equals nLen.
	 */
	private static long[] readLongs(ObjectInputStream in, int nLen) throws IOException {
		if (nLen < 0)
			throw new StreamCorruptedException("Invalid array length: " + nLen);
		long[] values = new long[Math.min(nLen, 1024)];
		for (int i = 0; i < nLen; i++) {
			if (i == values.length)
				values = Arrays.copyOf(values, (int)Math.min((long)nLen, 2L * values.length));
			values[i] = in.readLong();
		}
		return values;
	}

	public boolean isSuccess() {
		return bSuccess;
	}

	public void setSuccess(boolean success) {
		this.bSuccess = success;
	}
	
	public long[] getResIDList() {
		return resIDList;
	}

	public void setResID(int iIndex, long resID) {
		// An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
		resIDList[iIndex] = resID;
	}
	
	public void setResIDList(long[] resIDList) {
		this.resIDList = resIDList;
	}
}
