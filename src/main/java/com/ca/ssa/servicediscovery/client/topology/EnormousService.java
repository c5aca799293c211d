/*
 * Flags a dynamic group whose target has no plain criterion at any depth, that is, only logical
 * operators (nested, empty or with null criteria) or no criterion at all. Items that are not
 * dynamic groups are never flagged.
 */
package com.ca.ssa.servicediscovery.client.topology;

import com.ca.ssa.servicediscovery.client.ClientDrlRules;
import com.ca.ssa.servicediscovery.client.Criterion;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.InspectedItem;
import com.ca.ssa.servicediscovery.client.LogicalOperator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This classes checks for enormous service
 */
public final class EnormousService extends TopologyRule {

	// a dynamic group's target must contain at least one criterion that is not a logical operator
	@Override
	public List<TopologyIssue> inspectPolicy(final InspectedItem policy, final ClientDrlRules allPolicies,
	                                         final InspectedItem... excludePolicies) {
		if (policy instanceof DynamicGroup) {
			final Entity target = ((DynamicGroup) policy).getTarget();
			if (!isCriterionSufficient(target.getLogicalOperator())) {
				return Arrays.asList(new TopologyIssue(policy, TopologyIssue.IssueType.ENORMOUS_SERVICE));
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Recursive check that returns true as soon as any non-operator criterion is found. Example:
	 * an operator holding an empty operator and a plain criterion is sufficient through its second
	 * child, while an operator whose only child is an operator with null criteria is not.
	 */
	private static boolean isCriterionSufficient(final Criterion criterion) {
		if (criterion == null) return false;

		if (criterion instanceof LogicalOperator) {
			if (((LogicalOperator) criterion).getCriteria() == null) {
				return false;
			} else {
				for (Criterion sub : ((LogicalOperator) criterion).getCriteria()) {
					if (isCriterionSufficient(sub)) return true;
				}
				return false;
			}
		} else {
			return true;
		}
	}
}
