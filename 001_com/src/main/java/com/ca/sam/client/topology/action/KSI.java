/*
 * Plain holder for a key, a mask and an action name, all set by its constructor.
 */
package com.ca.sam.client.topology.action;

class KSI
{
	int key;
	int mask;
	String action;
	public KSI( final int key, final int mask, final String action )
	{
		this.key = key;
		this.mask = mask;
		this.action = action;
	}
}
