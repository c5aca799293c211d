package com.ca.ssa.servicediscovery.client.topology;

import com.ca.ssa.servicediscovery.client.ClientDrlRules;
import com.ca.ssa.servicediscovery.client.InspectedItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class checks if all polices have correct orientation - a non-service must not point to a service
 */
public final class WrongOrientation extends TopologyRule {
	private static final String SERVICE_TYPE_NAME = "Service";

	// if target is a service and source is not
	@Override
	public List<TopologyIssue> inspectPolicy(final InspectedItem policy, ClientDrlRules allPolicies, final InspectedItem... excludePolicies) {
		// Names match exactly and case-sensitively here, unlike areClassNamesEqual. An "Entity"
		// source pointing to "Service" is flagged, and a null target is never flagged.
		if (SERVICE_TYPE_NAME.equals(policy.getTargetClassName())) {
			if (!SERVICE_TYPE_NAME.equals(policy.getSourceClassName())) {
				return Arrays.asList(new TopologyIssue(policy, TopologyIssue.IssueType.WRONG_ORIENTATION));
			}
		}
		return Collections.emptyList();
	}
}
