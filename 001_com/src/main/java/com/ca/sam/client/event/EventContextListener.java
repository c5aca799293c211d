/*
 * Callback for components that react when an object's context changes.
 */
package com.ca.sam.client.event;

import java.util.EventListener;

public interface EventContextListener extends EventListener
{
	public static final String EVENT_SUBAPP = "event";
	
	Boolean changeContext(String objectID, Object context);
}
