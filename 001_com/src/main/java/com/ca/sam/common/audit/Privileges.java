package com.ca.sam.common.audit;

/**
 * This class is used for defining user scope and privileges. 
 * 
 */
public abstract class Privileges
{
    /**
     * The user scope for any audit related operations.
     */
    public static final String AUDIT_PRIV_SCOPE = "audit";
    
    /**
     * The AUDIT that allows you to perform the read operations.
     */
    public static final String AUDIT_READ = "audit-read";
    
    /**
     * The AUDIT that allows you to add entries to the audit log.
     */
    public static final String AUDIT_WRITE = "audit-write";
}
