/*
 * Server stand-in: the CIs the service editor browses (topo/getTopLevelCIs, getComponentCIs,
 * getAvailCls), computed from the store's models: a CI is a model of a landscape with a class
 * (attribute 0x11ee8), its instance id the model handle in hex; the top-level CIs are those of a
 * top-level class that no model contains (as in the explorer), a CI's components the models it
 * contains through a containment relation. A connector's services (model type 0x2c000001: name,
 * connector handle 0x30010, instance id 0x30011) are the top-level CIs asked for with connIDs;
 * topo/doAction's import action (738197505) makes each a service model of the connector's
 * landscape, unless the landscape has a service of its name.
 */
package standin.server;

import com.ca.sam.common.CIData;
import com.ca.sam.common.ConnectorConfig;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionRequest;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.common.ModelActionResultsList;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ServiceCIs
{
    static final Set<String> REQUESTS = Set.of("getTopLevelCIs", "getComponentCIs", "getAvailCls", "doAction");
    private static final int MDR_SERVICE = 0x2c000001, SERVICE = 0x10001;

    /** The import action (ConnectorConfig.IMPORT_SERVICES_ACTION) on the connectors, parameter 1 the services. */
    @SuppressWarnings("unchecked")
    private static ModelActionResultsList doAction(Store store, ModelActionRequest request)
    {
        ModelActionResultsList results = new ModelActionResultsList();
        if (request.getActionID() != ConnectorConfig.IMPORT_SERVICES_ACTION)
        {
            results.errorMsg = "Action " + request.getActionID() + " is not supported by the server stand-in";
            return results;
        }
        long domainID = request.getMHList().get(0).getModelDomainID();
        for (CIData ci : (List<CIData>)request.getParams().get(0).getValue())
        {
            ModelActionResults result = new ModelActionResults();
            if (store.getModelsOfType(domainID, SERVICE).stream().anyMatch(mh -> ci.name.equals(store.getValue(mh, 0x1006e))))
                result.errorMsg = "The landscape already has a service " + ci.name;
            else
                result.setMH(store.createModel(SERVICE, domainID, List.of(new Attribute<Object>(0x1006e, ci.name), new Attribute<Object>(Feed.MODEL_CLASS, 5))));
            results.add(result);
        }
        return results;
    }

    static void answer(Store store, String op, HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        if (op.equals("doAction"))
        {
            StandInServlet.reply(resp, doAction(store, (ModelActionRequest)StandInServlet.readBody(req)));
            return;
        }
        long domainID = Long.decode(req.getParameter("domainID"));
        if (op.equals("getAvailCls"))
        {
            HashSet<Integer> classes = new HashSet<>();
            for (CIData ci : cis(store, domainID))
                classes.add(ci.classID);
            StandInServlet.reply(resp, classes);
        }
        else if (op.equals("getComponentCIs"))
        {
            List<CIData> components = new ArrayList<>();
            for (CsModelHandle mh : contained(store, CsModelHandle.fromURLString(req.getParameter("instanceID"))))
                if (ci(store, mh) != null)
                    components.add(ci(store, mh));
            StandInServlet.reply(resp, components.toArray(new CIData[0]));
        }
        else
        {
            Set<Integer> classIDs = new HashSet<>();
            for (String id : String.valueOf(req.getParameter("classIDs")).split(","))
                if (!id.trim().isEmpty() && !id.trim().equals("null"))
                    classIDs.add(Integer.decode(id.trim()));
            Set<Object> topLevel = new HashSet<>();
            for (USMType t : store.getClasses())
                if (t.isTopLevel())
                    topLevel.add(t.getTypeID());
            Set<CsModelHandle> contained = contained(store, null);
            Set<Long> connIDs = new HashSet<>();
            for (String id : String.valueOf(req.getParameter("connIDs")).split(","))
                if (!id.trim().isEmpty() && !id.trim().equals("null"))
                    connIDs.add(Long.decode(id.trim()));
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.setContentType("application/octet-stream");
            ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
            if (connIDs.isEmpty())
            {
                for (CIData ci : cis(store, domainID))
                    if (topLevel.contains(ci.classID) && !contained.contains(new CsModelHandle(ci.ciID))
                        && (classIDs.isEmpty() || classIDs.contains(ci.classID)))
                        out.writeUnshared(ci);
            }
            else
                for (CsModelHandle mh : store.getModelsOfType(domainID, MDR_SERVICE))
                {
                    Object connector = store.getValue(mh, 0x30010);
                    if (connector instanceof Number && connIDs.contains(((Number)connector).longValue() & 0x3FFFFFFFFFFFL))
                    {
                        CIData ci = new CIData();
                        ci.ciID = mh.getModelHandle();
                        ci.classID = 5;
                        ci.instanceID = String.valueOf(store.getValue(mh, 0x30011));
                        ci.deviceID = ci.instanceID;
                        ci.name = String.valueOf(store.getValue(mh, 0x1006e));
                        ci.connectorIDs = new int[] { (int)(((Number)connector).longValue() & 0x3FFFFFFFFFFFL) };
                        out.writeUnshared(ci);
                    }
                }
            out.writeObject(null);
            out.flush();
        }
    }

    /** The landscape's CIs. */
    private static List<CIData> cis(Store store, long domainID)
    {
        List<CIData> cis = new ArrayList<>();
        for (CsModelHandle mh : store.getModelHandles())
            if (mh.getModelDomainID() == domainID && ci(store, mh) != null)
                cis.add(ci(store, mh));
        return cis;
    }

    /** The models the container holds through a containment relation (every contained model for null). */
    private static Set<CsModelHandle> contained(Store store, CsModelHandle container)
    {
        Set<CsModelHandle> contained = new HashSet<>();
        for (Store.Relation r : store.getRelations())
            if (r.containment)
                for (Association a : store.getAssociations(container, r.id))
                    if (container == null || a.getLeftMH().equals(container))
                        contained.add(a.getRightMH());
        return contained;
    }

    private static CIData ci(Store store, CsModelHandle mh)
    {
        Object classID = store.getValue(mh, Feed.MODEL_CLASS);
        if (!(classID instanceof Number))
            return null;
        CIData ci = new CIData();
        ci.ciID = mh.getModelHandle();
        ci.classID = ((Number)classID).intValue();
        ci.instanceID = mh.toURLString();
        ci.deviceID = ci.instanceID;
        ci.name = String.valueOf(store.getValue(mh, 0x1006e));
        ci.connectorIDs = new int[0];
        return ci;
    }
}
