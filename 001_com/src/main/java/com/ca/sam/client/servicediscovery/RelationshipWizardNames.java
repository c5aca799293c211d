package com.ca.sam.client.servicediscovery;

/**
 * Names of data in the relationship wizards.
 */
public interface RelationshipWizardNames extends CommonWizardNames {

    /** Name of Service Relationship in the wizard map. */
    String RELATIONSHIP = "auto_rel";

    /** Name of the source entity in the map. */
    String SOURCE = "source";

    /** Name of match selection in the map. */
    String MATCH_SELECT = "match";

}
