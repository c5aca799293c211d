package com.rendato.spectrum.app.topo.common.collections;

//  Event to pass a CollectionFolder up as a root of the Collection Hierarchy.
public class CollectionHierarchyEvent
{
    private CollectionFolder hierarchyRoot;

    public CollectionHierarchyEvent(CollectionFolder root)
    {
        // The root is stored as given, not copied.
        hierarchyRoot = root;
    }

    public CollectionFolder getHierarchyRoot()
    {
        return hierarchyRoot;
    }
}
