/*
 * A string-keyed HashMap with constants for its keys and for its own name, so callers share one
 * spelling of each.
 */
package com.ca.sam.client.service;

import java.util.HashMap;

public class TabLookup extends HashMap<String, Object>
{
    static final long serialVersionUID = 1L;

    public static final String OBJECT_NAME = TabLookup.class.getName();

    public static final String WINDOW_BUS_OWNER = "WINDOW_BUS_OWNER";    // Window bus
    public static final String SERVICEMH_KEY = "SERVICE_MODEL_HANDLE";
    public static final String EDIT_CONTEXT_PARENT_OBJ_HANDLE = "EDIT_CONTEXT_PARENT_OBJ_HANDLE";
}
