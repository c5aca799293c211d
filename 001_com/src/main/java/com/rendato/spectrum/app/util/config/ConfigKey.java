/*
 * Holds the name of a configuration file and the sub-application it belongs to, for use as a map
 * key. Equality and hash use only the two names, either of which may be null, so keys built at
 * different times still match; the time stamp is renewed on each reset.
 */
package com.rendato.spectrum.app.util.config;

/**
 * Map key naming a configuration file of a sub-application. Two keys are equal when both names
 * are; the time stamp records when the key was last set.
 */
public class ConfigKey {
  private String configFileName;
  private String subApplicationName;
  private long timeStamp;

  public ConfigKey() {
    this(null, null);
  }

  public ConfigKey(String configFileName, String subApplicationName) {
    reset(configFileName, subApplicationName);
  }

  /**
   * Replaces both names and stamps the current time. Changing the names of a key already stored in
   * a hashed map changes its hash, so it would no longer be found there.
   */
  public void reset(String configFileName, String subApplicationName) {
    this.configFileName = configFileName;
    this.subApplicationName = subApplicationName;
    this.timeStamp = System.currentTimeMillis();
  }

  public String getConfigFileName() {
    return configFileName;
  }

  public String getSubApplicationName() {
    return subApplicationName;
  }

  public long getTimeStamp() {
    return timeStamp;
  }

  public boolean equals(Object o) {
    if (!(o instanceof ConfigKey)) {
      return false;
    }
    ConfigKey k = (ConfigKey) o;
    return equal(configFileName, k.configFileName) && equal(subApplicationName, k.subApplicationName);
  }

  /**
   * Two nulls are equal; a null and a non-null name are not.
   */
  private static boolean equal(String a, String b) {
    return (a == null) ? b == null : a.equals(b);
  }

  /**
   * Built from the names alone, matching equals. Two null names give 0; the time stamp is left out
   * so equal keys hash alike.
   */
  public int hashCode() {
    return ((configFileName != null) ? configFileName.hashCode() : 0) * 31
        + ((subApplicationName != null) ? subApplicationName.hashCode() : 0);
  }

  public String toString() {
    return configFileName + "@" + subApplicationName;
  }
}
