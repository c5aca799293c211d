package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.window.bus.ChangeContextMessage;

/**
 * Used to broadcast changes in context on the window bus.
 */
public class EditorBusMessage extends ChangeContextMessage {
	/**
	 * Only passes name and context through; the subclass type is what distinguishes these
	 * messages.
	 */
	public EditorBusMessage(String name, Object context) {
		super(name, context);
	}
}
