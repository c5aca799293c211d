package com.rendato.spectrum.app.alarm.client.preferences;

/** 
 * <p>Listener who will be notified whenever preference for alarm filter changes.
 */
public interface AlarmFilterPrefListener
{
	/**
	 * Called when the currently active alarm filter changes.
	 *
	 * @param filterPref   the currently active filter
	 */
	public void alarmFilterChanged(AlarmFilterPreference filterPref);
}
