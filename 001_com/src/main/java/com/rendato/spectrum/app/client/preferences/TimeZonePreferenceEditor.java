/*
 * Shows one check box that sets the time zone preference to UTC or clears it, returning a new
 * value only when the box has changed from its starting state.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;

import javax.swing.JCheckBox;

/**
 * Editor implementation that uses a check box to choose UTC as the time zone preference value.
 */
public class TimeZonePreferenceEditor implements PreferenceEditor {

    private static final String UTC_TZ_ID = "UTC";
    private boolean prevSetting = false;
    private JCheckBox useUTCCB;

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.client.preferences.PreferenceEditor#getEditorComponent(java.lang.String, java.lang.String, java.lang.String, java.lang.Object, com.rendato.spectrum.app.util.context.ApplicationContext, com.rendato.spectrum.app.util.preferences.PreferenceManager)
     */
    @Override
    public Component getEditorComponent(String appName, String prefName, String label, Object prefValue,
                                        ApplicationContext context, PreferenceManager prefManager) {
        Component comp = null;

        if (prefValue instanceof String) {

            // Only the exact string "UTC" starts the box checked; any other string, including the
            // empty one, starts it unchecked.
            prevSetting = UTC_TZ_ID.equals((String) prefValue);
            useUTCCB = new JCheckBox(ResourceManager.getString(TimeZonePreferenceEditor.class, "label"));
            useUTCCB.setSelected(prevSetting);
            comp = useUTCCB;
        }

        return comp;
    }

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.client.preferences.PreferenceEditor#getPreferenceValue(java.awt.Component)
     */
    @Override
    public Object getPreferenceValue(Component comp) {

        String value = null;

        boolean selected = useUTCCB.isSelected();
        if (selected != prevSetting) {
            // Null is returned when the box is unchanged, so a stored zone other than UTC is kept
            // if the box stays clear. A change yields "UTC" or the empty string.
            value = selected ? UTC_TZ_ID : "";
        }

        return value;
    }
}
