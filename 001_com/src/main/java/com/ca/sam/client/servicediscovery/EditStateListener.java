package com.ca.sam.client.servicediscovery;

import java.util.EventListener;

/**
 * Receives edit-state changes delivered through EditStateMessage.fireMessage, which returns this
 * method's result.
 */
public interface EditStateListener extends EventListener {
	/**
	 * Notification that the edit state has changed.
	 * @param name The name identifying who sent the message.
	 * @param context Contextual information about the edit state.
	 * @return True if the event has been handled, else false.
	 */
	public Boolean editStateChanged(String name, Object context);
}
