/*
 * Serializable response listing the available locales; it starts with an empty list that
 * addLocaleInfo appends to, and getLocaleList returns that same live list.
 */
package com.ca.sam.common.util;

import com.rendato.spectrum.app.util.common.LocaleInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetL10nLocalesResponse implements Serializable {
	private static final long serialVersionUID = 3200L;

	private List<LocaleInfo> localeList;

	public GetL10nLocalesResponse(){
		this.localeList = new ArrayList<LocaleInfo>();
	}

	public void addLocaleInfo(LocaleInfo localeInfo){
		this.localeList.add(localeInfo);
	}

	public List<LocaleInfo> getLocaleList(){
		return this.localeList;
	}

}
