package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.policy.AbstractPolicyData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of GetPolicyListReq. bSuccess starts false, so a response that is never marked successful
 * reports failure.
 */
public class GetPolicyListRes implements Serializable
{
    static final long serialVersionUID = 2500;
    
    /** True if the operation was successful and there's data in the Group List; false if retrieval failed. */
    boolean             bSuccess = false;
    /** List with a single GroupData instance for each CI */
    List<AbstractPolicyData>     groupDataList = new ArrayList<AbstractPolicyData>();
    
    /**
     * add a groupData to list
     * @param pgData set group data
     */
    public void addGroupData(AbstractPolicyData pgData)
    {
        groupDataList.add(pgData);
    }

    /**
     * Writes the flag, the entry count, then each entry as an object. The list must be non-null
     * and every entry serializable.
     */
    private void writeObject(ObjectOutputStream out)      throws IOException
    {
        out.writeBoolean(bSuccess);
        out.writeInt(groupDataList.size());
        for (AbstractPolicyData group : groupDataList)
            out.writeObject(group);
    }
    
    /**
     * The list is always rebuilt, so a deserialized response holds a fresh ArrayList, which is
     * empty when the count is zero.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        bSuccess = in.readBoolean();
        int nSize = in.readInt();
        groupDataList = new ArrayList<AbstractPolicyData>();
        for (int i = 0; i < nSize; ++i)
            groupDataList.add((AbstractPolicyData) in.readObject());
    }

    public List<AbstractPolicyData> getGroupDataList()
    {
        return groupDataList;
    }

    public void setGroupDataList(List<AbstractPolicyData> groupDataList)
    {
        this.groupDataList = groupDataList;
    }

    public boolean isSuccess()
    {
        return bSuccess;
    }

    public void setSuccess(boolean success)
    {
        this.bSuccess = success;
    }
}
