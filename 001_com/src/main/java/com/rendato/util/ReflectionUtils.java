package com.rendato.util;

import com.rendato.util.log.ErrorLog;

public class ReflectionUtils
{
	private ReflectionUtils()
	{
	}

	/**
	 * Creates an instance of the named class through its constructor taking argTypes.
	 *
	 * @return the new object, or null (the failure is logged) when the class or constructor is
	 *         missing or the constructor fails.
	 */
	public static Object createObject( String className, Class<?>[] argTypes, Object[] args )
	{
		try
		{
			Class<?> cls = Class.forName( className ) ;
			return cls.getConstructor( argTypes ).newInstance( args ) ;
		}
		catch ( Throwable e )
		{
			ErrorLog.logException( "Unable to create " + className + ": ", e, true ) ;
			return null ;
		}
	}
}
