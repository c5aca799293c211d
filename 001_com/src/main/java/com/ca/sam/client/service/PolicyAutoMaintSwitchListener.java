package com.ca.sam.client.service;

import java.util.EventListener;

/**
 * Implementations answer a switch request. Returning null tells the sender that no listener
 * handled it, which is distinct from false for a failed switch.
 */
public interface PolicyAutoMaintSwitchListener extends EventListener {
	
	/**
	 * 
	 * @param eventSource - the source of the event 
	 * @param eventSourceLabel - the label of the source of the event (for instance, the name
	 * of the source)
	 * @param relationID - the ID of the Automaintenance relation 
	 * @param bIntendedState - true for AutoMaint ON, false for AutoMaint OFF
	 * @return - Boolean - true for success, false for failure, null if the request was not
	 * processed by anyone
	 */
    public Boolean autoMaintSwitchRequest(Object eventSource, String eventSourceLabel, int relationID,
    		boolean bIntendedState);
}
