/*
 * Server stand-in: the front-end data model of one client for one data model name of the poll
 * feed (the console's DomainClientDataModel, ClientMessageDataModel, FrontEndGlobalSecurityDataModel,
 * RepositoryClientDataModel, RelationClientDataModel, FrontEndLockDataModel). The Feed of the name
 * keeps the client's configuration and picks its updates from the store's changes.
 */
package standin.server;

import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.web.model.FrontEndClientDataModel;
import com.rendato.spectrum.app.web.model.ServerClientConfiguration;

public class FrontEnd extends FrontEndClientDataModel
{
    static final String DEBUG_MODULE_NAME = "StandInServer";

    private final Store store;
    private final String user;

    public FrontEnd(ApplicationContext context, String id) throws ContextException
    {
        super(context, id);
        store = StandInServer.store(context);
        user = context.getParameter(ApplicationContext.USER_PARAMETER_NAME, ApplicationContext.REQUEST_SCOPE);
    }

    @Override
    protected ClientDataUpdate constructClientUpdateObject()
    {
        return Feed.newUpdate(id);
    }

    @Override
    protected String getBackEndDataModelName()
    {
        return BackEnd.PREFIX + BackEnd.SEPARATOR + store.storeID;
    }

    @Override
    protected String getDebugModuleName()
    {
        return DEBUG_MODULE_NAME;
    }

    @Override
    protected ServerClientConfiguration constructServerClientConfig(ClientConfiguration clientConfig, ApplicationContext appC)
    {
        return Feed.create(id, clientConfig, appC, store, user);
    }
}
