package com.ca.sam.client.servicediscovery;

/**
 * Wizard names for the dynamic group wizard.
 */
public interface DynamicGroupWizardNames extends CommonWizardNames
{
    // Non page local wizard names
    static final String GROUP = "dyn_group";
    /**
     * These are keys into the shared wizard data map. DynamicGroupPropertiesPage reads "dyn_group"
     * as a literal, so GROUP and that literal must change together.
     */
    static final String GROUP_NAME = "group_name";                      // the current name in the nameTF
    static final String USER_GROUPS_ORIG ="user_groups_original";
    static final String USER_GROUPS_ASSIGNED ="user_groups_assigned";
    /**
     * Holds the handle of the single matching service, or null when none or several match.
     */
    static final String SERVICEID = "serviceid";
    static final String GROUP_SVC_CI_INFO = "group_svc_ci_info";        // service CI descriptor
    static final String PROPS_ONLY="props_only";
}
