package com.ca.sam.client.topology.chart;

import com.ca.sam.client.topology.action.ActionControl;
import com.ca.sam.client.topology.util.pref.TopoPref;

import java.util.Hashtable;

/**
 * Describes the chart settings consistigng of the general chart options such as whether
 * to show lists, whether toolbox is active and currently selected tool
 *
 */
public class ChartSettings extends Hashtable<String, Object> {
		
		private static final long serialVersionUID = 1L;

		// Settings keyword
		
    	public static final String SETTINGS_TOOL = "tool";						// Mouse Mode: Active tool 
    	public static final String SETTINGS_COMPLEX = "complex";				// Chart mode: Current complexity
    	public static final String SETTINGS_DIVLOC = "divloc";					// Location of splitter between top and bottom parts of the window (below chart)
    	public static final String SETTINGS_LISTS = "lists";					// Whether lists are visible 
    	public static final String SETTINGS_OVIEW = "oview";					// Whether overview panel is visible 
    	public static final String SETTINGS_SPOT = "spot";						// Splitter location within the bottom part of the window (CI lists)
    	
    	public ChartSettings(TopoChart chart) {
    		// The lists flag is read with the WorkMode ordinal as its mode. The other preferences
    		// use iMode (6 viewer, 5 editor).
    		int iState = TopoChart.Role.VIEWER == chart.getRole() ? ActionControl.WorkMode.VIEW.ordinal() : ActionControl.WorkMode.EDIT.ordinal();
    		// Preference mode: 6 for the viewer, 5 for the editor
    		int iMode = TopoChart.Role.VIEWER == chart.getRole() ? 6 : 5;
    		// The viewer reads chart complexity and the editor reads model complexity, both stored
    		// under SETTINGS_COMPLEX.
    		TopoPref.Item cmplx = TopoChart.Role.VIEWER == chart.getRole() ? TopoPref.Item.chart_complexity : TopoPref.Item.model_complexity;
    		// Only complexity, divider and the two visibility flags are seeded. SETTINGS_TOOL and
    		// SETTINGS_SPOT stay absent, so their getters return the caller's default.
    		setIntValue( SETTINGS_COMPLEX, TopoPref.getEnumPref(cmplx, iMode, 0));
    		setIntValue( SETTINGS_DIVLOC, TopoPref.getIntegerPref(TopoPref.Item.divloc, iMode, -1));
    		setBoolValue( SETTINGS_LISTS, TopoPref.getBooleanPref(TopoPref.Item.show_lists, iState, false));
    		setBoolValue( SETTINGS_OVIEW, TopoPref.getBooleanPref(TopoPref.Item.show_overview, iMode, false));
    		
    	}
    	
    	public void clear() { super.clear(); }
    	
    	public int getIntValue(String strSettingName) {
    		return( getIntValue( strSettingName, 0) );
    	}
    	
    	/**
    	 * Returns iDefault when the key is missing or holds another type, e.g. a Boolean. A null
    	 * name throws NullPointerException, because Hashtable rejects null keys.
    	 */
    	public int getIntValue(String strSettingName, int iDefault) {
    		int iRes = iDefault;
    		Object val = this.get(strSettingName);
    		if( val instanceof Integer )
    			iRes = ((Integer)val).intValue();
    		return( iRes);
    	}
    	
    	public void setIntValue(String strSettingName, int iVal) {
    		this.put( strSettingName, iVal );
    	}

    	public boolean getBoolValue(String strSettingName, boolean bDefault) {
    		boolean bRes = bDefault;
    		Object val = this.get(strSettingName);
    		if( val instanceof Boolean )
    			bRes = ((Boolean)val).booleanValue();
    		return( bRes);
    	}
    	
    	public void setBoolValue(String strSettingName, boolean bVal) {
    		this.put( strSettingName, bVal);
    	}

    	/**
    	 * A null strDefault comes back unchanged when no String is stored.
    	 */
    	public String getStringValue(String strSettingName, String strDefault) {
    		String strRes = strDefault;
    		Object val = this.get(strSettingName);
    		if( val instanceof String )
    			strRes = (String)val;
    		return( strRes);
    	}
    	
    	/**
    	 * A null strVal throws NullPointerException, because Hashtable rejects null values.
    	 */
    	public void setStringValue(String strSettingName, String strVal) {
    		this.put( strSettingName, strVal );
    	}
	}
