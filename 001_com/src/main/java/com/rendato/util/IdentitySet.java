package com.rendato.util;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * A set whose members are compared by identity (==), not equals; used for listener sets.
 * Not synchronized.
 */
public class IdentitySet<E> extends AbstractSet<E>
{
	private final IdentityHashMap<E, Boolean> map = new IdentityHashMap<E, Boolean>() ;

	public IdentitySet()
	{
	}

	public boolean add( E e )
	{
		return map.put( e, Boolean.TRUE ) == null ;
	}

	public boolean remove( Object o )
	{
		return map.remove( o ) != null ;
	}

	public boolean contains( Object o )
	{
		return map.containsKey( o ) ;
	}

	public int size()
	{
		return map.size() ;
	}

	public Iterator<E> iterator()
	{
		return map.keySet().iterator() ;
	}

	public void clear()
	{
		map.clear() ;
	}
}
