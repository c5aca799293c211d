package com.ca.sam.client.service.policy.operative;

import com.ca.sam.client.topology.model.EdgeData;
import com.ca.sam.client.topology.model.PolicyContainer;

/**
 * One relationship (edge) whose operative policies are being edited, and the policy container
 * that holds them.
 */
public class RelationshipPolicyContext
{
    private final EdgeData edgeData;

    private final PolicyContainer container;

    public RelationshipPolicyContext(EdgeData edgeData, PolicyContainer container)
    {
        this.edgeData = edgeData;
        this.container = container;
    }

    public EdgeData getId()
    {
        return edgeData;
    }

    public PolicyContainer getData()
    {
        return container;
    }
}
