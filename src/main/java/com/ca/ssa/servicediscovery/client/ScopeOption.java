package com.ca.ssa.servicediscovery.client;

/**
 * List of scope options of various kinds of rules.
 */
public enum ScopeOption {

    /** Apply the rule to a specific list of services. */
    STATIC,

    /** Apply the relationship rule to the source endpoint. */
    SOURCE
}
