/*
 * Pairs a service CI ID with a priority and a root-cause flag, and maps raw priority numbers onto
 * five buckets. Identity rests on the CI ID alone: equals and hashCode ignore the priority and the
 * flag, so a set keeps at most one entry per service. The two normalizePriority methods turn any
 * value into one of the shared Integer constants.
 */
package com.rendato.spectrum.app.alarm.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A class to contain a serviceCIID and an associated priority.
 */
public class ExtendedServicePriority implements Serializable
{
    static final long serialVersionUID = 11L;
	
    public static final Integer NONE = new Integer(0);
    public static final Integer ONE = new Integer(1);
    public static final Integer TWO = new Integer(2);
    public static final Integer THREE = new Integer(3);
    public static final Integer FOUR = new Integer(4);
    public static final Integer INVALID = new Integer(5);
    public static final Integer UNKNOWN = new Integer(6);

    /**
     * Lists only the valid buckets; INVALID and UNKNOWN are left out.
     */
    public static final Integer[] PRIORITIES = new Integer[] {
        NONE, ONE, TWO, THREE, FOUR
    };

    private long serviceCIID;
    private int priority;
    private boolean rootCause;

    public ExtendedServicePriority()
    {
    }

    public ExtendedServicePriority(long serviceCIID, int priority)
    {
        this(serviceCIID, priority, false);
    }

    public ExtendedServicePriority(long serviceCIID, int priority,
    		boolean rootCause)
    {
        this.serviceCIID = serviceCIID;
        this.priority = priority;
        this.rootCause = rootCause;
    }
	
    public long getServiceCIID()
    {
        return serviceCIID;
    }
	
    public int getPriority()
    {
        return priority;
    }
    
    public boolean getRootCause()
    {
        return rootCause;
    }
    
    public void setRootCause(boolean rootCause)
    {
        this.rootCause = rootCause;
    }

    /**
     * Writes the three fields in a fixed order that readObject reads back in the same order;
     * adding a field means changing both methods.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeLong(serviceCIID);
        out.writeInt(priority);
        out.writeBoolean(rootCause);
    }
	
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        serviceCIID = in.readLong();
        priority = in.readInt();
        rootCause = in.readBoolean();
    }
	
    public boolean equals(Object o)
    {
        boolean result = o instanceof ExtendedServicePriority;
        if(result)
        {
            ExtendedServicePriority other = ((ExtendedServicePriority)o);
            result = serviceCIID == other.serviceCIID;
        }
		
        return result;
    }
	
    public int hashCode()
    {
        // Folds the 64-bit ID into 32 bits by XOR of its two halves, the same way Long.hashCode
        // does, e.g. 0x100000001 gives 0.
        return (int)(serviceCIID ^ (serviceCIID >>> 32));
    }

    public String toString()
    {
        return "ServiceCIID: 0x" + Long.toHexString(serviceCIID) +
            ", Priority: " + priority +
            ", rootCause: " + rootCause;
    }
	
    /**
     * A Number is truncated by intValue and then bucketed, so 25.9 gives THREE; anything else,
     * null included, gives UNKNOWN.
     */
    public static Number normalizePriority(Object source)
    {
        if(source instanceof Number)
        {
            source = normalizePriority(((Number)source).intValue());
        }
        else
        {
            source = UNKNOWN;
        }
		
        return ((Number)source);
    }
	
    /**
     * Buckets are ten wide: 0 is NONE, 1-10 ONE, 11-20 TWO, 21-30 THREE and 31-40 FOUR, so 15
     * gives TWO, while negatives and values above 40 give INVALID.
     */
    public static Number normalizePriority(int priority)
    {			
        Number result = INVALID;
        if(priority == 0)
            result = NONE;
        else if(priority >= 1 && priority <= 10)
            result = ONE;
        else if(priority >= 11 && priority <= 20)
            result = TWO;
        else if(priority >= 21 && priority <= 30)
            result = THREE;
        else if(priority >= 31 && priority <= 40)
            result = FOUR;
		
        return result;
    }
}
