package com.rendato.spectrum.app.util.preferences;

import com.rendato.spectrum.app.util.context.ContextObject;

import java.awt.Component;

/**
 * Imports and exports preferences for the preference dialog (context object
 * "com.rendato.PreferenceImportExport").
 */
public interface PreferenceImportExport extends ContextObject {

  public boolean canImportPreferences();

  public boolean canExportPreferences();

  /**
   * Sets the given preferences from an outside source; false when nothing was imported.
   */
  public boolean importPreferences(Component parent, Preference[] prefsToImport);

  /**
   * Writes the given preferences to an outside destination; false on failure.
   */
  public boolean exportPreferences(Component parent, Preference[] prefsToExport);
}
