package com.ca.sam.common.util;

import com.rendato.spectrum.app.util.common.LocaleInfo;

import java.io.Serializable;

public class SaveL10nBundleResponse implements Serializable {
	private static final long serialVersionUID = 3200L;

	public static enum STATUS {SAVED, UPDATED, ERROR};

	private LocaleInfo targetLocale;
	private STATUS status;

	public SaveL10nBundleResponse(LocaleInfo locale){
		this.targetLocale = locale;
		// Status starts as ERROR, so a response whose status is never set reports failure.
		this.status = STATUS.ERROR;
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
	 * @return the status
	 */
	public STATUS getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(STATUS status) {
		this.status = status;
	}


	
}
