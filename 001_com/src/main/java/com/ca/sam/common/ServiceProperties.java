package com.ca.sam.common;

import com.rendato.spectrum.app.util.attribute.IntegerPool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * This class holds a set of properties which are related to a Service.
 *
 * This class is an efficient holder of a set of properties, implemented by using
 * an array in order to keep a compact memory footprint.
 *
 */
public class ServiceProperties implements Serializable {

    /** Unique identifier for this serialisable class. */
    static final long serialVersionUID = 2600;

    /**
     * Indices into the properties array. They must stay contiguous from 0 and below
     * PROPERTIES_SIZE. The stream order is fixed separately in writeObject and readObject, not by
     * these numbers.
     */
    public static final int IMPACT =                    0;
    public static final int MANAGED =                   1;
    public static final int ALARMS_RISK =               2;
    public static final int ALARMS_QUALITY =            3;
    public static final int ALARMS_DOWN =               4;
    public static final int ALARMS_CRITCAL =            5;
    public static final int ALARMS_MAJOR =              6;
    public static final int ALARMS_SIGNALLED =          7;
    public static final int RISK_IMPACT =               8;
    public static final int QUALITY_IMPACT =            9;
    public static final int LOW_FIDELITY_IMPACT =      10;

    /** The number of properties held by an instance of this class. */
    public static final int PROPERTIES_SIZE =           11;

    /**
     * Used to avoid creating multiple instances of the same Integer.
     */
    private static IntegerPool INT_POOL = new IntegerPool(50);

    /** CIID of the Service Instance */
    private long serviceCIID = 0L;

    /** Property values, acting like a custom mini-MIB. */
    private Number properties[]; 

    /** 
     * Construct a new instance with a CIID of zero.
     */
    public ServiceProperties() {
        // Delegating here means every instance, CIID zero or not, gets all eleven slots filled.
        this(0L);
    }

    /** Construct a new instance, identified by the given <code>serviceCIID</code>. */
    public ServiceProperties(long serviceCIID) {
        this.serviceCIID = serviceCIID;
		
		// the default for every property is 0
        properties = new Number[PROPERTIES_SIZE];
        // Every slot gets a value so no getter returns null, and writeObject, equals and toString
        // can call intValue() without a null check. The order of these assignments does not
        // matter.
        properties[MANAGED] = INT_POOL.getInteger(0);        
        properties[IMPACT] = INT_POOL.getInteger(0);
		properties[ALARMS_RISK] = INT_POOL.getInteger(0);
		properties[ALARMS_QUALITY] = INT_POOL.getInteger(0);
		properties[ALARMS_DOWN] = INT_POOL.getInteger(0);
		properties[ALARMS_CRITCAL] = INT_POOL.getInteger(0);
		properties[ALARMS_MAJOR] = INT_POOL.getInteger(0);
		properties[ALARMS_SIGNALLED] = INT_POOL.getInteger(0);
		properties[RISK_IMPACT] = INT_POOL.getInteger(0);
		properties[QUALITY_IMPACT] = INT_POOL.getInteger(0);
		properties[LOW_FIDELITY_IMPACT] = INT_POOL.getInteger(0);
    }
    
    /** Return the CIID for the Service Instance that these properties are related to. */
    public long getServiceCIID() {
        return this.serviceCIID;  
    }

    /**
     *  Return the values of each property, in the order that is shown by the 
     *  ServiceProperties int constants.
     */
    public Number[] getProperties() {
        // This returns the live array, not a copy. Writing into it changes this instance directly
        // and skips INT_POOL.
        return properties;
    }
                
    /** Return the weighted impact property of this Service Instance. */
    public Number getImpact() {
        return properties[IMPACT];
    }

    /** Set the weighted impact property of this Service Instance */
    public void setImpact(int impact) {
        // Like every setter here, this stores the value through INT_POOL rather than boxing it
        // directly.
        properties[IMPACT] = INT_POOL.getInteger(impact);
    }
    
	/** Return the low-fidelity weighted impact property of this Service Instance. */
    public Number getLowFidelityImpact() {
        return properties[LOW_FIDELITY_IMPACT];
    }

	/** Set the low-fidelity weighted impact property of this Service Instance */
    public void setLowFidelityImpact(int impact) {
        properties[LOW_FIDELITY_IMPACT] = INT_POOL.getInteger(impact);
    }	

    /** Return the value of the managed property of this Service Instance. */
    public Number getManaged() {
        return properties[MANAGED];
    }

    /** Set the value of the managed property of this Service Instance. */
    public void setManaged(int trueFalse) {
        // The value is stored as given; nothing here limits it to 0 or 1.
        properties[MANAGED] = INT_POOL.getInteger(trueFalse);
    }

    /** Return the number of Active Alarms below this Service Instance, of Scheme = Risk */
    public Number getRiskCount() {
        return properties[ALARMS_RISK];
    }

    /** Set the number of Active Alarms below this Service Instance, of Scheme = Risk */
    public void setRiskCount(int count) {
        properties[ALARMS_RISK] = INT_POOL.getInteger(count);
    }

    /** Return the number of Active Alarms below this Service Instance, of Scheme = Quality */
    public Number getQualityCount() {
        return properties[ALARMS_QUALITY];
    }

    /** Set the number of Active Alarms below this Service Instance, of Scheme = Quality */
    public void setQualityCount(int count) {
        properties[ALARMS_QUALITY] = INT_POOL.getInteger(count);
    }
    
    /** Return the number of Active Alarms below this Service Instance, of Down Severity */
    public Number getDownCount() {
        return properties[ALARMS_DOWN];
    }

    /** Set the number of Active Alarms below this Service Instance, of Down Severity */
    public void setDownCount(int count) {
        properties[ALARMS_DOWN] = INT_POOL.getInteger(count);
    }
    
    /** Return the number of Active Alarms below this Service Instance, of Critical Severity */
    public Number getCriticalCount() {
        return properties[ALARMS_CRITCAL];
    }

    /** Set the number of Active Alarms below this Service Instance, of Critical Severity */
    public void setCriticalCount(int count) {
        properties[ALARMS_CRITCAL] = INT_POOL.getInteger(count);
    }
    
    /** Return the number of Active Alarms below this Service Instance, of Major Severity */
    public Number getMajorCount() {
        return properties[ALARMS_MAJOR];
    }

    /** Set the number of Active Alarms below this Service Instance, of Major Severity */
    public void setMajorCount(int count) {
        properties[ALARMS_MAJOR] = INT_POOL.getInteger(count);
    }
    
    /** Return the number of signalled Active Alarms below this Service Instance */
    public Number getSignalledCount() {
        return properties[ALARMS_SIGNALLED];
    }

    /** Set the number of signalled Active Alarms below this Service Instance */
    public void setSignalledCount(int count) {
        properties[ALARMS_SIGNALLED] = INT_POOL.getInteger(count);
    }
    
    /** Return the risk impact property of this Service Instance */
    public Number getRiskImpact() {
        return properties[RISK_IMPACT];
    }

    /** Set the risk impact property of this Service Instance */
    public void setRiskImpact(int count) {
        properties[RISK_IMPACT] = INT_POOL.getInteger(count);
    }    

    /** Return the quality impact property of this Service Instance */
    public Number getQualityImpact() {
        return properties[QUALITY_IMPACT];
    }

    /** Set the quality impact property of this Service Instance */
    public void setQualityImpact(int count) {
        properties[QUALITY_IMPACT] = INT_POOL.getInteger(count);
    }    
    
    //---------------------------------------------------------------------------------------
    // Serialising and deserialising
    //---------------------------------------------------------------------------------------

    /** Serialise this instance into the given ObjectOutputStream. */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The stream is one long followed by eleven ints in exactly this order. readObject must
        // read them back in the same order, so any new property has to be added to both methods at
        // the same position.
        out.writeLong(this.serviceCIID);

        out.writeInt(properties[IMPACT].intValue());
        out.writeInt(properties[MANAGED].intValue());
		out.writeInt(properties[ALARMS_RISK].intValue());
		out.writeInt(properties[ALARMS_QUALITY].intValue());
		out.writeInt(properties[ALARMS_DOWN].intValue());
		out.writeInt(properties[ALARMS_CRITCAL].intValue());
		out.writeInt(properties[ALARMS_MAJOR].intValue());
		out.writeInt(properties[ALARMS_SIGNALLED].intValue());
		out.writeInt(properties[RISK_IMPACT].intValue());
		out.writeInt(properties[QUALITY_IMPACT].intValue());
		out.writeInt(properties[LOW_FIDELITY_IMPACT].intValue());
    }

    /** Deserialise this instance from the given ObjectInputStream. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // A Serializable class's own constructors and field initialisers do not run on
        // deserialisation, so the array is still null here and must be allocated before it is
        // filled.
        if (this.properties == null) {
            this.properties = new Number[PROPERTIES_SIZE];
        }

        this.serviceCIID = in.readLong();

        // Values read back go through INT_POOL again, so a deserialised instance is built the same
        // way as one filled by the setters.
        properties[IMPACT] = INT_POOL.getInteger(in.readInt());
        properties[MANAGED] = INT_POOL.getInteger(in.readInt());
		properties[ALARMS_RISK] = INT_POOL.getInteger(in.readInt());
		properties[ALARMS_QUALITY] = INT_POOL.getInteger(in.readInt());
		properties[ALARMS_DOWN] = INT_POOL.getInteger(in.readInt());
		properties[ALARMS_CRITCAL] = INT_POOL.getInteger(in.readInt());
		properties[ALARMS_MAJOR] = INT_POOL.getInteger(in.readInt());
		properties[ALARMS_SIGNALLED] = INT_POOL.getInteger(in.readInt());
		properties[RISK_IMPACT] = INT_POOL.getInteger(in.readInt());
		properties[QUALITY_IMPACT] = INT_POOL.getInteger(in.readInt());
		properties[LOW_FIDELITY_IMPACT] = INT_POOL.getInteger(in.readInt());
    }

    //---------------------------------------------------------------------------------------
    // Object overrides
    // .hashCode is required if overriding .equals and putting into a HashMap
    //---------------------------------------------------------------------------------------

    /** Checks to see whether the given Object is equal to this instance. */
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o instanceof ServiceProperties) {
            ServiceProperties other = (ServiceProperties)o;
            // Both the CIID and all eleven values must match. Arrays.equals compares elements with
            // Number.equals, so an Integer and a Long with the same value count as different.
            isEqual = (this.serviceCIID == other.getServiceCIID())
                && (Arrays.equals(this.properties, other.properties));
        }
        return isEqual;
    }

    /** Creates a hash code which identifies this object, required to support equals(). */
    public int hashCode() {
        // Fold the most-significant 4 bytes of the ciid into the least-significant 4 bytes,
        // so that ciids differing only in either half still spread across buckets.
        return (int) (this.serviceCIID ^ (this.serviceCIID >>> 32));
    }    

    /** Returns a String representation of this object, used for debugging. */
    public String toString() {
        // The CIID is printed in hex, for example 255 prints as 0xff. Only five of the eleven
        // properties appear, and Quality and Risk are printed via their toString rather than
        // intValue().
        String output =
            "ServiceCIID: 0x" + Long.toHexString(this.serviceCIID) + " : " +
            "Managed: "       + properties[MANAGED].intValue()    + " : " +
            "Impact: "        + properties[IMPACT].intValue()
			+ " : Low Fidelity Impact: "        + properties[LOW_FIDELITY_IMPACT].intValue() +
			  " Quality: " + properties[QUALITY_IMPACT] + " Risk: " + properties[RISK_IMPACT] ;
		return output;
    }
}
