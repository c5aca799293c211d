package com.ca.sam.client.escalation;

import com.ca.sam.common.escalation.EscalationAction;

/**
 * Receives notice when escalation actions are created, removed or modified.
 */
public interface EscalationActionListener {
	/**
	 * Presents a new action to the listener.
	 */
	void actionCreated(EscalationAction a);
	
	/**
	 * Informs the listener that an action has been removed.
	 */
	void actionDestroyed(EscalationAction a);
	
	/**
	 * Informs the listener an action's title or configuration info has 
	 * been modified
	 */
	void actionChanged(EscalationAction a);
}
