package com.ca.sam.client.event;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.EventListener;

/**
 * The EventContextMessage is a window message that passes an object's context change on to EventContextListeners
 *
 */
public class EventContextMessage implements WindowMessage
{
	private String objectID;
	private ApplicationContext context;
	
	public EventContextMessage(String objectID, ApplicationContext context)
	{
		this.objectID = objectID;
		this.context = context;
	}

	/**
	 * Only EventContextListeners are notified; other listeners are skipped. This method always
	 * returns null.
	 */
	public Object fireMessage(EventListener listener)
	{
		if (listener instanceof EventContextListener) {
			((EventContextListener)listener).changeContext(objectID, context);
		}
		
		return null;
	}

}
