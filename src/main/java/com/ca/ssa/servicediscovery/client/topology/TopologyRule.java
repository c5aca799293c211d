/*
 * Base for each topology check: subclasses implement inspectPolicy for one policy, and
 * inspectPolicies applies it to every policy that is not excluded. The static helpers give all
 * rules the same view of the policy set, the same class-name matching with "Entity" as a wildcard,
 * the same completeness test and the same scope intersection, where null means every service.
 */
package com.ca.ssa.servicediscovery.client.topology;

import com.ca.ssa.servicediscovery.client.ClientDrlRules;
import com.ca.ssa.servicediscovery.client.InspectedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class implements common functionality of specific topology rules
 */
abstract class TopologyRule {
	public abstract List<TopologyIssue> inspectPolicy(final InspectedItem policy, final ClientDrlRules allPolicies,
													  final InspectedItem... excludePolicies);

	/**
	 * The same exclusions decide both which policies are inspected and what each one is compared
	 * against.
	 */
	public final List<TopologyIssue> inspectPolicies(final ClientDrlRules allPolicies, final InspectedItem... excludePolicies) {
		final List<TopologyIssue> result = new ArrayList<TopologyIssue>();
		for (InspectedItem policy : convertToItems(allPolicies, excludePolicies)) {
			result.addAll(inspectPolicy(policy, allPolicies, excludePolicies));
		}
		return result;
	}

	/**
	 * Collects dynamic groups, relationships, generic relationships and unscoped relationships in
	 * that order. It skips null lists and any item the exclude set contains by equals and
	 * hashCode; a null rule set gives an empty list.
	 */
	static List<InspectedItem> convertToItems(final ClientDrlRules rules, final InspectedItem... excludePolicies) {
		final Set<InspectedItem> excludeSet = new HashSet<InspectedItem>();
		if (excludePolicies != null) {
			excludeSet.addAll(Arrays.asList(excludePolicies));
		}

		final List<InspectedItem> result = new ArrayList<InspectedItem>();
		if (rules != null) {
			if (rules.getDynamicGroup() != null) {
				for (InspectedItem i : rules.getDynamicGroup()) {
					if (!excludeSet.contains(i)) {
						result.add(i);
					}
				}
			}

			if (rules.getRelationship() != null) {
				for (InspectedItem i : rules.getRelationship()) {
					if (!excludeSet.contains(i)) {
						result.add(i);
					}
				}
			}

			if (rules.getGenericRelationship() != null) {
				for (InspectedItem i : rules.getGenericRelationship()) {
					if (!excludeSet.contains(i)) {
						result.add(i);
					}
				}
			}
			if (rules.getUnscopedRelationship() != null) {
				for (InspectedItem i : rules.getUnscopedRelationship()) {
					if (!excludeSet.contains(i)) {
						result.add(i);
					}
				}
			}
		}

		return result;
	}

	static boolean areClassNamesEqual(final String className1, final String className2) {
		// "Entity" on either side matches anything, even null: ("Entity", "Host") is true,
		// ("host", "Host") is true and (null, "Host") is false.
		if ("Entity".equalsIgnoreCase(className1) || "Entity".equalsIgnoreCase(className2)) {
			return true;
		} else if (className1 == null) {
			return className2 == null;
		} else {
			return className1.equalsIgnoreCase(className2);
		}
	}

	/**
	 * Cycles and DoubledRelationship use this test to skip items that lack a source, target or
	 * semantic instead of failing on them.
	 */
	protected static boolean areAllPropertiesSet(final InspectedItem policy) {
		return policy != null && policy.getSourceClassName() != null && policy.getTargetClassName() != null && policy.getSemantic() != null;
	}

	private static Set<InspectedItem> createItemSet(final TopologyIssue issue) {
		final Set<InspectedItem> result = new HashSet<InspectedItem>();
		result.add(issue.getSubject());
		result.addAll(issue.getCollidingPolicies());

		return result;
	}

	/**
	 * Two issues count as duplicates when their subject plus colliding policies form the same set,
	 * whichever policy is the subject; the issue type is not part of the key, and the first issue
	 * of each set is kept. Example: A with colliders [B] and B with colliders [A] both give {A,
	 * B}, so only the first stays.
	 */
	static List<TopologyIssue> filterOutDuplicates(final List<TopologyIssue> input) {
		final Set<Set<InspectedItem>> uniqueIssues = new HashSet<Set<InspectedItem>>();
		final List<TopologyIssue> result = new ArrayList<TopologyIssue>();
		for (TopologyIssue issue : input) {
			final Set<InspectedItem> issueAsSet = createItemSet(issue);
			if (!uniqueIssues.contains(issueAsSet)) {
				result.add(issue);
				uniqueIssues.add(issueAsSet);
			}
		}
		return result;
	}

	/**
	 * @param list1 scope services, null = all services
	 * @param list2 scope services, null = all services
	 * @return null = all services (intersection to sth. equals self)
	 */
	protected static List<String> scopeIntersection(final List<String> list1, final List<String> list2) {
		// Null works as the neutral element here, so the other list is returned as is, possibly
		// null as well.
		if (list1 == null) return list2;
		if (list2 == null) return list1;

		// Example: [a, b, b] with [b, c] gives [b, b]. The order follows list1, repeats in list1
		// are kept, and an empty result means no shared service.
		final List<String> result = new ArrayList<String>();
		for (String str1 : list1) {
			// Null entries in list1 are skipped, so they never match.
			if (str1 == null) continue;
			for (String str2 : list2) {
				if (str1.equals(str2)) {
					result.add(str1);
					break;
				}
			}
		}
		return result;
	}
}
