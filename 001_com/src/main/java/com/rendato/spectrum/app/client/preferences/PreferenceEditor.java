package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;

import java.awt.Component;

/**
 * getEditorComponent must run before getPreferenceValue on the same instance, because the editors
 * here keep state between the two calls. They return a null component for value types they do not
 * handle, and null from getPreferenceValue when nothing changed.
 */
public interface PreferenceEditor {

	/**
	 * Get the GUI that edits the specified preference. The result will be displayed in a dialog.
	 * 
	 * @param appTag	Application tag for the preference.
	 * @param prefTag	Preference tag for the preference.
	 * @param label	Label for the preference
	 * @param prefValue	Current value of the preference.
	 * @param context	Application context for the preference editing application.
	 * @param prefManager	Preference manager for the preference editing application
	 * @return	A component to edit the specified preference.
	 */
	public Component getEditorComponent(String appTag, String prefTag, String label, Object prefValue,
			ApplicationContext context, PreferenceManager prefManager);

	/**
	 * Get the value derived from the user's editing on the specified component.
	 * 
	 * @param comp	GUI component that the user has edited.
	 * @return	New value for the preference, or null if the value hasn't changed.
	 */
	public Object getPreferenceValue(Component comp);
}
