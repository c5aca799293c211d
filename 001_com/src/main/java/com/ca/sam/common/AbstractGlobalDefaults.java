package com.ca.sam.common;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.log.DebugLog;

/**
 * AbstractGlobalDefaults is an abstract utility class. It must be sub-classed and
 * the GlobalDefaults interface functions must be implemented.
 *
 */

public abstract class AbstractGlobalDefaults implements GlobalDefaults {

    /**
     * The scope to associate with the ApplicationManager context.
     */
    public static final String ATTRIBUTE_SCOPE = "global"; // $NON-NLS-S$

    /**
     * The name to associate with the ApplicationManager context.
     */
    public static final String ATTRIBUTE_NAME = "com.ca.sam.common.GlobalDefaults"; // $NON-NLS-S$

    /**
     * The name for use with DebugLog functions for log4j.
     */
    public static final String LOG4J_MODULE_NAME = AbstractGlobalDefaults.class.getName(); // $NON-NLS-S$

    /**
     * The name for use with DebugLog functions and log4j check.
     */
    public static final String DEBUG_MODULE_NAME = "log4j:" + LOG4J_MODULE_NAME; // $NON-NLS-S$

    /**
     * The abbreviation for use with DebugLog functions.
     */
    public static final String DEBUG_MODULE_ABBR = "GLOBALDEFAULTS"; // $NON-NLS-S$


    /**
     * The description for use with DebugLog functions.
     */
    public static final String DEBUG_MODULE_DESC = "GlobalDefaults Handler"; // $NON-NLS-S$

    protected boolean m_bIsStarted;

    static {
        // The guard keeps the module from being registered twice when the class is loaded again.
        if (false == DebugLog.isRegisteredModule(DEBUG_MODULE_NAME)) {
            DebugLog.addModule(DEBUG_MODULE_NAME, DEBUG_MODULE_ABBR,
                    DEBUG_MODULE_DESC, false);
        }
    }


    /**
     * @return true if debug on
     */
    public static boolean debugOn() {
        // Debugging needs both the module enabled and at least one debug level on.
        return DebugLog.debugOn(DEBUG_MODULE_NAME)
                && (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX);
    }

    /**
     * @return true if max debug on
     */
    public static boolean maxDebugOn() {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * Log the given text.
     *
     * @param text the text to log (or display)
     */
    public static void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, text);
    }

    /**
     * Construct an AbstractGlobalDefaults object.
     */
    public AbstractGlobalDefaults(ApplicationContext context, String id)
        throws ContextException {
    }


    /**
     * start and stop only toggle the flag read by isStarted.
     */
    public void start(ApplicationContext context) throws ContextException {
        m_bIsStarted = true;
    }

    /**
     * Checks if this object is started.
     */
    public boolean isStarted() {
        return m_bIsStarted;
    }

    public void stop() {
        m_bIsStarted = false;
    }

    /**
     * Initialize the global defaults.
     */
    public abstract void initialize()
        throws Exception;

    /**
     * Blocks until loaded returning true or interrupted returning false.
     *
     * @return true on success, false otherwise
     */
    public boolean waitForLoad() {
        boolean bLoaded = true;
        try {
            // Polls once a second with no upper bound; only an interrupt ends the wait early,
            // returning false.
            while (false == isLoaded()) {
                Thread.sleep(1000);
            }
        } catch (InterruptedException ex) {
            bLoaded = false;
        }

        return bLoaded;
    }

    public boolean getConfigValueAsBoolean(long domainID, ConfParamName confParamName) {
        Boolean val = getConfigValueAsBooleanObj(domainID, confParamName);
        // A missing value maps to false.
        return (null != val) ? val : false;
    }

    /**
     * Get the value of a boolean parameter identified by a given parameter key.
     *
     * @param domainID  the domain ID
     * @param confParamName the parameter key
     * @return the Boolean value or null
     */
    public Boolean getConfigValueAsBooleanObj(long domainID, ConfParamName confParamName) {
        String strValue = getConfigValue(domainID, confParamName);
        if (null != strValue) {
            try
            {
                // Besides "true"/"false", "1" and "0" are accepted. Boolean.valueOf gives TRUE
                // only for "true" ignoring case, so any other text yields FALSE, not null.
                if("1".equals(strValue))
                    return Boolean.TRUE;
                else if ("0".equals(strValue))
                    return Boolean.FALSE;
                else
                    return Boolean.valueOf(strValue);
            }
            catch (Exception ex) {
                log("Invalid config data for boolean parameter. Param=" + confParamName.name() + " value=" + strValue);
            }
        }
        // Null is returned only when no value is stored.
        return null;
    }

    /**
     * Read the given global parameter, an integer.
     *
     * @param domainID  the domain ID
     * @param confParamName the parameter name
     * @return The parameter value, or null if missing or invalid
     */
    public Integer getConfigValueAsInteger(long domainID, ConfParamName confParamName) {
        String strValue = getConfigValue(domainID, confParamName);
        if (null != strValue) {
            try
            {
                // Text such as "5.0" or " 5" throws NumberFormatException, which is logged and
                // yields null.
                return Integer.valueOf(strValue);
            }
            catch (Exception ex) {
                log("Invalid config data for integer parameter. Param=" + confParamName.name() + " value=" + strValue);
            }
        }
        return null;
    }


    /**
     * Write the given global boolean parameter.
     *
     * @param domainID  the domain ID
     * @param confParamName the parameter name
     * @param bValue the value
     * @return true if set worked
     */
    public boolean setConfigValueAsBoolean(long domainID, ConfParamName confParamName, boolean bValue) {
        // Writes "true" or "false", never "1"/"0"; the readers accept both forms.
        return setConfigValue(domainID, confParamName, Boolean.valueOf(bValue).toString());
    }


    /**
     * Write the given global integer parameter.
     *
     * @param domainID  the domain ID
     * @param confParamName the parameter name
     * @param iValue the value
     * @return true if set worked
     */
    public boolean setConfigValueAsInteger(long domainID, ConfParamName confParamName, int iValue) {
        return setConfigValue(domainID, confParamName, Integer.valueOf(iValue).toString());
    }


}
