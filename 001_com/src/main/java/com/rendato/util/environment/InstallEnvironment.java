package com.rendato.util.environment;

import java.util.Iterator;
import java.util.Set;

/** An <code>InstallEnvironment</code> object provides no-arg access to OneClick
 *  install environment properties (a.k.a. environment variables).
 */

public abstract class InstallEnvironment
{
  // singleton reference
  private static InstallEnvironment singleton;
  
  // synchronization lock
  private static final int[] lock = new int[0];
  
  /**
   * 
   * @return a singleton <code>InstallEnvironment</code> object
   * @throws InstallEnvironmentException
   */
  public static InstallEnvironment getInstance() throws InstallEnvironmentException
  {
    // Creation happens at most once under the lock. Later calls return the same instance.
    synchronized (lock)
    {
      // If construction throws, singleton stays null and the next call tries again.
      if (singleton == null)
      {
        singleton = new DefaultInstallEnvironment();
      }
    }
    
    return singleton;
  }
  
  
  /** Test method returns a singleton <code>InstallEnvironment</code> reference and prints it.
   * @param args Array of <code>String</code> arguments (if any). This parameter
   * is currently ignored.
   */
  public static void main(String[] args)
  {
    InstallEnvironment ie;
    try
    {
      // Prints every property through toString, one "name = value" per line.
      ie = getInstance();
      System.out.println(ie);
    } catch (InstallEnvironmentException e)
    {
      e.printStackTrace();
    }
  }
  
  /** 
   * Returns the value of environment variable (if it exists).
   * Otherwise it returns <code>null</code>.
   *  
   * @param  propertyName The environment variable name. This value cannot be <code>null</code>.
   * @return The value of environment variable (if it exists). Otherwise the returned value is <code>null</code>.
   */
  public abstract String getProperty(String propertyName);
  
  
  /** 
   * Returns the set of environment property names.
   *  
   * @return The set of environment property names.
   */
  public abstract Set getNameSet();
  
  
  /** 
   * Returns the set of environment property name/value pairs.
   *  
   * @return The set of environment property name/value pairs.
   */
  public abstract Set getEntrySet();
  
  /**
   * @return Returns the value of the OneClick "TOMCAT_ROOT" environment property 
   * if it exists. Otherwise it returns <code>null</code>.
   */
  public String getTomcatRoot()
  {
    // In the default environment this holds the catalina.home system property.
    return getProperty("TOMCAT_ROOT");
  }
  
  
  /** 
   * @return Returns a string representation of the value of this <code>InstallEnvironment</code> object.
   *
   */
  public String toString()
  {
    StringBuffer strbuf = new StringBuffer();
    
    Set nameSet = getNameSet();
    Iterator nameIter = nameSet.iterator();
    Object nextName;
    String name;
    String value;
    // Order follows the set's iteration order, not sorted. A name without a value prints as
    // "null".
    while (nameIter.hasNext())
    {
      nextName = nameIter.next();
      name = (String) nextName;
      value = getProperty(name);
      strbuf.append(name).append(" = ").append(value).append("\n");
    }
    
    return strbuf.toString();
  }
}
