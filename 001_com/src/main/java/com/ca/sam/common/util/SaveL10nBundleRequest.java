/*
 * Serializable request pairing a target locale with the Properties bundle to store for it, sent to
 * the PATH given here. Both values are stored as passed, including null, and can be replaced
 * through the setters.
 */
package com.ca.sam.common.util;

import com.rendato.spectrum.app.util.common.LocaleInfo;

import java.io.Serializable;
import java.util.Properties;

public class SaveL10nBundleRequest implements Serializable {
	private static final long serialVersionUID = 3200L;

	public static final String PATH = "dynamicJNLP/saveL10nBundle";


	private LocaleInfo targetLocale;
	private Properties properties;

	/**
	 * The bundle is kept by reference, so changes made to it before sending are carried along.
	 */
	public SaveL10nBundleRequest(LocaleInfo locale, Properties bundle){
		this.targetLocale = locale;
		this.properties = bundle;
	}




	/**
	 * @return the targetLocale
	 */
	public LocaleInfo getTargetLocale() {
		return targetLocale;
	}
	/**
	 * @param targetLocale the targetLocale to set
	 */
	public void setTargetLocale(LocaleInfo targetLocale) {
		this.targetLocale = targetLocale;
	}
	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * @param properties the properties to set
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}



}
