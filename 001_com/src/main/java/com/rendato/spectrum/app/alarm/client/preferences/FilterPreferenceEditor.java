/*
 * Shows a single button for an alarm filter preference. Pressing it opens JAlarmFilterEditor on
 * the current filter. getPreferenceValue returns the filter held after the last edit, or the
 * original one if no edit produced a result.
 */
package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.client.preferences.PreferenceEditor;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * PreferenceEditor which uses JAlarmFilterEditor to
 * edit the alarm filter preference.
 */
public class FilterPreferenceEditor implements PreferenceEditor  {
	
    private AlarmFilterPreference  filterPref;
	
	
	@Override
	public Component getEditorComponent(String appName, String prefName,
			String label, Object prefValue, final ApplicationContext context,
			final PreferenceManager prefManager)
	{
		Component        comp = null;
		
        if(prefValue instanceof AlarmFilterPreference)
        {
        	filterPref = (AlarmFilterPreference)prefValue;
        	filterPref.setPreferenceManager(prefManager);
        	// The preference manager is attached first, and named filters are migrated before the
        	// button exists, so every dialog opened later sees both.
        	filterPref.migrateNamedFilters();
            final JButton  btn = new JButton(ResourceManager.getString
            									(FilterPreferenceEditor.class, "btn", null));
            
            btn.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    JAlarmFilterEditor fe = new JAlarmFilterEditor(btn, context, prefManager, 
                    											   filterPref, null, false);
                    fe.setVisible(true);
                    // A null result leaves the previous filter in place.
                    if (fe.getResultingFilterPref() != null)
                    {
                    	filterPref = fe.getResultingFilterPref();
                    }
                }
            });
            comp = btn;
        }
		
		return comp;
	}

	
	@Override
	public Object getPreferenceValue(Component comp) {
		// Null until getEditorComponent has received an AlarmFilterPreference.
		return filterPref;
	}

}
