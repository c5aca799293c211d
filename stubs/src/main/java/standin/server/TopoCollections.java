/*
 * Server stand-in: the global collections of the explorer (com.rendato.topo.FrontEndCollectionDataModel
 * and topo/getCollections). A collection is the data file's <collection name description security
 * members="handle;..."/>, each member static; a folder of the collection hierarchy is
 * <collection-folder id name parent collections="name;..."/>, its parent (the hierarchy's "root" when
 * absent) given before it. Dynamic members (search criteria) are not evaluated.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.collections.ClientCollectionUpdate;
import com.rendato.spectrum.app.topo.common.collections.CollectionFolder;
import com.rendato.spectrum.app.topo.common.collections.CollectionManager;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

class TopoCollections
{
    private final List<Element> collections = new ArrayList<>();
    private final List<Element> folders = new ArrayList<>();

    @SuppressWarnings("unchecked")
    void load(Element root)
    {
        collections.addAll(root.getChildren("collection"));
        folders.addAll(root.getChildren("collection-folder"));
    }

    /** Every collection with its members, and the whole collection hierarchy. */
    ClientCollectionUpdate snapshot(ClientCollectionUpdate u)
    {
        for (Element e : collections)
        {
            CustomCollection c = new CustomCollection(e.getAttributeValue("name"), e.getAttributeValue("security"),
                e.getAttributeValue("description"), CustomCollection.DEFAULT_UPDATE_PERIOD);
            for (String mh : Store.split(e.getAttributeValue("members")))
                c.addMember(new CsModelHandle(Long.decode(mh)), true);
            u.addNewCollection(c);
        }
        CollectionFolder hierarchy = new CollectionFolder(CollectionManager.HIERARCHY_ROOT_ID, CollectionManager.HIERARCHY_ROOT_NAME);
        for (Element e : folders)
        {
            CollectionFolder parent = (CollectionFolder)hierarchy.getFoldersByID(e.getAttributeValue("parent", CollectionManager.HIERARCHY_ROOT_ID)).get(0);
            parent.addFolder(e.getAttributeValue("id"), e.getAttributeValue("name"));
            CollectionFolder folder = (CollectionFolder)parent.getFoldersByID(e.getAttributeValue("id")).get(0);
            for (String name : Store.split(e.getAttributeValue("collections")))
                folder.addCollection(name);
        }
        u.setHierarchyRoot(hierarchy.toXmlString());
        u.setInitHierarchy(true);
        return u;
    }
}
