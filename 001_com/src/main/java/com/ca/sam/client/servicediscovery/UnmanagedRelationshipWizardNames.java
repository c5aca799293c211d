package com.ca.sam.client.servicediscovery;

/**
 * Unmanaged relationship wizard constants.
 * See {@link RelationshipWizardNames}
 *
 */

public interface UnmanagedRelationshipWizardNames extends RelationshipWizardNames {

    // Wizard data name for the unmanaged relationship's semantic
    public static final String SEMANTIC      = "semantic";

    // Wizard data name for the based on semantic list
    public static final String REL_LIST      = "rel_list";

    // Wizard data name for unmanaged relationship name
    public static final String POLICY_NAME   = "policy_name";

    // Wizard data name for the based on reverse relationship (checkbox)
    public static final String REL_REVERSE      = "rel_reverse";

}  // UnmanagedRelationshipWizardNames
