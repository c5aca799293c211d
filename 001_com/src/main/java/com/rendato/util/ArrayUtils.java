package com.rendato.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ArrayUtils
{
	private ArrayUtils()
	{
	}

	public static int [] asIntArray( Collection<? extends Number> list )
	{
		int [] result = new int [ list.size() ] ;
		int i = 0 ;
		for ( Number n : list )
		{
			result[ i++ ] = n.intValue() ;
		}
		return result ;
	}

	public static long [] asLongArray( Collection<? extends Number> list )
	{
		long [] result = new long [ list.size() ] ;
		int i = 0 ;
		for ( Number n : list )
		{
			result[ i++ ] = n.longValue() ;
		}
		return result ;
	}

	/** A new modifiable list of the values; null gives an empty list. */
	public static List<Integer> asList( int [] values )
	{
		List<Integer> result = new ArrayList<Integer>( values == null ? 0 : values.length ) ;
		if ( values != null )
		{
			for ( int v : values )
			{
				result.add( Integer.valueOf( v ) ) ;
			}
		}
		return result ;
	}

	/** The first index of value, or -1; a null array gives -1. */
	public static int indexOf( int [] array, int value )
	{
		if ( array != null )
		{
			for ( int i = 0 ; i < array.length ; i++ )
			{
				if ( array[ i ] == value )
				{
					return i ;
				}
			}
		}
		return -1 ;
	}

	public static int indexOf( long [] array, long value )
	{
		if ( array != null )
		{
			for ( int i = 0 ; i < array.length ; i++ )
			{
				if ( array[ i ] == value )
				{
					return i ;
				}
			}
		}
		return -1 ;
	}

	/** "[0x10001, 0x10002]"; null gives "null". */
	public static String toHexString( int [] values )
	{
		if ( values == null )
		{
			return "null" ;
		}
		StringBuilder buf = new StringBuilder( "[" ) ;
		for ( int i = 0 ; i < values.length ; i++ )
		{
			if ( i > 0 )
			{
				buf.append( ", " ) ;
			}
			buf.append( "0x" ).append( Integer.toHexString( values[ i ] ) ) ;
		}
		return buf.append( ']' ).toString() ;
	}

	/** Numbers are written in hex as for int arrays, other elements as they print. */
	public static String toHexString( Collection<?> values )
	{
		if ( values == null )
		{
			return "null" ;
		}
		StringBuilder buf = new StringBuilder( "[" ) ;
		for ( Iterator<?> it = values.iterator() ; it.hasNext() ; )
		{
			Object o = it.next() ;
			if ( o instanceof Number )
			{
				buf.append( "0x" ).append( Integer.toHexString( ( ( Number ) o ).intValue() ) ) ;
			}
			else
			{
				buf.append( o ) ;
			}
			if ( it.hasNext() )
			{
				buf.append( ", " ) ;
			}
		}
		return buf.append( ']' ).toString() ;
	}

	/**
	 * "[a, b, c]" for an array of any element type (nested arrays included) or a collection;
	 * other objects as they print, null as "null".
	 */
	public static String toString( Object value )
	{
		if ( value == null )
		{
			return "null" ;
		}
		if ( value instanceof Collection )
		{
			StringBuilder buf = new StringBuilder( "[" ) ;
			for ( Iterator<?> it = ( ( Collection<?> ) value ).iterator() ; it.hasNext() ; )
			{
				buf.append( toString( it.next() ) ) ;
				if ( it.hasNext() )
				{
					buf.append( ", " ) ;
				}
			}
			return buf.append( ']' ).toString() ;
		}
		if ( value.getClass().isArray() )
		{
			StringBuilder buf = new StringBuilder( "[" ) ;
			int length = Array.getLength( value ) ;
			for ( int i = 0 ; i < length ; i++ )
			{
				if ( i > 0 )
				{
					buf.append( ", " ) ;
				}
				buf.append( toString( Array.get( value, i ) ) ) ;
			}
			return buf.append( ']' ).toString() ;
		}
		return value.toString() ;
	}
}
