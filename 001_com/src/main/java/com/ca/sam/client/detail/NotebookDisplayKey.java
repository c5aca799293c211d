/*
 * Holds the identity of a notebook display: domain ID, CI ID, instance ID and class ID. Emptiness
 * and equality look only at the first three fields, so two keys that differ only in class ID
 * compare equal. Clearing the key and the no-argument constructor both give an empty key with
 * class ID -1.
 */
package com.ca.sam.client.detail;

class NotebookDisplayKey 
{
	long domainID;
	long ciid;
	String instanceID;
	int classID;
	
	public NotebookDisplayKey()
	{
		this(-1);
	}
	
	public NotebookDisplayKey(int iClassID)
	{
		this(0, 0, "", iClassID);
	}
	
	public NotebookDisplayKey(long domainID, long ciid, String instanceID, int classID)
	{
		this.domainID = domainID;
		this.ciid = ciid;
		this.instanceID = instanceID;
		this.classID = classID;
	}
	
	public void setFrom(NotebookDisplayKey other)
	{
		this.domainID = other.domainID;
		this.ciid = other.ciid;
		this.instanceID = other.instanceID;
		this.classID = other.classID;
	}
	
	public boolean isEmpty()
	{
		return this.domainID == 0 && this.ciid == 0 && this.instanceID.length() == 0;
	}
	
	public void clear()
	{
		this.domainID = 0;
		this.ciid = 0;
		this.instanceID = "";
		this.classID = -1;
	}
	
	public boolean equals(NotebookDisplayKey other)
	{
		if (null == other)
			return false;
		
		return this.domainID == other.domainID && this.ciid == other.ciid && this.instanceID.equals(other.instanceID);
	}
}
