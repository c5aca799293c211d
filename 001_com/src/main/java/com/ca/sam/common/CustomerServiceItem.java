/*
 * Names one service tied to a customer. Equality, hashing and ordering all use serviceName alone,
 * and compareTo also accepts a plain String.
 */
package com.ca.sam.common;

public class CustomerServiceItem implements Comparable<Object>{
	public String serviceName;
	public boolean nonRemovable = false;
	
	// Used when nonRemovable is true.  
	public String selectionCriteriaPrefix = "*";

	public CustomerServiceItem()
	{
		this.nonRemovable = false;
		this.selectionCriteriaPrefix = "*";
	}

	 public int hashCode() {
	        return serviceName.hashCode();
	    }

	 public boolean equals(Object o) {
		 if (!(o instanceof CustomerServiceItem))
			 return false;
		 return serviceName.equals(((CustomerServiceItem)o).serviceName);
	 }

	 /**
	  * An argument that is neither an item nor a String throws ClassCastException at the String
	  * cast.
	  */
	 public int compareTo(Object o) {
		 if (o instanceof  CustomerServiceItem)
		 {
			 CustomerServiceItem other = (CustomerServiceItem)o;
			  return this.serviceName.compareTo(other.serviceName);
		 }
		 else
			 return this.serviceName.compareTo((String)o);
	 }
	 public String toString() {
		 // Example: a non-removable item "Mail" prints as "*Mail" with the default prefix.
		 return (nonRemovable)?(selectionCriteriaPrefix+serviceName):serviceName;
	 }

}
