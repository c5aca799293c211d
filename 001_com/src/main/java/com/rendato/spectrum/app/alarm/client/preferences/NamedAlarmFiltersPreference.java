/*
 * Holds a set of named alarm filters read from XML: fromXml hands the element to the inherited
 * parseFilters. Each accessor for a single current filter, its name, state or symptom flag throws
 * UnsupportedOperationException, so callers may use this object only as a filter collection.
 */
package com.rendato.spectrum.app.alarm.client.preferences;

import org.jdom.Element;

public class NamedAlarmFiltersPreference extends AlarmFilterPreference {

	public static final String ATTRIBUTE_NAME = "named-alarm-filters";
	
	public void fromXml(Element element) {	parseFilters(element); }
	
	public String getFilterString() { throw new UnsupportedOperationException("getFilterString"); }
	
	public void setCurrentFilterName(String name) { throw new UnsupportedOperationException("setCurrentFilterName"); }
	
	public void setCurrentFilter(AlarmFilterPreference.ComplexFilter filter) { throw new UnsupportedOperationException("setCurrentFilter"); }
	
	public int getPrimaryState() { throw new UnsupportedOperationException("getPrimaryState"); }
	
	public boolean getFilterSymptoms() { throw new UnsupportedOperationException("getFilterSymptoms"); }
}
