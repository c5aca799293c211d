/*
 * Client-side global defaults that fetch and store configuration parameters on the server through
 * HTTP requests to topo/getGlobalDefault and topo/setGlobalDefault, with the domain ID in the
 * query string. Both calls catch every Throwable and log it, so a caller sees a failed read as an
 * empty string and a failed write as false. A read that the server answers with null is returned
 * as null, not as an empty string. Loaded state is simply the superclass's started state.
 */
package com.ca.sam.client.util;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.AbstractGlobalDefaults;
import com.ca.sam.common.GlobalDefaults;

import java.io.EOFException;

/** Global configuration default parameters and values, read from and written to the server. */
public class GlobalDefaultsClient extends AbstractGlobalDefaults
{
    public static String DEBUG_MODULE_NAME = "GlobalDefaultsClient";

    /**
     * Registers this class's debug module when the class loads, so the log calls below can use
     * DEBUG_MODULE_NAME.
     */
    static
	{
		DebugLog.addModule( DEBUG_MODULE_NAME, "GLOBALDEFAULTS", "GlobalDefaults", false );
	}

    public GlobalDefaultsClient(ApplicationContext context, String id) throws ContextException
    {
        super(context, id);
    }

    /**
     * Nothing to prepare here, because every value is fetched from the server when it is asked
     * for.
     */
    @Override
    public void initialize() throws Exception
    {
    }

	/** Read the config value from the server. */
    @Override
	public String getConfigValue(long domainID, GlobalDefaults.ConfParamName confParamName)
	{
    	// Stays empty when an exception is thrown before the assignment; a null reply from the
    	// server replaces it with null.
    	String cfgVal = "";
		try
		{
			MutableInt status = new MutableInt(0);
			String request = "topo/getGlobalDefault?domainID="+domainID;
			// The parameter name is the request object; status is filled in by HttpUtils but not
			// examined on this path.
			cfgVal = (String)HttpUtils.getObject(request, confParamName, status, true);
			if (cfgVal == null){
				if( maxDebugOn() ){
					DebugLog.log(DEBUG_MODULE_NAME, " param=" + confParamName.name() + " is not configured or cannot be obtained");
				}
			}
		}
		// Getting EOFException when Manager is offline.
		catch( java.io.EOFException eof )
		{
			// Logged only to the debug module, not the error log.
			DebugLog.log( DEBUG_MODULE_NAME, "getConfigValue() failed; Manager may be offline.  " + eof.toString() );
		}
		catch (Throwable e)
		{
			ErrorLog.logException("getConfigValue() failed", e, true);
		}
		
		return cfgVal;
	}

	/** Set the config value on the server. */
    @Override
	public boolean setConfigValue(long domainID, GlobalDefaults.ConfParamName confParamName, String confParamValue)
	{
		boolean bRes = false;
		try
		{
			MutableInt status = new MutableInt(0);
			String request = "topo/setGlobalDefault?domainID="+domainID;
			// The server receives the name and the value together as a two-element array, name
			// first.
			Object[] params = new Object[2];
			params[0] = confParamName;
			params[1] = confParamValue;
			
			Boolean res = (Boolean)HttpUtils.getObject(request, params, status, true);
			if (res == null)
			{
				// The error text is derived from the status that HttpUtils filled in.
				ErrorLog.log("Could not get results in setConfigValue(). param="+confParamName.name()+" error="+HttpUtils.getErrorText(status));
			}
			else
			{
				// Reached only for a non-null reply, so a null reply leaves the result false.
				bRes = res;
			}
		}
		catch (Throwable e)
		{
			ErrorLog.logException("setConfigValue() failed", e, true);
		}
		
		return bRes;
	}
    
    @Override
    public boolean isLoaded()
    {
        return isStarted();
    }
    
	/** @see Object#toString() */
    @Override
	public String toString()
	{
		return toString(false);
	}
	
    @Override
	public String toString (boolean withDetails)
	{
        // withDetails is not consulted; the text is the superclass's.
        StringBuffer buf = new StringBuffer(super.toString());
		return buf.toString();
	}
}
