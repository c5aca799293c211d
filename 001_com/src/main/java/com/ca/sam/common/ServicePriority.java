/*
 * Serializable record of a service ID, an optional low-fidelity model ID, a priority and a
 * maintenance flag, with static helpers that map raw priority numbers onto the five levels NONE to
 * FOUR. Serialization is hand-written: writeObject and readObject must keep the same order of
 * long, long, int and boolean. Equality uses both IDs while the hash uses the service ID alone,
 * which stays consistent because equal objects share that ID.
 */
package com.ca.sam.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
Priority information for a service.
*/
public class ServicePriority implements Serializable
{
	static final long serialVersionUID = 2600L;

	/**
	 * Boxed level constants; normalizePriority returns these very instances, with INVALID for
	 * numbers outside every band and UNKNOWN for non-numbers.
	 */
	public static final Integer NONE      = new Integer(0);
	public static final Integer ONE       = new Integer(1); 
	public static final Integer TWO       = new Integer(2);
	public static final Integer THREE     = new Integer(3);
	public static final Integer FOUR      = new Integer(4);
	public static final Integer INVALID   = new Integer(5);
	public static final Integer UNKNOWN   = new Integer(6);

	/**
	 * Only the five valid levels, in ascending order; INVALID and UNKNOWN are left out.
	 */
	public static final Integer[] PRIORITIES = { ServicePriority.NONE,
	                                             ServicePriority.ONE,
	                                             ServicePriority.TWO,
	                                             ServicePriority.THREE,
	        									 ServicePriority.FOUR }; 

	private long serviceCIID;
	private long loFiCIID = 0;	// CIID of the low fidelity model
	private int priority;
	private boolean maintenanceFlag;

	public ServicePriority() {
	}
	
	/**
	Constructor that allows the assignment of a priority to a service.
	@param serviceCIID to assign a priority to.
	@param priority to be assigned to the service.
	*/
	public ServicePriority(long serviceCIID, int priority) {
		this(serviceCIID, priority, false, 0);
	}
	
	public ServicePriority(long serviceCIID, int priority, boolean maintenanceFlag) {
		this(serviceCIID, priority, maintenanceFlag, 0);		
	}

	/**
	 * A loFiCIID of zero means no low-fidelity model; the shorter constructors pass 0, and
	 * toString then omits it.
	 */
	public ServicePriority(long serviceCIID, int priority, boolean maintenanceFlag, long loFiCIID) {
		this.serviceCIID = serviceCIID;
		this.loFiCIID = loFiCIID;
		this.priority = priority;
		this.maintenanceFlag = maintenanceFlag;
	}

	public long getServiceCIID() {
		return serviceCIID;
	}

	public long getLoFiCIID() {
		return loFiCIID;
	}

	public void setLoFiCIID(long loFiCIID) {
		this.loFiCIID = loFiCIID;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int p) {
		this.priority = p;
	}

	public boolean getMaintenanceFlag() {
		return maintenanceFlag;
	}
	
	public void setMaintenanceFlag(boolean maintenanceFlag) {
		this.maintenanceFlag = maintenanceFlag;
	}
	
	/**
	 * Writes the fields in a fixed order that readObject must mirror; changing either side alone
	 * breaks reading of existing streams.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(this.serviceCIID);
		out.writeLong(this.loFiCIID);
		out.writeInt(this.priority);
		out.writeBoolean(this.maintenanceFlag);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.serviceCIID = in.readLong();
		this.loFiCIID = in.readLong();
		this.priority = in.readInt();
		this.maintenanceFlag = in.readBoolean();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (o instanceof ServicePriority) {
			ServicePriority other = (ServicePriority) o;
			return (this.serviceCIID == other.serviceCIID && this.loFiCIID == other.loFiCIID);
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Hashes serviceCIID only, so objects differing just in loFiCIID share a bucket but remain
		// unequal.
		return (int)(this.serviceCIID ^ (this.serviceCIID >>> 32));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		if(this.loFiCIID > 0)
			return "ServiceCIID: 0x" + Long.toHexString(serviceCIID) + ", LoFiCIID: 0x" + Long.toHexString(loFiCIID) + ", Priority: " + priority + ", maintenanceFlag: " + maintenanceFlag;
		else
			return "ServiceCIID: 0x" + Long.toHexString(serviceCIID) + ", Priority: " + priority + ", maintenanceFlag: " + maintenanceFlag;
	}

	/**
	 * Numbers are truncated to int first, so 15.7 becomes 15 and maps to TWO; anything else,
	 * including null, maps to UNKNOWN.
	 */
	public static Number normalizePriority(Object source) {
		if (source instanceof Number) {
			source = normalizePriority(((Number)source).intValue());
		} else {
			source = ServicePriority.UNKNOWN;
		}
		return (Number) source;
	}

	/**
	 * Bands of ten: 0 gives NONE, 1 to 10 ONE, 11 to 20 TWO, 21 to 30 THREE, 31 to 40 FOUR;
	 * negative numbers and anything above 40, such as 41, keep the INVALID default.
	 */
	public static Number normalizePriority(int priority) {
		Number result = ServicePriority.INVALID;
		if (priority == 0) {
			result = ServicePriority.NONE;
		} else if (priority >= 1 && priority <= 10) {
			result = ServicePriority.ONE;
		} else if (priority >= 11 && priority <= 20) {
			result = ServicePriority.TWO;
		} else if (priority >= 21 && priority <= 30) {
			result = ServicePriority.THREE;
		} else if (priority >= 31 && priority <= 40) {
			result = ServicePriority.FOUR;
	}
		return result;
	}

}
