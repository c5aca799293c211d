package com.rendato.util.sso;

/**
 * Holds the server-wide single sign-on settings. The values are static, so every caller sees the
 * same settings.
 */
public class SSOInfoContainer
{
  private static boolean ssoEnabled = false;
  private static String ssoImplementationClass = null;
  private static String urlParameter = null;
  private static String cookieName = null;

  /**
   * Whether failover to another server is allowed by the SSO implementation, and whether a
   * failover is in progress now.
   */
  private static volatile boolean failoverEnabled = false;
  private static volatile boolean failoverActive = false;

  private SSOInfoContainer()
  {
  }

  public static boolean failoverEnabled()
  {
    return failoverEnabled;
  }

  public static void setEnableFailover(boolean enabled)
  {
    failoverEnabled = enabled;
  }

  public static boolean failoverActive()
  {
    return failoverActive;
  }

  public static void setFailoverActive(boolean active)
  {
    failoverActive = active;
  }

  public static void setSSOEnabled(boolean enabled)
  {
    ssoEnabled = enabled;
  }

  public static void setSSOImplementationClass(String className)
  {
    ssoImplementationClass = className;
  }

  /** Name of the URL parameter that carries the SSO token. */
  public static void setUrlParameter(String parameter)
  {
    urlParameter = parameter;
  }

  /** Name of the SSO cookie to keep. */
  public static void setCookieName(String name)
  {
    cookieName = name;
  }
}
