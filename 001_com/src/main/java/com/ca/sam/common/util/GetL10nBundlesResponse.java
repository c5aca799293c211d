/*
 * Serializable response holding one result item per locale, each with a status and a Properties
 * bundle. Callers add items with addResponse and look them up by locale; a lookup returns the
 * first item whose locale equals the one given.
 */
package com.ca.sam.common.util;

import com.rendato.spectrum.app.util.common.LocaleInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GetL10nBundlesResponse implements Serializable {
	private static final long serialVersionUID = 3200L;

	public static enum STATUS {OK, NOT_FOUND, ERROR} ;

	/**
	 * Inner, non-static class, so each item also holds a reference to its enclosing response when
	 * serialized.
	 */
	class ResItem implements Serializable{
		private static final long serialVersionUID = 3200L;
		LocaleInfo localeInfo;
		STATUS status;
		Properties properties;

		public ResItem(LocaleInfo localeInfo, STATUS status){
			this.localeInfo = localeInfo;
			this.status = status;
			this.properties = new Properties();
		}

		public ResItem(LocaleInfo localeInfo, STATUS status, Properties properties){
			this.localeInfo = localeInfo;
			this.status = status;
			this.properties = properties;
		}
	}

	List<ResItem> resItemList = new ArrayList<ResItem>();

	public GetL10nBundlesResponse(){
		this.resItemList = new ArrayList<ResItem>();
	}

	/**
	 * A null bundle is swapped for an empty Properties, so bundles added through this method are
	 * never null.
	 */
	public void addResponse(LocaleInfo localeInfo, STATUS status, Properties properties){
		ResItem resItem = null == properties 
							? new ResItem(localeInfo, status)
							: new ResItem(localeInfo, status, properties);

		this.resItemList.add(resItem);
	}

	/**
	 * A locale with no matching item reports ERROR rather than NOT_FOUND.
	 */
	public STATUS getResponseStatus(LocaleInfo localeInfo){
		ResItem resItem = this.getResItem(localeInfo);
		return null == resItem
				? STATUS.ERROR
				: resItem.status;
	}

	public Properties getResponseBundle(LocaleInfo localeInfo){
		ResItem resItem = this.getResItem(localeInfo);
		return null == resItem
				? null
				: resItem.properties;
	}

	private ResItem getResItem(LocaleInfo localeInfo){		
		if(null == this.resItemList) return null;

		for(ResItem resItem : resItemList){
			if(resItem.localeInfo.equals(localeInfo)){
				return resItem;
			}
		}
		return null;

	}
}
