package com.ca.sam.client.event;

import com.ca.sam.common.event.EventConnectorRecord;

import java.util.ArrayList;

/**
 * The EventPolicyOperationProvider is an interface that supplies a policy and the operation to perform on it
 *
 */
public interface EventPolicyOperationProvider
{
    /**
     * The action the caller should take on the policy named by getPolicyName.
     */
    enum POLICY_OPERATION
    {
        retrieve,
        delete,
        display,
        deploy,
        export,
    }
    
    public String getPolicyName();
    public POLICY_OPERATION getPolicyOperation();
    /**
     * Children as names; getChildList gives the same children as connector records.
     */
    public ArrayList<String> getChildNames();
    public ArrayList<EventConnectorRecord> getChildList();
    public int getType();
}
