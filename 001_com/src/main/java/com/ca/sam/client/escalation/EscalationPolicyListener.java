package com.ca.sam.client.escalation;

import com.ca.sam.common.escalation.EscalationPolicy;

/**
 * Listener interface for handling changes to the list of escalation policies.
 */
public interface EscalationPolicyListener
{
	/**
	 * Called when a new policy is created.
	 * 
	 * @param policy the new escalation policy
	 */
	void policyCreated(EscalationPolicy policy);

	/**
	 * Called when a policy is destroyed.
	 * 
	 * @param policy the escalation policy
	 */
	void policyDestroyed(EscalationPolicy policy);

	/**
	 * Called when a policy is modified.
	 * 
	 * @param policy the escalation policy
	 */
	void policyChanged(EscalationPolicy policy);
}
