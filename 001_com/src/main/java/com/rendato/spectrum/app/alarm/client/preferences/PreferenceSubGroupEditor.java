package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.util.context.ApplicationContext;

/**
 * This is one page of a preference dialog. initialize loads the page from a preference object, and
 * applyChanges writes the edits back into it.
 */
public interface PreferenceSubGroupEditor {

	/**
	 * Return a string representing the name of the preference group
	 * represented by this object
	 */
	public String getPreferenceGroupName();
	
	/**
	 * Initialize the subgroup with the given object.
	 */
	public void initialize(Object pref, ApplicationContext context);
	
	/**
	 * Apply changes to the given object.
	 */
	public boolean applyChanges(Object pref, ApplicationContext context);
	
    /**
     * Method to enable or disable the panel components.
     */
	public void setEnabled(boolean isEnabled);
	
}
