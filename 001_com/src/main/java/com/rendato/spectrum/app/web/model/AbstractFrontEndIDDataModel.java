package com.rendato.spectrum.app.web.model;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.log.DebugLog;

public abstract class AbstractFrontEndIDDataModel extends FrontEndClientDataModel {

	protected String uniqueID = null;

    // class name without package, used to prefix log statements
    // together with the model instance.
    private String logID = null;

    public static final String SEPARATOR = "@";

    public static final String NOT_REGISTERED = "Context name suffix can not be parsed as a model handle";

	public AbstractFrontEndIDDataModel(ApplicationContext context, String id) throws ContextException {
    	super(context, id);

        // only care about the classname, not the package name.
        logID = this.getClass().getName();
        // Simple class name, e.g. "a.b.Foo" becomes "Foo".
        logID = logID.substring(logID.lastIndexOf(".") + 1);

		// format of context name is: AttributeScopeX@uniqueID as String
		uniqueID = id.substring(id.indexOf(SEPARATOR) + 1);
		// Everything after the first '@' is the unique ID, e.g. "ScopeX@abc" gives the suffix
		// "@abc"; with no '@' the whole id is used.
		setDataModelSuffix(SEPARATOR + uniqueID);
	}

    /**
     * start.
     * @param context context
     * @exception com.rendato.spectrum.app.util.context.ContextException error
     */
    public void start(ApplicationContext context) throws ContextException {

        super.start(context);

    }

    /**
     * determine if the minimum debugging is turned on.
     * @return boolean
     */
    protected boolean minDebugOn() {
        return DebugLog.DEBUG_MIN && DebugLog.debugOn(getDebugModuleName());
    }

    /**
     * determine if the maximum debugging is turned on.
     * @return boolean
     */
    protected boolean maxDebugOn() {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(getDebugModuleName());
    }

    /**
     * Get a log message.
     * @param text text
     */
    protected void log(String text) {
        // The prefix is rebuilt on each call, e.g. "Foo@abc - text".
        DebugLog.log(getDebugModuleName(), logID + SEPARATOR + uniqueID + " - " + text);
    }


}
