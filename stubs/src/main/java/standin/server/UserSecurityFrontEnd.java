/*
 * Server stand-in: the front-end data model of the console's user security feed, registered by the
 * client as com.rendato.web.FrontEndUserSecurityDataModel@<type>@<user>; the id's suffix names the
 * user whose privileges are sent, and is appended to the name of every update.
 */
package standin.server;

import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.web.model.AbstractFrontEndIDDataModel;
import com.rendato.spectrum.app.web.model.ServerClientConfiguration;

public class UserSecurityFrontEnd extends AbstractFrontEndIDDataModel
{
    private final Store store;

    public UserSecurityFrontEnd(ApplicationContext context, String id) throws ContextException
    {
        super(context, id);
        store = StandInServer.store(context);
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
        return FrontEnd.DEBUG_MODULE_NAME;
    }

    @Override
    protected ServerClientConfiguration constructServerClientConfig(ClientConfiguration clientConfig, ApplicationContext appC)
    {
        return Feed.create(id, clientConfig, appC, store, null);
    }
}
