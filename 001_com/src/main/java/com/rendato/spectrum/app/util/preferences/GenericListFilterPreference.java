package com.rendato.spectrum.app.util.preferences;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.PrefixContextFilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A user's list of names that filters a list of choices, kept in the "common" preferences:
 * <ul>
 * <li>&lt;name&gt;: the names (a String array);</li>
 * <li>&lt;name&gt;-opt-in: true (the default) when only the listed names are wanted, false when the
 * listed names are the unwanted ones.</li>
 * </ul>
 * A context object with the id generateContextName(name); it follows changes of both preferences.
 */
public class GenericListFilterPreference implements ContextObject, PreferenceListener {

  public static final String CONTEXT_NAME_PREFIX = "com.rendato.GenericListFilterPreference@";

  public static final String PREFERENCE_APP = "common";

  public static final String OPT_IN_SUFFIX = "-opt-in";

  static {
    ContextFactory.registerContextObject(new PrefixContextFilter(CONTEXT_NAME_PREFIX,
        GenericListFilterPreference.class));
  }

  private String preferenceName;
  private PreferenceManager prefManager;
  private Set<String> names;
  private boolean optIn = true;
  private boolean started = false;

  public GenericListFilterPreference(ApplicationContext context, String id) {
    preferenceName = id.substring(id.indexOf('@') + 1);
  }

  /**
   * The context object id of the filter kept in the named preference.
   */
  public static String generateContextName(String preferenceName) {
    return CONTEXT_NAME_PREFIX + preferenceName;
  }

  public void start(ApplicationContext context) throws ContextException {
    prefManager = (PreferenceManager) ContextFactory.getContextObject("com.rendato.PreferenceManager", "global",
        context);
    read();
    prefManager.addPreferenceListener(PREFERENCE_APP, preferenceName, this);
    prefManager.addPreferenceListener(PREFERENCE_APP, preferenceName + OPT_IN_SUFFIX, this);
    started = true;
  }

  public boolean isStarted() {
    return started;
  }

  public void stop() {
    if (prefManager != null) {
      prefManager.removePreferenceListener(PREFERENCE_APP, preferenceName, this);
      prefManager.removePreferenceListener(PREFERENCE_APP, preferenceName + OPT_IN_SUFFIX, this);
    }
    started = false;
  }

  private synchronized void read() {
    Object value = prefManager.getArrayObject(PREFERENCE_APP, preferenceName, null);
    names = (value instanceof Object[]) ? new HashSet(Arrays.asList((Object[]) value)) : null;
    optIn = prefManager.getBoolean(PREFERENCE_APP, preferenceName + OPT_IN_SUFFIX, true);
  }

  public void valueChanged(PreferenceEvent e) {
    read();
  }

  /**
   * True when the user has set the list.
   */
  public synchronized boolean isUsable() {
    return names != null;
  }

  /**
   * True when the listed names are the wanted ones, false when they are the unwanted ones.
   */
  public synchronized boolean isAnOptInList() {
    return optIn;
  }

  public synchronized boolean contains(String name) {
    return names != null && names.contains(name);
  }
}
