package com.rendato.spectrum.app.util.context;

import com.rendato.util.resource.LocaleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Application context that keeps parameters and objects in maps, one per scope.
 * <ul>
 * <li>global: the static globalObjectMap and globalParameterMap of ApplicationContext, shared by
 * every context in the VM;</li>
 * <li>application: static maps shared by every DefaultApplicationContext;</li>
 * <li>sub-application: static maps kept per sub-application name (a context built without a name
 * uses those of "common"); a sub-application exists once it has a parameter;</li>
 * <li>session, request and page: maps of this context instance only.</li>
 * </ul>
 * Subclasses may replace the map of any scope in scopeMap (objects) and parameterMap
 * (parameters).
 */
public class DefaultApplicationContext implements ApplicationContext {

  private static final Map applicationObjectMap = Collections.synchronizedMap(new HashMap());

  private static final Map applicationParameterMap = Collections.synchronizedMap(new HashMap());

  /** sub-application name to its object map */
  private static final Map subAppObjectMaps = Collections.synchronizedMap(new HashMap());

  /** sub-application name to its parameter map; the keys are the known sub-applications */
  private static final Map subAppParameterMaps = Collections.synchronizedMap(new HashMap());

  /** scope name to the object map of that scope */
  protected Map scopeMap = new HashMap();

  /** scope name to the parameter map of that scope */
  protected Map parameterMap = new HashMap();

  private String subAppName;

  public DefaultApplicationContext() {
    this(null);
  }

  public DefaultApplicationContext(String subAppName) {
    this.subAppName = subAppName;

    String key = subAppKey(subAppName);

    scopeMap.put(GLOBAL_SCOPE, globalObjectMap);
    scopeMap.put(APPLICATION_SCOPE, applicationObjectMap);
    synchronized (subAppObjectMaps) {
      Map subAppObjects = (Map) subAppObjectMaps.get(key);
      if (subAppObjects == null) {
        subAppObjects = Collections.synchronizedMap(new HashMap());
        subAppObjectMaps.put(key, subAppObjects);
      }
      scopeMap.put(SUB_APPLICATION_SCOPE, subAppObjects);
    }
    scopeMap.put(SESSION_SCOPE, Collections.synchronizedMap(new HashMap()));
    scopeMap.put(REQUEST_SCOPE, Collections.synchronizedMap(new HashMap()));
    scopeMap.put(PAGE_SCOPE, Collections.synchronizedMap(new HashMap()));

    parameterMap.put(GLOBAL_SCOPE, globalParameterMap);
    parameterMap.put(APPLICATION_SCOPE, applicationParameterMap);
    parameterMap.put(SESSION_SCOPE, Collections.synchronizedMap(new HashMap()));
    parameterMap.put(REQUEST_SCOPE, Collections.synchronizedMap(new HashMap()));
    parameterMap.put(PAGE_SCOPE, Collections.synchronizedMap(new HashMap()));

    // The user of a new context is the user of this client or server session.
    String userName = getGlobalParameter(USER_PARAMETER_NAME);
    if (userName != null) {
      setParameter(USER_PARAMETER_NAME, REQUEST_SCOPE, userName);
    }
  }

  private static String subAppKey(String subAppName) {
    return (subAppName != null) ? subAppName : COMMON_APP_NAME;
  }

  //-------------------------------------------------------------------------
  // global scope

  public static String getGlobalParameter(String id) {
    return (String) globalParameterMap.get(id);
  }

  /**
   * A null value removes the parameter.
   */
  public static void setGlobalParameter(String id, String value) {
    if (value == null) {
      globalParameterMap.remove(id);
    }
    else {
      globalParameterMap.put(id, value);
    }
  }

  /**
   * The context objects held in global scope.
   */
  public static ContextObject[] getGlobalContextObjects() {
    List list = new ArrayList();
    synchronized (globalObjectMap) {
      Iterator i = globalObjectMap.values().iterator();
      while (i.hasNext()) {
        Object o = i.next();
        if (o instanceof ContextObject) {
          list.add(o);
        }
      }
    }
    return (ContextObject[]) list.toArray(new ContextObject[list.size()]);
  }

  /**
   * The parameter map of a scope, or null for an unknown scope. The sub-application parameter map
   * is created on its first write, from which on the sub-application exists.
   */
  private Map parameterScope(String scope, boolean create) {
    if (SUB_APPLICATION_SCOPE.equals(scope) && !parameterMap.containsKey(SUB_APPLICATION_SCOPE)) {
      String key = subAppKey(subAppName);
      synchronized (subAppParameterMaps) {
        Map map = (Map) subAppParameterMaps.get(key);
        if (map == null && create) {
          map = Collections.synchronizedMap(new HashMap());
          subAppParameterMaps.put(key, map);
        }
        return map;
      }
    }
    return (Map) parameterMap.get(scope);
  }

  //-------------------------------------------------------------------------
  // objects

  public ContextObject getCachedContextObject(String id, String scope) {
    Object o = getObject(id, scope);
    return (o instanceof ContextObject) ? (ContextObject) o : null;
  }

  public void setContextObject(String id, String scope, ContextObject o) {
    setObject(id, scope, o);
  }

  public Object getObject(String id, String scope) {
    Map map = (Map) scopeMap.get(scope);
    return (map != null) ? map.get(id) : null;
  }

  /**
   * A null object removes the entry.
   */
  public void setObject(String id, String scope, Object o) {
    Map map = (Map) scopeMap.get(scope);
    if (map == null) {
      throw new IllegalArgumentException("Unknown scope: " + scope);
    }
    if (o == null) {
      map.remove(id);
    }
    else {
      map.put(id, o);
    }
  }

  public void removeObject(String id, String scope) {
    Map map = (Map) scopeMap.get(scope);
    if (map != null) {
      map.remove(id);
    }
  }

  public String[] getContextObjectNames(String scope) {
    List names = new ArrayList();
    Map map = (Map) scopeMap.get(scope);
    if (map != null) {
      synchronized (map) {
        Iterator i = map.entrySet().iterator();
        while (i.hasNext()) {
          Map.Entry e = (Map.Entry) i.next();
          if (e.getValue() instanceof ContextObject) {
            names.add(e.getKey());
          }
        }
      }
    }
    return (String[]) names.toArray(new String[names.size()]);
  }

  //-------------------------------------------------------------------------
  // parameters

  public String getParameter(String id, String scope) {
    Map map = parameterScope(scope, false);
    return (map != null) ? (String) map.get(id) : null;
  }

  /**
   * A null value removes the parameter.
   */
  public void setParameter(String id, String scope, String value) {
    Map map = parameterScope(scope, value != null);
    if (map == null) {
      if (value != null) {
        throw new IllegalArgumentException("Unknown scope: " + scope);
      }
      return;
    }
    if (value == null) {
      map.remove(id);
    }
    else {
      map.put(id, value);
    }
  }

  /**
   * URLs and absolute paths are returned as they are; a relative path is taken relative to the
   * installation root (global parameter ContextFactory.URL_SGSUPPORT_PARAMETER_NAME), or to the
   * working directory when that is not set.
   */
  public String getPathParameter(String parameter, String scope) {
    String value = getParameter(parameter, scope);
    if (value == null || value.indexOf("://") > 0) {
      return value;
    }
    File file = new File(value);
    if (!file.isAbsolute()) {
      String root = getGlobalParameter(ContextFactory.URL_SGSUPPORT_PARAMETER_NAME);
      file = (root != null) ? new File(root, value) : file.getAbsoluteFile();
    }
    return file.getPath();
  }

  /**
   * A plain context has no path prefix: "mir/a.css" gives "/mir/a.css".
   */
  public String getAbsolutePath(String suburl) {
    return suburl.startsWith("/") ? suburl : "/" + suburl;
  }

  //-------------------------------------------------------------------------
  // sub-applications

  public String getSubAppName() {
    return subAppName;
  }

  public String[] getSubAppNames() {
    synchronized (subAppParameterMaps) {
      return (String[]) subAppParameterMaps.keySet().toArray(new String[subAppParameterMaps.size()]);
    }
  }

  /**
   * A null name gives this context; its own sub-application and those with a parameter give a
   * context of theirs; any other gives null.
   */
  public ApplicationContext getSubAppContext(String subAppName) {
    if (subAppName == null) {
      return this;
    }
    return subAppName.equals(this.subAppName) || subAppExists(subAppName) ? new DefaultApplicationContext(subAppName) : null;
  }

  public boolean subAppExists(String subAppName) {
    return subAppParameterMaps.containsKey(subAppName);
  }

  //-------------------------------------------------------------------------

  /**
   * A plain context knows no roles.
   */
  public boolean isUserInRole(String val) {
    return false;
  }

  public Locale getLocale() {
    return LocaleManager.getApplicationLocale();
  }
}
