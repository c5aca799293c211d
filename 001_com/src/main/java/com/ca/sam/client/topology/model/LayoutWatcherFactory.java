/*
 * Caches topology layout watchers in one shared table, keyed by a string built from a service
 * model handle. getFactory builds the factory once, with the client application context that every
 * new watcher is initialized with. A lookup reuses a stored watcher; otherwise it creates one,
 * initializes it and, unless told not to, starts and stores it.
 */
package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.topology.DebugHelper;

import java.util.Hashtable;

public class LayoutWatcherFactory extends Hashtable<String,TopoLayoutWatcher>
{
	private static final long serialVersionUID = 1L;

	static private LayoutWatcherFactory s_factory = null;

	public static final LayoutWatcherFactory getFactory()
	{
		if (null == s_factory)
			s_factory = new LayoutWatcherFactory(new ClientApplicationContext("sam"));
		return s_factory;
	}

	protected static String makeWatcherKey(long lHandle)
	{
		// Formats the handle in lowercase hex after a fixed prefix, so handle 255 gives "/0xff";
		// lookup, storage and deletion all use this key form.
		return "/0x" + Long.toHexString(lHandle);
	}

	private ClientApplicationContext m_appContext;
	
	private LayoutWatcherFactory(ClientApplicationContext appContext)
	{
		m_appContext = appContext;
	}

	public TopoLayoutWatcher getLayoutWatcher(CsModelHandle servicerModelHandle)
	{
		return getLayoutWatcherEx(servicerModelHandle, false);
	}

	public TopoLayoutWatcher getLayoutWatcherEx(CsModelHandle serviceMH, boolean bDoNoStart)
	{
		// A null handle is replaced by one built from zeros, so a key can still be made.
		if (null == serviceMH)
			serviceMH = new CsModelHandle(0L, 0L);

		String strWatcherKey = makeWatcherKey(serviceMH.getModelHandle());
		TopoLayoutWatcher layoutWatcher = this.get(strWatcherKey);

		if (null != layoutWatcher)
		{
			if (DebugHelper.isChartDebugOn())
				DebugLog.log("... Reusing LayoutWatcher: key=" + strWatcherKey + 
					" hash=0x" + Integer.toHexString(layoutWatcher.hashCode()) + 
					" refs=" + layoutWatcher.getLCount());
		}
		else
		{
			// A watcher enters the table only when init and start both succeed; with bDoNoStart
			// set it is initialized and returned but not stored, so a later call with the same key
			// builds another.
			try
			{	
				// Create a new layout watcher
				layoutWatcher = new TopoLayoutWatcher(serviceMH, strWatcherKey); 
				
				// Try to initialize it
				if (false == layoutWatcher.init(m_appContext))
				{	
					layoutWatcher = null;
				}
				else if (false == bDoNoStart)
				{
					// Try to start it
					if (layoutWatcher.start())
						this.put(strWatcherKey, layoutWatcher);
					else
						layoutWatcher = null;
				}
	
				if (null != layoutWatcher)
				{
					if (DebugHelper.isChartDebugOn())
						DebugLog.log("+++ Created LayoutWatcher: key=" + strWatcherKey + 
							" hash=0x" + Integer.toHexString(layoutWatcher.hashCode()));
				}
			}
			catch (ContextException ce)
			{
				ErrorLog.logExceptionWithStack(ce);
				layoutWatcher = null;
			}
		}

		// A failed init or start, or a context exception, all end here with a null result.
		if (null == layoutWatcher)
			ErrorLog.log("Failed to create LayoutWatcher: key=" + strWatcherKey);

		return layoutWatcher;
	}
	 
	public void deleteLayoutWatcher(String strWatcherKey)
	{
		TopoLayoutWatcher layoutWatcher = this.get(strWatcherKey);

		if (null != layoutWatcher)
		{
			// The watcher is stopped before it leaves the table; an unknown key does nothing.
			layoutWatcher.stop();
			this.remove(strWatcherKey);

			if (DebugHelper.isChartDebugOn())
				DebugLog.log("--- Removed LayoutWatcher: key=" + strWatcherKey +
					" hash=0x" + Integer.toHexString(layoutWatcher.hashCode()) + 
					" refs=" + layoutWatcher.getLCount());
		}
	}
}
