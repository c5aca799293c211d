/*
 * Holds one finding from a topology rule: the inspected policy, the kind of problem and the other
 * policies involved in it.
 */
package com.ca.ssa.servicediscovery.client.topology;

import com.ca.ssa.servicediscovery.client.InspectedItem;

import java.util.Collections;
import java.util.List;

/**
 * Defines an issue with the policy
 */
public final class TopologyIssue {
	/**
	 * WRONG_ORIENTATION and ENORMOUS_SERVICE are built with the two-argument constructor, since
	 * those findings involve only the subject.
	 */
	public enum IssueType {
		WRONG_ORIENTATION,
		DOUBLED_RELATIONSHIP,
		CYCLE,
		ENORMOUS_SERVICE,
	}

	private final InspectedItem subject; // which policy was checked
	private final IssueType type; // type of issue
	private final List<InspectedItem> collidingPolicies; // collisions

	public TopologyIssue(final InspectedItem policy, final IssueType inType) {
		this.subject = policy;
		this.type = inType;
		// With no colliding policies this is an empty list rather than null, so callers can
		// iterate it directly.
		this.collidingPolicies = Collections.emptyList();
	}

	public TopologyIssue(final InspectedItem policy, final IssueType inType, final List<InspectedItem> inCollidingPolicies) {
		this.subject = policy;
		this.type = inType;
		// The list is stored as passed; for CYCLE it is the path of policies that closes the loop.
		this.collidingPolicies = inCollidingPolicies;
	}

	public InspectedItem getSubject() {
		return subject;
	}

	public IssueType getType() {
		return type;
	}

	public List<InspectedItem> getCollidingPolicies() {
		return collidingPolicies;
	}
}
