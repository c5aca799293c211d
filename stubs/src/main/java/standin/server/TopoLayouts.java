/*
 * Server stand-in: the topology layouts of services (the server keeps a service's chart in its
 * layout attribute 76480, the service_layout XML compressed as the client's TopoLayoutWatcher
 * writes it). A data-file <service-layout service="handle"> element holds the service_layout XML;
 * it is stored compressed in the service's attribute, which the model repository feed reads and
 * topo/writemodels replaces like any other attribute. Its edges (<edge r s t u>) are the service's
 * associations: relation r from model s to model t, of the service's topology.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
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
}
