/*
 * Holds one user's privilege maps and license list on the client and keeps them current through a
 * ClientUpdatePoller. The constructor takes the user type and name from the context id when the id
 * carries them, and reads the purge delay. start looks up the poller and cleanup manager,
 * registers this object as a data listener under a per-user data model name, and copies the first
 * update's data. Later updates arrive through dataUpdated, which replaces the same state under the
 * inherited lock and notifies privilege and license listeners. stop acts only when the interest
 * count is zero or below: it unregisters, stamps the access time and schedules cleanup of this id.
 */
package com.rendato.spectrum.app.client.security;

import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.ClientUserSecurityUpdate;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUp;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientUserSecurityManager extends UserSecurityManager
	implements ClientUpdateListener, ContextCleanUp, ContextObject
{
    public static final String DEBUG_MODULE_NAME = "UserSecurity";
    public static final String PURGE_DELAY_PARAMETER_NAME = "com.rendato.web.BackEndUserSecurityDataModel.PurgeDelay";

    /**
     * The value is in seconds: 300 seconds is 300000 ms after the conversion done in the static
     * block and the constructor.
     */
    private static final long DEFAULT_PURGE_DELAY = 300;  //5 min

    private ArrayList userLicenseListeners = new ArrayList();
    /**
     * Static, so it is shared by every instance, and each constructor overwrites it with the
     * configured delay in milliseconds.
     */
    private static long purgeDelay;

    /**
     * Holds clones of Model objects, so callers and the update source never share these instances;
     * it is null when an update carried no licenses.
     */
    private List allLicenses = null;

    private Date lastAccess = null;
    
    private static final String FRONT_END_DATA_MODEL =
	"com.rendato.web.FrontEndUserSecurityDataModel";

    public static final String SEPARATOR = "@";

    private String dataModelName = null;

    /**
     * Sets the default delay of 300000 ms before any instance exists, so the field has a value
     * even if no constructor ever runs.
     */
    static
    {
        DebugLog.addModule(DEBUG_MODULE_NAME, "UserSec", "User Security", false);
        purgeDelay = DEFAULT_PURGE_DELAY * 1000L;
    }

    protected ClientUpdatePoller clientUpdatePoller = null;

    private ContextCleanUpManager cleanupMan = null;

    private boolean started = false;
    private boolean firstTime = true;
    /**
     * Kept as a string because it is pasted into the data model name; the id can replace it, for
     * example with "false".
     */
    private String userType = "true";
    /**
     * Set only when the id names a user, which makes start send an empty user name in the
     * ClientConfiguration.
     */
    private boolean bForcedUser = false;

    private String id = null;

    /**
     * Raised and lowered by callers through incInterestCount and decInterestCount; stop does
     * nothing while it is positive.
     */
    private int interestCount = 0;

    public ClientUserSecurityManager(ApplicationContext context, String id) throws ContextException
    {
        super(context);

        this.id = id;
	if (maxDebugOn())
	{
            log("constructor:  starting");
        }

        // The limit of -1 keeps trailing empty fields. With more than two fields, field 1 is the
        // user type and the rest is the user name, rejoined with "@". For example,
        // "com.rendato.UserSecurityManager@false@joe@host" gives userType "false" and userName
        // "joe@host".
        String st[] = id.split(SEPARATOR, -1);
        if (st.length > 2) {
            int lastIdx = st.length;
            bForcedUser = true;
            userType = st[1];
            for (int x = 2; x < lastIdx; x++) {
                if (x == 2) userName = st[x];
                else {
                    userName += "@";
                    userName += st[x];
                }
            }
            if (maxDebugOn()) {
               log("userName = " + userName + ", userType = " + userType);
            }
        }

        // The parameter is read from application scope as whole seconds and widened before the
        // multiplication, so "600" gives 600000 ms; a missing or unparsable value gives 300000 ms
        // through parseIntParam.
        purgeDelay = (long)(parseIntParam(
            context,
            "application",
            PURGE_DELAY_PARAMETER_NAME,
            (int)DEFAULT_PURGE_DELAY)) * 1000L;

    }

    /**
     * Builds ids in the form the constructor splits: ("joe", false) gives
     * "com.rendato.UserSecurityManager@false@joe", so the constructor takes userType "false" and
     * userName "joe".
     */
    public static String generateContextName(String userName, boolean user_type) {
        return "com.rendato.UserSecurityManager" + SEPARATOR + user_type + SEPARATOR + userName;
    }

    public void start(ApplicationContext context) throws ContextException
    {
        started = true;
        clientUpdatePoller = (ClientUpdatePoller)ContextFactory.getContextObject(
            "com.rendato.client.ClientUpdatePoller",
            "global",
            context);

	cleanupMan =
            (ContextCleanUpManager)ContextFactory.getContextObject(
		ContextCleanUpManager.ATTRIBUTE_NAME,
		ContextCleanUpManager.ATTRIBUTE_SCOPE,
		context);
        boolean currentUser = false;
        // With no user in the id, the name comes from request scope; currentUser marks this case
        // so that missing privileges end the application.
        if (userName == null){
            userName=context.getParameter("user.name", "request");
            currentUser = true;
        }
        // For example "com.rendato.web.FrontEndUserSecurityDataModel@true@joe"; stop unregisters
        // under this same name, so it must not change between start and stop.
        dataModelName = FRONT_END_DATA_MODEL + SEPARATOR + userType + SEPARATOR + userName;

        if(maxDebugOn())
            log("start:  dataModelName = " + dataModelName);

        ClientConfiguration config =
            new ClientConfiguration(
                dataModelName,
                bForcedUser ? "" : userName);

        try
        {

            // Registers this listener and waits for the initial update, which is returned here; a
            // null result leaves the existing state unchanged.
            ClientUserSecurityUpdate update =
                (ClientUserSecurityUpdate)clientUpdatePoller.addDataListenerAndWait(
                    this,
                    config,
                    true);

            if(update != null)
            {
                // Both maps are copied into new HashMaps, so later changes to the update's maps do
                // not reach this object; the copy is shallow.
                privSetMap =
                    (update.getDataModel() != null) ?
                        new HashMap(update.getDataModel()) :
                        null;

                allPrivsByScope =
                    (update.getPrivs() != null) ?
                        new HashMap(update.getPrivs()) :
                        null;

		setLicenses(update.getLicenses());

                // Only the user taken from the request ends the application when unprivileged; a
                // user named in the id does not.
                if(!isUserPrivileged() && currentUser)
                    ClientAppBase.fatalError(
                        ResourceManager.formatString(
                            ClientAppBase.class,
                            "noPrivs",
                            new String[]{userName}));

                if(minDebugOn())
		{
                    log("start:  data model = \n" + this);
		    log("ClientUserSecurityManager.startinitial update licenses");
	      	    printLicenses(allLicenses);
	    	    log("END initial update licenses");
                }
            } else {
                if (minDebugOn()) log("ClientUserSecurityManager.startinitial update was null");
            }
        }
        catch(IOException e)
        {
            // only the first failed registration is reported
            if( firstTime )
            {
                ErrorLog.logException(
                    "ClientUserSecurityManager:  unable to register with ClientUpdatePoller  ",
                    e,
                    true);
            }
        }

	// Cleared even when registration failed, so only the first failure of this instance is
	// reported.
	firstTime = false;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void stop()
    {
        if (minDebugOn())
		log("stop called: interestCount: " + interestCount);
        // While other parties still hold interest, the listener stays registered and nothing is
        // scheduled.
        if (interestCount <= 0) {

            if (minDebugOn())
		    log("stopping...");
            if(clientUpdatePoller != null)
                clientUpdatePoller.removeDataListener(this, dataModelName);
            setLastAccessTime();
            ApplicationContext context = new DefaultApplicationContext();
            try {
                // Cleanup of this id in global scope is scheduled purgeDelay milliseconds ahead,
                // using a new empty context; any failure is only printed.
                cleanupMan.scheduleCleanUp(
                    context,
                    id,
                    "global",
                    purgeDelay);
            } catch (Exception e) {e.printStackTrace();}
            // The flag is cleared only when stop actually ran, so an ignored stop leaves isStarted
            // true.
            started = false;
        }
    }

    public void incInterestCount() {
        interestCount++;
    }

    public void decInterestCount() {
        interestCount--;
    }

    public void dataUpdated(ClientDataUpdate clientUpdate)
    {
        // State is replaced and listeners are notified while the lock is held, so a reader taking
        // the same lock never sees the maps and licenses from different updates.
        synchronized(lock)
	{
	    Map tmp = null;
            tmp = ((ClientUserSecurityUpdate)clientUpdate).getDataModel();

            privSetMap =
                (tmp != null) ? new HashMap(tmp) : null;

            tmp = ((ClientUserSecurityUpdate)clientUpdate).getPrivs();

            allPrivsByScope =
                (tmp != null) ? new HashMap(tmp) : null;

	    setLicenses(((ClientUserSecurityUpdate)clientUpdate).getLicenses());

            // Privilege listeners are notified before license listeners.
            notifyListeners();
	    notifyLicenseListeners();

            if(minDebugOn())
	    {
                log("dataUpdated:  data model = \n" + this);
	        log("ClientUserSecurityManager.dataUpdatedupdated licenses");
      	    	printLicenses(allLicenses);
	    	log("END updated licenses");
	    }

	}
    }

    public void dataError(String errorStatus)
    {
        if(minDebugOn())
            log("dataError:  update from server error:  " + errorStatus);
    }

    protected void firePrivilegeUpdate(PrivilegeListenerRecord record)
    {
        if(minDebugOn())
            log("firePrivilegeUpdate called for scope = " + record.getGroup() +
		", privilege = " + record.getPrivilege());

        // A user who has lost all privileges ends the application before any listener is called.
        if(!isUserPrivileged())
            ClientAppBase.fatalError(
                ResourceManager.formatString(
                    ClientAppBase.class,
                    "noPrivs",
                    new String[]{userName}));

        UserPrivilegeListener[] listeners =
            record.getListeners();

        for(int i = 0; i < listeners.length; i++)
	{
            if(maxDebugOn())
                log("firePrivilegeUpdate:  updating " +
                    listeners[i].getClass().getName());

            listeners[i].privilegeChanged(record.getGroup(),
	        record.getPrivilege());
        }
    }

    // licenses
    /**
      * @return all user's licenses.
    */
    public List getLicenses()
    {
	// Returns fresh clones, so changes made by the caller never reach the stored list; returns
	// null when no licenses are stored.
	return cloneLicenses(allLicenses);
    }

    /**
      * Sets the current user's (model) licenses.
    */
    public void setLicenses(List newLicenses) {
	// Every element must be a Model, or the cast in cloneLicenses fails with a ClassCastException.
	allLicenses = cloneLicenses(newLicenses);
    }

    public void addLicenseListener(UserLicenseListener l) {
       userLicenseListeners.add(l);
    }

    public void removeLicenseListener(UserLicenseListener l) {
       userLicenseListeners.remove(l);
    }

    private void notifyLicenseListeners() {
	// Listeners are called in the order they were added; one added twice is called twice.
	for (int i = 0; i < userLicenseListeners.size(); i++) {
	   ((UserLicenseListener)userLicenseListeners.get(i)).licensesChanged();
	}
    }

    public void setLastAccessTime() {
        lastAccess = new Date();
    }

    public Date getLastAccessTime() {
        return lastAccess;
    }

    public void clearLastAccess() {
        lastAccess = null;
    }

    protected int parseIntParam(
        ApplicationContext context,
        String scope,
        String paramName,
        int defaultValue)
    {
        // The default is returned when the parameter is missing or cannot be parsed, and a parse
        // failure is logged without being rethrown.
        int value = defaultValue;

	String param = context.getParameter(paramName, scope);

	try
	{
            if (param != null)
                value = Integer.parseInt(param);
	}
	catch (Throwable e)
	{
            ErrorLog.logException(
		"ClientNeighborTopoModel: invalid value " +
		    param + " for init parameter " + paramName + ": ", e, false);
	}

	return value;
    }

    protected String getDebugModuleName()
    {
	return DEBUG_MODULE_NAME;
    }

    protected void log(String text)
    {
	DebugLog.log(DEBUG_MODULE_NAME, " ClientUserSecurityManager." + text);
    }

    private void printLicenses(List l)
    {
	log("Licenses for user: " + userName);
	// A null list logs only the header line.
	for (int i = 0; l != null && i < l.size(); i++)
	   log( l.get(i).toString());
    }

    /**
     * Makes a deep copy by cloning each Model: null gives null, and an empty list gives a new
     * empty list.
     */
    private List cloneLicenses(List licenses)
    {
 	ArrayList cloneList = null;

        if (licenses != null) {
            cloneList = new ArrayList();
            for (int i = 0; i < licenses.size(); i++)
                cloneList.add(((Model)licenses.get(i)).clone());
        }

	return cloneList;
    }

}
