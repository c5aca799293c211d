/*
 * Server stand-in: a model's connectors (attribute 65721, a list of ConnectorInfo), the connectors
 * of the management data repositories that report the model, with the web UIs (launch URLs) each
 * offers. Read from the data file's <model-connector model name description mdr mdr-description
 * status [element-id]> elements (element-id: the connector's id of the model) and their <launch label url/> children; a URL's {protocol}://{host}:{port} is the
 * stand-in's (its CMDB visualizer page, CMDBVisualizerPage).
 */
package standin.server;

import com.ca.sam.common.ConnectorInfo;
import com.ca.sam.common.ConnectorLaunchURL;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

class ModelConnectors
{
    static final int CONNECTORS = 65721;

    private final Map<CsModelHandle, ArrayList<ConnectorInfo>> connectors = new HashMap<>();

    void load(Element root)
    {
        int id = 1;
        for (Object o : root.getChildren("model-connector"))
        {
            Element e = (Element)o;
            ConnectorInfo info = new ConnectorInfo();
            info.connectorID = id++;
            info.connectorName = e.getAttributeValue("name");
            info.connectorDesc = e.getAttributeValue("description");
            info.mdrName = e.getAttributeValue("mdr");
            info.mdrDesc = e.getAttributeValue("mdr-description");
            info.status = Integer.parseInt(e.getAttributeValue("status", "0"));
            info.namespaceMapID = e.getAttributeValue("element-id");
            List<ConnectorLaunchURL> urls = new ArrayList<>();
            for (Object l : e.getChildren("launch"))
            {
                ConnectorLaunchURL url = new ConnectorLaunchURL();
                url.label = ((Element)l).getAttributeValue("label");
                url.url = ((Element)l).getAttributeValue("url");
                urls.add(url);
            }
            info.launchURLs = urls.toArray(ConnectorLaunchURL.EMPTY_CLU_ARRAY);
            connectors.computeIfAbsent(new CsModelHandle(Long.decode(e.getAttributeValue("model"))), k -> new ArrayList<>()).add(info);
        }
    }

    /** The stand-in serves the connectors' web UIs whose URLs name {protocol}://{host}:{port}: its own port. */
    synchronized void serveAt(int port)
    {
        for (List<ConnectorInfo> infos : connectors.values())
            for (ConnectorInfo info : infos)
                for (ConnectorLaunchURL url : info.launchURLs)
                {
                    url.protocol = "http";
                    url.host = "127.0.0.1";
                    url.port = port;
                }
    }

    /** The model a connector knows by its element id; null for none. */
    synchronized CsModelHandle model(String elementID)
    {
        for (Map.Entry<CsModelHandle, ArrayList<ConnectorInfo>> e : connectors.entrySet())
            for (ConnectorInfo info : e.getValue())
                if (elementID != null && elementID.equals(info.namespaceMapID))
                    return e.getKey();
        return null;
    }

    /** The model's connectors; null for a model no connector reports. */
    synchronized ArrayList<ConnectorInfo> of(CsModelHandle mh)
    {
        return connectors.get(mh);
    }
}
