/*
 * Pairs a folder ID with its display name as a value kept in sets, such as the set filled by
 * getAllDescendantFolderIDs.
 */
package com.rendato.spectrum.app.topo.common.collections;

//  Holds a Collection Folder ID and its name together.
public class CollectionFolderID
{
    private String id, name;

    public CollectionFolderID(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Two instances are equal only when both the ID and the name match. hashCode combines both
     * fields, so equal instances hash alike.
     */
    public boolean equals(Object obj)
    {
        boolean retVal = false;
        if (obj instanceof CollectionFolderID)
        {
            CollectionFolderID other = (CollectionFolderID) obj;
            if (this.id.equals(other.id) && this.name.equals(other.name))
            {
                retVal = true;
            }
        }

        return retVal;
    }

    public int hashCode()
    {
        return (id.hashCode() | name.hashCode());
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
