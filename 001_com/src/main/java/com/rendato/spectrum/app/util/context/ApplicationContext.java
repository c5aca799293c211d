package com.rendato.spectrum.app.util.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public interface ApplicationContext {
  
  
  /**
   * Module name used by ContextCleanUpTask to check whether debug logging is on and to tag its log
   * lines.
   */
  public static final String DEBUG_MODULE_NAME = "ContextPackage";

  //Global (common) parameters and context objects
  public static final Map globalParameterMap = Collections.synchronizedMap(new HashMap());

  /**
   * Like globalParameterMap, this is a synchronized wrapper: single get and put calls are thread
   * safe, but iterating over it requires synchronizing on the map itself.
   */
  public static final Map globalObjectMap = Collections.synchronizedMap(new HashMap());

  public static final String COMMON_APP_NAME = "common";
  
  /*
   * spectrum config parameter name for custom sub app name
   * If this parameter is not defined, then default custom directory should be used as the sub app directory
   * If this parameter is defined, then its value should be used as the custom sub app directory.
   */
  public static final String CUSTOM_SUBAPPNAME_PARAMETER_NAME = "com.rendato.spectrum.config.custom.subappname";

  //Spectrum config parameter scopes (public for debugging purposes)
  public static final String GLOBAL_SCOPE = "global";

  /**
   * The scope names here are the strings that every scope argument in this interface and in
   * ContextFactory expects.
   */
  public static final String APPLICATION_SCOPE = "application";

  public static final String SUB_APPLICATION_SCOPE = "sub-application"; 

  public static final String SESSION_SCOPE = "session";

  public static final String REQUEST_SCOPE = "request";

  public static final String PAGE_SCOPE = "page";

  //Set of special, reserved parameters.
  public static final String USER_PARAMETER_NAME = "user.name";

  public static final String GROUP_PARAMETER_NAME = "group.name";

  public static final String LDAP_ENABLED_PARAMETER_NAME = "com.rendato.common.ldapEnabled";

  public static final String ADMIN_USER_PARAMETER_NAME = "com.rendato.common.admin.user";

  public static final String ADMIN_PASSWORD_PARAMETER_NAME = "com.rendato.common.admin.password";

  public static final String GUEST_USER_PARAMETER_NAME = "com.rendato.common.guest.user";

  public static final String CONSOLE_FLAG_PARAMETER_NAME = "com.rendato.common.console.flag";

  /**
   * Retrieve context object from scope, doesn't construct the object
   * if it doesn't exist.
   */
  public ContextObject getCachedContextObject(String id, String scope);

  /**
   * Stores a context object in a specific scope
   */
  public void setContextObject(String id, String scope, ContextObject o);

  /**
   * Get context object without setting up notifications
   */
  public Object getObject(String id, String scope);

  /**
   * Set context object
   */
  public void setObject(String id, String scope, Object o);

  /**
   * Reads a parameter associated with the given id from a given scope.
   */
  public String getParameter(String id, String scope);

  /**
   * Reads a parameter whose value represents a path, and expands
   * path to an absolute path. The path can be a path to a file,
   * directory or even a URL.
   */
  public String getPathParameter(String parameter, String scope);

  /**
   * Obtains the names of the context objects from the different scopes.
   * NOTE: This should somehow be used only for debugging purposes.
   */
  public String[] getContextObjectNames(String scope);


  /**
   * The names returned here are the ones getSubAppContext and subAppExists take.
   */
  public String[] getSubAppNames();

  /**
   * Get the application context for the given sub-application: i.e., get
   * the sub-application context.
   * @return the ApplicationContext for sub-application or null of not present
   */
  public ApplicationContext getSubAppContext(String subAppName);

  /**
   * for a given url, get the absolute path.
   *
   * such passed in url: mir/webletStyles/default.css
   * full path will look like: /prefix/ + mir/webletStyles/default.css
   * prefix may or may not be empty (e.g. /theme_name/);  if not
   * empty it always has the trailing '/' on it.
   */
  public String getAbsolutePath(String suburl);

  /**
   * remove the object from the given scope
   */
  public void removeObject(String id, String scope);

  /**
   * Checks if the current role is included in the list of roles
   * returns true if the role is included
   */
  public boolean isUserInRole(String val);

  /**
   * Get current page locale.
   */
  public Locale getLocale();

  public String getSubAppName();

  public boolean subAppExists(String subAppName);
}
