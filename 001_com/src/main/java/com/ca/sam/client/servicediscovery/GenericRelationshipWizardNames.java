/*
 * Keys that the generic-relationship wizard pages use for values in the wizard data map, added to
 * those inherited from CommonWizardNames.
 */
package com.ca.sam.client.servicediscovery;

public interface GenericRelationshipWizardNames extends CommonWizardNames
    {
    // --- Attributes ---------

    public static final String RELATIONSHIP = "gen_rel";

    // Relationship Source (Entity)
    public static final String SOURCE = "source";

    // Match Criteria (Expression)
    public static final String MATCH_SELECT = "match";

    }
