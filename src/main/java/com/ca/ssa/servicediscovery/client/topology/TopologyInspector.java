/*
 * Single shared instance that runs a fixed set of topology rules and concatenates their issues,
 * either for one policy or for every policy in a rule set.
 */
package com.ca.ssa.servicediscovery.client.topology;

import com.ca.ssa.servicediscovery.client.ClientDrlRules;
import com.ca.ssa.servicediscovery.client.InspectedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class gathers and has access to all instances of topology rules
 */
public final class TopologyInspector {
	/**
	 * The constructor fills this list once, and its order sets the order in which each rule's
	 * issues appear in results.
	 */
	private List<TopologyRule> rules = new ArrayList<TopologyRule>();
	/**
	 * The constructor is private, so this instance is the only way to reach the rules.
	 */
	public static TopologyInspector INSTANCE = new TopologyInspector();

	private TopologyInspector() {
		addRules();
	}

	public List<TopologyIssue> inspectPolicy(final InspectedItem policy, final ClientDrlRules allPolicies, final InspectedItem... excludePolicies) {
		final List<TopologyIssue> result = new ArrayList<TopologyIssue>();
		for (TopologyRule rule : rules) {
			result.addAll(rule.inspectPolicy(policy, allPolicies, excludePolicies));
		}
		return result;
	}

	/**
	 * Each rule walks all non-excluded policies itself through TopologyRule.inspectPolicies, so
	 * the issues are grouped by rule first and then by policy.
	 */
	public List<TopologyIssue> inspectPolicies(final ClientDrlRules allPolicies, final InspectedItem... excludePolicies) {
		final List<TopologyIssue> result = new ArrayList<TopologyIssue>();
		for (TopologyRule rule : rules) {
			result.addAll(rule.inspectPolicies(allPolicies, excludePolicies));
		}
		return result;
	}

	private void addRules() {
		rules.add(new WrongOrientation());
		rules.add(new DoubledRelationship());
		rules.add(new Cycles());
		rules.add(new EnormousService());
	}
}
