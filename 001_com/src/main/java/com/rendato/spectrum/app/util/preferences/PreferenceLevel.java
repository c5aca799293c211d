package com.rendato.spectrum.app.util.preferences;

/**
 * The level a preference manager works at, and the level a preference is locked at. The names
 * are those written in preference ids and the "lock-level" attribute.
 */
public final class PreferenceLevel {
  public static final PreferenceLevel UNDEFINED = new PreferenceLevel(0, "undefined");
  public static final PreferenceLevel USER = new PreferenceLevel(1, "user");
  public static final PreferenceLevel GROUP = new PreferenceLevel(2, "group");
  public static final PreferenceLevel SYSTEM = new PreferenceLevel(3, "system");

  private static final PreferenceLevel[] LEVELS = {USER, GROUP, SYSTEM};

  private final int value;
  private final String name;

  private PreferenceLevel(int value, String name) {
    this.value = value;
    this.name = name;
  }

  /**
   * The level named "user", "group" or "system" (any letter case); UNDEFINED for any other text or
   * null.
   */
  public static PreferenceLevel evaluate(String name) {
    if (name != null) {
      for (int i = 0; i < LEVELS.length; i++) {
        if (LEVELS[i].name.equalsIgnoreCase(name.trim())) {
          return LEVELS[i];
        }
      }
    }
    return UNDEFINED;
  }

  public int value() {
    return value;
  }

  public String toString() {
    return name;
  }
}
