package com.ca.sam.common.escalation;

import java.io.Serializable;

/**
 * Links an action to an escalation policy at a position given by sequence.
 */
public class EscalationActionLink implements Serializable, Comparable<EscalationActionLink>
{
    private static final long serialVersionUID = 1L;

    private long escalActionID;

    private long actionID;

    private int sequence;

    private String actionUID;

    /**
     * Not serialized, so it is null after deserialization until setPolicy is called again.
     */
    private transient EscalationPolicy policy;


    /**
     * @return Returns the escalActionID.
     */
    public long getEscalActionID()
    {
        return escalActionID;
    }


    /**
     * @param id The escalActionID to set.
     */
    public void setEscalActionID(long id)
    {
        escalActionID = id;
    }


    /**
     * @return Returns the actionID.
     */
    public long getActionID()
    {
        return actionID;
    }


    /**
     * @param id The actionID to set.
     */
    public void setActionID(long id)
    {
        // Keeps only the low 46 bits, e.g. -1 is stored as 0x3fffffffffff.
        actionID = id & 0x3fffffffffffL;
    }


    /**
     * @return Returns the sequence.
     */
    public int getSequence()
    {
        return sequence;
    }


    /**
     * @param i The sequence to set.
     */
    public void setSequence(int i)
    {
        sequence = i;
    }


    /**
     * @return Returns the policy.
     */
    public EscalationPolicy getPolicy()
    {
        return policy;
    }


    /**
     * @param p The policy to set.
     */
    public void setPolicy(EscalationPolicy p)
    {
        policy = p;
    }


    /**
     * @return Returns the actionUID.
     */
    public String getActionUID()
    {
        return actionUID;
    }


    /**
     * @param s The actionUID to set.
     */
    public void setActionUID(String s)
    {
        actionUID = s;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Uses the low 32 bits of actionID, which matches equals: equal actionIDs always give
        // equal hashes.
        return (int)actionID;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if ( o instanceof EscalationActionLink ) {
            EscalationActionLink other = (EscalationActionLink)o;
            // Identity depends on actionID alone; sequence, escalActionID and UID are ignored.
            return actionID == other.actionID;
        } else {
            return false;
        }
    }


    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(EscalationActionLink o)
    {
        // Orders by sequence only, so two links with different actionIDs can compare as 0.
        return sequence > o.sequence ? 1 : sequence < o.sequence ? -1 : 0;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "escalActionID: " + escalActionID + ", actionID: " + actionID + ", sequence: " + sequence;
    }

}
