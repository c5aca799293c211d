package com.rendato.spectrum.app.web.model;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.NameIDUtil;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUp;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.log.DebugLog;

import java.util.Date;

/**
 * This data model class contains an abstraction for purging model classes when
 * no listeners exist after a certain timeout.
 */
public abstract class AbstractBackEndMHDataModel extends BackEndDataModel
        implements ContextCleanUp {

    // this is the amount of time in milliseconds that the model will
    // wait from the time the last client has left the model until
    // the data objects are purged from memory and the model is removed
    // from the factory.
    //
    // 5 minutes default
    private long purgeDelay = 300000;

    // Keep a handle to the thing being modeled.
    protected CsModelHandle dataModelHandle = null;

    protected String dataMHString = null;

    protected String uniqueID = null;

    // used to determine if this data object should be shutdown after a
    // certain period of inactivity.
    private Date lastAccess = null;

    // the cleanup manager from the factory.
    private ContextCleanUpManager cleanupMan = null;

    // this string is used for scheduling cleanup of this model.
    protected String thisID = null;

    // this string is used to prefix log statements with the class name
    // and the model instance, e.g. 'ClassName@uniqueID - '.
    protected String logID = null;

    private int contextNameType;

    private final static int MH_TYPE = 0;
    
    private final static int NAME_ID_TYPE = 1;

    /**
     * constructor.
     * 
     * @param context context
     * @param id context name
     * @exception com.rendato.spectrum.app.util.context.ContextException error
     */
    public AbstractBackEndMHDataModel(ApplicationContext context, String id)
            throws ContextException {
        // purgeDelay is per instance, so each model keeps its own configured delay. The
        // parameter is read in seconds and multiplied by 1000L, e.g. the 300 s default gives
        // 300000 ms. getPurgeDelayParameterName() and getDebugModuleName() run before the subclass
        // constructor body, so they must not rely on subclass fields.
        super(context, id);

        // only care about the classname, not the package name.
        logID = this.getClass().getName();
        // Keeps only the simple class name, e.g. "a.b.Foo" becomes "Foo".
        logID = logID.substring(logID.lastIndexOf(".") + 1);

        // This full context name is the key handed to the cleanup manager in handleNoListeners.
        thisID = id;

        // format of context name is: AttributeScopeX@uniqueID
        // where uniqueID == mh as String
        //
        if ((uniqueID = NameIDUtil.getNameIDFromContextName(id)) != null) { // uniqueID is the nameID 
            contextNameType = NAME_ID_TYPE;
            logID += "@" + uniqueID + " - ";
        } else { // uniqueID is the mh string
            dataModelHandle = CsModelHandle.fromContextName(id);
            dataMHString = dataModelHandle.toString();
            contextNameType = MH_TYPE;
            logID += "@" + dataMHString + " - ";
        }

        // look for a delay and dispose if there are no listeners
        // for this amount of milliseconds.
        // NOTE:  in milliseconds
        purgeDelay = ContextFactory
                .parseIntParam(context,
                               "application",
                               getPurgeDelayParameterName(),
                               300) * 1000L;

        if (maxDebugOn()) {

            log("constructor:  mh = " + dataModelHandle
                    + ", purge delay = " + purgeDelay);
        }

    }

    /**
     * start.
     * 
     * @param context context
     * @exception com.rendato.spectrum.app.util.context.ContextException error
     */
    public void start(ApplicationContext context) throws ContextException {

        super.start(context);
        if (maxDebugOn()) {

            log("start:  called");
        }
        // get the cleanup manager.
        cleanupMan = (ContextCleanUpManager) ContextFactory
                .getContextObject(ContextCleanUpManager.ATTRIBUTE_NAME,
                                  ContextCleanUpManager.ATTRIBUTE_SCOPE,
                                  context);

    }

    /**
     * add the data listener.
     * 
     * @param dataModel model
     */
    public void addDataListener(FrontEndClientDataModel dataModel) {
        super.addDataListener(dataModel);

        if (maxDebugOn()) {
            log("addDataListener:  called.");
        }

        // changed the last access time.
        clearLastAccess();
    }

    /**
     * handle no listeners.
     */
    protected void handleNoListeners() {
        // start it cleaning, with the delay in milliseconds.
        // if there are no more clients using the model.

        if (!this.isStarted()) {
            // cleanupMan is only fetched in start(), and stop() clears the started flag, so
            // nothing is scheduled before start or after stop.
            return;
        }

        if (minDebugOn()) {
            log("handleNoListeners:  schedule cleanup of: \n    "
                    + thisID);
        }

        // record the last time that someone accessed this.
        setLastAccessTime();

        try {

            // use a default context here.
            // to cleanup the model.

            ApplicationContext context = new DefaultApplicationContext();
            // Asks for removal of thisID from the global back-end scope after purgeDelay ms. A
            // failure is logged only when minimum debugging is on.
            cleanupMan.scheduleCleanUp(context,
                                       thisID,
                                       BackEndDataModel.ATTRIBUTE_SCOPE,
                                       purgeDelay,
                                       false);

        } catch (ContextException e) {
            if (minDebugOn()) {
                log("handleNoListeners:  Context Exception:  " + e);
            }
        }
    }

    /**
     * set the last time this was accessed.
     */
    public void setLastAccessTime() {
        // Set when the last listener leaves; addDataListener resets it to null.
        lastAccess = new Date();

        if (maxDebugOn()) {
            log("setLastAccessTime: set = " + lastAccess);
        }

    }

    /**
     * get the last access time.
     * 
     * @return date
     */
    public Date getLastAccessTime() {
        // null from construction until the last listener leaves, and again after a new listener is
        // added.
        return lastAccess;
    }

    /**
     * clear the last access time, use this to prevent shutdown.
     */
    protected void clearLastAccess() {
        lastAccess = null;
        if (maxDebugOn()) {
            log("clearLastAccess: called.");
        }
    }

    public String getDataMHString() {
        return dataMHString;
    }

    /**
     * Holds the name ID for name-ID context names and is null for model-handle context names.
     */
    public String getIDName() {
        return uniqueID;
    }

    protected boolean isNameIDType() {
        return (contextNameType == NAME_ID_TYPE);
    }

    protected boolean isMHType() {
        return (contextNameType == MH_TYPE);
    }
    
    /**
     * get the module name, used for logging.
     * 
     * @return string
     */
    protected abstract String getDebugModuleName();

    /**
     * get the timeout parameter name, different for different Monitor Pt
     * classes.
     * 
     * @return String - name of the parameter to setup timeout for this model.
     *         Returns the name of the context parameter - NOT the value of the
     *         parameter, retrieve the value by using the parseIntParam method.
     *         Items are assumed to be in seconds, and converted to
     *         milliseconds.
     */
    protected abstract String getPurgeDelayParameterName();

    protected boolean minDebugOn() {
        return DebugLog.DEBUG_MIN && DebugLog.debugOn(getDebugModuleName());
    }

    protected boolean maxDebugOn() {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(getDebugModuleName());
    }

    // Lazy Log fcn.
    protected void log(String text) {
        // Every message carries the logID prefix, e.g. "Foo@abc - text".
        DebugLog.log(getDebugModuleName(), logID + text);
    }

}
