package com.rendato.spectrum.app.client.security;

import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUp;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.Privilege;
import com.rendato.util.ArrayUtils;
import com.rendato.util.IdentitySet;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/**
 * This class holds the security information for the client. This class
 * manages all the different types of security data, specifically user data,
 * groups of users (together access and privileges) and licenses.
 */
public class ClientGlobalSecurityManager implements ClientUpdateListener, ContextCleanUp {
    /**
     * This is the debug module that can be set to enable debug tracing for this class
     */
    public static final String DEBUG_MODULE_NAME = "GlobalSecurityManager";

    /**
     * This is the attribute scope:  global
     * This means that there is a single instance of this object in the
     * ApplicationContext for each console connected to the same web server.
     */
    public static final String ATTRIBUTE_SCOPE = "global";

    /**
     * This is the attribute name:  ClientGlobalSecurityManager
     */
    public static final String ATTRIBUTE_NAME = "com.rendato.ClientGlobalSecurityManager";


    /**
     * Always note the last time in which we've been used.
     */
    private Date lastAccess = null;
    /**
     * The list of all privileges for all the licenses.  This list of maps keyed by the
     * License string.  Then each item under each Map is the privilege unique id is the key,
     * and the privilege is the value.
     */
    private Map allPrivsByLicense;
    /**
     * List of all known Licenses
     */
    private List allLicenses;

    /**
     * Empty List
     */
    private static UserListener[] EMPTY_LIST = new UserListener[0];

    /**
     * List of all UserListeners that care about updates to user information
     */
    private IdentitySet listenerList = new IdentitySet();

    /** Cache of all Users loaded in for global security. */
    private Map<String, Model> allUsers = new HashMap<String, Model>();

    /** Cache of all User Groups loaded in for global security. */
    private Map<String, Model> allGroups = new HashMap<String, Model>();

    /** Cache of all user and user group models cached by model handle. One Map cache for all users and user groups. */
    private Map<CsModelHandle, Model> modelsByMH = Collections.synchronizedMap(new HashMap<CsModelHandle, Model>());

    /** Cache of all user Licenses. Key: user name */
    private Map<String, Set<String>> userLicenses = new HashMap<String, Set<String>>();

    /** Cache of all user group Licenses. Key: user group name */
    private Map<String, Set<String>> groupLicenses = new HashMap<String, Set<String>>();

    /**
     * @see ClientGlobalSecurityUpdate for the attribute definitions of a User
     */
    private static final AttributeColumnMap attrColumnMap =
        new AttributeColumnMap(ArrayUtils.asList(ClientGlobalSecurityUpdate.USER_ATTRS), null);

    /**
     * @see ClientGlobalSecurityUpdate for the attribute definitions of a License
     */
    private static final AttributeColumnMap licenseAttrColumnMap =
        new AttributeColumnMap(ArrayUtils.asList(ClientGlobalSecurityUpdate.LICENSE_ATTRS), null);

    /**
     * Model repository
     */
    private ModelRepository modelRep;

/**
 * Map of each license to the license it implies
 */
private Map impliedLicenseMap;


    /**
     * The data model name the front-end sends the global security data with.
     */
    private static final String FRONT_END_DATA_MODEL = "com.rendato.web.FrontEndGlobalSecurityDataModel";

    /**
     * This is the lock object used for concurrency control.
     */
    protected Object lock = new Object();

    /**
     * Polling object for polling data model update updates
     */
    protected ClientUpdatePoller clientUpdatePoller = null;

    /**
     * Determines if this context object is started.
     */
    private boolean started = false;

	//ensure all log calls will work
    static {
        // Registers the module so that minDebugOn, maxDebugOn and log can refer to it by name.
        DebugLog.addModule(DEBUG_MODULE_NAME, "SecMan", "Security Manager", false);
    }


    /**
     * The constructor creates the ClientGlobalSecurityManager.  This however will not register for
     * model updates yet.  That must be done later when the object is started.
     * @param context ApplicationContext
     * @param id String
     * @throws ContextException
     */
    public ClientGlobalSecurityManager(ApplicationContext context, String id)
        throws ContextException {

        // The poller and repository are set only in start. Methods that write to the repository or
        // poll need start to have run first.
        if (maxDebugOn()) {
            log("constructor:  starting");
        }
    }


    /**
     * This is called by the ContextFactory to start this manager after we've created
     * one.
     */
    @Override
    public void start(ApplicationContext context)
        throws ContextException {
        //Note that we've been started before registering for updates.
        started = true;

        //First save the clientupdate object.  We'll need that soon.
        clientUpdatePoller = (ClientUpdatePoller)
            ContextFactory.getContextObject("com.rendato.client.ClientUpdatePoller",
                                            "global",
                                            context);

        //get model repository to write security assignments
        modelRep = (ModelRepository)
                   ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
                                                   "global",
                                                   context);

        //Figure out which data model we're going to register with
        String dataModelName = null;

        // Always the front-end model. stop removes the listener by this same name, so the two must
        // stay equal.
        dataModelName = FRONT_END_DATA_MODEL;
        if (maxDebugOn()) {
            log("start:  dataModelName = " + dataModelName);
        }

        //Create a client configuration
        ClientConfiguration config =
            new ClientConfiguration(dataModelName);

        //Register with the ClientUpdatePoller to get model
        //updates sent to us.
        try {
            clientUpdatePoller.addDataListener(this, config);
            if (maxDebugOn()) {
                log("start:  data model = \n" + this);
            }
        } catch (IOException e) {
            // A failed registration is only logged. The manager stays marked started but receives
            // no updates.
            ErrorLog.logException("ClientGlobalSecurityManager:  unable to" +
                                  " register with ClientUpdatePoller  ", e, true);
        }
    }


    /**
     * This returns the full list of privileges for a given license and the licenses it implies.
     * @param license  the license to get the privs for
     * @return Map  The map of privIDs to Privileges
     */
    public Map<String, Privilege> getPrivs(String license) {

        Map<String, Privilege> allPrivs = new HashMap<String, Privilege>();

        // Follows the implied-license chain: the given license, then the license it implies, and
        // so on until a license maps to nothing. The chain must end, since no check stops a cycle.
        // Before an update has set privileges and implied licenses, the result is an empty map.
        while (license != null && allPrivsByLicense != null && impliedLicenseMap != null) {
            Map privs = (Map)allPrivsByLicense.get(license);
            if (privs != null) {
                Iterator iter = privs.values().iterator();
                while (iter.hasNext()) {
                    Privilege priv = (Privilege)iter.next();
                    // On duplicate unique IDs the license further along the chain wins. If A
                    // implies B and both hold "x", the privilege from B is kept.
                    allPrivs.put(priv.getUniqueID(), priv);
                }
            }
            license = (String)impliedLicenseMap.get(license);
        }

        return allPrivs;
    }

    public String getImpliedLicense(String license) {
	// Before the first update this returns an empty string. Afterwards, a license with no implied
	// license gives null.
	return (impliedLicenseMap != null) ? (String)impliedLicenseMap.get(license) : "";
    }
    /**
     * Return an "immutable" list of models representing Licenses.
     * @return List
     */
    public List<Model> getLicenses() {
        List<Model> retList = new ArrayList<Model>();

        for (int i = 0; allLicenses != null && i < allLicenses.size(); i++) {
            // Each license is cloned, so callers can change the returned models without touching
            // the cache. The list itself is new on every call.
            retList.add((Model)((Model)allLicenses.get(i)).clone());
        }

        return retList;
    }

    /** Access to global Users cache. */
    public Map<String, Model> getUsers() {
        // Returns the live cache, not a copy. addUser and removeUser write into this same map
        // until an update replaces it.
        return allUsers;
    }

    /** Access to global Groups cache. */
    public Map<String, Model> getGroups() {
        return allGroups;
    }

    /** Access to global Group Licenses cache. */
    public Map<String, Set<String>> getGroupLicenses() {
        // Live cache, replaced whole when an update carries a Map under "userGroupToLic".
        return groupLicenses;
    }

    /** Access to global User Licenses cache. */
    public Map<String, Set<String>> getUserLicenses() {
        // Live cache, replaced whole when an update carries a Map under "userToLic".
        return userLicenses;
    }

    /**
     * This is the DB attribute column map used for converting between DB
     * attributes and WC attributes.
     * @return The user/group attribute column map.
     */
    public AttributeColumnMap getAttrColumnMap() {
        return attrColumnMap;
    }

    /**
     * This is the DB attribute column map used for converting between DB
     * attributes and WC attributes.
     * @return The license attribute column map.
     */
    public AttributeColumnMap getLicenseAttrColumnMap() {
        return licenseAttrColumnMap;
    }

    /**
     * Remove a user/group from our in memory map.
     * Caution - this does not error check anything and just does it.
     * The error checking and DB stuff must be done before calling this method.
     * @param modelName The user/group model name.
     * @param user True if user, false if group.
     */
    public void removeUser(String modelName, boolean user) {
        (user ? allUsers : allGroups).remove(modelName);
    }

    /**
     * Add a user/group to our in memory map.
     * Caution - no error checking here either.
     * @param model The user/group model to add to memory.
     * @param user True for user, false for group.
     */
    public void addUser(Model model, boolean user) {
        // Attribute 65646 is the key for both maps, the same one dataUpdated uses. addUser does
        // not touch the handle index.
        String name = (String)model.getValueByAttrID(AttributeID.MODEL_NAME);
        (user ? allUsers : allGroups).put(name, model);
    }

    private Object sendHttpRequest(String url, Object objToSend, StringHolder error) {
        Object rsp = null;
        // Cleared first so that callers can treat null as success.
        error.value = null;
        try {
            MutableInt status = new MutableInt(0);
            rsp = HttpUtils.getObject(url, objToSend, status, true);
            // A non-200 status still returns whatever response was read, alongside the error text.
            if (status.intValue() != HttpURLConnection.HTTP_OK) {
                error.value = HttpUtils.getErrorText(status);
            }
        } catch (Throwable e) {
            // Any Throwable, runtime errors included, becomes error text with a null response
            // instead of propagating.
            error.value = HttpUtils.getExceptionText(e);
        }
        return rsp;
    }

    /**
     * Updates user/group access in DB for a single model handle.
     * @param mh Model handle to add or remove.
     * @param deleteFlag True to remove the model handle, false to add it.
     * @param userOrGroupName The user/group model name whose access is going to be updated.
     * @param accessStr Comma separated string of hex model handles.
     * @param isUser True for user, false for user group.
     * @param accessAttributeID Attribute ID of attr to change.
     * @return Error string or null for no errors.
     */
    public String updateUserOrGroupAccess(CsModelHandle mh, boolean deleteFlag, String userOrGroupName,
                                          String accessStr, boolean isUser, int accessAttributeID) {
        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        mhList.add(mh);
        // Exactly one of the two lists is non-null. That is how the other overload tells an add
        // from a remove.
        return updateUserOrGroupAccess(deleteFlag ? null : mhList, deleteFlag ? mhList : null, userOrGroupName,
                                       accessStr, isUser, accessAttributeID);
    }

    /**
     * Updates user/group access in DB.
     * @param mhListToWrite List of model handles that are going to be added under the given user/group.
     * @param mhListToRemove List of model handles that are going to be removed under the given user/group.
     *        Note that either one of the mh lists is empty (depending on whether we are doing an add
     *        or a remove), so we don't need to specify whether it is an add or a delete explicitly.
     *        If you need to write and remove at the same time, call this twice, once for writing
     *        and once for remove. It would be simplier to do that as they are symmetrical anyways.
     * @param userOrGroupName The user/group model name whose access is going to be updated.
     * @param accessStr String showing all the elements in the model handles list as a comma separated
     *        string of hex model handles.
     * @param isUser True for user, false for user group.
     * @param accessAttributeID Attribute ID of attr to change (general access, service access, etc).
     * @return Error string or null for no errors.
     */
    public String updateUserOrGroupAccess(List<CsModelHandle> mhListToWrite, List<CsModelHandle> mhListToRemove,
                                          String userOrGroupName, String accessStr, boolean isUser,
                                          int accessAttributeID) {
	    String accessType= "updateAccess";
	    if( minDebugOn() ) 
		log( "Update access to:" + ( isUser? "user " : "group ") + userOrGroupName + " for access string:" + accessStr);
	    // The attribute picks the endpoint: 76401 and 76409 each have their own, and any other ID
	    // uses updateAccess.
	    if (accessAttributeID==AttributeID.ACCESS_CUSTOMERS_XML) accessType = "updateAccessCustomers";
	    else if (accessAttributeID==AttributeID.ACCESS_ALERTQUEUES_XML) accessType = "updateAccessAlertQueues";
        StringHolder err = new StringHolder();
        String userOrGroupNameUnencoded = userOrGroupName;
        String error = null;
        try {
            // Single encoding for the query string, so "a b" becomes "a+b". If encoding throws,
            // the raw name is sent.
            userOrGroupName = URLEncoder.encode(userOrGroupName, "UTF-8");
        } catch(Throwable e) {
        	e.printStackTrace();
		}
        // A non-null String response is the server's error message. Success means a null response
        // together with null error text.
        error = (String)sendHttpRequest("common/" + accessType + "?n=" + userOrGroupName + "&u=" + isUser,
                                        accessStr, err);
        if (error == null)
            error = err.value;
	if (minDebugOn()) log("Validated "+userOrGroupName+" with EEM. Response:" +  error);
	// error is null when EEM request is OK
        if (error == null) {
		// Repository writes take the double-encoded name. It is rebuilt from the raw copy, not
		// from the single-encoded query form.
		userOrGroupName = encodeString( userOrGroupNameUnencoded );

		// Per-model assignments are written only for groups.
		if (!isUser) {
		    ModelActionResults mar=null;
		    if (mhListToWrite != null && !mhListToWrite.isEmpty()) {
			for (CsModelHandle mh : mhListToWrite) {
			     if (minDebugOn()) log( "Add group:"+userOrGroupName+" Model:"+mh);
			     mar = modelRep.writeUserGroupSecurityAssignment(mh, userOrGroupName, false);
			     // A "not found" error means the group is missing in the repository. It is created
			     // from the groups cache, so the name must be a key there, and then the write is
			     // repeated once.
			     if (mar!=null&&mar.errorMsg!=null&&mar.errorMsg.contains("not found")) {
			       if (minDebugOn()) log("Group not found:"+userOrGroupName+" Creating...");
			       createGroupInSamStoreDB(userOrGroupNameUnencoded); // now create group in sam store db
			       modelRep.writeUserGroupSecurityAssignment(mh, userOrGroupName, false);
			       if (minDebugOn()){
					String errMsg = "";
					if (mar!=null&&mar.errorMsg!=null) errMsg = " Error:"+mar.errorMsg;
			       		log("Saved:"+userOrGroupName+" Model:"+mh+errMsg);
				}
			    }
			}
		    }
		    if (mhListToRemove != null && !mhListToRemove.isEmpty()) {
			for (CsModelHandle rmh : mhListToRemove) {
			     if (minDebugOn()) log( "Remove group:"+userOrGroupName+" Model:"+rmh);
			     mar = modelRep.writeUserGroupSecurityAssignment(rmh, userOrGroupName, true);
			     if( minDebugOn()){
			     	String errMsg = "";
			     	if( mar!=null && mar.errorMsg!=null ) errMsg = " Error:"+mar.errorMsg;
				log("Saved:"+userOrGroupName+" Model:"+rmh+errMsg);
			     }
			}
		    }
		}

		    //Writing group access ADMIN, i.e. to add new users to the respective group.
		    //Do this only for access types that need ADMIN as possible access.
		    if (!isUser && (accessStr.equalsIgnoreCase("ADMIN")||accessStr.isEmpty())) {
			// ADMIN sets the admin flag for the attribute being updated, and an empty string
			// clears it.
			boolean adminStr = accessStr.equalsIgnoreCase("ADMIN");
			// The name must be a key of the groups cache, because the lookup result is used
			// without a null check.
			Model group = getGroups().get(userOrGroupNameUnencoded);
			String accessXML = (String)group.getValueByAttrID(AttributeID.ACCESS_XML);
			String accessAlertQueuesXML = (String)group.getValueByAttrID(AttributeID.ACCESS_ALERTQUEUES_XML);
			String accessCustomersXML = (String)group.getValueByAttrID(AttributeID.ACCESS_CUSTOMERS_XML);
			// set the new admin flags according to the attribute updated
			boolean serviceAdminFlag = accessXML!=null? accessXML.equalsIgnoreCase("ADMIN"):false;
			boolean alertQueueAdminFlag = accessAlertQueuesXML!=null? accessAlertQueuesXML.equalsIgnoreCase("ADMIN"):false;
			boolean customerAdminFlag = accessCustomersXML!=null? accessCustomersXML.equalsIgnoreCase("ADMIN"):false;
			// The cached values keep the other two flags, and only the flag for this attribute
			// takes the new value. For example, attribute 76401 with an empty string clears the
			// customer flag while the service and alert queue flags stay as cached. Any other
			// attribute ID rewrites all three flags unchanged.
			switch(accessAttributeID) {
			  case AttributeID.ACCESS_XML: serviceAdminFlag = adminStr;  break;
			  case AttributeID.ACCESS_CUSTOMERS_XML: customerAdminFlag = adminStr; break;
			  case AttributeID.ACCESS_ALERTQUEUES_XML: alertQueueAdminFlag = adminStr; break;
			}
			if (minDebugOn()) log("Add admin flag:"+userOrGroupName+" Flags:"+serviceAdminFlag+"/"+customerAdminFlag+"/"+alertQueueAdminFlag);
			ModelActionResults mar = modelRep.writeUserGroupSecurity(
						 userOrGroupName, serviceAdminFlag, customerAdminFlag, alertQueueAdminFlag, false);
			if (minDebugOn()) {
			    String errMsg = "";
			    if (mar!=null&&mar.errorMsg!=null) errMsg = " Error:"+mar.errorMsg;
			    log( "Flag added:"+userOrGroupName+errMsg);
			}
		    }
		clientUpdatePoller.pollNow(); // after group is created, get the details of the users.
	}
        if (minDebugOn()) log( "Updated access to:"+userOrGroupName+" Return:"+error);
        return error;
    }

    /**
     * Updates user privileges in DB.
     * @param userOrGroupName Name of the user/group to write the privileges on.
     * @param privStr String of user privileges, serialized. 
     * @param isUser True for user, false for user group
     * @return Error string or null for no errors.
     */
    public String updateUserOrGroupPrivs(String userOrGroupName, String privStr, boolean isUser) {
        StringHolder err = new StringHolder();
        String error = null;
		try {
			userOrGroupName = URLEncoder.encode(userOrGroupName, "UTF-8");
        } catch(Throwable e) {
        	e.printStackTrace();
		}
        error = (String)sendHttpRequest("common/updatePrivs?n=" + userOrGroupName + "&u=" + isUser, privStr, err);
        if (error == null)
            error = err.value;
        if (error == null) {
            // Polls only after success, so a failed write leaves the caches as they were.
            clientUpdatePoller.pollNow();
        }
        return error;
    }

    /**
     * Write the given attribute for the given user or group name, in EEM.
     * @param userOrGroupName The user/group name whose key-value is being written.
     * @param attrID ID of attr to write.
     * @param value The value to write.
     * @param isUser True for user, false for user group.
     * @return Error string or null for no errors.
     */
    public String writeUserOrGroup(String userOrGroupName, int attrID, Object value, boolean isUser) {
        StringHolder err = new StringHolder();
        String error = null;
		try {
			userOrGroupName = URLEncoder.encode(userOrGroupName, "UTF-8");
        } catch(Throwable e) {
        	e.printStackTrace();
		}
        // The name was single-encoded above; if encoding threw, the raw name is used.
        error = (String)sendHttpRequest("common/writeAttr?n="+ userOrGroupName + "&u=" + isUser + "&a=" +
                                        attrID, value , err);
        if (error == null)
            error = err.value;
        if (error == null) {
            // The attribute ID travels in the query and the value as the request body. The poll
            // runs only on success.
            clientUpdatePoller.pollNow();
        }
        return error;
    }

    /**
     * Get and return all global users, using the given filter criteria. Since this is sent to the
     * front-end, and the front-end gets all attributes from the DB, the front-end can't create the
     * filter, so we have to pass a filter along to specify which attributes we want. We don't want
     * to get ALL attributes, only the attributes the web console cares about, which is all defined
     * in the filter for global security.
     * @param filterNode
     * @param error
     * @param searchLimitReached
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<Model> getAllGlobalUsers(AttributeFilterNode filterNode, StringHolder error, BooleanHolder searchLimitReached) {
        // A null holder is replaced by a local one, and the caller then cannot see the error.
        if (error == null)
            error = new StringHolder();
        if (searchLimitReached != null)
            searchLimitReached.value = false;
        Object[] result = (Object[])sendHttpRequest("common/getGlobalUsers", filterNode, error);
        List<Model> models = null;
        if (error.value == null) {
            // On success the response is a three-element array: the model list, an error string
            // from the server, and a Boolean search-limit flag that may be null.
            models = (List<Model>)result[0];
            error.value = (String)result[1];
            if (searchLimitReached != null && result[2] != null)
                searchLimitReached.value = (Boolean)result[2];
        }
        // Never returns null; on any error the result is an empty list.
        return models != null ? models : new ArrayList<Model>();
    }

    /**
     * Reads the given attributes from the given global (EEM) user, and
     * fills error in the given error holder if there was an error.
     * @param user
     * @param attrIDs
     * @param error
     * @return
     */
    public Object readUserAttribute(String user, Integer attrIDs, StringHolder error) {
        if (error == null)
            error = new StringHolder();
        // The user name goes into the query unencoded, so it must already be valid in a URL.
        return sendHttpRequest("common/readUserAttr?n=" + user, attrIDs, error);
    }

    /**
     * Add the given list of global users to the given group, and return
     * the list of errors in the same order as the given list of names, and the
     * error entries will be null for entries added successfully or with the error message
     * for entries that could not be added.
     * @param userNames
     * @param groupName
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<String> addGlobalUsersToGroup(List<String> userNames, String groupName) {
	String groupNameNonEncoded = groupName;
        try {
			groupName = URLEncoder.encode(groupName, "UTF-8");
        } catch(Throwable e) {
        	e.printStackTrace();
		}
        StringHolder error = new StringHolder();
        List<String> errorList = (List<String>)sendHttpRequest("common/addGlobalUser?g=" + groupName,
                                                               userNames, error);
        // A null response means the request failed. The list then holds the error text as its only
        // entry, which also skips the local writes.
        if (errorList == null) {
            errorList = new ArrayList<String>();
            if (error != null)
                errorList.add(error.value);
        }
//this is to put users in a group in sam store db
        if (errorList.isEmpty()) {
	    groupName = encodeString(groupNameNonEncoded);
            // Local assignments run only when the server returned an empty list. A list holding
            // entries, even nulls, skips this step.
            for(String userName:userNames) {
                    try {
                        // User names go to the repository unencoded, while the group name is
                        // double-encoded.
                        ModelActionResults<String> mar = modelRep.writeUserSecurityAssignment(userName, groupName, false);
                        try {
                            // A "not found" result means the group is missing in the repository.
                            // It is created from the groups cache, and then this user is written
                            // again.
                            if (mar!=null&&mar.errorMsg!=null&&mar.errorMsg.contains("not found")) {
                                    createGroupInSamStoreDB(groupNameNonEncoded);  // create group first
                                    modelRep.writeUserSecurityAssignment(userName, groupName, false); //then write users
                            }
                        } catch (Exception e) {
                            ErrorLog.logException("addGlobalUsersToGroup() Exception e = " + e, e, true);
                        }
                    } catch (Exception e) {
                        ErrorLog.logException("addGlobalUsersToGroup() Exception e = " + e, e, true);
                    }
            }
            clientUpdatePoller.pollNow();
        }
        return errorList;
    }

    /**
     * Add the given list of users to the given group, and return
     * the list of errors in the same order as the given list of names, and the
     * error entries will be null for entries added successfully or with the error message
     * for entries that could not be added.
     * @param userNames
     * @param groupName
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<String> addUsersToGroup(List<String> userNames, String groupName) {
	String groupNameNonEncoded = groupName;
	try {
			groupName = URLEncoder.encode(groupName, "UTF-8");
        } catch(Throwable e) {
        	e.printStackTrace();
		}
        StringHolder error = new StringHolder();
        List<String> errorList = (List<String>)sendHttpRequest("common/addUsersToGroup?g=" + groupName, userNames, error);
        if (errorList == null) {
            errorList = new ArrayList<String>();
            if (error != null)
                errorList.add(error.value);
        }
        // Same rule as addGlobalUsersToGroup: local writes run only when the server returned an
        // empty list.
        if (errorList.size()==0) {
	  groupName = encodeString(groupNameNonEncoded);
 	  for(String userName:userNames){
		try {
       	 	    ModelActionResults<String> mar = modelRep.writeUserSecurityAssignment(userName, groupName, false);
			try {
			    if (mar!=null&&mar.errorMsg!=null&&mar.errorMsg.contains("not found")) {
				createGroupInSamStoreDB(groupNameNonEncoded);  // create group first
				modelRep.writeUserSecurityAssignment(userName, groupName, false); //then write users again and set their permissions
			    }
        	} catch (Exception e) {
            		ErrorLog.logException("addUsersToGroup() Exception e = " + e, e, true);
        	}
	   } catch (Exception e) {
            	ErrorLog.logException("addUsersToGroup() Exception e = " + e, e, true);
           }
	  }
          clientUpdatePoller.pollNow();
        }
        return errorList;
    }

    /**
     * Create a new user group in DB. 
     * @param group The group model to create.
     * @return Error string or null for no errors.
     */
    public String createGroup(Model group) {
        StringHolder err = new StringHolder();

        // The model is sent as is. The flags below are read from this same model, not from the
        // cache.
        String error = (String)sendHttpRequest("common/createGroup", group, err);
        if (error == null)
            error = err.value;
        if (error == null){
	    String groupName = (String)group.getValueByAttrID(AttributeID.MODEL_NAME);
	    String accessXML = (String)group.getValueByAttrID(AttributeID.ACCESS_XML);
	    String accessAlertQueuesXML = (String)group.getValueByAttrID(AttributeID.ACCESS_ALERTQUEUES_XML);
	    String accessCustomersXML = (String)group.getValueByAttrID(AttributeID.ACCESS_CUSTOMERS_XML);

	    // set the new admin flags according to the group's access settings
	    boolean serviceAdminFlag = accessXML!=null? accessXML.equalsIgnoreCase("ADMIN"):false;
	    boolean alertQueueAdminFlag = accessAlertQueuesXML!=null? accessAlertQueuesXML.equalsIgnoreCase("ADMIN"):false;
	    boolean customerAdminFlag = accessCustomersXML!=null? accessCustomersXML.equalsIgnoreCase("ADMIN"):false;

	    // Double-encoded here for the repository. The unencoded name was already read from the
	    // model above.
	    groupName = encodeString( groupName );
     	    if (minDebugOn()) log("createGroup in UserGroupSecurity writeUserGroupSecurity() - groupName = " + groupName +
			      " serviceAdminFlag = " + serviceAdminFlag + " : customerAdminFlag = "  + customerAdminFlag +
			      " : alertQueueAdminFlag = " + alertQueueAdminFlag);
	    try{
		ModelActionResults mar = modelRep.writeUserGroupSecurity(groupName,  serviceAdminFlag,  customerAdminFlag,
									  alertQueueAdminFlag, false);
		if (minDebugOn() && mar!=null && mar.errorMsg !=null ) log("createGroup writeUserGroupSecurity() " + mar.errorMsg);
	    } catch (Exception e) {
		ErrorLog.logException("createGroup() Exception e = " + e, e, true);
	    }
	    clientUpdatePoller.pollNow(); // after group is created, get the details of the users.
	}
        return error;
    }
    /**
     * Migrates all the EEM group info into the Sam store DB.
     */
 
    public void migrateEEMToSamStoreDB() {
	log("migrateEEMToSamStoreDB: Number of groups: " +allGroups.size() );
	// Every name comes from the groups cache, which is what createGroupInSamStoreDB requires.
	for(String groupname : allGroups.keySet()) {
	   log("migrating group: " + groupname);
	   createGroupInSamStoreDB( groupname );
	}
    }
	    
    /**
     * Writes the group flags, then the per-model access lists that are not ADMIN, then the members
     * found in the user cache. groupName is the raw name and must be a key of the groups cache,
     * because the lookup result is used without a null check.
     */
    private void createGroupInSamStoreDB(String groupName){
	   Model group = getGroups().get(groupName);
	   String accessXML = (String)group.getValueByAttrID(AttributeID.ACCESS_XML);
	   String accessAlertQueuesXML = (String)group.getValueByAttrID(AttributeID.ACCESS_ALERTQUEUES_XML);
	   String accessCustomersXML = (String)group.getValueByAttrID(AttributeID.ACCESS_CUSTOMERS_XML);

	   // set the new admin flags according to the group's access settings
	   boolean serviceAdminFlag = accessXML!=null? accessXML.equalsIgnoreCase("ADMIN"):false;
	   boolean customerAdminFlag = accessCustomersXML!=null? accessCustomersXML.equalsIgnoreCase("ADMIN"):false;
	   boolean alertQueueAdminFlag = accessAlertQueuesXML!=null? accessAlertQueuesXML.equalsIgnoreCase("ADMIN"):false;
	    
           if (minDebugOn())log("writeUserGroupSecurity() - groupName = " + groupName + " : serviceAdminFlag = "
				 + serviceAdminFlag + " : customerAdminFlag = "  + customerAdminFlag
				 + " : alertQueueAdminFlag = " + alertQueueAdminFlag);
	    try{
		String groupDoubleEncodedName = encodeString( groupName );
		ModelActionResults mar = modelRep.writeUserGroupSecurity(groupDoubleEncodedName,
									 serviceAdminFlag, customerAdminFlag, alertQueueAdminFlag, false);
		if (minDebugOn() && mar !=null && mar.errorMsg !=null ) log("createGroupInSamStoreDB( writeUserGroupSecurity() " + mar.errorMsg);
		} catch (Exception e) {
		    ErrorLog.logException("writeUserGroupSecurity Exception e = " + e, e, true);
		}

		// An ADMIN access string is covered by its flag. Only a non-empty list of handles is
		// written entry by entry.
		if (!serviceAdminFlag && accessXML != null && !accessXML.isEmpty() && !accessXML.equalsIgnoreCase("ADMIN")) {
		    addAccessInSamStoreDB(accessXML, groupName );
		}

		if (!alertQueueAdminFlag && accessAlertQueuesXML != null && !accessAlertQueuesXML.isEmpty() && !accessAlertQueuesXML.equalsIgnoreCase("ADMIN")) {
		    addAccessInSamStoreDB(accessAlertQueuesXML, groupName );
		}

		if (!customerAdminFlag && accessCustomersXML != null && !accessCustomersXML.isEmpty() && !accessCustomersXML.equalsIgnoreCase("ADMIN")) {
		    addAccessInSamStoreDB(accessCustomersXML, groupName );
		}
		// Members are taken from the user cache, so the result depends on the last update
		// received.
		addGroupMembersInSamStoreDB(groupName);
    }			
    /**
     * Membership comes from each user's attribute 75628663, compared to the group name ignoring
     * case. The user map is copied under the update lock, and the copy is iterated, so no server
     * write is made while the lock is held.
     */
    private void addGroupMembersInSamStoreDB(String groupName) {
	String grpName = null;
	// loop through all the users and add to given group.
	Map<String, Model> users;
	synchronized (lock) {
	    users = new HashMap<String, Model>(allUsers);
	}// synchronized lock
	    for (String userName : users.keySet()) {
		Model user = users.get(userName);
		if( user!=null ){
		    grpName = (String)user.getValueByAttrID(AttributeID.USERGROUP_NAME_PSEUDOATTR);
		    if (grpName != null && grpName.equalsIgnoreCase(groupName)) {
			if (minDebugOn())log("writeUserSecurityAssignment() - member = " + userName + " groupName = " + groupName);
			try {
			    // Only the group name is double-encoded; the user name is passed as cached.
			    String encodedGroupName = encodeString(groupName);
			    ModelActionResults mar = modelRep.writeUserSecurityAssignment(userName, encodedGroupName, false);
			    if (minDebugOn() && mar != null && mar.errorMsg != null) 
				log("addGroupMembersInSamStoreDB writeUserSecurityAssignment() " + mar.errorMsg);
			} catch (Exception e) {
			    ErrorLog.logException("writeUserSecurityAssignment() Exception e = " + e, e, true);
			}
		    }
		}
	    }// for
    }

    /**
     * accessStr is comma-separated hex handles, so "1a2b,3c4d" gives handles 0x1a2b and 0x3c4d.
     * Entries are not trimmed, so " 3c4d" fails to parse. The first bad entry ends the loop, and
     * the entries after it are not written.
     */
    private void addAccessInSamStoreDB(String accessStr, String groupName) {
	  try {
	    // split the comma separated string of mh
	    String mhstrs[] = accessStr.split(",");	    
	    for (String mhstr : mhstrs) {
		if (minDebugOn()) log("writeUserGroupSecurityAssignment() - mh - " + mhstr + " groupName = " + groupName);
	        CsModelHandle mh = new CsModelHandle(java.lang.Long.parseLong(mhstr,16));
		ModelActionResults mar = modelRep.writeUserGroupSecurityAssignment(mh, groupName, false);
		if (minDebugOn() && mar != null && mar.errorMsg != null) 
		    log("addAccessInSamStoreDB writeUserGroupSecurityAssignment " + mar.errorMsg);
	    }
	} catch( Exception e) {
            ErrorLog.logException("addAccessInDB() Exception e = " + e, e, true);
	}
    }

    /**
     * Delete the given list of groups in DB.
     * @param groupNames
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<String> deleteGroups(List<String> groupNames) {
        StringHolder error = new StringHolder();
        List<String> errorList = (List<String>)sendHttpRequest("common/deleteGroups", groupNames, error);
        if (errorList == null) {
            errorList = new ArrayList<String>();
            if (error != null)
                errorList.add(error.value);
        }
        if (errorList.size()==0) {
	  for(String groupName:groupNames){
              try{
                   groupName = encodeString( groupName );
                   // The final true requests deletion, matching the true used for removal in the
                   // assignment writes. Written only when the server returned an empty list.
                   ModelActionResults mar = modelRep.writeUserGroupSecurity(groupName, false, false, false, true);
                   if (minDebugOn() && mar !=null && mar.errorMsg !=null ) log("deleteGroups writeUserGroupSecurity() " + mar.errorMsg);
              }catch (Exception e) {
		   ErrorLog.logException("deleteGroups() Exception e = " + e, e, true);
              }
	   }
          clientUpdatePoller.pollNow();
      }
      return errorList;
    }

    /**
     * Remove the given list of users in DB.
     * @param userNames
     * @return 
     */
    @SuppressWarnings("unchecked")
    public List<String> removeUsers(List<String> userNames) {
	// get the user group name from the list of given users,
	// to remove the users from that group
	Map<String, String> userMap = new HashMap<String, String>();
	// Each user's group is read before the request while the users are still cached. Every name
	// must be in the user cache, because the model is used without a null check.
	for (String user : userNames) {
	    Model model = allUsers.get(user);
	    String userGroup = (String)model.getValueByAttrID(AttributeID.USERGROUP_NAME_PSEUDOATTR);
	    userMap.put(user, userGroup);
	}

        StringHolder error = new StringHolder();
        List<String> errorList = (List<String>)sendHttpRequest("common/removeUsers", userNames, error);
        if (errorList == null) {
            errorList = new ArrayList<String>();
            if (error != null) {
                errorList.add(error.value);
            }
        }
        if (errorList.size() == 0) {
	    			// remove user permissions in model repository
	    for( String userName : userMap.keySet()){
	    	String userGroup = userMap.get(userName);
                // Double-encoded because the group names were taken from the cache in raw form.
                userGroup = encodeString( userGroup );
		try {
		    modelRep.writeUserSecurityAssignment(userName, userGroup, true);
		}catch (Exception e) {
			ErrorLog.logException("removeUsers() Exception e = " + e, e, true);
		}
            }
            clientUpdatePoller.pollNow();
        }
        return errorList;
    }

    /**
     * URL-encodes the string twice in UTF-8.
     * @param str
     * @return String 
     */
    private String encodeString( String str) {
	// Encodes twice, so a group name reaches the repository in doubly escaped form: "a b" becomes
	// "a+b" and then "a%2Bb". The HTTP query strings carry only the single-encoded form, so the
	// two must not be mixed.
	String encodedStr = str;
	try {
	    encodedStr = URLEncoder.encode(encodedStr, "UTF-8");
	    encodedStr = URLEncoder.encode(encodedStr, "UTF-8");
	} catch ( UnsupportedEncodingException e1) {
	    e1.printStackTrace();
	}
	return encodedStr;
    }

    
    /**
     * Returns true if this context object is started, false if not.
     * @return boolean
     */
    @Override
    public boolean isStarted() {
        return started;
    }

    /**
     * Call this method when the context is being stopped.
     */
    @Override
    public void stop() {
        if (minDebugOn()) {
            log("stop:  called...");
        }
        if (clientUpdatePoller != null) {
            clientUpdatePoller.removeDataListener(this,
                                                  FRONT_END_DATA_MODEL);
        }
        // Cleared after deregistering. The caches keep their last contents.
        started = false;
    }

    /**
     * Get the user or group with this model handle.
     * @param mh
     * @return
     */
    public Model getModelByMH(CsModelHandle mh) {
        // Filled only from updates, so models added through addUser are not found here.
        return modelsByMH.get(mh);
    }

    /**
     * Add to the map of Model by MH map.
     * @param models
     */
    private void addToModelsByMHMap(Collection<Model> models) {
        for (Model m : models) {
            // A later model replaces an earlier one with the same handle.
            modelsByMH.put(m.getMH(), m);
        }
    }

    /**
     * This is called on the update thread by the ClientUpdatePoller to notify us
     * that the data model has changed.  This method will get the update from the
     * update event.
     * @param clientUpdate - ClientUpdate
     */
    @Override
    public void dataUpdated(ClientDataUpdate clientUpdate) {

        // The whole update, including listener notification, runs under lock. Listeners therefore
        // see caches with every part of this update applied.
        synchronized (lock) {
            ClientGlobalSecurityUpdate clientGSUpdate = (ClientGlobalSecurityUpdate)clientUpdate;

            if (maxDebugOn()) {
                log("dataUpdated security update:\n"+clientGSUpdate);
            }

			//if we need to clear the model repo, do so
            if (clientGSUpdate.getStatus() == 1)
            {
		// Status 1 clears only the handle index. The user and group maps are replaced below only
		// when the update carries them.
		modelsByMH.clear();
            }

			//Try save the privs, users, groups, etc.
	        if (clientGSUpdate.getUsers() != null) {
	            // The field is reassigned to the map the update returns. A map obtained earlier
	            // from getUsers is no longer the cache after this.
	            allUsers = clientGSUpdate.getUsers();
	            // The handle index only gains entries here. Entries for models absent from the new
	            // map stay unless status 1 cleared them.
	            addToModelsByMHMap(allUsers.values());
            }
            if (clientGSUpdate.getGroups() != null) {
                allGroups = clientGSUpdate.getGroups();
                addToModelsByMHMap(allGroups.values());
            }
            if (clientGSUpdate.getPrivs() != null) {
                allPrivsByLicense = clientGSUpdate.getPrivs();
            }
            if (clientGSUpdate.getImpliedLicenses() != null) {
                impliedLicenseMap = clientGSUpdate.getImpliedLicenses();
            }
	    	if (clientGSUpdate.getLicenses() != null) {
                allLicenses = clientGSUpdate.getLicenses();
            }
            // A missing key, or a value that is not a Map, leaves the previous license cache in
            // place.
            Map map = clientGSUpdate.getAllAcessAndPrivs();
            if (map != null) {
                Object o = map.get("userGroupToLic");
                if (o instanceof Map) {
                    groupLicenses = (Map<String, Set<String>>)o;
                }
                o = map.get("userToLic");
                if (o instanceof Map) {
                    userLicenses = (Map<String, Set<String>>)o;
                }
            }


			//Now added the newly added Users/Groups
            List<Model> newUsers = clientGSUpdate.getAddedUsersList();
            // Deltas are applied after the full maps so they act on the fresh data. Type 335544320
            // selects the user map and every other type goes to groups, keyed by attribute 65646.
            // The added, removed and changed lists are iterated directly, so they must not be
            // null.
            for (Model m : newUsers)
            {
	        	String name = (String)m.getValueByAttrID(AttributeID.MODEL_NAME);
		        Number mtype = (Number)m.getValueByAttrID(AttributeID.MTYPE_HANDLE);
		        if (mtype.intValue() == 335544320)
		            allUsers.put(name, m);
		        else
		            allGroups.put(name, m);
				modelsByMH.put(m.getMH(), m);
			}

			//Handle removed models
			List<Model> remUsers = clientGSUpdate.getRemovedUsersList();
			// Removal is by name in the chosen map and by handle in the index.
			for (Model m:remUsers) {
			    String name = (String)m.getValueByAttrID(AttributeID.MODEL_NAME);
			    Number mtype = (Number)m.getValueByAttrID(AttributeID.MTYPE_HANDLE);
			    if (mtype.intValue() == 335544320)
				allUsers.remove(name);
			    else
				allGroups.remove(name);
			    modelsByMH.remove(m.getMH());
			}

			//Handle changed models by replacing the old with the new.
			List<Model> changedUsers = clientGSUpdate.getChangedUsersList();
			for (Model m : changedUsers)
			{
		        String name = (String)m.getValueByAttrID(AttributeID.MODEL_NAME);
		        Number mtype = (Number)m.getValueByAttrID(AttributeID.MTYPE_HANDLE);
		        if (mtype.intValue() == 335544320)
		        {
		        	allUsers.put(name,m);
		        }
        		else
        		{
        			allGroups.put(name, m);
		        }
				modelsByMH.put(m.getMH(), m);
			}

	    	//Notify listeners with the raw update data.
	    	notifyListeners(clientGSUpdate);

	    	if (maxDebugOn()) {
	        	log("dataUpdated:  data model = \n" + this);
	    	}
        }
    }

    /* Notifies registered user listeners that the user data has changed.
     * @param update The change that occurred.
     */
    private void notifyListeners(ClientGlobalSecurityUpdate update)
    {
        if (maxDebugOn()) {
            log("notifyListeners called...");
        }

        //Make a copy of the listener-list - Synchronized on lock just to be safe
        synchronized (lock)
        {
            // Copied to an array so a listener may add or remove listeners during its callback
            // without disturbing this loop. Listeners are called from the end of the array
            // backwards.
            UserListener[] listeners = (UserListener[]) listenerList.toArray(EMPTY_LIST);
            for (int i = listeners.length - 1; i >= 0; i--)
            {
                listeners[i].userChanged(update);
            }
        }
    }


    /**
     * Add the given user listener.
     * @param listener
     */
    public void addUserListener( UserListener listener)
    {
        if (maxDebugOn())
        {
            log("addUserListener:  listener = " + listener.getClass().getName());
        }
        synchronized (lock)
        {
            // The same listener is registered at most once.
            if (!listenerList.contains(listener))
            {
                listenerList.add(listener);
            }
        }
    }

    /**
     * Remove the given user listener.
     * @param listener
     */
    public void removeUserListener( UserListener listener)
    {
        if (maxDebugOn())
        {
            log("removeUserListener:  listener = " + listener.getClass().getName());
        }

        synchronized (lock)
        {
            listenerList.remove(listener);
        }
    }


    /**
     * Called when the server reports an update error; only logged.
     *
     * @param errorStatus - String
     */
    @Override
    public void dataError(String errorStatus) {
        if (minDebugOn()) {
            log("dataError:  update from server error:  " + errorStatus);
        }
    }


    /**
     * This updates the last access time for this object as of now.
     */
    @Override
    public void setLastAccessTime() {
        lastAccess = new Date();
    }

    /**
     * This returns the last time this object was accessed.
     * @return Date- last access time
     */
    @Override
    public Date getLastAccessTime() {
        return lastAccess;
    }

    /**
     * This clears the last access time to null (nobody using it)
     */
    public void clearLastAccess() {
        lastAccess = null;
    }


    /**
     * The debug module name to log to for this class.
     * @return String - the name of the debug module
     */
    protected String getDebugModuleName() {
        return DEBUG_MODULE_NAME;
    }


    /**
     * Returns whether debug should be logged for this module
     * @return boolean - is minimum debug on?
     */
    protected boolean minDebugOn() {
        // Needs both the global minimum level and this module turned on.
        return DebugLog.DEBUG_MIN && DebugLog.debugOn(getDebugModuleName());
    }

    /**
     * Returns whether all debug should be logged to this module
     * @return boolean - is maximum debug on?
     */
    protected boolean maxDebugOn() {
        // Needs both the global maximum level and this module turned on.
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(getDebugModuleName());
    }

    /**
     * This logs a debugLine to the debug module.
     * @param text String
     */
    protected void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, text);
    }

    /**
     * Dumps licenses, privileges, users, groups, the implied map and listener class names. Used by
     * the max-debug traces in start and dataUpdated.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(1000);

        buf.append("All Licenses: \n");
        buf.append("============\n\n");
        for (int i = 0; allLicenses != null && i < allLicenses.size(); i++) {
            buf.append(allLicenses.get(i));
            buf.append('\n');
        }

        Iterator iter = null;
        buf.append("\n\nAll Privileges By License: \n");
        buf.append("=========================\n\n");
        if (allPrivsByLicense != null) {
            iter = allPrivsByLicense.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry e = (Map.Entry)iter.next();
                String l = e.getKey().toString();
                buf.append("   ");
                buf.append(l);
                buf.append('\n');
                buf.append("   ");
                // Underlines the license key with one dash per character, so "abc" gets "---".
                for (int i = 0; i < l.length(); i++) {
                    buf.append('-');
                }
                buf.append('\n');
                buf.append('\n');
                Map m = (Map)e.getValue();
                Iterator iter2 = m.values().iterator();
                while (iter2.hasNext()) {
                    Privilege priv = (Privilege)iter2.next();
                    buf.append("      Privilege ");
                    buf.append(priv.getName());
                    buf.append(":\n");
                    buf.append("         Unique ID: ");
                    buf.append(priv.getUniqueID());
                    buf.append("\n         Scope: ");
                    buf.append(priv.getScope());
                    buf.append("\n         Label: ");
                    buf.append(ResourceManager.getString(priv.getLabel()));
                    buf.append("\n         Desc: ");
                    buf.append(ResourceManager.getString(priv.getDescription()));
                    buf.append("\n         Group: ");
                    buf.append(ResourceManager.getString(priv.getGroup()));
                    buf.append("\n         Type: ");
                    buf.append(priv.getType());
                    buf.append("\n         Implies: ");
                    buf.append(priv.getImpliesChildren());
                    buf.append("\n         Licenses: ");
                    buf.append(priv.getLicenses());
                    buf.append('\n');
                }
                buf.append('\n');
            }
        }

        buf.append("\n\nAll Users: \n");
        buf.append("==========\n\n");
        if (allUsers != null) {
            iter = allUsers.values().iterator();
            while (iter.hasNext()) {
                buf.append(iter.next());
                buf.append('\n');
            }
        }

        buf.append("\n\nAll Groups: \n");
        buf.append("==========\n\n");
        if (allGroups != null) {
            iter = allGroups.values().iterator();
            while (iter.hasNext()) {
                buf.append(iter.next());
                buf.append('\n');
            }
        }

        buf.append("\n\nImplied License Map: \n");
        buf.append("===================\n\n");
        buf.append(impliedLicenseMap);

        buf.append("\n\nListeners: \n");
        buf.append("==========\n\n");
        Iterator li = listenerList.iterator();
        while (li.hasNext()) {
            buf.append(li.next().getClass().getName());
            buf.append('\n');
        }

        return buf.toString();
    }
}
