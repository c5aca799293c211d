/*
 * Supplies the preference editor for the four PrefLast kinds. getEditorComponent builds a
 * PrefLastEditPanel and stores it. getPreferenceValue reads the new value from that stored panel,
 * not from its comp argument, so it needs a prior getEditorComponent call.
 */
package com.ca.sam.client.topology.util.pref;

import com.rendato.spectrum.app.client.preferences.PreferenceEditor;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;

import java.awt.Component;

public class PrefLastEditor implements PreferenceEditor {

    private PrefLastEditPanel editPanel;

    @Override
    public Component getEditorComponent(String appName, String prefName, String label, Object prefValue,
            ApplicationContext appCtx, PreferenceManager prefManager) {
        // Any other value, including null, gets no editor, and null is returned.
        Component editor = null;
        if (prefValue instanceof PrefLastAction || prefValue instanceof PrefLastBoolean 
                || prefValue instanceof PrefLastInteger || prefValue instanceof PrefLastEnum) {
            editor = editPanel = new PrefLastEditPanel(prefName, (PrefLast) prefValue, label);
        }
        return editor;
    }

    @Override
    public Object getPreferenceValue(Component comp) {
        return editPanel.getPrefLast();
    }
}
