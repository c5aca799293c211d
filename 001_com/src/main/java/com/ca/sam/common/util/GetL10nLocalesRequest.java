/*
 * Serializable request carrying the locale of the asking client, sent to the PATH given here; the
 * accessors read and replace that one locale.
 */
package com.ca.sam.common.util;

import java.io.Serializable;
import java.util.Locale;

public class GetL10nLocalesRequest implements Serializable {
	private static final long serialVersionUID = 3200L;

	public static final String PATH = "dynamicJNLP/getL10nLocales";

	private Locale requestingLocale;

	public GetL10nLocalesRequest(Locale locale){
		this.requestingLocale = locale;
	}

	/**
	 * @return the requestingLocale
	 */
	public Locale getReqestingLocale() {
		return requestingLocale;
	}

	/**
	 * @param locale the requestingLocale to set
	 */
	public void setReqestingLocale(Locale locale) {
		this.requestingLocale = locale;
	}

}
