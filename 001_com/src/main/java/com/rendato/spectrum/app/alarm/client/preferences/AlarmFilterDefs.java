package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.util.attribute.AttributeFilterDefs;

/**
 * Tag names and values shared by the parser for reading and writing alarm filter XML. Renaming a
 * tag stops saved filters written with the old name from being recognised.
 */
public interface AlarmFilterDefs extends AttributeFilterDefs {

	/**
	 * Compared with equals, so matching is case-sensitive: "True" or "TRUE" matches neither this
	 * nor FALSE.
	 */
	String TRUE = "true";

	/**
	 * Text that is neither TRUE nor FALSE leaves the maintenance and service-or-ci settings at
	 * their parser default of true.
	 */
	String FALSE = "false";
 	/** Complex Filter Name XML field name */
	String COMPLEX_FILTER_NAME_XML_TAG = "name";
	/** Current Alarm Filter Name XML field name */
	String CURRENT_FILTER_NAME_XML_TAG = "current";

 	/** Complex Filter Node XML element name */
	String COMPLEX_FILTER_XML_TAG = "complex-filter";

 	/** Simple Filter Node XML element name */
	String SIMPLE_FILTER_XML_TAG = "simple-filter";

	/** Service Only Or All For CI filter XML element name */
	String SERVICE_ONLY_OR_ALL_FOR_CI_XML_TAG = "service-or-ci";

	/** Maintenance State filter XML element name */
	String MAINTENANCE_XML_TAG = "maintenance";
	
	/** Acknowledge State filter XML element name */
	String ACKNOWLEDGE_STATE_XML_TAG = "acknowledged-state";
	/** Both acknowledged and not acknowledged alarms are shown */
	String ACKNOWLEDGED_AND_NOT_XML_TAG = "acknowledged-and-not";
	/** value for _ALARM_ATTR_ACKNOWLEDGE_STATE, both; */
	int ACKNOWLEDGED_AND_NOT = 0;

	/** Only Acknowledged alarms are shown */
	String ACKNOWLEDGED_ONLY_XML_TAG = "acknowledged-only";
	/** value for _ALARM_ATTR_ACKNOWLEDGE_STATE, Only
	 * Acknowledged alarms are shown */
	int ACKNOWLEDGED_ONLY = 1;

	/** Only non-Acknowledged alarms are shown */
	String NON_ACKNOWLEDGED_ONLY_XML_TAG = "non-acknowledged-only";
	/** value for _ALARM_ATTR_ACKNOWLEDGE_STATE,
	 * non-Acknowledged alarms are shown */
	int NON_ACKNOWLEDGED_ONLY = 2;

	/** `signaled' severity */
	Integer SIGNALED = new Integer(1);
	/** `signaled' severity XML element name */
	String SIGNALED_XML_TAG = "signaled";

	/** `major' severity */
	String MAJOR_XML_TAG = "major";
	/** `major' severity */
	Integer MAJOR = new Integer(2);

	/** `critical' severity */
	String CRITICAL_XML_TAG = "critical";
	/** `critical' severity */
	Integer CRITICAL = new Integer(3);

	/** `down' severity */
	String DOWN_XML_TAG = "down";
	/** `down' severity */
	Integer DOWN = new Integer(4);

	/** `unknown' severity */
	String UNKNOWN_XML_TAG = "unknown";
	/** `unknown' severity */
	Integer UNKNOWN = new Integer(5);

	/** Show severities filter XML element name */
	String SHOW_SEVERITY_XML_TAG = "show-severities";

	/** Hide severities filter XML element name */
	String HIDE_SEVERITY_XML_TAG = "hide-severities";

	/** Show impacts filter XML element name */
	String SHOW_IMPACT_XML_TAG = "show-impacts";

	/** Hide impacts filter XML element name */
	String HIDE_IMPACT_XML_TAG = "hide-impacts";

	/** Show domains filter XML element name */
	String SHOW_DOMAINS_XML_TAG = "show-domains";

	/** Hide domains filter XML element name */
	String HIDE_DOMAINS_XML_TAG = "hide-domains";

	/** Attribute filter XML element name */
	String ATTR_FILTER_XML_TAG = "attr-filter";

	/** Show model class filter XML element name */
	String SHOW_MODEL_CLASSES_XML_TAG = "show-model-class";

	/** Hide model class filter XML element name */
	String HIDE_MODEL_CLASSES_XML_TAG = "hide-model-class";

	/** Show model families filter XML element name */
	String SHOW_MODEL_FAMILES_XML_TAG = "show-model-families";

	/** Hide model families filter XML element name */
	String HIDE_MODEL_FAMILES_XML_TAG = "hide-model-families";
}
