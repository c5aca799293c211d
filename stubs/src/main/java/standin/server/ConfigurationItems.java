/*
 * Server stand-in: the configuration items (CIs) the connectors report, as the CI browser and the
 * topology reach them (topo/getTopLevelCIs, getComponentCIs, getAvailCls, createCIs). The data file's
 * <ci landscape class device instance name [vendor] [ip] [description] [category] [connectors]>
 * elements are the CIs; a CI of a top-level class of the type hierarchy is top-level, the other
 * CIs of its device are its components. createCIs makes a model of each CI (model type: its class,
 * as the topology's requests by class), or answers the landscape's model of the same instance id.
 */
package standin.server;

import com.ca.sam.common.CIData;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionResults;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

final class ConfigurationItems
{
    static final Set<String> REQUESTS = new HashSet<>(Arrays.asList("getTopLevelCIs", "getComponentCIs", "getAvailCls", "createCIs"));

    private final List<CIData> cis = new ArrayList<>();
    private final List<Long> landscapes = new ArrayList<>();

    void load(Element root)
    {
        long id = 1;
        for (Object o : root.getChildren("ci"))
        {
            Element e = (Element)o;
            CIData ci = new CIData();
            ci.ciID = id++;
            ci.classID = Integer.decode(e.getAttributeValue("class"));
            ci.deviceID = e.getAttributeValue("device");
            ci.instanceID = e.getAttributeValue("instance");
            ci.name = e.getAttributeValue("name");
            ci.vendorName = e.getAttributeValue("vendor", "");
            ci.ipAddress = e.getAttributeValue("ip", "");
            ci.description = e.getAttributeValue("description", "");
            ci.category = e.getAttributeValue("category", "");
            ci.connectorIDs = Store.split(e.getAttributeValue("connectors")).stream().mapToInt(Integer::decode).toArray();
            cis.add(ci);
            landscapes.add(Long.decode(e.getAttributeValue("landscape")));
        }
    }

    void handle(String op, HttpServletRequest req, HttpServletResponse resp, Store store) throws IOException
    {
        long domainID = Long.decode(req.getParameter("domainID"));
        if (op.equals("createCIs"))
        {
            StandInServlet.reply(resp, create(store, domainID, (CIData[])StandInServlet.readBody(req)));
            return;
        }
        List<CIData> found = new ArrayList<>();
        String connID = req.getParameter(op.equals("getTopLevelCIs") ? "connIDs" : "connID");
        Set<Integer> topLevel = new HashSet<>();
        for (USMType c : store.getClasses())
            if (c.isTopLevel())
                topLevel.add(c.getTypeID());
        for (int i = 0; i < cis.size(); i++)
        {
            CIData ci = cis.get(i);
            if (landscapes.get(i) != domainID || !listed(connID, ci.connectorIDs))
                continue;
            if (op.equals("getTopLevelCIs") ? topLevel.contains(ci.classID) && listed(req.getParameter("classIDs"), ci.classID)
                : op.equals("getAvailCls") || ci.deviceID.equals(req.getParameter("deviceID")) && !ci.instanceID.equals(req.getParameter("instanceID")))
                found.add(ci);
        }
        if (op.equals("getAvailCls"))
        {
            HashSet<Integer> classes = new HashSet<>();
            found.forEach(ci -> classes.add(ci.classID));
            StandInServlet.reply(resp, classes);
        }
        else if (op.equals("getComponentCIs"))
            StandInServlet.reply(resp, found.toArray(new CIData[0]));
        else
        {
            // a stream of CIs ending in null
            resp.setContentType("application/octet-stream");
            ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
            for (CIData ci : found)
                out.writeUnshared(ci);
            out.writeObject(null);
            out.flush();
        }
    }

    /** True when the list (comma-separated ids; null, "null" or empty: any) names one of the ids. */
    private static boolean listed(String list, int... ids)
    {
        if (list == null || list.isEmpty() || list.equals("null"))
            return true;
        for (String s : list.split(","))
            for (int id : ids)
                if (Integer.decode(s.trim()) == id)
                    return true;
        return false;
    }

    /** One result per CI, in their order: the model made of it, the model of its instance id, or the reason. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static ModelActionResults create(Store store, long domainID, CIData[] list)
    {
        ModelActionResults total = new ModelActionResults();
        for (CIData ci : list)
        {
            ModelActionResults result = new ModelActionResults();
            if (store.getDomains().stream().noneMatch(d -> d.id == domainID))
                result.errorMsg = "No landscape 0x" + Long.toHexString(domainID);
            else if (store.getClasses().stream().noneMatch(c -> c.getTypeID() == ci.classID))
                result.errorMsg = "No class " + ci.classID + " for " + ci.name;
            else
            {
                for (CsModelHandle mh : store.getModelHandles())
                    if (mh.getModelDomainID() == domainID && ci.instanceID != null && !ci.instanceID.isEmpty()
                        && ci.instanceID.equals(store.getValue(mh, AttributeID.INSTANCE_ID)))
                        result.setMH(mh);
                if (result.getMH() == null)
                {
                    List<Attribute> attrs = new ArrayList<>();
                    Object[][] values = { {AttributeID.MODEL_NAME, ci.name}, {AttributeID.MODEL_CLASS, ci.classID}, {AttributeID.MODEL_DESCRIPTION, ci.description}, {AttributeID.CATEGORY, ci.category},
                                          {AttributeID.NETWORK_ADDRESS, ci.ipAddress}, {AttributeID.VENDOR_NAME, ci.vendorName}, {AttributeID.DEVICE_ID, ci.deviceID}, {AttributeID.INSTANCE_ID, ci.instanceID} };
                    for (Object[] v : values)
                        if (v[1] != null)
                            attrs.add(new Attribute<Object>((Integer)v[0], v[1]));
                    result.setMH(store.createModel(ci.classID, domainID, attrs));
                }
            }
            total.add(result);
        }
        return total;
    }
}
