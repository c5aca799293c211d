/*
 * Reply to a policy type update: an overall success flag and one boolean per entry of the
 * request's type list, written as the flag, the array length and then each boolean.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.policy.PolicyTypeData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class UpdPolicyTypesRes  implements Serializable {
    static final long serialVersionUID = 2500;
	boolean	bSuccess = false;
	boolean[] resList;

	public UpdPolicyTypesRes() { resList = new boolean[0]; }
	/**
	 * One slot per entry of the request list, all starting false; passing null throws
	 * NullPointerException.
	 */
	public UpdPolicyTypesRes(List<PolicyTypeData> typeDataList)
	{ resList = new boolean[typeDataList.size()]; } 

    /**
     * API routine to handle serialization.
     * 
     * @param out The ObjectOutputStream.
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
    	out.writeBoolean(bSuccess);
    	out.writeInt(null==resList?0:resList.length);
    	if (null != resList)
    		for (boolean resID : resList)
    			out.writeBoolean(resID);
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
    	bSuccess = in.readBoolean();
    	int nLen = in.readInt();
    	// A negative length read from the stream throws NegativeArraySizeException.
    	resList = new boolean[nLen];
    	for (int i=0; i < nLen; ++i)
    		resList[i] = in.readBoolean();
    }

	public boolean isSuccess() { return bSuccess; }
	public void setSuccess(boolean success) { this.bSuccess = success; }
	public boolean[] getResList()
	{ return resList; }
	/**
	 * The index must fall inside the array set by the constructor or setResList, or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setRes(int iIndex, boolean resID)
	{ resList[iIndex] = resID; }
	public void setResList(boolean[] resList)
	{ this.resList = resList; }
}
