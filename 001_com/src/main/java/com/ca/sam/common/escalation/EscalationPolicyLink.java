/*
 * Holds one link between an escalation policy and a service or a queue, chosen by type (SERVICE_MH
 * or QUEUE_MH), with a sequence number and a flag for applying the global policy. Identity rests
 * on typeID and escalationID alone, and both are masked when set, so equals and hashCode ignore
 * type, sequence and the flag.
 */
package com.ca.sam.common.escalation;

import java.io.Serializable;

/**
 * basebean: this javabean is used to wrap up data in a 
 * many2many attribute linking an escalation policy to a service or queue.
 * 
 */
public class EscalationPolicyLink implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private long typeID;
	private int type = 0;
	private long escalationID;
	private int sequence;
	private boolean applyGlobalPolicy;
	
	public static final int SERVICE_MH = 0;
	public static final int QUEUE_MH = 1;

	public EscalationPolicyLink() {}
	
    public long getTypeID() { return typeID; }
    /**
     * Clears every bit outside the mask, so two IDs that differ only in those high bits are stored
     * as the same value; setTypeID(-1L) stores the mask value itself.
     */
    public void setTypeID(long typeID) { this.typeID = typeID & 0x3fffffffffffL; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public long getEscalationID() { return escalationID; }
    public void setEscalationID(long escalationID) { this.escalationID = escalationID & 0x3fffffffffffL; } 

    public int getSequence() { return sequence; }
    public void setSequence(int value) { sequence = value; }
    
    public boolean getApplyGlobalPolicy() { return applyGlobalPolicy; }
    public void setApplyGlobalPolicy(boolean value) { applyGlobalPolicy = value; } 

    @Override
    public int hashCode() { return (int)typeID ^ (int)escalationID; }

    @Override
    public boolean equals(Object rhs) {
        if (rhs instanceof EscalationPolicyLink) {
        	EscalationPolicyLink that = (EscalationPolicyLink)rhs;
            return this.typeID == that.typeID && this.escalationID == that.escalationID;
        }
        return false;
    }
    
	@Override
	public String toString() {
		// type and sequence are ints widened to long, so a negative value prints as 16 hex digits;
		// -1 prints as ffffffffffffffff.
		return "TypeID: 0x" + Long.toHexString(typeID) + ", Type: 0x" + Long.toHexString(type)
				+ ", escalationID: 0x" + Long.toHexString(escalationID) + ", Sequence: 0x" + Long.toHexString(sequence)
				+ ", applyGlobalPolicy: " + applyGlobalPolicy;
	}
}
