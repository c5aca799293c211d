/*
 * Holds a long that can be changed in place through setValue, increment and decrement, while still
 * serving as a Number and ordering by its numeric value.
 */
package com.rendato.util;

public class MutableLong extends Number implements Comparable<MutableLong>
{
	private static final long serialVersionUID = 1L;

	private long value ;
	
	public MutableLong( long value )
	{
		this.value = value ;
	}

	/**
	 * A null Long yields 0.
	 */
	public MutableLong( Long boxed )
	{
		if ( boxed != null )
		{
			value = boxed ;
		}
		else
		{
			value = 0L;
		}
	}
	
	public MutableLong( String s ) throws NumberFormatException
	{
		value = Long.parseLong( s ) ;
	}

	public final int intValue()
	{
		return ( int ) value ;
	}
	
	public final void setValue( long value )
	{
		this.value = value ;
	}
	
	public final long increment()
	{
		return ++value ;
	}

	public final long decrement()
	{
		return --value ;
	}
	
	public String toString()
	{
		return Long.toString( value ) ;
	}
	
	public boolean equals( Object obj )
	{
		// Equal only to instances of this class or a subclass that hold the same value.
		boolean result = obj != null && getClass().isAssignableFrom( obj.getClass() ) ;
		if ( result )
		{
			result = value == ( ( MutableLong ) obj ).value ;
		}
		return result;
	}

	public int hashCode()
	{
		// Multiplies by a fixed constant and keeps the low 32 bits, so equal values always give
		// equal hashes.
		return ( int ) ( value * 0x9E3779B9L ) ;
	}
	
	public int compareTo( MutableLong other )
	{
		return Long.compare( value , other.value ) ;
	}
	
	@Override
    public final byte byteValue()
    {
    	// Narrowing keeps only the low bits: 300 becomes 44.
    	return ( byte ) ( int ) value ;
    }
    
    @Override
    public final short shortValue()
    {
    	return ( short ) ( int ) value ;
    }
    
    @Override
    public final long longValue()
    {
    	return value ;
    }
    
    @Override
    public final float floatValue()
    {
    	return ( float ) value ;
    }
    
    @Override
    public final double doubleValue()
    {
    	return ( double ) value ;
    }
    

}
