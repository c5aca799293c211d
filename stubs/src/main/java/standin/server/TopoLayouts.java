/*
 * Server stand-in: the topology layouts of services (the server keeps a service's chart in its
 * layout attribute 76480, the service_layout XML compressed as the client's TopoLayoutWatcher
 * writes it). A data-file <service-layout service="handle"> element holds the service_layout XML;
 * it is stored compressed in the service's attribute, which the model repository feed reads and
 * topo/writemodels replaces like any other attribute. Its edges (<edge r s t u>) are the service's
 * associations: relation r from model s to model t, of the service's topology.
 * topoutil/refresh rebuilds a service's layout from the store, as the topology builder does: its
 * nodes are the service and the models of its associations (those no longer in the store are
 * dropped, new ones placed beneath their left model), its edges the associations. A service with
 * no stored layout is answered (to the model repository feed) the layout built so, unstored.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import com.ca.sam.common.topology.servlet.RefreshReq;
import com.ca.sam.common.topology.servlet.RefreshRes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

final class TopoLayouts
{
    static final int LAYOUT_ATTR = 76480;

    private TopoLayouts()
    {
    }

    static void load(Element root, Store store) throws Exception
    {
        for (Object o : root.getChildren("service-layout"))
        {
            Element e = (Element)o;
            String xml = new XMLOutputter().outputString((Element)e.getChild("service_layout").clone());
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            Compressor.compress(compressed, xml.getBytes(StandardCharsets.UTF_8), 9);
            long service = Long.decode(e.getAttributeValue("service"));
            store.writeModel(new CsModelHandle(service),
                Collections.singletonList(new Attribute<Object>(LAYOUT_ATTR, compressed.toByteArray())));
            List<Association> edges = new ArrayList<>();
            for (Object edge : e.getChild("service_layout").getChild("graph").getChild("edges").getChildren("edge"))
            {
                Element ed = (Element)edge;
                Association a = new Association(Integer.decode(ed.getAttributeValue("r")),
                    new CsModelHandle(Long.decode(ed.getAttributeValue("s"))), new CsModelHandle(Long.decode(ed.getAttributeValue("t"))));
                a.setServiceCIID(service);
                a.setUsmRelatID(Integer.decode(ed.getAttributeValue("u", "-1")));
                edges.add(a);
            }
            store.createAssociations(edges);
        }
    }

    /** topoutil/refresh: TEST_ONLY changes nothing; otherwise the rebuilt layout is stored when it differs. */
    static RefreshRes refresh(Store store, RefreshReq req) throws Exception
    {
        RefreshRes res = new RefreshRes();
        CsModelHandle service = new CsModelHandle(req.getServiceID());
        res.setSuccess(store.modelExists(service));
        res.setLoadOutcome(RefreshRes.LoadStatus.UNCHANGED);
        res.setMessage(store.modelExists(service) ? "" : "No service 0x" + Long.toHexString(req.getServiceID()));
        if (!store.modelExists(service) || RefreshReq.REFRESH_OPTION.TEST_ONLY == req.getOption())
            return res;
        byte[] stored = (byte[])store.getValue(service, LAYOUT_ATTR);
        Element layout = null == stored ? null
            : new SAXBuilder().build(new ByteArrayInputStream((byte[])Compressor.decompressAlways(new ByteArrayInputStream(stored)))).getRootElement();
        Set<String> before = null == layout || null == layout.getChild("graph") ? new TreeSet<>() : contents(layout.getChild("graph"));
        layout = build(store, service, layout);
        if (before.equals(contents(layout.getChild("graph"))) && RefreshReq.REFRESH_OPTION.FORCE_BUILD != req.getOption())
            return res;
        byte[] compressed = compressed(layout);
        store.writeModel(service, Collections.singletonList(new Attribute<Object>(LAYOUT_ATTR, compressed)));
        res.setComprLayoutBytes(compressed);
        res.setLoadOutcome(null == stored ? RefreshRes.LoadStatus.CREATED
            : RefreshReq.REFRESH_OPTION.FORCE_BUILD == req.getOption() ? RefreshRes.LoadStatus.REPLACED : RefreshRes.LoadStatus.UPDATED);
        return res;
    }

    /**
     * The layout attribute of a service that has none stored, as the model repository feed answers
     * it: built from the store as topoutil/refresh builds it (the service and its associations).
     */
    static byte[] built(Store store, CsModelHandle service)
    {
        try
        {
            return compressed(build(store, service, null));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] compressed(Element layout) throws Exception
    {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        Compressor.compress(compressed, new XMLOutputter().outputString(layout).getBytes(StandardCharsets.UTF_8), 9);
        return compressed.toByteArray();
    }

    /** The layout (null: none yet) rebuilt from the store: the service and the models of its associations, its edges the associations. */
    private static Element build(Store store, CsModelHandle service, Element layout)
    {
        Element graph = null == layout ? null : layout.getChild("graph");
        if (null == graph)
        {
            layout = new Element("service_layout").setAttribute("fv", "2.5");
            graph = new Element("graph").setAttribute("tp", "S").setAttribute("rootID", "0x" + Long.toHexString(service.getModelHandle()));
            layout.addContent(graph.addContent(new Element("nodes")).addContent(new Element("edges")));
        }
        Map<Long, Element> nodes = new LinkedHashMap<>();
        for (Object o : graph.getChild("nodes").getChildren("node"))
            nodes.put(Long.decode(((Element)o).getAttributeValue("id")), (Element)o);
        List<Association> assocs = new ArrayList<>();
        for (Association a : store.getAssociations(null, 0))
            if (a.getServiceCIID() == service.getModelHandle() && store.modelExists(a.getLeftMH()) && store.modelExists(a.getRightMH()))
                assocs.add(a);
        Element nodesElement = graph.getChild("nodes");
        nodesElement.removeContent();
        Element edgesElement = graph.getChild("edges");
        edgesElement.removeContent();
        nodesElement.addContent(node(store, service, nodes.get(service.getModelHandle()), 0, 0));
        Map<Long, Element> placed = new LinkedHashMap<>();
        placed.put(service.getModelHandle(), (Element)nodesElement.getChildren().get(0));
        for (Association a : assocs)
            for (CsModelHandle mh : new CsModelHandle[] { a.getLeftMH(), a.getRightMH() })
                if (!placed.containsKey(mh.getModelHandle()))
                {
                    Element left = placed.get(a.getLeftMH().getModelHandle());
                    double x = null == left ? 0 : Double.parseDouble(left.getAttributeValue("x", "0")) + 120 * placed.size();
                    double y = null == left ? 0 : Double.parseDouble(left.getAttributeValue("y", "0")) - 120;
                    Element n = node(store, mh, nodes.get(mh.getModelHandle()), x, y);
                    nodesElement.addContent(n);
                    placed.put(mh.getModelHandle(), n);
                }
        for (Association a : assocs)
            edgesElement.addContent(new Element("edge").setAttribute("h", "0").setAttribute("r", String.valueOf(a.getRelationID()))
                .setAttribute("u", String.valueOf(a.getUsmRelatID())).setAttribute("s", "0x" + Long.toHexString(a.getLeftMH().getModelHandle()))
                .setAttribute("t", "0x" + Long.toHexString(a.getRightMH().getModelHandle())));
        return layout;
    }

    /** The node ids and edges (relation, source, target) of a layout's graph, in any order. */
    private static Set<String> contents(Element graph)
    {
        Set<String> set = new TreeSet<>();
        for (Object o : graph.getChild("nodes").getChildren("node"))
            set.add(String.valueOf(Long.decode(((Element)o).getAttributeValue("id"))));
        for (Object o : graph.getChild("edges").getChildren("edge"))
            set.add(((Element)o).getAttributeValue("r") + ':' + Long.decode(((Element)o).getAttributeValue("s"))
                + '>' + Long.decode(((Element)o).getAttributeValue("t")));
        return set;
    }

    /** The layout node of a model: its stored one, or a new one at the position. */
    private static Element node(Store store, CsModelHandle mh, Element stored, double x, double y)
    {
        if (null != stored)
            return (Element)stored.detach();
        Object name = store.getValue(mh, AttributeID.MODEL_NAME), cl = store.getValue(mh, AttributeID.MODEL_CLASS);
        return new Element("node").setAttribute("h", "0").setAttribute("id", "0x" + Long.toHexString(mh.getModelHandle()))
            .setAttribute("cl", String.valueOf(null == cl ? 0 : cl)).setAttribute("tm", "0").setAttribute("x", String.valueOf((int)x))
            .setAttribute("y", String.valueOf((int)y)).setAttribute("dx", "48").setAttribute("dy", "48")
            .setAttribute("tg", String.valueOf(null == name ? "" : name));
    }
}
