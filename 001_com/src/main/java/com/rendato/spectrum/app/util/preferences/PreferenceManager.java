package com.rendato.spectrum.app.util.preferences;

import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.awt.Component;

/**
 * Reads and writes preferences, each named by an application tag and a preference tag, for a user,
 * a group or the system (context object "com.rendato.PreferenceManager").
 * <p>
 * A getter returns the default when the preference is missing or holds another type. A setter
 * returns true when it stored a new value, and then tells the preference's listeners.
 */
public interface PreferenceManager extends ContextObject {

  public boolean getBoolean(String appTag, String preferenceTag, boolean defaultValue);

  public boolean setBoolean(String appTag, String preferenceTag, boolean value);

  public double getDouble(String appTag, String preferenceTag, double defaultValue);

  public boolean setDouble(String appTag, String preferenceTag, double value);

  public float getFloat(String appTag, String preferenceTag, float defaultValue);

  public boolean setFloat(String appTag, String preferenceTag, float value);

  public int getInteger(String appTag, String preferenceTag, int defaultValue);

  public boolean setInteger(String appTag, String preferenceTag, int value);

  public long getLong(String appTag, String preferenceTag, long defaultValue);

  public boolean setLong(String appTag, String preferenceTag, long value);

  public short getShort(String appTag, String preferenceTag, short defaultValue);

  public boolean setShort(String appTag, String preferenceTag, short value);

  public String getString(String appTag, String preferenceTag, String defaultValue);

  public boolean setString(String appTag, String preferenceTag, String value);

  public XmlValueObject getXmlValueObject(String appTag, String preferenceTag, XmlValueObject defaultValue);

  public boolean setXmlValueObject(String appTag, String preferenceTag, XmlValueObject value);

  public Object getArrayObject(String appTag, String preferenceTag, Object defaultValue);

  public boolean setArrayObject(String appTag, String preferenceTag, Object[] value);

  public Object getValue(String appTag, String preferenceTag, Object defaultValue);

  /**
   * Replaces the value of an existing preference.
   */
  public void setValue(String appTag, String preferenceTag, Object value);

  /**
   * Editor class specification of the preference, or null.
   */
  public String getEditor(String appTag, String preferenceTag);

  /**
   * Saves every preference of this manager.
   */
  public boolean saveUserPreferences();

  public boolean saveUserPreferences(String appName);

  public boolean saveUserPreferences(String appName, String prefName);

  public boolean saveUserPreferences(Component parent, Preference[] prefsToSave);

  /**
   * Like saveUserPreferences(appName, prefName), without waiting for the save to finish.
   */
  public boolean saveUserPreferencesAsync(String appName, String prefName);

  /**
   * Sets the given preferences back to their default values.
   */
  public boolean getDefaults(Component parent, Preference[] prefs);

  public boolean isLocked(String appTag, String preferenceTag);

  public String getLockOwner(String appTag, String preferenceTag);

  public boolean lockPreference(String appTag, String preferenceTag, PreferenceLevel level, String lockOwner);

  public boolean unlockPreference(String appTag, String preferenceTag, PreferenceLevel level);

  /**
   * The level (user, group, system) this manager works at.
   */
  public PreferenceLevel getPreferenceLevel();

  /**
   * The user or group whose preferences this manager holds.
   */
  public String getUserOrGroupName();

  /**
   * Adds a listener to an existing preference; false when there is no such preference.
   */
  public boolean addPreferenceListener(String appTag, String preferenceTag, PreferenceListener l);

  public boolean removePreferenceListener(String appTag, String preferenceTag, PreferenceListener l);

  public Preference[] getAllPreferences();
}
