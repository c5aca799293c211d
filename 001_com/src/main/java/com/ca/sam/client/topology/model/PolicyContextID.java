/*
 * Identifies a policy context for a node or an edge by group ID, with a key whose type follows the
 * context type: a Long for nodes and a String for edges.
 */
package com.ca.sam.client.topology.model;

public class PolicyContextID {
    public enum TYPE {NODE, EDGE}

    Long m_groupID;
    PolicyContextID.TYPE m_type;
    Object m_key; // other key, according to type

    /**
     * The group ID must be non-null, since hashCode, equals and toString dereference it.
     */
    public PolicyContextID(PolicyContextID.TYPE type, Long policyID, Object key) {
        m_groupID = policyID;
        m_type = type;
        m_key = key;
    }

    /**
     * Identity is the group ID alone. equals compares group IDs, so contexts of different type or
     * key in one group are equal.
     */
    @Override
    public int hashCode() {
        return m_groupID.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof PolicyContextID) && m_groupID.equals(((PolicyContextID) other).m_groupID);
    }

    public Long getGroupID() {
        return m_groupID;
    }

    public String getEdgeKey() {
        // Returns null for the other context type; a key of the wrong class throws
        // ClassCastException.
        return isEdgeContext() ? (String) m_key : null;
    }

    public Long getNodeKey() {
        return isNodeContext() ? (Long) m_key : null;
    }

    public PolicyContextID.TYPE getType() {
        return m_type;
    }

    public boolean isNodeContext() {
        return m_type.equals(TYPE.NODE);
    }

    public boolean isEdgeContext() {
        return m_type.equals(TYPE.EDGE);
    }

    @Override
    public String toString() {
        // Node keys print in hex, e.g. 255 becomes "0xff"; edge keys print as given.
        return "Type=" + m_type.name() + ", groupID=" + m_groupID.toString() + ", key=" + (isNodeContext() ? "0x" + Long.toHexString(((Long) m_key).longValue()) : (String) m_key);
    }
}
