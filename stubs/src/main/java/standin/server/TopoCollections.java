/*
 * Server stand-in: the global collections of the explorer (com.rendato.topo.FrontEndCollectionDataModel
 * and topo/getCollections). A collection is the data file's <collection name description security>
 * <criteria>filter</criteria></collection>; as on a server, it is held in each landscape by a
 * duplicate, a store model of type 66676 (0x10474) with the collection's name (0x1006e), whose
 * associations by relation 65595 (0x1003b) collect its static members (data-file model and
 * association elements, and the console's own model creates and association creates and destroys);
 * the store's models that pass its criteria (a search filter, as the advanced collection dialog
 * writes it) are its dynamic members. A folder of the collection hierarchy is <collection-folder id
 * name parent collections="name;..."/>, its id a unique ID (CsUniqueID's text), its parent (the
 * hierarchy's "root" when absent) given before it. The feed's request 100 (a hierarchy update)
 * changes the folders and their collections here, and its reply tells the changes back.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.collections.ClientCollectionUpdate;
import com.rendato.spectrum.app.topo.common.collections.CollectionFolder;
import com.rendato.spectrum.app.topo.common.collections.CollectionHierarchyUpdate;
import com.rendato.spectrum.app.topo.common.collections.CollectionManager;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

class TopoCollections
{
    private final List<Element> collections = new ArrayList<>();
    private final List<Element> folders = new ArrayList<>();
    /** the criteria of the collections that have them */
    private final Map<Element, AttributeFilterNode> criteria = new HashMap<>();

    @SuppressWarnings("unchecked")
    void load(Element root) throws Exception
    {
        collections.addAll(root.getChildren("collection"));
        for (Element e : collections)
            if (e.getChild("criteria") != null && !e.getChild("criteria").getChildren().isEmpty())
                criteria.put(e, new AttributeFilterParser((Element)e.getChild("criteria").getChildren().get(0), null).getRootNode());
        folders.addAll(root.getChildren("collection-folder"));
    }

    /** Every collection with its members, and the whole collection hierarchy. */
    synchronized ClientCollectionUpdate snapshot(Store store, ClientCollectionUpdate u)
    {
        for (Element e : collections)
            u.addNewCollection(collection(store, e));
        u.setHierarchyRoot(hierarchy());
        u.setInitHierarchy(true);
        return u;
    }

    /** A collection with its duplicates, the static members they collect and the models passing its criteria. */
    private CustomCollection collection(Store store, Element e)
    {
        CustomCollection c = new CustomCollection(e.getAttributeValue("name"), e.getAttributeValue("security"),
            e.getAttributeValue("description"), CustomCollection.DEFAULT_UPDATE_PERIOD);
        for (CsModelHandle dup : store.getModelsOfType(0, CustomCollection.GLOBAL_COLLECTION_MTYPE))
            if (c.getName().equals(store.getValue(dup, CustomCollection.NAME)))
            {
                c.addDuplicateMH(dup);
                for (Association a : store.getAssociations(dup, CustomCollection.STATIC_COLLECTS))
                    if (dup.equals(a.getLeftMH()))
                        c.addMember(a.getRightMH(), true);
            }
        AttributeFilterNode filter = criteria.get(e);
        if (filter != null)
        {
            c.setSearchCriteriaXML(new XMLOutputter().outputString((Element)e.getChild("criteria").getChildren().get(0)));
            for (CsModelHandle mh : store.getModelHandles())
                if (Searches.passes(store, mh, filter))
                    c.addMember(mh, false);
        }
        return c;
    }

    /** The static members a change of associations adds to or removes from the collections, told to the client. */
    synchronized void changed(Store store, StoreChange change, ClientCollectionUpdate u)
    {
        for (Association a : change.associations)
            for (Element e : collections)
                if (a.getRelationID() == CustomCollection.STATIC_COLLECTS
                    && e.getAttributeValue("name").equals(store.getValue(a.getLeftMH(), CustomCollection.NAME)))
                {
                    if (change.kind == StoreChange.Kind.ASSOC_ADDED)
                        u.addNewMember(collection(store, e), a.getRightMH());
                    else if (change.kind == StoreChange.Kind.ASSOC_REMOVED)
                        u.addRemovedMember(collection(store, e), a.getRightMH(), true);
                }
    }

    /** The collection hierarchy's string form. */
    private String hierarchy()
    {
        CollectionFolder hierarchy = new CollectionFolder(CollectionManager.HIERARCHY_ROOT_ID, CollectionManager.HIERARCHY_ROOT_NAME);
        for (Element e : folders)
        {
            CollectionFolder parent = (CollectionFolder)hierarchy.getFoldersByID(e.getAttributeValue("parent", CollectionManager.HIERARCHY_ROOT_ID)).get(0);
            parent.addFolder(e.getAttributeValue("id"), e.getAttributeValue("name"));
            CollectionFolder folder = (CollectionFolder)parent.getFoldersByID(e.getAttributeValue("id")).get(0);
            for (String name : Store.split(e.getAttributeValue("collections")))
                folder.addCollection(name);
        }
        return hierarchy.toXmlString();
    }

    /**
     * Applies a hierarchy update in the order the client applies it (folders removed with the
     * folders beneath them, added, renamed; collections taken from folders, put in them) and
     * tells the changes, the new hierarchy and success into the reply.
     */
    synchronized void update(CollectionHierarchyUpdate hu, ClientCollectionUpdate u)
    {
        for (Object o : hu.getRemFolders())
        {
            CollectionHierarchyUpdate.FolderChange fc = (CollectionHierarchyUpdate.FolderChange)o;
            Set<String> gone = new HashSet<>(java.util.Collections.singleton(fc.folder));
            for (Element e : new ArrayList<>(folders))
                if (gone.contains(e.getAttributeValue("id")) || gone.contains(e.getAttributeValue("parent")))
                {
                    gone.add(e.getAttributeValue("id"));
                    folders.remove(e);
                }
            u.removeFolder(fc.parent, fc.folder);
        }
        for (Object o : hu.getNewFolders())
        {
            CollectionHierarchyUpdate.FolderChange fc = (CollectionHierarchyUpdate.FolderChange)o;
            Element e = new Element("collection-folder").setAttribute("id", fc.folder).setAttribute("name", fc.name);
            if (!CollectionManager.HIERARCHY_ROOT_ID.equals(fc.parent))
                e.setAttribute("parent", fc.parent);
            folders.add(e);
            u.addFolder(fc.parent, fc.folder, fc.name);
        }
        for (Object o : hu.getRenamedFolders())
        {
            CollectionHierarchyUpdate.FolderChange fc = (CollectionHierarchyUpdate.FolderChange)o;
            folder(fc.folder).setAttribute("name", fc.name);
            u.renameFolder(fc.folder, fc.name);
        }
        for (Object o : hu.getRemHierarchyCollections())
        {
            CollectionHierarchyUpdate.HierarchyCollectionChange hcc = (CollectionHierarchyUpdate.HierarchyCollectionChange)o;
            List<String> names = new ArrayList<>(Store.split(folder(hcc.folder).getAttributeValue("collections")));
            names.remove(hcc.collection);
            folder(hcc.folder).setAttribute("collections", String.join(";", names));
            u.removeHierarchyCollection(hcc.collection, hcc.folder);
        }
        for (Object o : hu.getNewHierarchyCollections())
        {
            CollectionHierarchyUpdate.HierarchyCollectionChange hcc = (CollectionHierarchyUpdate.HierarchyCollectionChange)o;
            List<String> names = new ArrayList<>(Store.split(folder(hcc.folder).getAttributeValue("collections")));
            names.add(hcc.collection);
            folder(hcc.folder).setAttribute("collections", String.join(";", names));
            u.addHierarchyCollection(hcc.collection, hcc.folder);
        }
        u.setHierarchyRoot(hierarchy());
        u.setError(CollectionHierarchyUpdate.SUCCESS);
    }

    private Element folder(String id)
    {
        for (Element e : folders)
            if (id.equals(e.getAttributeValue("id")))
                return e;
        throw new IllegalArgumentException("No collection folder " + id);
    }
}
