/*
 * Static debug helper for service discovery code: a static block registers a named module with
 * DebugLog when the class is first loaded, and trace and log write through DebugLog only when
 * debugOn reports that module enabled at some debug level.
 */
package com.ca.sam.common.servicediscovery;

import com.rendato.util.log.DebugLog;

public class SDDebug {
  
	public final static String LOG4J_MODULE_NAME = SDDebug.class.getName();
	public final static String DEBUG_MODULE_NAME = "log4j:" + LOG4J_MODULE_NAME;
	
	// If not already installed, install a debug module
	static {
	  if( ! DebugLog.isRegisteredModule( DEBUG_MODULE_NAME ) ) {
  		final String DEBUG_MODULE_PREFIX = "SVCDSCVRY";		
  		final String DEBUG_MODULE_DESCRIPTION = "Service Discovery";	
  		final boolean INSTALL_AS_DEFAULT = false;
  		DebugLog.addModule( DEBUG_MODULE_NAME, DEBUG_MODULE_PREFIX, DEBUG_MODULE_DESCRIPTION, INSTALL_AS_DEFAULT );	  	  
	  }	  
	}
	
	public static void trace() {
	  if(!debugOn())
	    return;
	  
    // The stack is captured only after the debugOn check, so tracing costs nothing while debugging
    // is off.
    final StackTraceElement[] stack = (new Exception()).fillInStackTrace().getStackTrace();
    final int iStackPos = 1;
    // iStackPos = 0 is this method, 1 is the caller

    // getClassName() returns a FQN; keep only the part after the last period, the simple class name
    String strCallerClass = stack[iStackPos].getClassName();
    strCallerClass = strCallerClass.substring(strCallerClass.lastIndexOf(".") + 1);
    
    SDDebug.log( "SDDebug.trace @ " + strCallerClass + "." + stack[iStackPos].getMethodName() + "(" + stack[iStackPos].getLineNumber() + ")" );

	}

	public static void log( final String text ) {
	  if(!debugOn() )
	    return;
	  
		DebugLog.log(text);	
	}

	/**
	 * True only when this module is switched on and at least one of the DEBUG_MIN, DEBUG_MOD or
	 * DEBUG_MAX flags is set.
	 */
	public static boolean debugOn(){
		return DebugLog.debugOn(DEBUG_MODULE_NAME) && 
		( DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX );
	}
	
	public static boolean maxDebugOn(){
	  return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
	}
	
 /**
  * Private constructor, since the class offers only static members.
  */
 private SDDebug() {}

}
