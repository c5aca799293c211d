package com.rendato.spectrum.app.util.security;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers which privileges the current user holds, and tells listeners when one of them is gained
 * or lost. Subclasses load the privilege maps (under lock) and call notifyListeners after each
 * change:
 * <ul>
 * <li>privSetMap: scope to a Map of the privilege names the user holds in that scope, each mapped
 * to the comma-separated community names it is held for (null: held for every model);</li>
 * <li>allPrivsByScope: scope to a Collection of every privilege name defined in that scope.</li>
 * </ul>
 */
public abstract class UserSecurityManager {

  public static final String DEBUG_MODULE_NAME = "UserSecurity";

  /** guards the maps and the listener records */
  protected final Object lock = new Object();

  protected String userName;

  protected Map privSetMap;

  protected Map allPrivsByScope;

  /** "scope/privilege" to its record, in registration order */
  private Map<String, PrivilegeListenerRecord> listenerRecords = new LinkedHashMap<String, PrivilegeListenerRecord>();

  /** evaluates the security strings of models */
  private static ModelPrivilegeSecurity modelSecurity;

  /**
   * The listeners of one privilege and whether the user held it when they were last told.
   */
  protected class PrivilegeListenerRecord {
    private String group;
    private String privilege;
    private List<UserPrivilegeListener> listeners = new ArrayList<UserPrivilegeListener>();
    private boolean granted;

    PrivilegeListenerRecord(String group, String privilege) {
      this.group = group;
      this.privilege = privilege;
      this.granted = hasPrivilege(group, privilege);
    }

    public String getGroup() {
      return group;
    }

    public String getPrivilege() {
      return privilege;
    }

    public UserPrivilegeListener[] getListeners() {
      synchronized (lock) {
        return listeners.toArray(new UserPrivilegeListener[listeners.size()]);
      }
    }
  }

  protected UserSecurityManager(ApplicationContext context) {
  }

  public String getUserName() {
    return userName;
  }

  /**
   * True when the user holds the privilege in the scope.
   */
  public boolean hasPrivilege(String scope, String name) {
    synchronized (lock) {
      Map privs = getScopePrivileges(scope);
      return privs != null && privs.containsKey(name);
    }
  }

  /**
   * True when the user holds the privilege for a model with the given security string: the
   * privilege's communities must give write access under that string. A null or empty security
   * string admits administrators only.
   */
  public boolean hasPrivilege(String scope, String name, String securityString) {
    String communities;
    synchronized (lock) {
      Map privs = getScopePrivileges(scope);
      if (privs == null || !privs.containsKey(name)) {
        return false;
      }
      communities = (String) privs.get(name);
    }
    if (communities == null) {
      return true;
    }
    SecurityChecker checker = getModelSecurity().getSecurityChecker(securityString);
    return checker.getPermissions(new UserSecurity(communities)) == 2;
  }

  /**
   * True when the privilege is defined in the scope, whether or not the user holds it.
   */
  public boolean privilegeExists(String scope, String name) {
    synchronized (lock) {
      Collection privs = (allPrivsByScope != null) ? (Collection) allPrivsByScope.get(scope) : null;
      return privs != null && privs.contains(name);
    }
  }

  /**
   * Every privilege defined in the scope; empty for an unknown scope.
   */
  public String[] getAllPrivileges(String scope) {
    synchronized (lock) {
      Collection privs = (allPrivsByScope != null) ? (Collection) allPrivsByScope.get(scope) : null;
      return (privs != null) ? (String[]) privs.toArray(new String[privs.size()]) : new String[0];
    }
  }

  /**
   * True when the user holds at least one privilege.
   */
  protected boolean isUserPrivileged() {
    synchronized (lock) {
      if (privSetMap != null) {
        Iterator i = privSetMap.values().iterator();
        while (i.hasNext()) {
          Map privs = (Map) i.next();
          if (privs != null && !privs.isEmpty()) {
            return true;
          }
        }
      }
      return false;
    }
  }

  private Map getScopePrivileges(String scope) {
    return (privSetMap != null) ? (Map) privSetMap.get(scope) : null;
  }

  public void addPrivilegeListener(UserPrivilegeListener l, String scope, String name) {
    synchronized (lock) {
      String key = scope + "/" + name;
      PrivilegeListenerRecord record = listenerRecords.get(key);
      if (record == null) {
        record = new PrivilegeListenerRecord(scope, name);
        listenerRecords.put(key, record);
      }
      if (!record.listeners.contains(l)) {
        record.listeners.add(l);
      }
    }
  }

  /**
   * Removes the listener from every privilege it listens for.
   */
  public void removePrivilegeListener(UserPrivilegeListener l) {
    synchronized (lock) {
      Iterator<PrivilegeListenerRecord> i = listenerRecords.values().iterator();
      while (i.hasNext()) {
        PrivilegeListenerRecord record = i.next();
        record.listeners.remove(l);
        if (record.listeners.isEmpty()) {
          i.remove();
        }
      }
    }
  }

  /**
   * Removes the listener from one privilege.
   */
  public void removePrivilegeListener(UserPrivilegeListener l, String scope, String name) {
    synchronized (lock) {
      String key = scope + "/" + name;
      PrivilegeListenerRecord record = listenerRecords.get(key);
      if (record != null) {
        record.listeners.remove(l);
        if (record.listeners.isEmpty()) {
          listenerRecords.remove(key);
        }
      }
    }
  }

  /**
   * Tells the listeners of every privilege the user has gained or lost since they were last told.
   */
  protected void notifyListeners() {
    List<PrivilegeListenerRecord> changed = new ArrayList<PrivilegeListenerRecord>();
    synchronized (lock) {
      for (PrivilegeListenerRecord record : listenerRecords.values()) {
        boolean granted = hasPrivilege(record.group, record.privilege);
        if (granted != record.granted) {
          record.granted = granted;
          changed.add(record);
        }
      }
    }
    for (PrivilegeListenerRecord record : changed) {
      firePrivilegeUpdate(record);
    }
  }

  protected void firePrivilegeUpdate(PrivilegeListenerRecord record) {
    UserPrivilegeListener[] listeners = record.getListeners();
    for (int i = 0; i < listeners.length; i++) {
      listeners[i].privilegeChanged(record.getGroup(), record.getPrivilege());
    }
  }

  private static synchronized ModelPrivilegeSecurity getModelSecurity() {
    if (modelSecurity == null) {
      try {
        modelSecurity = new ModelPrivilegeSecurity(null, ModelPrivilegeSecurity.ATTRIBUTE_NAME);
      }
      catch (Exception e) {
        throw new IllegalStateException(e.toString());
      }
    }
    return modelSecurity;
  }

  protected String getDebugModuleName() {
    return DEBUG_MODULE_NAME;
  }

  protected boolean minDebugOn() {
    return DebugLog.DEBUG_MIN && DebugLog.debugOn(getDebugModuleName());
  }

  protected boolean maxDebugOn() {
    return DebugLog.DEBUG_MAX && DebugLog.debugOn(getDebugModuleName());
  }

  protected void log(String text) {
    DebugLog.log(getDebugModuleName(), text);
  }

  public String toString() {
    synchronized (lock) {
      return "user = " + userName + "\nprivileges = " + privSetMap + "\ndefined privileges = " + allPrivsByScope;
    }
  }
}
