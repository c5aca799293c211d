package com.rendato.spectrum.app.topo.common.collections;

/*****
 *
 *    Listener interface for receiving notification of changes to the
 *  Collection Hierarchy.
 *
 ****/
public interface CollectionHierarchyListener
{
    //  Passes the complete hierarchy tree to the listener.  The where
    //  argument points to a particular Collection Folder in the hierarchy.
    public void collectionHierarchyChanged(CollectionFolder hierarchyRoot,
                                       String where);

    //  A new collection has been added to the hierarchy.
    public void hierarchyCollectionAdded(String collection, String folderID);

    //  A collection has been removed from the specified folder of the
    //  hierarchy.
    public void hierarchyCollectionRemoved(String collection, String folderID);

    //  A new folder has been added to the collection hierarchy.
    public void folderAdded(String parentID, String folderID,
    		                String name);

    //  A folder has been removed from the hierarchy.
    public void folderRemoved(String parentID, String folderID);

    //  A folder has been renamed.
    public void folderRenamed(String folderID, String newName);
}
