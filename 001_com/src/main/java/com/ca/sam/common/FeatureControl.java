/*
 * Lists switchable features, each with a fixed on/off flag and the version string recorded when it
 * was added; toString reports all three.
 */
package com.ca.sam.common;

public enum FeatureControl {
	
	CUSTOM_LOCALES(false,"3.2.1")
	
	;

	boolean isActive;
	String relAdded;
	private FeatureControl(boolean bIsActive,String added){
		this.isActive = bIsActive;
		this.relAdded = added;
	}
	public boolean isActive() {
		return isActive;
	}

	public String toString() {
		return "Name = " + name() + ", isActive = " + isActive() + ", relAdded = " + relAdded; 
	}
	 
}
