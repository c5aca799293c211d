/*
 * Flags a policy when other policies link the same source and target classes with a different
 * semantic, matching class names case-insensitively with "Entity" as a wildcard. A specific source
 * blocks a match only when both sides set one and they differ, and the two service scopes must
 * overlap. All matching policies are reported together in one issue.
 */
package com.ca.ssa.servicediscovery.client.topology;

import com.ca.ssa.servicediscovery.client.ClientDrlRules;
import com.ca.ssa.servicediscovery.client.InspectedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This classes checks for doubled relationship in topology
 */
public class DoubledRelationship extends TopologyRule {
	// if rel(a, b, x), rel(a, b, y), issue
	@Override
	public List<TopologyIssue> inspectPolicy(final InspectedItem policy, final ClientDrlRules allPolicies,
	                                         final InspectedItem... excludePolicies) {
		// Incomplete policies yield no issues; this also keeps getSemantic non-null for the equals
		// call below.
		if (!areAllPropertiesSet(policy)) return Collections.emptyList();

		final List<InspectedItem> collisions = new ArrayList<InspectedItem>();
		for (InspectedItem otherPolicy : convertToItems(allPolicies, excludePolicies)) {
			// This is an identity comparison, so a distinct but equal copy of the policy is still
			// compared.
			if (otherPolicy == policy) continue;

			if (!policy.getSemantic().equals(otherPolicy.getSemantic())
					&& areClassNamesEqual(policy.getSourceClassName(), otherPolicy.getSourceClassName())
					&& areClassNamesEqual(policy.getTargetClassName(), otherPolicy.getTargetClassName())
					&& (policy.getSpecificSource() == null || otherPolicy.getSpecificSource() == null
					|| policy.getSpecificSource().equals(otherPolicy.getSpecificSource()))) {
				final List<String> intersection = scopeIntersection(policy.getSpecificScopeServices(), otherPolicy.getSpecificScopeServices());
				if (intersection == null || intersection.size() > 0) {
					collisions.add(otherPolicy);
				}
			}
		}

		if (collisions.size() > 0) {
			// There is one issue per inspected policy, listing every collision; inspecting the
			// other policy reports the same pair again from its side.
			return Arrays.asList(new TopologyIssue(policy, TopologyIssue.IssueType.DOUBLED_RELATIONSHIP, collisions));
		} else {
			return Collections.emptyList();
		}
	}
}
