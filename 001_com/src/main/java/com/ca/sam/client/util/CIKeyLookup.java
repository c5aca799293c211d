package com.ca.sam.client.util;

import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.ResourceManager;

import java.util.Hashtable;

/**
 * Logic for Correlation Key Names.
 * Key names are read per domain from the model repository.  If a key name is a
 * property of the CI type, its localized name is returned instead.
 */
public class CIKeyLookup
{
	private static Hashtable<Integer,String> keyNameMap = new Hashtable<Integer,String>();
	/**
	 * Cache of key names for a single domain, shared by all callers; -1 means nothing has been
	 * loaded yet.
	 */
	private static long currentDomainID = -1;
	
	// Maximum number of keys per CI/Relationship family
	public static final int MAX_KEYS = 16;

	private static void loadKeys(long domainID)
	{
		// Domain 0 means "use the first landscape ID" returned by getAllLandscapeIDs.
		if( domainID == 0 )
		{
			long[] domainIDList = LandscapeUtils.getAllLandscapeIDs();
			domainID = domainIDList[0];
		}
		
		// Asking for the cached domain again returns the cached map with no repository read.
		if( domainID != CIKeyLookup.currentDomainID )
		{
			// Reload the keys when the domain changes
			keyNameMap = ModelRepository.getKeyNames(domainID);
			currentDomainID = domainID;
		}
	}
	

	/**
	 * Provide the display name for a correlation key.  Target key names can be specific to the 
	 * topology in the landscape, so requires the domain ID to read from that set 
	 * of key names.
	 * If the key name is a property of the type identified by classId, the localized
	 * property name is returned; otherwise the key name is returned as-is.
	 * @param domainID
	 * @param classId
	 * @param index	Index of the name to provide 
	 * @return the display name, or null if the index is out of range or no key name exists
	 */
	public static String getKeyName(final long domainID, final int classId, final int index)
	{
		final String keyName;
		synchronized (CIKeyLookup.class)
		{
			CIKeyLookup.loadKeys(domainID);
			// Indexes run 1..MAX_KEYS, so classId 3 uses slots 49..64 (3*16+1 .. 3*16+16) and classId
			// 4 starts at 65; the ranges never overlap.
			if(index < 1 || index > MAX_KEYS)
				return null;

			// Key names are stored using (classId*MAX_KEYS)+index
			keyName = CIKeyLookup.keyNameMap.get((classId*MAX_KEYS)+index);
		}
		if(keyName != null)
		{		
			// Any failure while looking up the type or the localized string falls back to the raw
			// key name.
			try
			{
				final TypeRepository repo = TypeRepository.Context.getDefaultRepository();
				final USMType type = repo.getType(classId);
				PropertyInfo prop = type.findPropertyInfo(keyName, false);
				
				if (null != prop)	{
					// The key name is a reserved property name.  Return the correlation key
					// using localized name
					return  ResourceManager.getString(prop.getI18nKeySSA());
				}

			} 
			catch (Exception ex)	{
				DebugLog.log("Could not find resource string for correlation key.  Key=" + keyName);
			}
			
		}
		
		return keyName;
	}
}
