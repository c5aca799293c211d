/*
 * Carries one auto-maintenance switch request over the window message bus: fireMessage hands the
 * stored source, label, relation id and intended state to a PolicyAutoMaintSwitchListener and
 * returns its Boolean answer, and returns null for any other listener.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

public class PolicyAutoMaintSwitchMessage implements WindowMessage {
	Object eventSource;
	int relationID;
	String eventSourceLabel;
	boolean bIntendedState;

    public PolicyAutoMaintSwitchMessage(Object eventSource, int relationID, String eventSourceLabel,
    		boolean bIntendedState) {
        this.eventSource = eventSource;
        this.relationID = relationID;
        this.eventSourceLabel = eventSourceLabel;
        this.bIntendedState = bIntendedState;
    }

    public Object fireMessage(EventListener l) {
        if (l instanceof PolicyAutoMaintSwitchListener)
            return ((PolicyAutoMaintSwitchListener)l).autoMaintSwitchRequest(eventSource, eventSourceLabel, 
            		relationID, bIntendedState);
        else return null;
    }

}
