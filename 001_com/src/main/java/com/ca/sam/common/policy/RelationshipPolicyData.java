/*
 * Abstract policy data that adds a single dependent node ID, merging it in the shared copy step
 * and serializing it on its own as a raw long.
 */
package com.ca.sam.common.policy;

import java.io.IOException;
import java.io.Serializable;

/**
 * RelationshipPolicyData - attach a primary/dependent ID pair to a policy.
 */
public abstract class RelationshipPolicyData extends AbstractPolicyData implements Serializable
{
    // for serialization
    static final long serialVersionUID = 2500L;

//
// Data
//
    protected Long bNodeID;

//
// Methods
//
    protected boolean copyAtomData(
        RelationshipPolicyData other,
        boolean bIncludeID)
    {
        boolean bChanged = super.copyAtomData(other, bIncludeID);
        // The change flag from the superclass is kept; a differing node ID only forces it to true.
        if (propNotEqual(this.bNodeID, other.bNodeID))
        {
            this.bNodeID = other.bNodeID;
            bChanged = true;
        }
        return bChanged;
    }

    public Long getBNodeID() { return this.bNodeID; }
    public void setBNodeID(Long nodeID) { this.bNodeID = nodeID; }

    private void writeObject(java.io.ObjectOutputStream out)
        throws IOException
    {
        // The node ID is unboxed, so it must be non-null when serialized; readObject reads back
        // the same single long.
        out.writeLong(this.bNodeID);
    }

    private void readObject(java.io.ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        this.bNodeID = in.readLong();
    }

    public String toString()
    {
        return super.toString() + " bNodeID=0x" + Long.toHexString(bNodeID);
    }
}
