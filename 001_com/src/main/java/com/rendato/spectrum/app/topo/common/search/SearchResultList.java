package com.rendato.spectrum.app.topo.common.search;

import java.util.ArrayList;

/**
 * A list of <code>SearchResultData</code>
 *
 */
public class SearchResultList extends ArrayList<SearchResultData> {
	private static final long serialVersionUID = 1L;
	/**
	 * ArrayList equality ignores this flag. It only tells callers that the results stopped at the
	 * limit.
	 */
	private boolean maxReached= false;

	/**
	 * @param maxReached flag that <code>MAX_RESULTS</code> was reached
	 */
	public void setMaxReached(boolean maxReached) {
		this.maxReached= maxReached;
	}
	
	/**
	 * @return boolean <code>maxReached</code> flag
	 */	
	public boolean isMaxReached() {
		return maxReached;
	}
	
}
