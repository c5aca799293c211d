package com.ca.sam.common;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.log.ErrorLog;

import java.io.OutputStream;

/**
 * Service obtained through ContextFactory; Context.getHandler looks up the registered instance
 * under ATTRIBUTE_NAME in ATTRIBUTE_SCOPE.
 */
public interface CommonServletUtil extends ContextObject {

	String ATTRIBUTE_SCOPE = "global";
	/**
	 * The lookup key is this interface's fully qualified name, so renaming or moving the interface
	 * changes the key.
	 */
	String ATTRIBUTE_NAME = CommonServletUtil.class.getName();

	String LOG4J_MODULE_NAME = CommonServletUtil.class.getName();
	/**
	 * Debug module name is the log4j logger name with a "log4j:" prefix.
	 */
	String DEBUG_MODULE_NAME = "log4j:" + LOG4J_MODULE_NAME;

    /**
     * Called to retrieve a Level 1 bundle containing translations for multiple
     * mdr categories.
     * 
     * @param holder           a holder for any metadata to be sent back to the client
     * @param mdrName          the name of the mdr to check 
     * @param locale           the locale to request
     * @param out              the stream to write the results to
     * @throws Throwable       if cannot get MDR categories
     */
    void getBundle(long holder, String mdrName, String locale, OutputStream out)
            throws Throwable;

    /**
     * Called to retrieve all the key names defined in MDRs.
     * 
     * @param holder       a holder for any metadata to be sent back to the client
     * @param out          the stream to write the results to
     * @throws Throwable   if cannot get key names as a string
     */
    void getKeyNames(long holder, OutputStream out) throws Throwable;

    void getNotebook(GenericRequest request, OutputStream os,
            ApplicationContext context) throws Throwable;
    
    void getGlobalDefault(long holder, GlobalDefaults.ConfParamName confParamName, OutputStream out, ApplicationContext appContext) throws Throwable;

    void setGlobalDefault(long holder, GlobalDefaults.ConfParamName confParamName, String value, OutputStream out, ApplicationContext appContext) throws Throwable;

    void getMetricHistory(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable;

    void getServDiscRules(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable;

    void setServDiscRules(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable;

    void getHandlesByMdrKey(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable;
    
    void getSyncTest(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable;
    
    void getConfiguration(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable;
    
    void setConfiguration(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable;
    
    public static class Context {
        /**
         * Uses the default "sam" application context.
         */
        static public CommonServletUtil getHandler() {
            return getHandler(null);
        }
        
        static public CommonServletUtil getHandler(ApplicationContext ctx) {
            if (null == ctx) {
                // A null context falls back to a default one named "sam".
                ctx = new DefaultApplicationContext("sam");
            }
            
            CommonServletUtil repo = null;
            try {
                repo = (CommonServletUtil)ContextFactory
                    .getContextObject(ATTRIBUTE_NAME, ATTRIBUTE_SCOPE, ctx);
            } catch (Exception ex) {
                // Lookup failures, including an object of the wrong type, are logged, not thrown;
                // callers get null and must check for it.
                ErrorLog.logException("Failed to get default CommonServletUtil.", ex, true);
            }
            return repo;
        }
    }

}
