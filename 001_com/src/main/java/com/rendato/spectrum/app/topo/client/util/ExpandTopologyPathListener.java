package com.rendato.spectrum.app.topo.client.util;

import java.util.EventListener;

/**
 * ExpandTopologyPathMessage calls this only with a non-null handle, and turns the boolean into the
 * message result.
 */
public interface ExpandTopologyPathListener extends EventListener {

	/**
	 * Expand the TopologyPath specified to a node which contains the handle. The
	 * handles can be a MODEL or ATTRIBUTE. If the handles exists in the 
	 * TreeView, the source view (TopologyTreeWindow) will select the node which 
	 * represents this handle. A new window that has a TreeView which contains
	 * the handle will be created and the node representing the handle will be
	 * selected. The actual processing of the TopologyPath view will happen 
	 * in Topology Tree View (TopologyTreeWindow).
	 * 
	 * @param handle is an object either MODEL or ATTRIBUTE.
	 * @return true if the action is handled, otherwise false.
	 */
	public boolean expandTopologyPath(Object handle);
	
}
