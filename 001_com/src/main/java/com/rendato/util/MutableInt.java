package com.rendato.util;

/**
 * A mutable int holder with no synchronization, so shared instances need outside locking.
 */
public class MutableInt extends Number implements Comparable<MutableInt>
{
	private static final long serialVersionUID = 1L;

	private int value ;

	public MutableInt( int value )
	{
		this.value = value ;
	}

	public final int intValue()
	{
		return value ;
	}

	public final void setValue( int value )
	{
		this.value = value ;
	}

	public final void setValue( Integer value )
	{
		this.value = value == null ? 0 : value.intValue() ;
	}

	public final int increment()
	{
		return ++value ;
	}

	public final int decrement()
	{
		return --value ;
	}

	public String toString()
	{
		return Integer.toString( value ) ;
	}

	public boolean equals( Object obj )
	{
		return obj instanceof MutableInt && value == ( ( MutableInt ) obj ).value ;
	}

	public int hashCode()
	{
		// The hash follows value, so changing an instance kept in a hashed collection loses it there.
		return value ;
	}

	public int compareTo( MutableInt other )
	{
		return Integer.compare( value, other.value ) ;
	}

	public final long longValue()
	{
		return value ;
	}

	public final float floatValue()
	{
		return value ;
	}

	public final double doubleValue()
	{
		return value ;
	}
}
