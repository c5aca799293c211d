/*
 * Turns a TopologyIssue into user-facing text built from localized resources. getDescription
 * dispatches on the issue type. Wrong-orientation and enormous-service issues map to fixed
 * messages. Cycle and doubled-relationship issues append the list of colliding policies, built by
 * itemsToString, which formats each policy through itemToString according to its InspectedItem
 * subtype.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.InspectedItem;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;
import com.ca.ssa.servicediscovery.client.topology.TopologyIssue;

import java.util.List;

public class IssueFormatter {

    public IssueFormatter() {

    }

    public static String getDescription(TopologyIssue issue) {
        switch (issue.getType()) {
            case WRONG_ORIENTATION:
                return wrongOrientationToString(issue);

            case CYCLE:
                return cycleToString(issue);

            case DOUBLED_RELATIONSHIP:
                return doubleRelToString(issue);

            case ENORMOUS_SERVICE:
                return enormousService(issue);

            default:
                // Unrecognized types produce a fixed, non-localized English message that includes
                // the type.
                return "Unknown issue type. Type=" + issue.getType();
        }
    }

    /**
     * Ignores the issue's details and returns only the localized message.
     */
    protected static String enormousService(TopologyIssue issue) {
        return ResourceManager.getString(IssueFormatter.class,"large_service");
    }

    protected static String wrongOrientationToString(TopologyIssue issue) {
        return ResourceManager.getString(IssueFormatter.class,"wrong_orient");
    }

    protected static String doubleRelToString(TopologyIssue issue) {
        // Localized heading followed by the "compl_policy_list" format, which receives a
        // three-space indent and the bulleted list of colliding policies.
        return ResourceManager.getString(IssueFormatter.class,"double_relship")
            + ResourceManager.formatString(IssueFormatter.class,"compl_policy_list",
                                           new Object[] { "   ", itemsToString(issue.getCollidingPolicies(),
                                                                               "   - ", "\n")} );
    }

    protected static String cycleToString(TopologyIssue issue) {
        return ResourceManager.getString(IssueFormatter.class,"circular_deps")
             + ResourceManager.formatString(IssueFormatter.class,"compl_policy_list",
                                            new Object[] { "   ",itemsToString(issue.getCollidingPolicies(),
                                                                               "   - ", "\n") } );
    }

    protected static String itemToString(InspectedItem policy) {
        // Type checks run in order and the first match picks the format. Any other item type is
        // described only by its simple class name.
        if (policy instanceof DynamicGroup) {
            return ResourceManager.formatString(IssueFormatter.class,"dg_policy_descr",
                                                new Object[] { ((DynamicGroup)policy).getGroupName(), policy.getTargetClassName(), policy.getSemantic() });
        }
        if (policy instanceof Relationship) {
            return ResourceManager.formatString(IssueFormatter.class,"ar_policy_descr",
                                                new Object[] { policy.getSemantic(), policy.getSourceClassName(), policy.getTargetClassName() });
        }
        if (policy instanceof GenericRelationship) {
            return ResourceManager.formatString(IssueFormatter.class,"gr_policy_descr",
                                                new Object[] { policy.getSemantic(), policy.getSourceClassName(), policy.getTargetClassName() });
        }
        if (policy instanceof UnscopedRelationship) {
            // For unscoped relationships, the reversed flag adds the localized "reversed" word
            // plus a space. The internal same-as-origin semantic is replaced by its localized
            // label instead of being shown raw.
            return ResourceManager.formatString(IssueFormatter.class,"ur_policy_descr",
                                                new Object[] { ((UnscopedRelationship)policy).getName(),
                                                               ((UnscopedRelationship)policy).isReversed() ? ResourceManager.getString(DescriptionSettings.class,"reversed")+ " " : "",
                                                               policy.getSemantic().equals("SOI_SD_INTERNAL_SAME_AS_ORIGIN") ?
                                                                ResourceManager.getString(UnmanagedRelationshipEditOrigSemantic.class,"same_as_dscvred") :
                                                                policy.getSemantic(),
                                                               policy.getSourceClassName(),
                                                               policy.getTargetClassName() });
        }
        return ResourceManager.formatString(IssueFormatter.class,"unknown_policy", new Object[] {(((Object) policy).getClass().getSimpleName())});
    }

    protected static String itemsToString(List<InspectedItem> policies, String itemPrefix, String delimiter) {
        // Each item gets the prefix and a trailing delimiter, the last one included. Example:
        // policies A and B with "   - " and "\n" give "   - A\n   - B\n"; an empty list gives an
        // empty string.
        StringBuilder sb = new StringBuilder();

        for (InspectedItem item : policies) {
            sb.append(itemPrefix + itemToString(item) + delimiter);
        }

        return sb.toString();
    }
}
