/*
 * Server stand-in: the console's poll feed (common/poll). A POST registers or reconfigures the
 * client's data models (ClientConfiguration[]; ?stop=t unregisters them, ?stop=all every one of
 * the user's) and answers their pending updates; a GET answers the pending updates of all of the
 * user's data models, or 304 when there are none. The data models are the front-end data models
 * of the project's web model classes, kept per user.
 */
package standin.server;

import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.ClientResponse;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.web.model.FrontEndClientDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class PollServlet extends StandInServlet
{
    private static final long serialVersionUID = 1L;

    /** user to the session-scope objects (front-end data models) of that user */
    private final Map<String, Map<Object, Object>> userObjects = new HashMap<>();

    PollServlet(Store store)
    {
        super(store);
    }

    private synchronized Map<Object, Object> objects(String user)
    {
        return userObjects.computeIfAbsent(user, k -> Collections.synchronizedMap(new HashMap<Object, Object>()));
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        // the client's session, as a server's poll keeps its data models in it: a client of an
        // earlier server (restarted) gets a new session cookie, which has it register again
        req.getSession();
        Map<Object, Object> objects = objects(req.getRemoteUser());
        List<ClientDataUpdate> updates = new ArrayList<>();
        List<Object> models;
        synchronized (objects)
        {
            models = new ArrayList<Object>(objects.values());
        }
        for (Object o : models)
            if (o instanceof FrontEndClientDataModel)
                add(updates, (FrontEndClientDataModel)o);
        if (updates.isEmpty())
            resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
        else
            reply(resp, new ClientResponse(-1, updates.toArray(new ClientDataUpdate[updates.size()])));
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        String user = req.getRemoteUser();
        Map<Object, Object> objects = objects(user);
        ApplicationContext ctx = new PollContext(req, objects);
        ClientConfiguration[] configs = (ClientConfiguration[])readBody(req);
        String stop = req.getParameter("stop");
        List<ClientDataUpdate> updates = new ArrayList<>();
        try
        {
            if ("all".equals(stop))
            {
                for (String name : ctx.getContextObjectNames(ApplicationContext.SESSION_SCOPE))
                    ContextFactory.removeContextObject(name, ApplicationContext.SESSION_SCOPE, ctx);
                store.releaseLocks(user);
            }
            else if (stop != null)
            {
                for (ClientConfiguration config : configs)
                    ContextFactory.removeContextObject(config.getDataModelName(), ApplicationContext.SESSION_SCOPE, ctx);
            }
            else
            {
                for (ClientConfiguration config : configs)
                {
                    FrontEndClientDataModel model = register(config, ctx);
                    if (model != null)
                        add(updates, model);
                }
            }
        }
        catch (ContextException e)
        {
            fail(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
            return;
        }
        reply(resp, new ClientResponse(-1, updates.toArray(new ClientDataUpdate[updates.size()])));
    }

    /**
     * Creates and starts the client's front-end data model of the configuration's name, with the
     * configuration in the request, or passes the configuration to the one there is. Null for a name
     * the stand-in does not serve.
     */
    private FrontEndClientDataModel register(ClientConfiguration config, ApplicationContext ctx) throws ContextException
    {
        String name = config.getDataModelName();
        ContextObject existing = ctx.getCachedContextObject(name, ApplicationContext.SESSION_SCOPE);
        if (existing != null)
        {
            ((FrontEndClientDataModel)existing).updateClientConfiguration(config, ctx);
            return (FrontEndClientDataModel)existing;
        }
        if (ContextFactory.getFactoryClass(name) == null)
            return null;
        ctx.setObject(FrontEndClientDataModel.CONFIG_PARAMETER_NAME, ApplicationContext.REQUEST_SCOPE, config);
        return (FrontEndClientDataModel)ContextFactory.getContextObject(name, FrontEndClientDataModel.ATTRIBUTE_SCOPE, ctx);
    }

    private static void add(List<ClientDataUpdate> updates, FrontEndClientDataModel model)
    {
        ClientDataUpdate update = model.getUpdate();
        if (update != null)
            updates.add(update);
    }
}
