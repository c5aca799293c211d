package com.rendato.spectrum.app.topo.common;

import com.rendato.spectrum.app.util.security.UserSecurityManager;

/** class used to keep Security Privilege names in one place for Topology
 *  and to perform the related privilege checks.
 *
 */
public abstract class Privileges
{
    /** The Topo privilege scope */
	public static final String TOPO_PRIV_SCOPE = "topo";

	/** This privilege allows you to modify (add/remove) your own layouts */
	public static final String TOPO_LAYOUT_PRIV = TOPO_PRIV_SCOPE + "-layout";
 
	/** This privilege allows you to perform non-destructive viewing ops and lock and unlock an icon*/
	public static final String VIEW_MODEL_PRIV ="model";

	/** This privilege allows you to perform modifing actions for your own objects*/
	public static final String MODEL_WRITE_PRIV =VIEW_MODEL_PRIV+"-write"; 
	
	/** This privilege allows user to modify(add/remove) global searches **/
	public static final String MANAGE_SEARCHES_PRIV = "manage-find";
	
	/** This privilege allows user to modify (add/remove) global collections **/
	public static final String MANAGE_COLLECTIONS_PRIV = "manage-collections";
    
	/** Allows the user to view a collection's hierarchy. */
    public static final String VIEW_COLLECTION_HIER_PRIV =
    	"view-collection-hierarchy";

    /** Whether global (shared) collections can be viewed. */
    public static final String VIEW_GLOBAL_COLLECTIONS_PRIV =
    	"view-global-collections";

    /** Allows the user to manage a collection's hierarchy. */
    public static final String MANAGE_COLLECTION_HIER_PRIV =
    	"manage-collection-hierarchy";
 
    /** 
     * creates the privilege name for the specified attributeID in the format of 'model-write-' followed by the hex attribute ID
     * @param attrID the attribute ID
     * @return String the privilege name
     */
    public static String getPrivByAttrID( int attrID )
	{
        // The mask treats attrID as unsigned 32-bit, so negative IDs are not sign-extended. Hex is
        // lowercase and unpadded. For example, -1 gives "model-write-ffffffff" and 0x10001 gives
        // "model-write-10001".
        return MODEL_WRITE_PRIV + '-' + Long.toHexString(attrID & 0xFFFFFFFFL);	       
	}
    
	/** checks the privilege for the attrID without a security string;
	 * please see getPrivByAttrID for more details.
	 * @param attrID
	 * @param userSec
     * @param privAppScope - the privilege application scope domain name, "topo" if null
     * @param privName - name of privilege to check, the attrID based one if null
	 * @return boolean whether the user has the privilege
	 */
	public static boolean hasPrivilegeForAttrID (int attrID, UserSecurityManager userSec, 
													String privAppScope, String privName)
	{
		// Passing a null security string makes the check use the two-argument hasPrivilege.
		return hasPrivilegeForAttrIDInt(attrID, null, userSec, privAppScope, privName);
	}

	/** checks the privilege for the attrID with the given security string;
	 * please see getPrivByAttrID for more details.
	 * @param attrID
	 * @param securityString
	 * @param userSec
     * @param privAppScope - the privilege application scope domain name, "topo" if null
     * @param privName - name of privilege to check, the attrID based one if null
	 * @return boolean whether the user has the privilege
	 */
	public static boolean hasPrivilegeForAttrID ( int attrID, String securityString, UserSecurityManager userSec,
													String privAppScope, String privName)
	{
		// A null security string is turned into "", so this overload always uses the
		// three-argument hasPrivilege.
		if (securityString == null) { securityString = ""; }

		return hasPrivilegeForAttrIDInt(attrID, securityString, userSec, privAppScope, privName);
	}
	
	/** performs the privilege check for this attrID and, if not null, secString
	 * @param userSec
     * @param privAppScope - the privilege application scope domain name
     * @param privName - name of privilege to check
	 * @return boolean
	 */
	private static boolean hasPrivilegeForAttrIDInt ( int attrID, String securityString, UserSecurityManager userSec,
															String privAppScope, String privName)
	{
		boolean results = true;

        // A null scope defaults to "topo".
        if (privAppScope == null)
			privAppScope=TOPO_PRIV_SCOPE;

		// An explicit privName takes precedence, and attrID is then ignored.
		if ( privName != null)
		{
			//TODO allow scoping by sub-types??, either here or at in constructors
			if (securityString != null)
				results = userSec.hasPrivilege (privAppScope, privName, securityString);
			else
				results = userSec.hasPrivilege (privAppScope, privName);
		}
		else
		{	
			// getPrivByAttrID always prefixes MODEL_WRITE_PRIV, so the test below always passes
			// and the scope is always null in this branch.
			String specPrivName = getPrivByAttrID(attrID);

			// MODEL_WRITE_PRIV based privileges are checked without a scope
			if (specPrivName.startsWith(MODEL_WRITE_PRIV))
				privAppScope=null;

			// If no attribute-specific privilege is defined, the check falls back to the general
			// model-write privilege.
			if (userSec.privilegeExists( privAppScope, specPrivName ))
			{
				if (securityString != null)
					results = userSec.hasPrivilege (privAppScope, specPrivName, securityString);
				else
					results = userSec.hasPrivilege (privAppScope, specPrivName);			
			}
			else
			{
				if (securityString != null)
					results = userSec.hasPrivilege (privAppScope, MODEL_WRITE_PRIV, securityString);
				else
					results = userSec.hasPrivilege (privAppScope, MODEL_WRITE_PRIV);
			}
		}
		return results;
	}
	//////////////////////////////
	////Model Oriented privileges 
	//////////////////////////////
	
	/** checks the overall privilege needed to write an objects
	 * @param securityString
	 * @param userSec
     * @param privAppScope - the privilege application scope domain name
     * @param privName - name of privilege to check
	 * @return boolean whether the user has the privilege
	 */
	public static boolean hasWritePrivileges ( String securityString, UserSecurityManager userSec,
													String privAppScope, String privName)
	{
		boolean results = true;
		
		// Unlike the other checks, a null scope is not defaulted here. It is passed through as
		// given.
		if (securityString == null) { securityString = ""; }
		//TODO allow scoping by sub-types??
		if ( privName != null) {
			results = userSec.hasPrivilege (privAppScope, privName, securityString);
		} else
		{
			results = userSec.hasPrivilege (privAppScope, MODEL_WRITE_PRIV, securityString);			
		}
		return results;
	}

	/** returns if the user has destroy privileges for the types of icon
	 * @param userSec
     * @param privAppScope - the privilege application scope domain name, "topo" if null
     * @param privName - name of privilege to check
	 * @return boolean
	 */
	public static boolean hasDestroyPrivileges ( int modelType, String securityString, UserSecurityManager userSec,
												 String privAppScope, String privName)
	{
		// With a null privName the result is true without consulting userSec.
		boolean results = true;
		
		if (privAppScope == null)
			privAppScope=TOPO_PRIV_SCOPE;
		if (securityString == null) { securityString = ""; }

		if ( privName != null)
		{
			//TODO allow scoping by sub-types??
			results = userSec.hasPrivilege (privAppScope, privName, securityString);
		}
		return results;
	}
	
	/** returns if the user has create privileges for the types of icon
	 * @param modelType
	 * @param userSec
     * @param privAppScope - the privilege application scope domain name, "topo" if null
     * @param privName - name of privilege to check
	 * @return boolean
	 */
	public static boolean hasCreateByTypePrivileges ( int modelType, 
											UserSecurityManager userSec,
											String privAppScope, String privName)
	{
		// The result is true when privName is null. Otherwise only privAppScope and privName
		// decide it.
		boolean results = true;
		
        if (privAppScope == null)
			privAppScope=TOPO_PRIV_SCOPE;

		if ( privName != null)
		{
			//TODO allow scoping by sub-types??, either here or at in constructors
			results = userSec.hasPrivilege (privAppScope, privName);
		}
		return results;
	}
		
	/** returns if the user has edit privileges for the association with this leftSecString and rightSecString
	 * @param relationID
	 * @param leftSecString
	 * @param rightSecString
	 * @param userSec
     * @param privAppScope - the privilege application scope domain name, "topo" if null
     * @param privName - name of privilege to check
	 * @return boolean
	 */
	public static boolean hasEditAssociationPrivileges ( int relationID, 
														 String leftSecString,
														 String rightSecString,
														 UserSecurityManager userSec, 
														 String privAppScope, 
														 String privName)
	{
		// The result is true when privName is null. Otherwise only privAppScope and privName
		// decide it.
		boolean results = true;
		
		if (privAppScope == null)
			privAppScope=TOPO_PRIV_SCOPE;

		if ( privName != null)
		{
			//TODO allow scoping by sub-types??, either here or at in constructors
			results = userSec.hasPrivilege (privAppScope, privName);
		}
		return results;
	}
}
