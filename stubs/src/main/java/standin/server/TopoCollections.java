/*
 * Server stand-in: the global collections of the explorer (com.rendato.topo.FrontEndCollectionDataModel
 * and topo/getCollections). A collection is the data file's <collection name description security
 * members="handle;..."><criteria>filter</criteria></collection>: its members static, and the store's
 * models that pass its criteria (a search filter, as the advanced collection dialog writes it) its
 * dynamic members; a folder of the collection hierarchy is <collection-folder id name parent
 * collections="name;..."/>, its id a unique ID (CsUniqueID's text), its parent (the hierarchy's
 * "root" when absent) given before it.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.collections.ClientCollectionUpdate;
import com.rendato.spectrum.app.topo.common.collections.CollectionFolder;
import com.rendato.spectrum.app.topo.common.collections.CollectionManager;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    ClientCollectionUpdate snapshot(Store store, ClientCollectionUpdate u)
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
