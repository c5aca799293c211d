/*
 * Holds the settings of one SLO (name, description, enabled flag, outage type and value,
 * thresholds, schedule handles and period handle) and compares two such beans field by field with
 * isDifferent. It also lists the numeric attribute ids of the SLO attributes, once as an int array
 * and once as an enum in the same order, so an enum constant's ordinal indexes its id in the
 * array.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.util.common.CsModelHandle;

public class SLABean {
    
    private String name;
    private String description;
    private boolean enabled;
    /**
     * Outage type starts at 0, the value of OUTAGE_TYPE_HEALTH; setOutageType stores any int
     * without checking it against the four OUTAGE_TYPE constants.
     */
    private int outageType = 0;
    private int outageValue = 0;
    private float validationThreshold;
    private int validationThreshType = 0;
    private float alarmThreshold;
    /**
     * The schedule setter and getter store and return the array reference itself, so changes made
     * to that array after setSchedules are seen by this bean.
     */
    private CsModelHandle[] schedules;
    private CsModelHandle period;
    
    public static final int OUTAGE_TYPE_HEALTH = 0;
    public static final int OUTAGE_TYPE_QUALITY = 1;
    public static final int OUTAGE_TYPE_RISK = 2;
    public static final int OUTAGE_TYPE_AVAILABILITY = 3;
    
    public static final int SLO_NAME = 131120;
    public static final int SLO_ENABLED = 131121;
    public static final int SLO_OUTAGE_TYPE = 131123;
    public static final int SLO_DESCRIPTION = 131125;
    public static final int SLO_VIOLATION_THRESH = 131126;
    public static final int SLO_VIOLATION_TYPE = 131127;
    public static final int SLO_ALARM_THRESH = 131128;
    public static final int SLO_OBJECTIVE_TYPE =131122;
    public static final int SLO_PERIOD = 131124;
    public static final int SLO_MET = 131130;
    public static final int SLO_ACTIVE = 131129;
    public static final int SLO_UPDATE_TIME = 131132;
    public static final int SLO_FAILURE_TIME = 131131;
    
    /**
     * Holds the thirteen ids in the same order as the enum of the same name below, so an enum
     * constant's ordinal picks its id: SLO_PERIOD has ordinal 8 and element 8 is 131124. Both
     * lists must be kept in step when an attribute is added.
     */
    public static final int[] SLO_ATTRS = new int[] {
	SLO_NAME, SLO_ENABLED, SLO_OUTAGE_TYPE,
	SLO_DESCRIPTION, SLO_VIOLATION_THRESH, SLO_VIOLATION_TYPE, 
	SLO_ALARM_THRESH, SLO_OBJECTIVE_TYPE, SLO_PERIOD, SLO_MET, 
	SLO_ACTIVE, SLO_UPDATE_TIME, SLO_FAILURE_TIME};

    public static enum SLO_ATTRS {SLO_NAME, SLO_ENABLED, SLO_OUTAGE_TYPE, 
    	SLO_DESCRIPTION, SLO_VIOLATION_THRESH, SLO_VIOLATION_TYPE, 
    	SLO_ALARM_THRESH, SLO_OBJECTIVE_TYPE, SLO_PERIOD, SLO_MET, 
    	SLO_ACTIVE, SLO_UPDATE_TIME, SLO_FAILURE_TIME};

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }
    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    /**
     * @return the outageType
     */
    public int getOutageType() {
        return outageType;
    }
    /**
     * @param outageType the outageType to set
     */
    public void setOutageType(int outageType) {
        this.outageType = outageType;
    }
    /**
     * @return the outageValue
     */
    public int getOutageValue() {
        return outageValue;
    }
    /**
     * @param outageValue the outageValue to set
     */
    public void setOutageValue(int outageValue) {
        this.outageValue = outageValue;
    }
    /**
     * @return the validationThreshold
     */
    public float getValidationThreshold() {
        return validationThreshold;
    }
    /**
     * @param validationThreshold the validationThreshold to set
     */
    public void setValidationThreshold(float validationThreshold) {
        this.validationThreshold = validationThreshold;
    }
    /**
     * @return the validationThreshType
     */
    public int getValidationThreshType() {
        return validationThreshType;
    }
    /**
     * @param validationThreshType the validationThreshType to set
     */
    public void setValidationThreshType(int validationThreshType) {
        this.validationThreshType = validationThreshType;
    }
    /**
     * @return the alarmThreshold
     */
    public float getAlarmThreshold() {
        return alarmThreshold;
    }
    /**
     * @param alarmThreshold the alarmThreshold to set
     */
    public void setAlarmThreshold(float alarmThreshold) {
        this.alarmThreshold = alarmThreshold;
    }
    /**
     * @return the schedules
     */
    public CsModelHandle[] getSchedules() {
        return schedules;
    }
    /**
     * @param schedules the schedules to set
     */
    public void setSchedules(CsModelHandle[] schedules) {
        this.schedules = schedules;
    }
    /**
     * @return the period
     */
    public CsModelHandle getPeriod() {
        return period;
    }
    /**
     * @param period the period to set
     */
    public void setPeriod(CsModelHandle period) {
        this.period = period;
    }
    
    /**
     * Compare the new bean with this bean to verify if they are different.
     * @param newBean
     * @return true if different
     */
    public boolean isDifferent(SLABean newBean) {
	// A null bean counts as different from any bean.
	if(newBean == null) {
	    return true;
	}
	
	// Strings match ignoring case, so "Gold" and "gold" are not a difference; a null name matches
	// only a null name.
	if(newBean.name == null ? this.name != null : ! newBean.name.equalsIgnoreCase(this.name)) {
	    return true;
	}
	
	// Same case-insensitive, null-matches-only-null rule as the name.
	if(newBean.description == null ? this.description != null : ! newBean.description.equalsIgnoreCase(this.description)) {
	    return true;
	}
	
	if(newBean.enabled != this.enabled) {
	    return true;
	}
	
	if(newBean.outageType != this.outageType) {
	    return true;
	}
	
	if(newBean.outageValue != this.outageValue) {
	    return true;
	}
	
	// Thresholds are compared exactly, with no tolerance.
	if(newBean.validationThreshold != this.validationThreshold) {
	    return true;
	}
	
	if(newBean.validationThreshType != this.validationThreshType) {
	    return true;
	}
	
	if(newBean.alarmThreshold != this.alarmThreshold) {
	    return true;
	}
	
	// A null schedule array and an empty one count as the same: null here against length 0 there
	// passes both of these checks, and the block below needs both arrays to be non-null.
	if(newBean.schedules == null && this.schedules != null && this.schedules.length > 0) {
	    return true;
	}
	
	if(newBean.schedules != null && newBean.schedules.length > 0 && this.schedules == null) {
	    return true;
	}
	
	if(newBean.schedules != null && this.schedules != null) {
	    if(newBean.schedules.length != this.schedules.length) {
		return true;
	    }
	    
	    // Each new handle must occur somewhere in this bean's array, in any order. Only this
	    // direction is checked, so with equal lengths {A, A} against {A, B} finds every element
	    // and counts as no difference.
	    for(int i = 0; i < newBean.schedules.length; i++) {
		boolean found = false;
		
		for(int j = 0; j < this.schedules.length; j++) {
		    if(newBean.schedules[i].getModelHandle() == this.schedules[j].getModelHandle()) {
			found = true;
			break;
		    }
		}
		
		if( ! found) {
		    return true;
		}
	    }
	}
	
	// Unlike schedules, a period has no empty form: null matches only null.
	if(newBean.period == null && this.period != null) {
	    return true;
	}
	
	if(newBean.period != null && this.period == null) {
	    return true;
	}
	
	// Periods are compared by model handle value, as schedules are.
	if(newBean.period != null && this.period != null && newBean.period.getModelHandle() != this.period.getModelHandle()) {
	    return true;
	}
	
	// Reached only when every field matched under the rules above.
	return false;
    }
}
