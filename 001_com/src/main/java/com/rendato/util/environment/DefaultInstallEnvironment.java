package com.rendato.util.environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;

/** In addition to providing an access to OneClick install environment properties,
 *  <code>InstallEnvironment</code> provides a helper method that caches all 
 *  environment properties at startup.
 */

public class DefaultInstallEnvironment extends InstallEnvironment
{
  // properties file loaded from the classpath
  private static final String ENV_FILE_NAME = "oneclick_env.properties";
  
  private Properties envProps;//collection to cache environment properties in memory
  
  /**
   * Constructor
   * 
   * @throws InstallEnvironmentException
   */
  protected DefaultInstallEnvironment() throws InstallEnvironmentException
  {
    // The file is found through the context class loader, so it must be visible to the current
    // thread's loader.
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    InputStream is = cl.getResourceAsStream(ENV_FILE_NAME);
    
    if (is == null)
    {
      throw new InstallEnvironmentException("Required resource not found on classpath - please be sure the following file is on the classpath\n"
              + "  Resource file: " + ENV_FILE_NAME);
    }
    
    envProps = new Properties();
    try
    {
      // Keys put after load replace any TOMCAT_ROOT or SPECROOT in the file. catalina.home must be
      // set: Properties rejects a null value with NullPointerException, which is not wrapped here.
      envProps.load(is);
      
      // cache the ${catalina.home} in TOMCAT_ROOT
      envProps.put("TOMCAT_ROOT", System.getProperty("catalina.home"));
      // cache the ${catalina.home} in SPECROOT property
      envProps.put("SPECROOT", System.getProperty("catalina.home"));
      
    } 
    catch (IOException e)
    {
      throw new InstallEnvironmentException("Error occurred while loading environment properties from resource on classpath.\n"
                      + "  Resource name: " + ENV_FILE_NAME, e);
    }
    finally
    {
      // The stream is closed on success and on failure. A close failure is only printed.
      if (is != null)
      {
        try { is.close(); }
        catch (IOException e) { e.printStackTrace(); }
      }
    }
  }
  
  /** 
   * Returns the value of environment variable (if it exists).
   * Otherwise it returns <code>null</code>.
   *  
   * @param  propertyName The environment variable name. This value cannot be <code>null</code>.
   * @return The value of environment variable (if it exists). Otherwise the returned value is <code>null</code>.
   */
  public String getProperty(String propertyName)
  {
    return envProps.getProperty(propertyName);
  }
  
  
  /** 
   * Returns the set of environment property names.
   *  
   * @return The set of environment property names.
   */
  public Set getNameSet()
  {
	// Returns a view backed by the cached properties, so changes made through it alter the cache.
	return envProps.keySet();
  }
  
  
  /** 
   * Returns the set of environment property name/value pairs.
   *  
   * @return The set of environment property name/value pairs.
   */
  public Set getEntrySet()
  {
    // Also a backed view; setting an entry's value changes the cached property.
    return envProps.entrySet();
  }
  
}
