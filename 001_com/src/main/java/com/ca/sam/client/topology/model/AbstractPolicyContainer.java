package com.ca.sam.client.topology.model;

import com.ca.sam.common.PersistableData;

/**
 * The abstract class used for all policy data containers.
 * 
 */
public abstract class AbstractPolicyContainer 
	extends PersistableData
{
	/**
	 * Clear internal data from container's collections.
	 */
	public abstract void clear();
		
	@SuppressWarnings("nls")
	@Override
	public String toString()
	{
		// Class name and hash code come before the persisted state dump, so separate instances can
		// be told apart in logs.
		return getClass().getSimpleName() + ", hash:" + hashCode() + ", state: " + super.getDump();
	}
}
