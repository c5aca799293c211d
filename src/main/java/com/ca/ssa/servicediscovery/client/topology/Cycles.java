/*
 * Reports cycles in the relationship graph that pass through one inspected policy, treating each
 * policy as a directed edge from its source class to its target class. inspectPolicy marks the
 * policy's source class START, filters the other policies into an edge list and runs a depth-first
 * search from the policy's target class, where reaching the START class closes a cycle. Each step
 * narrows the allowed service scope by intersection, and a branch whose scope becomes empty is
 * dropped.
 */
package com.ca.ssa.servicediscovery.client.topology;

import com.ca.ssa.servicediscovery.client.ClientDrlRules;
import com.ca.ssa.servicediscovery.client.InspectedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This classes checks for cycles in topology
 */
public final class Cycles extends TopologyRule {
	/**
	 * START marks the class where a cycle must close, JUST_VISITING the classes on the current
	 * search path, and VISITED the classes whose search has finished; a class missing from the map
	 * has not been reached yet.
	 */
	private enum VisitStatus {
		START, JUST_VISITING, VISITED
	}

	@Override
	public List<TopologyIssue> inspectPolicy(final InspectedItem policy, final ClientDrlRules allPolicies,
	                                         final InspectedItem... excludePolicies) {
		final Map<String, VisitStatus> statuses = new HashMap<String, VisitStatus>();
		// Status keys are the class name strings exactly as stored and are looked up with
		// HashMap's case-sensitive equality, while edges are matched with areClassNamesEqual.
		statuses.put(policy.getSourceClassName(), VisitStatus.START);
		// The edge list leaves out the policy itself, incomplete items and items whose source and
		// target compare equal, which includes any item with an "Entity" end, since that name
		// matches everything.
		final List<InspectedItem> items = createList(policy, allPolicies, excludePolicies);
		final List<TopologyIssue> foundIssues = new ArrayList<>();
		// The search starts at the policy's target with an empty path and the policy's own scope,
		// so the inspected policy is never part of a reported path.
		visit(policy, policy.getTargetClassName(), items, statuses, foundIssues, Collections.<InspectedItem>emptyList(),
				policy.getSpecificScopeServices());
		// Uses the unfiltered item list, so unlike the search it keeps items whose source and
		// target compare equal.
		findCyclesOf2(policy, convertToItems(allPolicies, excludePolicies), foundIssues);
		return foundIssues;
	}

	// Cycles of length 2 are not reported by "visit", they are found here
	private void findCyclesOf2(final InspectedItem policy, final List<InspectedItem> items, final List<TopologyIssue> foundIssues) {
		for (InspectedItem item : items) {
			if (!item.equals(policy)
					&& areAllPropertiesSet(item)
					&& areClassNamesEqual(policy.getSourceClassName(), item.getTargetClassName())
					&& areClassNamesEqual(item.getSourceClassName(), policy.getTargetClassName())) {
				final List<String> intersection = scopeIntersection(policy.getSpecificScopeServices(), item.getSpecificScopeServices());
				// A null intersection means both scopes cover all services; an empty list means
				// they share no service, so no cycle is reported.
				if (intersection == null || intersection.size() > 0) {
					final List<InspectedItem> newPath = new ArrayList<InspectedItem>();
					newPath.add(item);
					// The colliding list holds just the one other policy that closes the loop.
					foundIssues.add(new TopologyIssue(policy, TopologyIssue.IssueType.CYCLE, newPath));
				}
			}
		}
	}

	private List<InspectedItem> createList(final InspectedItem policy, final ClientDrlRules allPolicies,
	                                       final InspectedItem... excludePolicies) {
		final List<InspectedItem> items = convertToItems(allPolicies, excludePolicies);
		final List<InspectedItem> result = new ArrayList<InspectedItem>();

		for (InspectedItem item : items) {
			if (!item.equals(policy) && areAllPropertiesSet(item) && !areClassNamesEqual(item.getSourceClassName(), item.getTargetClassName())) {
				result.add(item);
			}
		}
		return result;
	}

	private void visit(final InspectedItem inspectingPolicy, final String className, final List<InspectedItem> items,
	                   final Map<String, VisitStatus> statuses, final List<TopologyIssue> foundIssues,
	                   final List<InspectedItem> path, final List<String> specificScope) {
		statuses.put(className, VisitStatus.JUST_VISITING);

		for (InspectedItem item : items) {
			if (!areAllPropertiesSet(item)
				|| !areClassNamesEqual(item.getSourceClassName(), className)) {
				continue;
			}

			// Example: while inspecting A->B, an item B->C has target C with no status yet, so the
			// search descends into C.
			final VisitStatus status = statuses.get(item.getTargetClassName());
			if (status == VisitStatus.JUST_VISITING) {
				continue;
			}

			// Reaching the START class closes a loop: for A->B, the items B->C and C->A give the
			// path [B->C, C->A].
			if (status == VisitStatus.START) {
				final List<String> intersection = scopeIntersection(specificScope, item.getSpecificScopeServices());
				if (intersection != null && intersection.size() <= 0) continue;
				final List<InspectedItem> newPath = new ArrayList<InspectedItem>(path);
				newPath.add(item);
				if (newPath.size() > 1) { // cycles of length 2 are reported by findCyclesOf2
					foundIssues.add(new TopologyIssue(inspectingPolicy, TopologyIssue.IssueType.CYCLE, newPath));
				}
			} else if (status == null || status == VisitStatus.VISITED) {
				final List<String> intersection = scopeIntersection(specificScope, item.getSpecificScopeServices());
				if (intersection != null && intersection.size() <= 0) continue;
				final List<InspectedItem> newPath = new ArrayList<InspectedItem>(path);
				newPath.add(item);
				// Recursing with the narrowed scope means each deeper edge must share services
				// with every earlier edge on the path and with the inspected policy.
				visit(inspectingPolicy, item.getTargetClassName(), items, statuses, foundIssues, newPath, intersection);
			}
		}

		// A VISITED class is explored again by later paths that reach it, since their scope may
		// differ.
		statuses.put(className, VisitStatus.VISITED);
	}
}
