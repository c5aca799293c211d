/*
 * Server stand-in: the back-end data model of the poll feed, one per store (context id
 * standin.server.BackEnd@<store id>, global scope). A new client gets the store as its initial
 * update; every change of the store goes to every front-end data model registered.
 */
package standin.server;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.web.model.AbstractBackEndIDDataModel;
import com.rendato.spectrum.app.web.model.ServerDataUpdate;

public class BackEnd extends AbstractBackEndIDDataModel implements Store.Sink
{
    static final String PREFIX = BackEnd.class.getName();

    private final Store store;

    public BackEnd(ApplicationContext context, String id) throws ContextException
    {
        super(context, id);
        store = StandInServer.store(context);
    }

    @Override
    public void start(ApplicationContext context) throws ContextException
    {
        super.start(context);
        store.addSink(this);
    }

    @Override
    protected void destroy()
    {
        store.removeSink(this);
    }

    @Override
    protected ServerDataUpdate getUpdate()
    {
        return StoreChange.snapshot(store);
    }

    @Override
    public void changed(StoreChange change)
    {
        fireDataListeners(change);
    }

    @Override
    protected String getDebugModuleName()
    {
        return FrontEnd.DEBUG_MODULE_NAME;
    }

    @Override
    protected String getPurgeDelayParameterName()
    {
        return PREFIX + ".PurgeDelay";
    }
}
