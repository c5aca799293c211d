package com.rendato.spectrum.app.swing.window.bus;

import java.util.EventListener;

/**
 * Interface used when the broadcasting of messages.  <code>WindowBus</code>es use
 *  this interface when requesting that a <code>EventListener</code> run some sort
 *  of task.
 */
public interface WindowMessage {

	/**
	 * Delivers this message to the passed <code>listener</code>.
	 * @param listener  Listener which is to receive the message.
	 * @return  Object containing a return value if one exists.  In most cases where the implementing
	 *           class is designed to set a value on a listener will return null.  In other cases, such
	 *           as a request for a proxy object, the return value will be non-null.
	 */
    public Object fireMessage(EventListener listener);
}
