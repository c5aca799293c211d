package com.rendato.spectrum.app.topo.common.search;

import java.util.HashMap;

/**
 * The <code>SearchResultData</code> contains a list of displayable attributes for a search result.
 * <ul>
 * <li>The <code>Map</code> entries are pairs of id (CS_small) - value (Object).</li>
 * <li>The <code>isMonitored</code> flag indicates if the result is monitored.</li>
 * </ul>
 */
public class SearchResultData extends HashMap<Integer,Object> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * This flag is not a map entry, so the equals and hashCode inherited from HashMap ignore it.
	 */
	private boolean isMonitored;
	
	public SearchResultData(boolean isMonitored) {
		super();
		this.isMonitored= isMonitored;
	}

	public boolean isMonitored() {
		return isMonitored;
	}

	public void setMonitored(boolean isMonitored) {
		this.isMonitored= isMonitored;
	}
}
