/*
 * Edits a DesktopAlertPreference through a DesktopAlertSettingsPanel. getEditorComponent keeps
 * both the preference object and the panel it builds, and getPreferenceValue copies the panel's
 * current values back into that same object and returns it.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;

import java.awt.Component;

/**
 * An editor for the desktop alert preference.  It uses the
 * desktop alert settings panel as its editor component.
 */
public class DesktopAlertPreferenceEditor implements PreferenceEditor {

    private DesktopAlertPreference alertPref;
    private DesktopAlertSettingsPanel panel;

    public DesktopAlertPreferenceEditor() {

    }

    public Component getEditorComponent(String appName, String prefName, String label,
                                        Object prefValue, ApplicationContext context, PreferenceManager prefManager) {
        Component comp = null;

        // Any other value type yields a null component and leaves the stored fields unchanged.
        if (prefValue instanceof DesktopAlertPreference) {
            alertPref = (DesktopAlertPreference) prefValue;
            panel = new DesktopAlertSettingsPanel
                    (alertPref.getShowAlert(),
                            alertPref.getBeepAlert(),
                            alertPref.getDuration(),
                            alertPref.getTransparency(),
                            label,
                            prefManager);
            comp = panel;
        }

        return comp;
    }

    /**
     * The comp argument is ignored. This needs an earlier getEditorComponent call that received a
     * DesktopAlertPreference, since alertPref and panel are null before then.
     */
    public Object getPreferenceValue(Component comp) {

        alertPref.setShowAlert(panel.getShowAlert());
        alertPref.setBeepAlert(panel.getBeepAlert());
        alertPref.setDuration(panel.getDuration());
        alertPref.setTransparency(panel.getTransparency());

        return alertPref;
    }
}
