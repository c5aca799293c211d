package com.rendato.util;

public class MathUtilities
{
	private MathUtilities()
	{
	}

	/** Rounds to the nearest whole number, halves up. */
	public static double round( double value )
	{
		return Math.floor( value + 0.5 ) ;
	}
}
