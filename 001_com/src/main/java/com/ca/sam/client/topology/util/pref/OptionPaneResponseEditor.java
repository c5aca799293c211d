/*
 * Supplies the preference editor for OptionPaneResponse values. getEditorComponent builds an
 * OPREditPanel and stores it. getPreferenceValue reads the edited value from that stored panel,
 * not from its comp argument, so getEditorComponent must run first.
 */
package com.ca.sam.client.topology.util.pref;

import com.rendato.spectrum.app.client.preferences.PreferenceEditor;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;

import java.awt.Component;

public class OptionPaneResponseEditor implements PreferenceEditor {

    private OPREditPanel editPanel;

    @Override
    public Component getEditorComponent(String appName, String prefName, String label, Object prefValue,
            ApplicationContext appCtx, PreferenceManager prefManager) {
        // Any other value, including null, gets no editor, and null is returned.
        Component editor = null;
        if (prefValue instanceof OptionPaneResponse) {
            editor = editPanel = new OPREditPanel(prefName, (OptionPaneResponse) prefValue, label);
        }
        return editor;
    }

    @Override
    public Object getPreferenceValue(Component comp) {
        return editPanel.getPrefOPR();
    }
}
