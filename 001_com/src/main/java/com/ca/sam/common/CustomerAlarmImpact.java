/*
 * Pairs a customer ID with an impact value. Equality and hashing use only the ID, so a set or map
 * keeps at most one impact per customer, and a new entry with the same ID matches an existing one
 * whatever its impact.
 */
package com.ca.sam.common;

import java.io.Serializable;

public class CustomerAlarmImpact implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;

	private long customerID;
	private int impact;
	
	// ===============================================================================
	//                                      constructors
	// ===============================================================================
	public CustomerAlarmImpact() {
	}
	public CustomerAlarmImpact(long customerID, int impact) {
		this.customerID = customerID;
		this.impact = impact;
	}
	
	// ===============================================================================
	//                                   simple getters/setters
	// ===============================================================================
	public long getCustomerID() { return this.customerID; }
	public int  getImpact()     { return this.impact; }
	/**
	 * Only impact can change after construction; customerID has no setter, so the equality key
	 * stays fixed.
	 */
	public void setImpact(int i)     { this.impact = i; }

	// ===============================================================================
	//                                          equals
	// ===============================================================================
	public boolean equals(Object o) {
		if (o instanceof CustomerAlarmImpact) {
			CustomerAlarmImpact other = (CustomerAlarmImpact)o;
			return customerID == other.customerID;
		}
		return false;
	}

	// ===============================================================================
	//                                          hash code
	// ===============================================================================
    public int hashCode() {
		// Folds the high 32 bits into the low 32 with XOR. For example, customerID 0x100000002
		// gives 1 ^ 2 = 3.
		return (int)(customerID^(customerID >>> 32));
	}
	
	// ===============================================================================
	//                                          to string
	// ===============================================================================
    public String toString() {
		// Prints the ID in hexadecimal, so customerID 255 with impact 4 shows as "CustomerID:
		// 0xff, Impact: 4".
		return "CustomerID: 0x" + java.lang.Long.toHexString(customerID) + ", Impact: " + impact;
	}
}
