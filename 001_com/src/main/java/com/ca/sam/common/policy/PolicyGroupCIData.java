/*
 * Links one policy group ID to one CI ID as persistable data, with its own serialization hooks
 * that write and read just those two values as raw longs.
 */
package com.ca.sam.common.policy;

import com.ca.sam.common.PersistableData;

import java.io.IOException;
import java.io.Serializable;

/**
 * PolicyGroupCIData
 */
public class PolicyGroupCIData extends PersistableData implements Serializable
{
    // for serialization
    static final long serialVersionUID = 1L;

//
// Data
//
    protected Long groupID;
    protected Long ciID;

//
// Methods
//
public PolicyGroupCIData() { }
public PolicyGroupCIData(
    long groupID,
    long ciID)
{
    this.groupID = groupID;
    this.ciID = ciID;
}

private void writeObject(java.io.ObjectOutputStream out)
    throws IOException
{
    // Both IDs are unboxed here, so neither may be null; readObject reads them back in this same
    // order, group first.
    out.writeLong(this.groupID);
    out.writeLong(this.ciID);
}
private void readObject(java.io.ObjectInputStream in)
    throws IOException, ClassNotFoundException
{
    this.groupID = in.readLong();
    this.ciID = in.readLong();
}

//
// Accessors
//
    public Long getGroupID()
    {
        return this.groupID;
    }
    public void setGroupID(Long groupID)
    {
        this.groupID = groupID;
    }

    public Long getCiID()
    {
        return this.ciID;
    }
    public void setCiID(Long ciID)
    {
        this.ciID = ciID;
    }

    public String toString()
    {
        // Shows the group ID in decimal but the CI ID in hex, and both must be non-null for the
        // conversions to succeed.
        return
                super.getDump()
                + " groupID=" + java.lang.Long.toString(this.groupID)
                + " ciID='0x" + Long.toHexString(this.ciID) + "'";
    }
}
