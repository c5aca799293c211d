package com.rendato.spectrum.app.topo.common.collections;

import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.List;

/*****
 *
 *    Interface for accessing Collections provided by the Collection Manager.
 *
 ****/
public interface CollectionManager extends ContextObject
{
    //  Attributes used to register & look up the collection manager from the
    //  context.
    public static final String ATTRIBUTE_NAME = "com.rendato.topo.CollectionManager";
    public static final String ATTRIBUTE_SCOPE = "global";

    //  Access the contained collections.
    public CustomCollection[] getCollections(CollectionListener cl);
    public CustomCollection getCollection(String name);

    //  Acquire the Current Collection Hierarchy.
    public CollectionFolder getCollectionHierarchy(CollectionHierarchyListener chl);
    public String getCollectionHierarchyStr(CollectionHierarchyListener chl);

    //  Remove the Collection Hierarchy Listener from our listener list.
    public void removeCollectionHierarchyListener(CollectionHierarchyListener chl);

    //  Remove the Collection Listener from our listener list.
    public void removeCollectionListener(CollectionListener cl);

    //  Add or remove CollectionMembershipListeners.
    public void addCollectionMembershipListener(String collName, CollectionMembershipListener lsnr);
    public void removeCollectionMembershipListener(String collName, CollectionMembershipListener lsnr);
    public void removeCollectionMembershipListener(CollectionMembershipListener lsnr);

    //  Root of the collection hierarchy XML.
    public static final String HIERARCHY_ROOT_NAME = "CollectionHierarchy";
    /**
     * CollectionFolder.toXmlString writes these as the name and ID of the top folder.
     */
    public static final String HIERARCHY_ROOT_ID = "root";
    /**
     * Stops inside the ID value, so it is a prefix of any serialized root, e.g. <f
     * n="CollectionHierarchy" o="root.
     */
    public static final String VERIFY_HIERARCHY = "<f n=\"" + HIERARCHY_ROOT_NAME + "\" o=\"" + HIERARCHY_ROOT_ID;
    /**
     * A self-closing root with no children. toXmlString writes an empty root with separate open
     * and close tags instead.
     */
    public static final String EMPTY_HIERARCHY = VERIFY_HIERARCHY + "\" />";

    //  Update the collection hierarchy by sending/receiving a
    //  CollectionHierarchyUpdate object.
    public String updateHierarchy(CollectionHierarchyUpdate update);

    public void addFolder(
        String parentFolderID, String newFolderID, String displayName);
    public void removeFolder(
        String parentFolderID, String folderIDToBeRemoved);

    public void addHierarchyCollections(String folderID, List<String> newCollections);

    public void removeHierarchyCollection(
        String collectionName, String folderID);

    public void renameFolder(String parentFolderID, String displayName);
}
