/*
 * Represents one node of a folder tree in which each node holds a set of collection names and a
 * map of child folders keyed by folder ID. It also converts the tree to and from a compact XML
 * form whose tags are single letters. Parsing starts at the root element and goes through fromXML,
 * which recurses through the Element constructor for each child folder element. Writing goes
 * through the private toXmlString, which appends every folder into one shared buffer. Query
 * methods walk the tree recursively, and compareAndUpdate walks an old tree and a new tree side by
 * side, reporting differences as events on a DefaultCollectionManager without changing either
 * tree.
 */
package com.rendato.spectrum.app.topo.common.collections;

import com.rendato.util.log.ErrorLog;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * A Collection Folder is a folder in a hierarchy.  It has a display name, an
 * Id, child collection names, and child folders.  Child folders are keyed by
 * their Id.
 */
public class CollectionFolder implements Serializable, Comparable
{
	private static final long serialVersionUID = 1L;

    // XML String Tags
    private static final String    COLLECTION_TAG = "c";
    private static final String COLLECTION_FOLDER_TAG = "f";
    private static final String            NAME_TAG = "n";
    private static final String        OBJECT_ID_TAG = "o";

    // XML String Constants
    private static final String        OPEN_FOLDER = "<" + COLLECTION_FOLDER_TAG + " " + NAME_TAG + "=\"";
    private static final String     START_ID_ATTR = "\" " + OBJECT_ID_TAG + "=\"";
    private static final String       END_ID_ATTR = "\" >";
    private static final String    OPEN_COLLECTION = "<" + COLLECTION_TAG + " " + NAME_TAG + "=\"";
    private static final String      CLOSE_FOLDER = "</" + COLLECTION_FOLDER_TAG + ">";
    private static final String CLOSE_COLLECTION = "\" />";

    //  Folder display name.
    private String name = null;

    //  Persistent Folder ID
    private String folderID = null;

    //  Map of Sub-Folders:  <string id, CollectionFolder>
    private HashMap folderMap = new HashMap();

    //  List of collection names in this folder.
    private HashSet collList = new HashSet();

    /**
     * These zero-length arrays are passed to toArray only to fix the element type of the result;
     * toArray then allocates a new array of the needed size.
     */
    private static String[] EMPTY_STRING_ARRAY = new String[0];
    private static CollectionFolder[] EMPTY_COLLECTION_FOLDER_ARRAY = new CollectionFolder[0];
    /**
     * Orders collection names ignoring case, so "b" sorts before "C". Each argument is cast to
     * String.
     */
    private static Comparator comparator = new Comparator()
    {
		public int compare(Object obj1, Object obj2)
		{
			String str1 = (String) obj1;
			String str2 = (String) obj2;
			return str1.compareToIgnoreCase(str2);
		}
    };


    public CollectionFolder()
    {
    }

    public CollectionFolder(String folderID, String name)
    {
        this.folderID = folderID;
        this.name = name;
    }

    /**
     * Parses a whole hierarchy string. If building the document throws, the error is logged and
     * root stays null, so fromXML leaves this folder with a null name, a null ID and no children.
     */
    public CollectionFolder(String xmlString)
    {
        // A new builder is created for each call, so the entity settings below apply
        // to the builder used for this parse.
        SAXBuilder builder = new SAXBuilder();
        //  Do not resolve external entities in the hierarchy xml.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        InputSource inSource = new InputSource(new StringReader(xmlString));
        Element root = null;
        try
        {
            Document hierarchyDoc = builder.build(inSource);
            root = hierarchyDoc.getRootElement();
        }
        catch (Exception e)
        {
            ErrorLog.logException("CollectionFolder:  Error occured parsing hierarchy xml:\n", e, true);
        }
        fromXML(root);
    }

    /**
     * fromXML calls this constructor for each child f element, so a tree of any depth is built by
     * recursion.
     */
    public CollectionFolder(Element folderElement)
    {
        fromXML(folderElement);
    }

    /**
     * Reads the name from the n attribute and the ID from the o attribute. If the element is null
     * or either attribute is absent, nothing is read, including the children, and every field
     * keeps its default.
     */
    private void fromXML(Element folderElement)
    {
        //  Check for null/empty XML fields.
        if (folderElement == null || folderElement.getAttributeValue(NAME_TAG) == null
        		|| folderElement.getAttributeValue(OBJECT_ID_TAG) == null)
        {
            // do nothing, leave invalid folder
        }
        else
        {
            name = folderElement.getAttributeValue(NAME_TAG);
            folderID = folderElement.getAttributeValue(OBJECT_ID_TAG);

            //  Create list of collections from xml.
            List colls = folderElement.getChildren(COLLECTION_TAG);
            Iterator cIt = colls.iterator();
            while (cIt.hasNext())
            {
                Element el = (Element) cIt.next();
                // Only the n attribute of a collection is read; the o attribute that toXmlString
                // writes for collections repeats the name.
                collList.add(el.getAttributeValue(NAME_TAG));
            }
    
            //  Create list of folders from xml.
            List folders = folderElement.getChildren(COLLECTION_FOLDER_TAG);
            Iterator fIt = folders.iterator();
            while (fIt.hasNext())
            {
                Element folder = (Element) fIt.next();
                // A child folder without an o attribute is skipped along with everything under it.
                // If two child elements share an ID, put keeps the later one.
                String folderID = folder.getAttributeValue(OBJECT_ID_TAG);
                if (folderID != null)
                {
                    folderMap.put(folderID, new CollectionFolder(folder));
                }
            }
        }
    }

    /**
     * Always writes this folder as the hierarchy root, so its own name and ID are replaced by the
     * root constants from CollectionManager, while descendants keep their own values.
     */
    public String toXmlString()
    {
        StringBuffer buf = new StringBuffer();
        return toXmlString(buf, true);
    }

    /**
     * Appends this folder and then, depth first, all its descendants to the shared buffer. Only
     * the outermost call uses the returned string; nested calls discard it. Collections and child
     * folders are written in HashSet and HashMap iteration order, which is not sorted.
     */
    private String toXmlString(StringBuffer buf, boolean root)
    {
        XMLOutputter outputter = new XMLOutputter();

        //  Start constructing the XML string.
        buf.append(OPEN_FOLDER);

        //  Append the folder name if it's not the root.
        if (root)
        {
            // The root values are constants and are appended without escaping.
            buf.append(CollectionManager.HIERARCHY_ROOT_NAME);
            buf.append(START_ID_ATTR);
            buf.append(CollectionManager.HIERARCHY_ROOT_ID);
        }
        else
        {
            // Names and IDs are escaped so that quote, ampersand and angle-bracket characters are
            // written as entities inside the attribute.
            buf.append(outputter.escapeAttributeEntities(name));
            buf.append(START_ID_ATTR);
            buf.append(outputter.escapeAttributeEntities(folderID));
        }
        buf.append(END_ID_ATTR);

        //  Iterate over all of the collections in this folder.
        Iterator cIt = collList.iterator();
        while (cIt.hasNext())
        {
            String colName = (String) cIt.next();
            buf.append(OPEN_COLLECTION);
            buf.append(outputter.escapeAttributeEntities(colName));
            buf.append(START_ID_ATTR);
            buf.append(outputter.escapeAttributeEntities(colName));
            buf.append(CLOSE_COLLECTION);
        }

        //  Iterate over all the folders in this folder.
        Iterator fIt = folderMap.values().iterator();
        while (fIt.hasNext())
        {
            CollectionFolder folder = (CollectionFolder) fIt.next();
            // Children are written with root false so that their own name and ID are used.
            folder.toXmlString(buf, false);
        }
        buf.append(CLOSE_FOLDER);

        return buf.toString();
    }

    /**
     * Returns only this folder when its own ID matches; otherwise it collects every matching
     * descendant. Once a folder matches, the search does not look below it, so the list holds more
     * than one entry only when the same ID appears in separate branches.
     */
    public List getFoldersByID(String findID)
    {
    	List list = new ArrayList();
    	if (folderID.equals(findID))
    	{
    		// return root
    		list.add(this);
    	}
    	else
    	{
    		getFoldersByID(findID, list);
    	}
		return list;
    }
    
    private void getFoldersByID(String findID, List list)
    {
    	Iterator it = folderMap.values().iterator();
    	while(it.hasNext())
    	{
    		CollectionFolder folder = (CollectionFolder)it.next();
    		if (folder.folderID.equals(findID))
    		{
    			list.add(folder);
    		}
    		else
    		{
    			folder.getFoldersByID(findID, list);
    		}
    	}
    }

    /**
     * Builds a new array on each call and sorts it with the case-insensitive comparator.
     */
    public String[] getChildCollectionNames()
    {
        String[] list = (String[]) collList.toArray(EMPTY_STRING_ARRAY);
        Arrays.sort(list, comparator);
        return list;
    }

    /**
     * Sorted with compareTo, which compares folder names ignoring case.
     */
    public CollectionFolder[] getChildFolders()
    {
        CollectionFolder[] list = (CollectionFolder[]) folderMap.values().toArray(EMPTY_COLLECTION_FOLDER_ARRAY);
        Arrays.sort(list);
        return list;
    }

    //  Return all of the folder IDs of the direct (1-level only) children of this folder.
    public List getChildFolderIDs()
    {
        // The IDs come out in HashMap order and are not sorted.
        ArrayList list = new ArrayList(folderMap.size());
        Iterator it = folderMap.values().iterator();
        while (it.hasNext())
        {
            list.add(((CollectionFolder) it.next()).getFolderID());
        }
        return list;
    }

    /**
     * Returns a new set that merges this folder's names with those of every descendant. A name
     * held in several folders appears only once.
     */
    public Set getAllDescendantCollectionNames()
    {
        HashSet set = new HashSet();
        set.addAll(collList);
        Iterator it = folderMap.values().iterator();
        while (it.hasNext())
        {
            CollectionFolder folder = (CollectionFolder) it.next();
            set.addAll(folder.getAllDescendantCollectionNames());
        }

        return set;
    }

    /**
     * Adds this folder and then every descendant to the caller's set, and returns that same set.
     * Entries compare by ID and name together, so the same ID under two names is kept twice.
     */
    public Set getAllDescendantFolderIDs(Set set)
    {
        set.add(new CollectionFolderID(folderID, name));
        Iterator it = folderMap.values().iterator();
        while (it.hasNext())
        {
            ((CollectionFolder) it.next()).getAllDescendantFolderIDs(set);
        }
        return set;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    public String getFolderID()
    {
        return folderID;
    }

    //  Compare an old & new set of folders and fire the necessary events to sync up
    //  clients displaying a collection hierarchy. 
    public void compareAndUpdate(CollectionFolder newFolder, DefaultCollectionManager collMan)
    {
        //  Check for a name change.
        if (!name.equals(newFolder.name))
        {
            // A rename is reported under the unchanged folder ID with the name taken from the new
            // tree.
            collMan.fireFolderRenamed (folderID, newFolder.name);
        }

        //  Check for collection changes.
        HashSet oldCollList = (HashSet) collList.clone();
        Iterator newIt = newFolder.collList.iterator();
        while (newIt.hasNext())
        {
            String collection = (String) newIt.next();
            if (!oldCollList.remove(collection))
            {
                collMan.fireHierarchyCollectionAdded (collection, folderID);
            }
        }

        Iterator remIt = oldCollList.iterator();
        while (remIt.hasNext())
        {
            collMan.fireHierarchyCollectionRemoved (
                (String) remIt.next(), folderID);
        }

        //  Check for new, removed, or renamed folders.
        Set keys = folderMap.keySet();
        // Uses the same technique with child folder IDs. A copy is needed because removing from
        // keySet would also remove entries from folderMap.
        HashSet oldChildFolders = new HashSet(keys.size());
        oldChildFolders.addAll(keys);
        Iterator newFIt = newFolder.folderMap.keySet().iterator();
        while (newFIt.hasNext())
        {
            String folder = (String) newFIt.next();
            if (!oldChildFolders.remove(folder))
            {
                //  This folder is new; fire events for it and everything in it.
                addChildFolder(folderID, (CollectionFolder) newFolder.folderMap.get(folder), collMan);
            }
            else
            {
                //  This folder already exists; compare it.
                CollectionFolder oldChildFolder = (CollectionFolder) folderMap.get(folder),
                    newChildFolder = (CollectionFolder) newFolder.folderMap.get(folder);
                // Folders present in both trees are compared recursively, so changes at any depth
                // are found.
                oldChildFolder.compareAndUpdate(newChildFolder, collMan);
            }
        }
        //  Remove the folders left in the old list.
        Iterator remFIt = oldChildFolders.iterator();
        while (remFIt.hasNext())
        {
            // Only the removed folder itself is reported; no events are fired for the collections
            // or folders it contained.
            collMan.fireFolderRemoved(folderID, (String) remFIt.next());
        }
    }

    //  Internal method to recursively add folders from an update into a new
    //  hierarchy.
    private void addChildFolder(String parentID, CollectionFolder folder, DefaultCollectionManager collMan)
    {
        // The folder is fired first, so listeners learn of it before its collections and
        // subfolders are reported. Subfolders then follow in name order, each one complete before
        // the next.
        collMan.fireFolderAdded(parentID, folder.getFolderID(), folder.getName());
        String[] collections = folder.getChildCollectionNames();
        for (int i = 0; i < collections.length; i++)
        {
            collMan.fireHierarchyCollectionAdded(collections[i], folder.getFolderID());
        }
        CollectionFolder[] childFolders = folder.getChildFolders();
        for (int j = 0; j < childFolders.length; j++)
        {
            addChildFolder(folder.getFolderID(), childFolders[j], collMan);
        }
    }

    /**
     * Replaces any existing child with the same ID, including that child's subtree, with an empty
     * folder.
     */
    public void addFolder(String newID, String name)
    {
        folderMap.put(newID, new CollectionFolder (newID, name));
    }

    public void removeFolder(String id)
    {
        folderMap.remove(id);
    }

    public void addCollection(String collection)
    {
        collList.add (collection);
    }

    public void removeCollection(String collection)
    {
        collList.remove (collection);
    }

    /**
     * Removes the name from this folder and from every descendant, whereas removeCollection
     * touches only this folder.
     */
    public void collectionDestroyed(String collection)
    {
        collList.remove (collection);
        Iterator it = folderMap.values().iterator();
        while (it.hasNext())
        {
            ((CollectionFolder) it.next()).collectionDestroyed(collection);
        }
    }

    public boolean hasChildren()
    {
        return (!collList.isEmpty() || !folderMap.isEmpty());
    }

    //  Implementation for the Comparable interface.  Always sort by name.
    public int compareTo(Object obj)
    {
        // Folders compare by name ignoring case; any other object makes this folder compare as
        // smaller.
        int retVal = -1;
        if (obj instanceof CollectionFolder)
        {
            CollectionFolder other = (CollectionFolder) obj;
            retVal = this.name.compareToIgnoreCase(other.name);
        }
        return retVal;
    }

    //  Debugging output.
    public String toString()
    {
        // Lists only direct children, in the same sorted order as getChildCollectionNames and
        // getChildFolders.
        StringBuffer buf = new StringBuffer();
        buf.append("\n\n*************************************************\n");
        buf.append("******* Collection Folder = " + this.name);
        buf.append("\n*\n*    Folder ID:  " + folderID);
        buf.append("\n*\n*    Child Collections:");
        String[] childColls = getChildCollectionNames();
        for (int i = 0; i < childColls.length; i++)
        {
            buf.append("\n*                   " + childColls[i]);
        }
        buf.append("\n*\n*    Child Folders:");
        CollectionFolder[] childFolders = getChildFolders();
        for (int j = 0; j < childFolders.length; j++)
        {
            buf.append("\n*                   " + childFolders[j].getName() +
                       "\n*                       id = " +
                       childFolders[j].getFolderID());
        }
        buf.append("\n*\n******* End Collection Folder = " + this.name);
        buf.append("\n*************************************************\n\n");
        return buf.toString();
    }
}
