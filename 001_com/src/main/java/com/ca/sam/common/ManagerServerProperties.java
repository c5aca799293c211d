package com.ca.sam.common;

import java.io.Serializable;
import java.util.Properties;

/**
 * Information about the Manager Server.
 */
public class ManagerServerProperties implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * ID of the domain.
	 */
	public long domainID;

	/**
	 * Version of the Manager Server.
	 */
	public String version;

	/**
	 * Properties of the Manager Server.
	 */	
	public Properties properties;

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// domainID prints in hex, so 255 shows as 0xff.
		return "domainID: 0x" + Long.toHexString(domainID) + ", version: " + version + ", properties: " + properties;
	}
	
	/**
	 * @param propertyName the name of the property to return. 
	 * @return the string value of the property with the name supplied.
	 */
	public String getProperty(String propertyName) {
		// properties must be set before calling this; a name that is not present returns null.
		return this.properties.getProperty(propertyName);
	}
}
