package com.ca.sam.client.servicediscovery;

import com.ca.ssa.servicediscovery.client.ServiceDiscoveryRule;

import java.util.List;

/**
* This defines a type for listeners to changes of the rules list.
* It defines the notification data and flags used for communication
* with the listeners concerning rules changes.
*/
public interface RulesListListener {

	/**
	 * Kinds of rules list changes.
	 */
	public enum CHANGE_TYPE {
		/**
		 * Passed with the list of rules that were added, removed or changed.
		 */
		RULES_ADDED, RULES_REMOVED, RULES_CHANGED
	};

	/**
	 * Notifies the listener of a change to the rules list.
	 * 
	 * @param changeType
	 *            Kind of change.
	 * @param rules
	 *            Rules affected by the change.
	 */
	void ruleListChanged(CHANGE_TYPE changeType, List<ServiceDiscoveryRule> rules);

}
