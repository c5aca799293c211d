package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

/**
 * Message fired to notify EditStateListeners of a change in the edit state.
 */
public class EditStateMessage implements WindowMessage {
	private String name;
	private Object context;
	

	/**
	 * Constructor
	 */
	public EditStateMessage() {
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param name The name identifying who sent the message.
	 * @param context Contextual information about the edit state.
	 */
	public EditStateMessage(String name, Object context) {
		this.name = name;
		this.context = context;
	}
	
	/**
	 * Sets the context object containing the information about this message
	 *
	 * @param name The name identifying who sent the message.
	 * @param context Contextual information about the edit state.
	 */
	public void setContext(String name, Object context) {
		this.name = name;
		this.context = context;
	}

	/**
	 * @see WindowMessage#fireMessage(EventListener)
	 */
	@Override
	public Object fireMessage(EventListener l) {
		// Listeners are notified only when both name and context are set. A message built with the
		// no-argument constructor and never given a context reaches nobody and returns null.
		if (name != null && context != null && l instanceof EditStateListener) {
			return ((EditStateListener)l).editStateChanged(name, context);
		}
		return null;
	}
}
