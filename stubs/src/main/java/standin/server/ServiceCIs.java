/*
 * Server stand-in: the CIs the service editor browses (topo/getTopLevelCIs, getComponentCIs,
 * getAvailCls), computed from the store's models: a CI is a model of a landscape with a class
 * (attribute 0x11ee8), its instance id the model handle in hex; the top-level CIs are those of a
 * top-level class that no model contains (as in the explorer), a CI's components the models it
 * contains through a containment relation. The store's models carry no connectors, so a
 * connector filter is not applied.
 */
package standin.server;

import com.ca.sam.common.CIData;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.common.CsModelHandle;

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
    static final Set<String> REQUESTS = Set.of("getTopLevelCIs", "getComponentCIs", "getAvailCls");

    static void answer(Store store, String op, HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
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
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.setContentType("application/octet-stream");
            ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
            for (CIData ci : cis(store, domainID))
                if (topLevel.contains(ci.classID) && !contained.contains(new CsModelHandle(ci.ciID))
                    && (classIDs.isEmpty() || classIDs.contains(ci.classID)))
                    out.writeUnshared(ci);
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
