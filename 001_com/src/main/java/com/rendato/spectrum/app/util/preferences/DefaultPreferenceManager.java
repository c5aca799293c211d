package com.rendato.spectrum.app.util.preferences;

import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Component;

/**
 * A preference manager with no store behind it: it starts empty, preferences set on it live as
 * long as it does, and saving keeps nothing. Used where no real manager can be had.
 */
public class DefaultPreferenceManager extends AbstractPreferenceManager {

  public DefaultPreferenceManager(ApplicationContext context, String id) {
  }

  /**
   * There is nothing to load.
   */
  protected boolean getPreferences() {
    return true;
  }

  public boolean saveUserPreferences() {
    return false;
  }

  public boolean saveUserPreferences(String appName) {
    return false;
  }

  public boolean saveUserPreferences(String appName, String prefName) {
    return false;
  }

  public boolean saveUserPreferences(Component parent, Preference[] prefsToSave) {
    return false;
  }

  public boolean saveUserPreferencesAsync(String appName, String prefName) {
    return false;
  }

  /**
   * There are no defaults to go back to.
   */
  public boolean getDefaults(Component parent, Preference[] prefs) {
    return false;
  }
}
