package com.ca.ssa.servicediscovery.client;

/**
 * A marker interface common to all rule types.
 */
public interface ServiceDiscoveryRule {

    // Empty. This is just to mark the types that are rules.
}
