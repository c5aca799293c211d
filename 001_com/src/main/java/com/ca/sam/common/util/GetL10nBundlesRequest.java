/*
 * Serializable request naming the locales whose localization bundles are wanted, with the PATH it
 * is sent to.
 */
package com.ca.sam.common.util;

import com.rendato.spectrum.app.util.common.LocaleInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetL10nBundlesRequest implements Serializable {
	private static final long serialVersionUID = 3200L;

	public static final String PATH = "dynamicJNLP/getL10nBundles";

	private List<LocaleInfo> localeList;

	public GetL10nBundlesRequest(LocaleInfo localeInfo){
		this.localeList = new ArrayList<LocaleInfo>();
		if(null != localeInfo){
			this.localeList.add(localeInfo);
		}
	}

	/**
	 * A null list becomes an empty one; any other list is kept by reference, not copied.
	 */
	public GetL10nBundlesRequest(List<LocaleInfo> localeList){
		this.localeList = null == localeList 
							? new ArrayList<LocaleInfo>()
							: localeList; 
	}

	public List<LocaleInfo> getLocaleList() {
		return localeList;
	}

	public void setLocaleList(List<LocaleInfo> localeList) {
		this.localeList = localeList;
	}

}
