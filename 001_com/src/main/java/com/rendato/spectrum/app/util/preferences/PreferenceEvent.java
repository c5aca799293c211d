/*
 * Carries a change notice to PreferenceListener objects; the two tags let one listener added for
 * several preferences, such as a list and its opt-in flag, tell which preference changed.
 */
package com.rendato.spectrum.app.util.preferences;

import java.util.EventObject;

/**
 * Names the preference whose value changed; the source is the manager holding it.
 */
public class PreferenceEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  private String appName;
  private String preferenceName;

  public PreferenceEvent(PreferenceManager source, String appName, String preferenceName) {
    super(source);
    this.appName = appName;
    this.preferenceName = preferenceName;
  }

  /**
   * The constructor only takes a PreferenceManager, so this cast holds.
   */
  public PreferenceManager getSource() {
    return (PreferenceManager) super.getSource();
  }

  public String getAppName() {
    return appName;
  }

  public String getPreferenceName() {
    return preferenceName;
  }
}
