package com.rendato.spectrum.app.admin.common;

/**
 * Privilege attributes and constants.
 */
public abstract class Privileges
{
    /** The privilege scope for admin privileges. */
    public static final String ADMIN_PRIV_SCOPE = "admin";
    
    public static final String ADMIN_USERS = "users";
    /**
     * Equal to ADMIN_PRIV_SCOPE; checks pair these, as in hasPrivilege("admin", "users").
     */
    public static final String ADMIN_GROUP = "admin";
    public static final String ADMIN_MANAGE_USERS = "manage-users";
	public static final String SEARCH_OBJECTS = "search-objects";
}
