/*
 * Callback for objects that receive GraphEvent notifications.
 */
package com.ca.sam.client.topology.tsgraph;

public interface GraphEventListener {

	//----
	// onGraphEvent()
	//----
	abstract public void onGraphEvent(GraphEvent ge);

}
