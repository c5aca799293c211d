/*
 * Server stand-in: the global collections of the explorer (com.rendato.topo.FrontEndCollectionDataModel
 * and topo/getCollections). A collection is the data file's <collection name description security
 * members="handle;..."><criteria>filter</criteria></collection>: its members static, and the store's
 * models that pass its criteria (a search filter, as the advanced collection dialog writes it) its
 * dynamic members; a folder of the collection hierarchy is <collection-folder id name parent
 * collections="name;..."/>, its id a unique ID (CsUniqueID's text), its parent (the hierarchy's
 * "root" when absent) given before it. The feed's request 100 (a hierarchy update) changes the
 * folders and their collections here, and its reply tells the changes back.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.collections.ClientCollectionUpdate;
import com.rendato.spectrum.app.topo.common.collections.CollectionFolder;
import com.rendato.spectrum.app.topo.common.collections.CollectionHierarchyUpdate;
import com.rendato.spectrum.app.topo.common.collections.CollectionManager;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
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
        {
            CustomCollection c = new CustomCollection(e.getAttributeValue("name"), e.getAttributeValue("security"),
                e.getAttributeValue("description"), CustomCollection.DEFAULT_UPDATE_PERIOD);
            for (String mh : Store.split(e.getAttributeValue("members")))
                c.addMember(new CsModelHandle(Long.decode(mh)), true);
            AttributeFilterNode filter = criteria.get(e);
            if (filter != null)
            {
                c.setSearchCriteriaXML(new XMLOutputter().outputString((Element)e.getChild("criteria").getChildren().get(0)));
                for (CsModelHandle mh : store.getModelHandles())
                    if (Searches.passes(store, mh, filter))
                        c.addMember(mh, false);
            }
            u.addNewCollection(c);
        }
        u.setHierarchyRoot(hierarchy());
        u.setInitHierarchy(true);
        return u;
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
