package com.rendato.spectrum.app.util.security;

/**
 * Told by UserSecurityManager when the user gains or loses a privilege it listens for.
 */
public interface UserPrivilegeListener {

  /**
   * @param group     the privilege scope (usually a sub-application name)
   * @param privilege the privilege name
   */
  public void privilegeChanged(String group, String privilege);
}
