package com.rendato.spectrum.app.admin.client;

/**
 *  Context definitions for the Admin module.
 *  All context variables specific to the admin app 
 *  should have string constants defined here. This allows
 *  apps to quickly determine which are standard context 
 *  variables and which are custom.
 */ 

public interface ContextDefs {   
    /**
     * The dotted prefix marks this as an admin-specific key, apart from the standard context
     * variables.
     */
    public static final String USER_PASTE_LIST      = "com.rendato.admin.userPasteList";
    public static final String ADMIN_APP            = "admin";
    public static final String ADMINISTRATION       = "administration";
}
