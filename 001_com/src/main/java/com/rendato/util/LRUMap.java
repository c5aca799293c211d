package com.rendato.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map holding at most max entries; putting one more drops the least recently used entry.
 * Not synchronized.
 */
public class LRUMap extends LinkedHashMap<Object, Object>
{
	private static final long serialVersionUID = 1L;

	private final int max ;

	public LRUMap( int max )
	{
		super( 16, 0.75f, true ) ;
		this.max = max ;
	}

	protected boolean removeEldestEntry( Map.Entry<Object, Object> eldest )
	{
		return size() > max ;
	}
}
