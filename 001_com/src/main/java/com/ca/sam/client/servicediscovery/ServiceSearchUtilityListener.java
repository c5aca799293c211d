package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.ObjRowList;

import java.util.List;

public interface ServiceSearchUtilityListener {
	/**
	 * Implementations can tell which request a callback answers by comparing cbRef by identity, as
	 * TextPanel does.
	 */
	public enum RESULT { SUCCESS, FAILURE }
	/**
	 * Called when a search completes or fails.
	 *
	 * @param res outcome of the search
	 * @param searchName name of the search
	 * @param objRowList result rows, <code>null</code> on failure
	 * @param cbRef reference passed when the search was created
	 */
	public void searchDataUpdated(RESULT res, String searchName, List<ObjRowList<CsModelHandle>> objRowList, Object cbRef);
}
