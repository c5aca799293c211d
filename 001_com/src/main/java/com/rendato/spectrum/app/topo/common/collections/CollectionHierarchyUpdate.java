/*
 * Carries a batch of hierarchy changes, an optional hierarchy string, an error text, and a flag
 * telling the receiver whether to treat the batch as a full new hierarchy. Changes are recorded
 * through the add, remove and rename methods as small change objects kept in five sets, where
 * equal changes collapse into one entry. Serialization is written by hand: writeObject and
 * readObject must keep exactly the same field order, and the read side rebuilds each set from a
 * count followed by that many objects.
 */
package com.rendato.spectrum.app.topo.common.collections;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*****
 *
 *    Class for passing around collection hierarchy update data.
 *
 ****/
public class CollectionHierarchyUpdate implements Serializable
{
	private static final long serialVersionUID = 1L;

	//  This flag indicates whether this should be treated as an entire new
    //  hierarchy or just an update.
    private boolean initHierarchy = true;

    //  For error updates, an error message can be returned to the caller.
    //  Success is indicated by the constant 'SUCCESS'.
    public static final String SUCCESS = "success";
    /**
     * Starts as SUCCESS, so a newly built update is never empty(). clear sets it to null.
     */
    private String error = SUCCESS;

    //  A collection added to or removed from a hierarchy folder.
    public static class HierarchyCollectionChange implements Serializable
    {
		private static final long serialVersionUID = 1L;

		public String collection;
        public String folder;

        /**
         * Equal when the collection names match and the folders match, with two null folders
         * counting as equal. The collection field must be non-null because equals is called on it.
         */
        public boolean equals(Object obj)
        {
            boolean retVal = false;
            if (obj instanceof HierarchyCollectionChange)
            {
                HierarchyCollectionChange other = (HierarchyCollectionChange) obj;
                if (this.collection.equals(other.collection))
                {
                    if (this.folder == null)
                    {
                        if (other.folder == null)
                            retVal = true;
                    }
                    else if (this.folder.equals(other.folder))
                    {
                        retVal = true;
                    }
                }
            }
            return retVal;
        }

        public int hashCode()
        {
            // ORs the two hashes so that equal changes share a hash; a null folder adds nothing.
            int hash = collection.hashCode();
            if (folder != null)
                hash = (hash | folder.hashCode());
            return hash;
        }

        public String toString()
        {
            return collection + ", " + folder;
        }
    }

    /**
     * One class represents three kinds of change, told apart by which field is null: a removal has
     * a null name, a rename has a null parent, and an addition sets all three fields.
     */
    public static class FolderChange implements Serializable
    {
		private static final long serialVersionUID = 1L;

		public String parent;
        public String folder;
        public String name;

        /**
         * Compares only the fields that matter for the kind of change. For example, two removals
         * of folder f from parent p are equal, while a removal never equals an addition because
         * the null-name check returns false first.
         */
        public boolean equals(Object obj)
        {
        	boolean retVal = false;
            if (obj instanceof FolderChange)
            {
                FolderChange other = (FolderChange) obj;
                if (this.name == null)
                {
                    if (other.name != null)
                        return retVal;
                    //  Equality on Removals is determined by parent & folder ids.
                    if (this.parent.equals(other.parent) && this.folder.equals(other.folder))
                        retVal = true;
                }
                else if (this.parent == null)
                {
                    if (other.parent != null)
                        return retVal;
                    //  Equality on Renaming is determined by folder id & new name.
                    if (this.name.equals(other.name) && this.folder.equals(other.folder))
                        retVal = true;
                }
                else
                {
                    //  Equality on Additions is determined by all 3.
                    if (this.parent.equals(other.parent) && this.folder.equals(other.folder) &&
                        this.name.equals(other.name))
                    {
                        retVal = true;
                    }
                }
            }
            return retVal;
        }

        public int hashCode()
        {
            // The folder field is required; parent and name are ORed in only when present.
            int hash = folder.hashCode();
            if (parent != null)
                hash = (hash | parent.hashCode());
            if (name != null)
                hash = (hash | name.hashCode());
            return hash;
        }

        public String toString()
        {
            return "parent = " + parent + ", folder = " + folder + ", name = " + name;
        }
    }

    //  Collections added to / removed from hierarchy folders.
    private HashSet newHierarchyCollections = new HashSet();
    /**
     * Each set holds HierarchyCollectionChange or FolderChange objects, and the equals methods
     * above collapse duplicate entries.
     */
    private HashSet remHierarchyCollections = new HashSet();

    //  Folders in the hierarchy, passed by ID.
    private HashSet newFolders = new HashSet();
    private HashSet remFolders = new HashSet();
    private HashSet renamedFolders = new HashSet();

    /**
     * Null until setHierarchyRoot is called; writeObject sends EMPTY_HIERARCHY in its place when
     * it is null.
     */
    private String hierarchyRoot = null;

    //  When the hierarchy root is null, this constant is written in its
    //  place during serialization.
    public static final String EMPTY_HIERARCHY = "e";

    //  Private cloning ctor.
    private CollectionHierarchyUpdate(CollectionHierarchyUpdate other)
    {
        // Each set is copied into a new HashSet, so adding to or clearing the copy leaves this
        // update's sets unchanged. The change objects inside are shared by both.
        error = other.error;
        hierarchyRoot = other.hierarchyRoot;
        newHierarchyCollections = new HashSet(other.newHierarchyCollections);
        remHierarchyCollections = new HashSet(other.remHierarchyCollections);
        newFolders = new HashSet(other.newFolders);
        remFolders = new HashSet(other.remFolders);
        renamedFolders = new HashSet(other.renamedFolders);
        initHierarchy = other.initHierarchy;
    }

    public CollectionHierarchyUpdate()
    {
    }

    public Object clone()
    {
        return new CollectionHierarchyUpdate(this);
    }

    /**
     * Writes the error, the root, the five sets in a fixed order, and then the flag. readObject
     * reads them back in the same order, so a field added to one method must be added to the other
     * at the same position. Default field serialization is not used.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // A null or empty error is sent as SUCCESS, so an update whose error was null reads back
        // as SUCCESS on the other side.
        if (error != null && error.length() > 0)
        {
            out.writeUTF(error);
        }
        else
        {
            out.writeUTF(SUCCESS);
        }

        //  If the hierarchyRoot is empty, it could be null. 
        if (hierarchyRoot == null)
            out.writeUTF(EMPTY_HIERARCHY); 
        else
            out.writeUTF(hierarchyRoot);

        // Each set is written as its size followed by its elements, which is the layout the loops
        // in readObject expect.
        writeIt(newHierarchyCollections, out);
        writeIt(remHierarchyCollections, out);
        writeIt(newFolders, out);
        writeIt(remFolders, out);
        writeIt(renamedFolders, out);
        out.writeBoolean(initHierarchy);
    }

    private void writeIt(Set set, ObjectOutputStream out) throws IOException
    {
        out.writeInt(set.size());
        Iterator it = set.iterator();
        while (it.hasNext())
        {
            out.writeObject(it.next());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        error = in.readUTF();

        // A root that was null on the sending side arrives as EMPTY_HIERARCHY rather than null, so
        // empty() is false on the receiver.
        hierarchyRoot = in.readUTF();

        // The count tells how many objects belong to this set before the next count is read.
        int size = in.readInt();
        newHierarchyCollections = new HashSet(size);
        for (int i = 0; i < size; i++)
        {
            newHierarchyCollections.add(in.readObject());
        }

        size = in.readInt();
        remHierarchyCollections = new HashSet(size);
        for (int i = 0; i < size; i++)
        {
            remHierarchyCollections.add(in.readObject());
        }

        size = in.readInt();
        newFolders = new HashSet(size);
        for (int i = 0; i < size; i++)
        {
            newFolders.add(in.readObject());
        }

        size = in.readInt();
        remFolders = new HashSet(size);
        for (int i = 0; i < size; i++)
        {
            remFolders.add(in.readObject());
        }

        size = in.readInt();
        renamedFolders = new HashSet(size);
        for (int i = 0; i < size; i++)
        {
            renamedFolders.add(in.readObject());
        }

        // Read last because writeObject writes it last.
        initHierarchy = in.readBoolean();
    }


    /**
     * Adding the same name and folder twice stores one entry, since the set compares changes by
     * value.
     */
    public void addHierarchyCollection(String name, String folderID)
    {
        HierarchyCollectionChange hcc = new HierarchyCollectionChange();
        hcc.collection = name;
        hcc.folder = folderID;
        newHierarchyCollections.add(hcc);
    }

    public void removeHierarchyCollection(String name, String folderID)
    {
        HierarchyCollectionChange hcc = new HierarchyCollectionChange();
        hcc.collection = name;
        hcc.folder = folderID;
        remHierarchyCollections.add(hcc);
    }

    public void addFolder(String parent, String folder, String name)
    {
        FolderChange fc = new FolderChange();
        fc.parent = parent;
        fc.folder = folder;
        fc.name = name;
        newFolders.add(fc);
    }

    /**
     * The name is left null to mark this change as a removal for FolderChange.equals.
     */
    public void removeFolder(String parent, String folder)
    {
        FolderChange fc = new FolderChange();
        fc.parent = parent;
        fc.folder = folder;
        fc.name = null;
        remFolders.add(fc);
    }

    public void renameFolder(String folder, String newName)
    {
        FolderChange fc = new FolderChange();
        // A null parent marks this change as a rename.
        fc.parent = null;
        fc.folder = folder;
        fc.name = newName;
        renamedFolders.add(fc);
    }


    public void setHierarchyRoot(String hierarchyRoot)
    {
        this.hierarchyRoot = hierarchyRoot;
    }

    public void setError(String error)
    {
        this.error = error;
    }


    public String getError()
    {
        return error;
    }

    public String getHierarchyRoot()
    {
        return hierarchyRoot;
    }

    /**
     * Returns the set itself, so a caller that adds or clears entries changes this update.
     */
    public Set getNewHierarchyCollections()
    {
        return newHierarchyCollections;
    }

    public Set getRemHierarchyCollections()
    {
        return remHierarchyCollections;
    }

    public Set getNewFolders()
    {
        return newFolders;
    }

    public Set getRemFolders()
    {
        return remFolders;
    }

    public Set getRenamedFolders()
    {
        return renamedFolders;
    }

    /**
     * Leaves the error and root null and the flag false, so empty() is true afterwards, unlike a
     * newly built update whose error is SUCCESS.
     */
    public void clear()
    {
        error = null;
        hierarchyRoot = null;
        newHierarchyCollections.clear();
        remHierarchyCollections.clear();
        newFolders.clear();
        remFolders.clear();
        renamedFolders.clear();
        initHierarchy = false;
    }

    /**
     * The initHierarchy flag is not checked, so a cleared update whose flag was set back to true
     * still counts as empty.
     */
    public boolean empty()
    {
        return (hierarchyRoot == null && error == null
                && newHierarchyCollections.size() == 0
                && remHierarchyCollections.size() == 0
                && newFolders.size() == 0
                && remFolders.size() == 0
                && renamedFolders.size() == 0);
    }

    public void setInitHierarchy(boolean b)
    {
        initHierarchy = b;
    }

    public boolean initHierarchy()
    {
        return initHierarchy;
    }

    /**
     * Entries within each section appear in HashSet iteration order.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("\nNew Collection Hierarchy:\n" + hierarchyRoot);
        buf.append("\nInitHierarchy:  " + initHierarchy);
        buf.append("\nError:\n" + error + "\n");
        buf.append("\nAdded Hierarchy Collections:\n");
        Iterator iter = newHierarchyCollections.iterator();
        while (iter.hasNext())
            buf.append(iter.next() + "\n");
        buf.append("Removed Hierarchy Collections:\n");
        iter = remHierarchyCollections.iterator();
        while (iter.hasNext())
            buf.append(iter.next() + "\n");
        buf.append("Added Folders:\n");
        iter = newFolders.iterator();
        while (iter.hasNext())
            buf.append(iter.next() + "\n");
        buf.append("Removed Folders:\n");
        iter = remFolders.iterator();
        while (iter.hasNext())
            buf.append(iter.next() + "\n");
        buf.append("Renamed Folders:\n");
        iter = renamedFolders.iterator();
        while (iter.hasNext())
            buf.append(iter.next() + "\n");

        return buf.toString();
    }
}
