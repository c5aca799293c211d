/*
 * A HashSet of boxed attribute ids, filled from an int array or from an AttributeColumnMap's ids,
 * that can be read back as a plain int array.
 */
package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A set of attribute ids.
 * 
 */
class AttributeIdSet extends HashSet<Integer>
{
	private static final long serialVersionUID = 1L;

	public AttributeIdSet(int[] ids)
	{
		// A null array yields an empty set.
		if(null != ids)
		{
			for(int i=0; i<ids.length; i++)
				add(new Integer(ids[i]));
		}
	}

	public AttributeIdSet(AttributeColumnMap acm)
	{
		add(acm);
	}
	
	public void add(AttributeColumnMap acm)
	{
		int [] attrIDs = acm.getAttrIDs();

		for(int attrID:attrIDs)
			if(false == contains(attrID))
				add(new Integer(attrID));
	}

	/**
	 * Array order follows HashSet iteration, not insertion order; duplicates have already
	 * collapsed, so the length equals size().
	 */
	public int[] getAsIntArray()
	{
		int [] arr = new int[size()];
		Iterator<Integer> it = iterator();
		int i = 0;

		while(it.hasNext())
		{
			arr[i] = (it.next()).intValue();
			i++;
		}

		return arr;
	}
}
