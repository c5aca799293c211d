package com.rendato.util.cac;

/**
 * Holds the server-wide CAC and LDAP flags. The flags are static, so every caller sees the same
 * values whether or not it goes through getInstance.
 */
public class CACInfoContainer
{
  private static CACInfoContainer instance = null;

  /**
   * Both flags read false until a setter runs.
   */
  private static boolean cacEnabled = false;
  private static boolean ldapEnabled = false;

  public static CACInfoContainer getInstance()
  {
    if (instance == null)
    {
      instance = new CACInfoContainer();
    }

    return instance;
  }

  private CACInfoContainer()
  {
  }

  /**
   * Returns whether CAC is enabled in the server.
   * @return true if CAC is enabled
   */
  public static boolean getCACEnabled()
  {
    return cacEnabled;
  }

  /**
   * Sets whether CAC is enabled in the server.
   * @param en the new flag value
   */
  public static void setCACEnabled(boolean en)
  {
    cacEnabled = en;
  }

  /**
   * Returns whether LDAP integration is enabled in the server.
   * @return true if LDAP integration is enabled
   */
  public static boolean getLDAPEnabled()
  {
    return ldapEnabled;
  }

  /**
   * Sets whether LDAP integration is enabled in the server.
   * @param en the new flag value
   */
  public static void setLDAPEnabled(boolean en)
  {
     ldapEnabled = en;
  }
}
