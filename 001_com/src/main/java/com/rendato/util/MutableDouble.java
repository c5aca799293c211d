/*
 * Holds a double that can be changed in place. equals, hashCode and compareTo all follow
 * Double.compare, so they agree with each other: NaN equals NaN, and 0.0 differs from -0.0.
 */
package com.rendato.util;

/**
 * A mutable double holder, usable as a reusable lookup key in hashed maps.
 */
public class MutableDouble extends Number implements Comparable<MutableDouble>
{
	private static final long serialVersionUID = 1L;

	private double value ;

	public MutableDouble( double value )
	{
		this.value = value ;
	}

	/**
	 * Changing an instance stored as a hash key strands it in the wrong bucket, so change only
	 * probe keys that are not kept in a map.
	 */
	public final void setValue( double value )
	{
		this.value = value ;
	}

	public String toString()
	{
		return Double.toString( value ) ;
	}

	public boolean equals( Object obj )
	{
		return obj instanceof MutableDouble
				&& Double.compare( value, ( ( MutableDouble ) obj ).value ) == 0 ;
	}

	public int hashCode()
	{
		return Double.hashCode( value ) ;
	}

	public int compareTo( MutableDouble other )
	{
		return Double.compare( value, other.value ) ;
	}

	public final int intValue()
	{
		// The cast truncates toward zero and clamps to the int range; NaN gives 0.
		return ( int ) value ;
	}

	public final long longValue()
	{
		return ( long ) value ;
	}

	public final float floatValue()
	{
		return ( float ) value ;
	}

	public final double doubleValue()
	{
		return value ;
	}
}
