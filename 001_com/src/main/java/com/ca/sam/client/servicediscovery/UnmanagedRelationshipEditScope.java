/*
 * Reuses the relationship scope wizard page, but points its static description and text lookups at
 * RelationshipEditScope's resource bundle.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.util.resource.ResourceManager;

/**
 * Scope wizard page for unmanaged relationships.
 */
public class UnmanagedRelationshipEditScope extends RelationshipEditScope {

    private static final long serialVersionUID = 320;

    public static String getDescription() {
        return getString("descr");
    }

    protected static String getString(String tag)
    {
        return ResourceManager.getString(RelationshipEditScope.class, tag);
    }
}
