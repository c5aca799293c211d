/*
 * Model listener that claims interest in every change yet ignores each attribute change it
 * receives.
 */
package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.common.CsModelHandle;

class dummyListenerMR implements ModelListener {
	public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue,
			Object newValue) {
	}

	/**
	 * Returns true for any handle and attribute ID.
	 */
	public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
		return true;
	}
}
