package com.rendato.spectrum.app.web.model;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUp;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.util.Date;

/**
 * This data model class contains an abstraction for purging model classes when
 * no listeners exist after a certain timeout.
 */
public abstract class AbstractPurgableBackEndDataModel extends BackEndDataModel
        implements ContextCleanUp {
    /**
     * In seconds: 5 * 60 = 300 s, multiplied below to 300000 ms.
     */
    private static final long DEFAULT_PURGE_DELAY = 5L * 60; // default delay is five minutes

    // this is the amount of time in milliseconds that the model will
    // wait from the time the last client has left the model until
    // the data objects are purged from memory and the model is removed
    // from the factory.
    //
    // 5 minutes default
    private long purgeDelay = DEFAULT_PURGE_DELAY * 1000L;

    // used to determine if this data object should be shutdown after a
    // certain period of inactivity.
    private Date lastAccess = null;

    // the cleanup manager from the factory.
    private ContextCleanUpManager cleanupMan = null;

    // this string is used for scheduling cleanup of this model.
    protected String thisID = null;

    // this string is used to prefix log statements with the class name
    // (subclasses may append the model instance).
    protected String logID = null;

    public static final String NOT_REGISTERED = "Context name suffix can not be parsed as a model handle";

    public static final String SUFFIX_NOT_PARSABLE = "Not properly registered with the Context Factory";

    /**
     * constructor.
     * @param context context
     * @param id context name
     * @exception com.rendato.spectrum.app.util.context.ContextException error
     */
    public AbstractPurgableBackEndDataModel(ApplicationContext context,
                                            String id)
            throws ContextException {
        // purgeDelay is per instance, so each model keeps its own configured delay. The parameter
        // is read in seconds and multiplied by 1000L in long arithmetic, e.g. "120" gives 120000
        // ms. This runs before the subclass constructor body, so getPurgeDelayParameterName() and
        // getDebugModuleName() must not depend on subclass fields.
        super(context, id);

        // only care about the classname, not the package name.
        logID = getClass().getName();
        logID = logID.substring(logID.lastIndexOf(".") + 1);

        // Full context name, later the key given to the cleanup manager.
        thisID = id;

        // look for a delay and dispose if there are no listeners
        // for this amount of milliseconds.
        // NOTE:  in milliseconds
        
        // The config value is taken in seconds (therefore the factor of 1000).
        purgeDelay = parseIntParam(context,
                                  "application",
                                  getPurgeDelayParameterName(),
                                  (int) DEFAULT_PURGE_DELAY) * 1000L;
    }

    /**
     * start.
     * @param context context
     * @exception com.rendato.spectrum.app.util.context.ContextException error
     */
    public void start(ApplicationContext context) throws ContextException {
        // super.start() sets the started flag; the cleanup manager is fetched after it.
        super.start(context);
        // get the cleanup manager.
        cleanupMan = (ContextCleanUpManager) ContextFactory.getContextObject(ContextCleanUpManager.ATTRIBUTE_NAME,
                                                                            ContextCleanUpManager.ATTRIBUTE_SCOPE,
                                                                            context);
    }

    /**
     * addDataListener.
     * @param dataModel model
     */
    public void addDataListener(FrontEndClientDataModel dataModel) {
        // The superclass registers the listener and delivers the initial update before lastAccess
        // is cleared.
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

        if (!isStarted()) {
            // cleanupMan is only set in start(), and stop() clears the started flag, so nothing is
            // scheduled outside that window.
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
            // Removal of thisID from the global back-end scope is requested after purgeDelay ms,
            // e.g. 300000 ms by default.
            cleanupMan.scheduleCleanUp(context,
                                       thisID,
                                       BackEndDataModel.ATTRIBUTE_SCOPE,
                                       purgeDelay,
                                       false);

        } catch (ContextException e) {

            // A scheduling failure is logged only when minimum debugging is on.
            if (minDebugOn()) {

                log("handleNoListeners:  Context Exception:  " + e);
            }
        }
    }

    /**
     * set the last time this was accessed.
     */
    public void setLastAccessTime() {
        // Set when the last listener leaves; cleared again by addDataListener.
        lastAccess = new Date();

        if (maxDebugOn()) {

            log("setLastAccessTime: set = " + lastAccess);
        }

    }

    /**
     * get the last access time.
     * @return date
     */
    public Date getLastAccessTime() {
        // null until the last listener leaves, and again after a listener is added.
        return lastAccess;
    }

    /**
     * clear the last access time, use this to prevent shutdown.
     */
    private void clearLastAccess() {
        // Called only from addDataListener within this class.
        lastAccess = null;

        if (maxDebugOn()) {

            log("clearLastAccess: called.");
        }
    }

    /**
     * parse an Int Param.  Replacement method for ContextFactory.parseIntParam
     * @param context context
     * @param scope scope
     * @param paramName the name of the parameter
     * @param defaultValue value to return if the context does not contain
     *            the given parameter.
     * 
     * @return int
     */
    protected int parseIntParam(ApplicationContext context, String scope,
            String paramName, int defaultValue) {

        // Same parsing as BackEndDataModel.parseIntParam, plus a debug line. A missing parameter
        // gives the default; a value such as "" or "5s" is logged and the default kept.
        int value = defaultValue;
        String param = context.getParameter(paramName, scope);
        try {

            if (param != null) {
                value = Integer.parseInt(param);
            }

        } catch (Throwable e) {

            ErrorLog.logException(getClass() + ": invalid value " + param
                    + " for init parameter " + paramName + ": ", e, false);
        }

        if (maxDebugOn()) {
            log(".parseIntParam:  " + paramName + " = " + value
                    + " seconds");
        }

        return value;
    }

    /**
     * get the module name, used for logging.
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
        // Every message carries the logID prefix, e.g. "Foo - text".
        DebugLog.log(getDebugModuleName(), logID + text);
    }

}
