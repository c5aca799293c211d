package com.ca.sam.client.util;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.AbstractModelRepository;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.ArrayUtils;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.ConnectorConfig;
import com.ca.sam.common.ConnectorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utility methods related to the management of the Connector classes
 *
 */
public class ConnectorUtils {

	final private static int [] CONNECTOR_ATTRIDS = {
		AttributeID.MODEL_NAME,
		AttributeID.MODEL_DESCRIPTION,
		AttributeID.MDR_NAME,
		AttributeID.MDR_DESC,
		AttributeID.CONNECTOR_STATUS,
		AttributeID.AUTO_UPDATE_ENABLED,
		AttributeID.AUTO_ADD_ENABLED,
		AttributeID.AUTO_DELETE_ENABLED,
		AttributeID.IS_MDR,		
	};

	/**
	 * Built from the same ID array used for the read, so its columns follow the order of
	 * CONNECTOR_ATTRIDS.
	 */
	private static AttributeColumnMap CONNECTOR_ACM = new AttributeColumnMap(ArrayUtils.asList(CONNECTOR_ATTRIDS), null);

	/**
	 * Read all configured connectors
	 * @return	- the configured connectors, or null if they could not be read.
	 */
	public static ConnectorConfig[] getConfiguredConnectors()
	{
		// Every Throwable is logged and swallowed, so callers must handle a null result.
		ConnectorConfig[] cca = null;
		ClientApplicationContext context = new ClientApplicationContext();
		try
		{
			AbstractModelRepository modelRep = (AbstractModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
			
			Model[] models = modelRep.readModelsOfType(0L, 738197504, CONNECTOR_ATTRIDS);
			ConnectorConfig[] built = new ConnectorConfig[models.length];
			for (int i = 0; i < models.length; i++)
			{
				// The shared column map is attached before each model is handed to
				// ConnectorConfig.
				models[i].setAttrColumnMap(CONNECTOR_ACM);
				built[i] = new ConnectorConfig(models[i]);
			}
			cca = built;
			
		}
		catch(Throwable e )
		{
			ErrorLog.logExceptionWithStack(e);
		}
		
		return cca;
	}
	
	// The Connector name for a CMDB connector is 'CA:00020...'.
	public static final String CMDB = "CA:00020" ;
	/**
	 * null means not yet determined. A failed read leaves it null, so the next call retries; a
	 * successful read is cached for good.
	 */
	private static Boolean CMDB_EXISTS = null;
	
	/**
	 * Determine if the CMDB Connector exists 
	 * @return	- true if the CMDB connector exists, false if it does not.
	 */
	public static boolean doesCMDBConnectorExist()
	{
		if( ConnectorUtils.CMDB_EXISTS == null )
		{
			ConnectorConfig[] cca = getConfiguredConnectors() ;
			if (cca != null)
			{
				ConnectorUtils.CMDB_EXISTS = Boolean.FALSE ;
				for (int i = 0; cca != null && i < cca.length; i++)
				{
					// Prefix match ignores case because the name is upper-cased with
					// Locale.ENGLISH, which avoids locale-specific case rules.
					if (   cca[i].mdrName != null
						&& cca[i].mdrName.toUpperCase(Locale.ENGLISH).startsWith(CMDB))
					{
						ConnectorUtils.CMDB_EXISTS = Boolean.TRUE ;
						break ;
					}
				}
			}
		}
		// Reports false when the connectors could not be read.
		return (ConnectorUtils.CMDB_EXISTS != null) ? ConnectorUtils.CMDB_EXISTS.booleanValue() : false ;
	}

	/**
	 * Given a list of ConnectorInfo objects, return the one for the CMDB connector
	 * 
	 * @param ciList - list of ConnectorInfo objects to scan to find CMDB connector
	 * @return the CMDB ConnectorInfo object, or null if not found
	 */
	public static ConnectorInfo findCMDBConnector(List<ConnectorInfo> ciList)
	{
		ConnectorInfo cmdb = null;

		// A null list gives null; the first matching entry wins.
		for( int i = 0; (ciList != null) && (i < ciList.size()); i++ )
		{
			ConnectorInfo ci = ciList.get(i);
			if (   ci.mdrName != null
				&& ci.mdrName.toUpperCase(Locale.ENGLISH).startsWith(CMDB))
			{
				cmdb = ci;
				break;
			}
		}

		return cmdb;
	}

	/*
	 * Update the specified connector permission attribute 
	 */
	public static String updateConnectorPermission(long[] connectorIDs, int permAttrID, boolean value)
	{
		String error = null;
		ClientApplicationContext context = new ClientApplicationContext();
		try
		{
			ModelRepository modelRep = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
			
			List<Attribute<Boolean>> attrList = new ArrayList<Attribute<Boolean>>(1);
			attrList.add(new Attribute<Boolean>(permAttrID, (value ? Boolean.TRUE : Boolean.FALSE)));
			List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
			// A null array throws here and comes back as the error text; an empty array writes an
			// empty handle list.
			for( long id : connectorIDs )
			{
				mhList.add(new CsModelHandle(id));
			}
			// Returns null on success, otherwise the error text.
			ModelActionResults<?> mar = modelRep.writeModelsSync(mhList, attrList, "sam", "manage-connectors");
			error = makeErrorMsg(mar);
		}
		catch(Throwable e )
		{
			error = e.toString();
		}
		
		return error;
	}
	
	private static String makeErrorMsg(ModelActionResults<?> mar)
	{
		// A top-level error wins. Otherwise the per-model messages are joined with newlines, and
		// the result is null if there are none.
		String error = mar.errorMsg;
		if( error == null )
		{
			for(int i = 0; i < mar.size(); i++ )
			{
				ModelActionResults<?> r = (ModelActionResults<?>) mar.get(i);
				if( r.errorMsg != null )
				{
					if( error == null )
					{
						error = r.errorMsg;
					}
					else
					{
						error = error + "\n" + r.errorMsg;	
					}
				}
			}
		}
		return error;
	}
}
