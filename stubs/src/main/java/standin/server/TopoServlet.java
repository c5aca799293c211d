/*
 * Server stand-in: the console's topo/* requests. Model create, write and destroy, association
 * create, destroy and write, and model locks change the stand-in's store (and so reach every
 * client through the poll feed); getContHier answers the explorer tree (the same for every user
 * and group); updateClassSignificance changes the store's classes; key names, global defaults, notebooks, discovery rules and the
 * other CommonServletUtil requests go to the registered CommonServletUtil handler.
 */
package standin.server;

import com.ca.sam.common.CommonServletUtil;
import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.GlobalDefaults;
import com.rendato.spectrum.app.topo.common.collections.ClientCollectionUpdate;
import com.rendato.spectrum.app.topo.common.relation.AssociationActionResult;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelWriteRequest;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.web.context.ServletApplicationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles each topo request, GET or POST, by its op name: model, association and lock requests go
 * to the shared Store and are answered with one result per model or association, while the
 * collection, hierarchy and class-significance requests are answered from the store's helpers. Ops
 * in the ConfigurationItems, ServiceCIs or UserAdmin request sets go to those handlers, and any
 * other op goes to the CommonServletUtil handler, with a 404 for unknown names. A create with
 * domain 0 falls back to the primary landscape, or else the first one. Any Throwable becomes a 500
 * reply carrying the exception's text.
 */
class TopoServlet extends StandInServlet
{
    private static final long serialVersionUID = 1L;

    TopoServlet(Store store)
    {
        super(store);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        doPost(req, resp);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        String op = op(req);
        String user = req.getRemoteUser();
        try
        {
            if (op.equals("modelcreate"))
                reply(resp, create((List)readBody(req)));
            else if (op.equals("writemodels"))
                reply(resp, writeModels(readBody(req)));
            else if (op.equals("modelwrite"))
            {
                CsModelHandle mh = new CsModelHandle(Long.decode(req.getParameter("domainID")), Long.decode(req.getParameter("modelID")));
                reply(resp, write(Collections.singletonList(mh), (List)readBody(req)));
            }
            else if (op.equals("modeldestroy"))
                reply(resp, destroy((List)readBody(req)));
            else if (op.equals("assoccreate"))
                reply(resp, result(store.createAssociations((List)readBody(req))));
            else if (op.equals("assocdestroy"))
                reply(resp, result(store.destroyAssociations((List)readBody(req))));
            else if (op.equals("assocwrite"))
                reply(resp, result(store.writeAssociations((List)readBody(req))));
            else if (op.equals("modellock"))
            {
                List answer = new ArrayList();
                answer.add(store.lock(handle(req), user, req.getParameter("id")));
                reply(resp, answer);
            }
            else if (op.equals("getlocks"))
                reply(resp, store.getLocks(handle(req), user));
            else if (op.equals("getCollections"))
                reply(resp, store.collections.snapshot(store, new ClientCollectionUpdate()));
            else if (op.equals("getContHier"))
                reply(resp, Feed.Hierarchy.tree(store));
            else if (op.equals("updateClassSignificance"))
                reply(resp, ClassSignificance.update(store, (Map<?, ?>)readBody(req)));
            else if (op.equals("modelunlock"))
            {
                store.unlock(handle(req), user, req.getParameter("id"));
                resp.setStatus(HttpServletResponse.SC_OK);
            }
            else if (ConfigurationItems.REQUESTS.contains(op))
                store.cis.handle(op, req, resp, store);
            else if (ServiceCIs.REQUESTS.contains(op))
                ServiceCIs.answer(store, op, req, resp);
            else if (UserAdmin.REQUESTS.contains(op))
                reply(resp, store.admin.handle(op, req, readBody(req)));
            else
                common(op, req, resp);
        }
        catch (Throwable e)
        {
            fail(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
        }
    }

    /** ?mh=0xH, or ?domainID=0xD&modelID=0xM */
    private static CsModelHandle handle(HttpServletRequest req)
    {
        String mh = req.getParameter("mh");
        if (mh != null)
            return CsModelHandle.fromURLString(mh);
        return new CsModelHandle(Long.decode(req.getParameter("domainID")), Long.decode(req.getParameter("modelID")));
    }

    /** One result per request, holding the new model's handle or the reason it was not made. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private ModelActionResults create(List requests)
    {
        ModelActionResults total = new ModelActionResults();
        for (Object o : requests)
        {
            ModelCreateRequest request = (ModelCreateRequest)o;
            ModelActionResults result = new ModelActionResults();
            long domainID = request.getDomainID() != 0 ? request.getDomainID() : primaryDomain();
            if (!domainExists(domainID))
                result.errorMsg = "No landscape 0x" + Long.toHexString(domainID);
            else
                result.setMH(store.createModel(request.getModelType(), domainID, request.getAttrList()));
            total.add(result);
        }
        return total;
    }

    private long primaryDomain()
    {
        for (Store.Domain d : store.getDomains())
            if (d.primary)
                return d.id;
        return store.getDomains().isEmpty() ? 0 : store.getDomains().get(0).id;
    }

    private boolean domainExists(long domainID)
    {
        for (Store.Domain d : store.getDomains())
            if (d.id == domainID)
                return true;
        return false;
    }

    /** ModelWriteRequest[] (each model its values), or List{handles, values} (the same values to every handle). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private ModelActionResults writeModels(Object body)
    {
        if (body instanceof ModelWriteRequest[])
        {
            ModelActionResults total = new ModelActionResults();
            for (ModelWriteRequest w : (ModelWriteRequest[])body)
                total.addAll(write(Collections.singletonList(w.mh), w.attributeList));
            return total;
        }
        List params = (List)body;
        return write((List)params.get(0), (List)params.get(1));
    }

    /** One result per model: the handle and, per value, null when written or the reason. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private ModelActionResults write(List mhList, List attrs)
    {
        ModelActionResults total = new ModelActionResults();
        for (Object o : mhList)
        {
            ModelActionResults result = new ModelActionResults();
            result.setMH((CsModelHandle)o);
            List<String> errors = store.writeModel((CsModelHandle)o, attrs);
            if (errors == null)
                result.errorMsg = "Model " + o + " does not exist";
            else
                result.addAll(errors);
            total.add(result);
        }
        return total;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private ModelActionResults destroy(List mhList)
    {
        ModelActionResults total = new ModelActionResults();
        for (Object o : mhList)
        {
            ModelActionResults result = new ModelActionResults();
            result.setMH((CsModelHandle)o);
            if (!store.destroyModel((CsModelHandle)o))
                result.errorMsg = "Model " + o + " does not exist";
            total.add(result);
        }
        return total;
    }

    /** A composite result holding one result per association. */
    @SuppressWarnings("unchecked")
    private static AssociationActionResult result(List<String> errors)
    {
        AssociationActionResult result = AssociationActionResult.createCompositeSuccess();
        for (String error : errors)
            result.errorList.add(error == null ? AssociationActionResult.SUCCESS
                : error.equals(Store.NO_SUCH_MODEL) ? AssociationActionResult.createNoSuchModelFailure()
                : AssociationActionResult.createGeneralError(error));
        return result;
    }

    /** The requests of the CommonServletUtil handler, which writes its reply itself. */
    private void common(String op, HttpServletRequest req, HttpServletResponse resp) throws Throwable
    {
        ServletApplicationContext ctx = new ServletApplicationContext(req);
        CommonServletUtil handler = CommonServletUtil.Context.getHandler(ctx);
        long holder = req.getParameter("domainID") != null ? Long.decode(req.getParameter("domainID")) : 0;
        resp.setContentType("application/octet-stream");
        if (op.equals("getKeyNames"))
            handler.getKeyNames(holder, resp.getOutputStream());
        else if (op.equals("getGlobalDefault"))
            handler.getGlobalDefault(holder, (GlobalDefaults.ConfParamName)readBody(req), resp.getOutputStream(), ctx);
        else if (op.equals("setGlobalDefault"))
        {
            Object[] body = (Object[])readBody(req);
            handler.setGlobalDefault(holder, (GlobalDefaults.ConfParamName)body[0], (String)body[1], resp.getOutputStream(), ctx);
        }
        else if (op.equals("getNotebook"))
            handler.getNotebook((GenericRequest)readBody(req), resp.getOutputStream(), ctx);
        else if (op.equals("getServDiscRules"))
            handler.getServDiscRules((GenericRequest)readBody(req), resp.getOutputStream(), ctx);
        else if (op.equals("setServDiscRules"))
            handler.setServDiscRules((GenericRequest)readBody(req), resp.getOutputStream(), ctx);
        else if (op.equals("getHandlesByMdrKey"))
            handler.getHandlesByMdrKey((GenericRequest)readBody(req), resp.getOutputStream(), ctx);
        else if (op.equals("getSyncTest"))
            handler.getSyncTest((GenericRequest)readBody(req), resp.getOutputStream(), ctx);
        else if (op.equals("getMetricHistory"))
            handler.getMetricHistory((GenericRequest)readBody(req), resp.getOutputStream(), ctx);
        else if (op.equals("getConfiguration"))
            handler.getConfiguration((GenericRequest)readBody(req), resp.getOutputStream(), ctx);
        else if (op.equals("setConfiguration"))
            handler.setConfiguration((GenericRequest)readBody(req), resp.getOutputStream(), ctx);
        else
            fail(resp, HttpServletResponse.SC_NOT_FOUND, "topo/" + op + " is not served by the server stand-in");
    }
}
