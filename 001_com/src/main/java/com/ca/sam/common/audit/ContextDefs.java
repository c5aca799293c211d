package com.ca.sam.common.audit;

/**
 * List of audit components, interfaces, etc. used for standardization of their definitions in Context for reference.
 */

public final class ContextDefs {
    /** Context definition for the audit application **/
    public static final String AUDIT_APP_NAME = "audit";

    /**
     * Private, so this holder of constants cannot be instantiated.
     */
    private ContextDefs() {

    }
}
