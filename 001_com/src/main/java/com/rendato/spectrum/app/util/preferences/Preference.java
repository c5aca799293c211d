package com.rendato.spectrum.app.util.preferences;

/**
 * One preference, named by its application and preference tags, with a value and lock state.
 * Two preferences are equal when both tags are.
 */
public class Preference {
  private String appName;
  private String preferenceName;
  private Object value;
  private Boolean lockState;
  private String lockOwner;

  public Preference(String appName, String preferenceName) {
    this(appName, preferenceName, null);
  }

  public Preference(String appName, String preferenceName, Object value) {
    this.appName = appName;
    this.preferenceName = preferenceName;
    this.value = value;
  }

  public String getAppName() {
    return appName;
  }

  public String getPreferenceName() {
    return preferenceName;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * True when locked, false when unlocked, null when not known.
   */
  public Boolean getLockState() {
    return lockState;
  }

  public void setLockState(Boolean lockState, String lockOwner) {
    this.lockState = lockState;
    this.lockOwner = lockOwner;
  }

  public String getLockOwner() {
    return lockOwner;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Preference)) {
      return false;
    }
    Preference p = (Preference) o;
    return equal(appName, p.appName) && equal(preferenceName, p.preferenceName);
  }

  private static boolean equal(String a, String b) {
    return (a == null) ? b == null : a.equals(b);
  }

  public int hashCode() {
    return ((appName != null) ? appName.hashCode() : 0) ^ ((preferenceName != null) ? preferenceName.hashCode() : 0);
  }

  public String toString() {
    return appName + "." + preferenceName + "=" + value;
  }
}
