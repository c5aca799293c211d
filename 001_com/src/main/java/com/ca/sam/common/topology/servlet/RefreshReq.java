package com.ca.sam.common.topology.servlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>The Topology Service sends this request to the Topology Builder RM in the target domain to schedule the
 * reloading and rebuilding of the Topology Layout.</p>
 * 
 */
public class RefreshReq implements Serializable, HttpBouncedRequest
{
    static final long serialVersionUID = 3100;
    
    /** Options that indicate which actions the TB should take when rebuilding */
    public enum REFRESH_OPTION
    {
    	/** This option indicates that the target RM is being checked to verify its response,
         * but does not cause an action. */
    	TEST_ONLY,
    	/** This is the most lightweight option, it causes the Topology Builder
         * to attempt to load the existing data without actually building. */
    	REFRESH,
    	/** This option causes the Topology Builder to 
         * rebuild the state of the network without regard to any changes that
         * have happened in the data. */
    	FORCE_BUILD,
    	/** Internal use only; also returned for an invalid ordinal */
    	UNKNOWN;
    	
    	/**
    	 * Any index outside 0..3, negatives included, throws inside values() and yields UNKNOWN.
    	 * Ordinals are the wire format, so reordering constants changes what peers decode.
    	 */
    	public static REFRESH_OPTION fromOrdinal(int iOption)
    	{
    		try {
    			return values()[iOption];
    		} catch (Exception e) {
    			return UNKNOWN;
    		}
    	}
    }
    
    /**
     * Constructor
     * 
     * @param serviceID     The ID of the Map CI that determines the target Work Domain
     * @param option           The mode of data loading for which we are requesting a build
     */
    public RefreshReq(long serviceID, REFRESH_OPTION option)
    {
        this.serviceID = serviceID;
        this.option = option;
    }
    
    @Override
    public String getTargetServletPath()
    {
        return "topoutil/refresh";
    }

    @Override
    public long getTargetDomainID()
    {
        // Clears the low 52 bits of the service ID, e.g. 0x0030000000000042 gives
        // 0x0030000000000000.
        return ~0xfffffffffffffL & getServiceID();
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeLong(serviceID);
        // The ordinal is sent, not the name, and option must be non-null here.
        out.writeInt(option.ordinal());
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        serviceID = in.readLong();
        option = REFRESH_OPTION.fromOrdinal(in.readInt());
    }


	public long getServiceID()
    {
		return serviceID;
	}

	public void setServiceID(long serviceID)
    {
		this.serviceID = serviceID;
	}

	public REFRESH_OPTION getOption()
    {
		return option;
	}

	public void setOption(REFRESH_OPTION option)
    {
		this.option = option;
	}

	/** The ID of the Map CI that determines the target Work Domain. */
    long    serviceID;
    
    /** The mode of data loading for which we are requesting a build */
    REFRESH_OPTION  option;
}
