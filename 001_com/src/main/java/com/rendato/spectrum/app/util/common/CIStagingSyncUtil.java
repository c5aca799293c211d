package com.rendato.spectrum.app.util.common;

import com.ca.sam.common.CIData;
import com.ca.sam.common.util.CommonUtil;

import java.util.Map;

/**
 * Utility operations for merging redundant <i>CIData</i> objects received while staging 
 * discovered data.
 * <p>
 * The same CI may be received more than once, for example from several connectors.  The 
 * methods of this class merge the additional keyvals and Connector IDs of a received object 
 * into an existing object.
 * <p>
 * Matching of CIData objects is done through the Hashcode and Equals methods of the class.  
 * If the objects must also be of the same type, pass <tt>bMatchTypes</tt> as true.
 *
 */
public class CIStagingSyncUtil
{
    /**
     * Utility method for updating an existing CI's Connector IDs array and optionally, the default
     * fields and KeyValues, to include additional data provided by the SpectroSERVER.
     * <p>
     * To invoke this method you should obtain your main Map, which will typically be maintained by 
     * your data store, and invoke this method as demonstrated below.  The map must already 
     * contain an object matching the passed one.
     * <code>
     * import com.ca.sam.common.CIData;
     * import com.rendato.spectrum.app.util.common.CIStagingSyncUtil;
     * import java.util.HashMap;
     * ...
     * mainMap = new HashMap();
     * mainMap.put(ciData1,ciData1); //now in our repository
     * ...
     * CIData ciData2; //received object
     * ...
     * //check if we have this CI in our repository
     * CIData existingCI = (CIData)mainMap.get(ciData2); //use existingCI for any processing
     * if( existingCI != null ) {
     *     CIStagingSyncUtil.addAdditionalFields( mainMap, connectorID, ciData2 );
     * } else { ; //this is a new CI, process and add
     *     mainMap.put(ciData2,ciData2); //this will now be persisted into our repository
     *     ...
     * }
     * </code>
     * 
     * @param ciMap         The Map of existing CIData objects.  If a matching object is found 
     *                      within this map, then the new data provided in the CIData will be 
     *                      applied as defined by this method.  Typically this is the map of CIs 
     *                      that your application holds in memory and checks against when 
     *                      processing received tuples.
     * @param newConnID     The connector ID associated to the updates being received.
     * @param cid           The CIData that will be checked against ciMap for updates.  The data 
     *                      from this object will be applied to the existing object.
     * @param bMatchTypes   true only updates will be applied to CI objects of same type, else 
     *                      CI objects will not be distinguished by type.  
     */
    public static void addAdditionalFields(Map<CIData,CIData> ciMap, int newConnID, 
    								CIData cid, boolean bMatchTypes)
    {
        // The map must already hold an object equal to cid; the result of this lookup is used
        // without a null check, so callers look it up first, as in the example above.
        CIData existingCI = ciMap.get(cid);
                
        // A missing array is treated as empty so that the scan and the append below work the same
        // for a CI seen for the first time.
        if( existingCI.connectorIDs == null )
            existingCI.connectorIDs = new int[0];

        // A connector ID is recorded only once; receiving the same CI again from the same
        // connector leaves the array unchanged.
        boolean bConnectorExist = false;
        for( int existConnID : existingCI.connectorIDs ) {
        	if( newConnID == existConnID ) {
        		bConnectorExist = true;
        		break;
        	}
        }
        
        if( bConnectorExist == false ) {
        	// The array grows by one with the new ID last, keeping existing order: [3, 7] plus 9
        	// gives [3, 7, 9].
        	int[] newConnectorArray = new int[ existingCI.connectorIDs.length + 1 ];
        	int i = 0;
        	for( int connID : existingCI.connectorIDs )
        		newConnectorArray[i++] = connID;
        	newConnectorArray[i] = newConnID;
        	existingCI.connectorIDs = newConnectorArray;
        }
        
        // The other fields are reconciled even when the connector was already known.
        reconcileAdditionalFields( existingCI, cid, bMatchTypes );
    }

    @Deprecated
    public static void addAdditionalFields(Map<CIData,CIData> ciMap, int newConnID, CIData cid)
    {
    	// This overload never compares types, so keyvals merge across different classIDs.
    	addAdditionalFields( ciMap, newConnID, cid, false);
    }
    
    /**
     * Reconciles the default fields, and KeyVals received with 
     * a new CIData object against an existing object.
     *  
     * @param existingCI	The existing CIData object.
     * @param cid			The new CIData object.
     * @param bMatchTypes	true only updates will be applied to CI objects of same type.
     */
    public static void reconcileAdditionalFields(CIData existingCI, CIData cid, boolean bMatchTypes)
    {   
        //adjusting additional fields
        if( isNull(existingCI.category) == true && isNull(cid.category) == false )
            existingCI.category = cid.category;
        
        // As with category, an existing non-blank value is never overwritten; a received value
        // only fills a gap.
        if( isNull(existingCI.description) == true && isNull(cid.description) == false )
            existingCI.description = cid.description;
    
        if( isNull(existingCI.name) == true && isNull(cid.name) == false )
            existingCI.name = cid.name;

        
        // When bMatchTypes is true and the classIDs differ, only the keyvals are skipped; the
        // name, category and description above have already been filled. Both keyVals arrays must
        // have at least 16 slots.
        if( false == bMatchTypes || existingCI.classID == cid.classID )
        	for( int i=0; i<16; i++ )
        		existingCI.keyVals[i] = CommonUtil.appendKeyValues(existingCI.keyVals[i], cid.keyVals[i]);
        
    }
    
    @Deprecated
    public static void reconcileAdditionalFields(CIData existingCI, CIData cid)
    {
    	reconcileAdditionalFields( existingCI, cid, false);
    }
    
    private static boolean isNull(String value)
    {
        boolean bReturn = true;
        // Null, empty, whitespace-only and the literal text "null" in any case (such as " NULL ")
        // all count as missing.
        if( value != null && value.trim().length() >= 1 && !value.trim().equalsIgnoreCase("null") )
            bReturn = false;
        return bReturn;
    }

}
