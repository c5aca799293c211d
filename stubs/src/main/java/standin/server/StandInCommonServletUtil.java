/*
 * Server stand-in: the CommonServletUtil handler of the topo/* requests that write their own reply
 * (context id CommonServletUtil.ATTRIBUTE_NAME, global scope). Global defaults are kept per
 * holder and parameter; the sync test is answered from the store (StandInSyncTest); the discovery
 * rules and MDR keys are the store's (DiscoveryRules), the notebooks the store's (Notebooks); the
 * store holds no MDR key names, bundles or metric history, so those answer an empty result or null.
 */
package standin.server;

import com.ca.sam.common.CommonServletUtil;
import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.GlobalDefaults;
import com.ca.sam.common.catalyst.MdrIdRequest;
import com.ca.sam.common.catalyst.NotebookRequest;
import com.ca.sam.common.servicediscovery.PublishRequest;
import com.ca.sam.common.servicediscovery.RulesRequest;
import com.ca.ssa.servicediscovery.client.ParsingException;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Every handler writes its answer through Compressor onto the given stream and finds the store
 * through the call's context. Only the global defaults live in this object, keyed by holder, a
 * slash and the parameter's enum name, so an unset parameter answers a compressed null.
 */
public class StandInCommonServletUtil implements CommonServletUtil, ContextObject
{
    /** "holder/parameter" to value */
    private final Map<String, String> globalDefaults = new HashMap<>();
    private boolean started;

    /**
     * Both arguments are ignored.
     */
    public StandInCommonServletUtil(ApplicationContext context, String id)
    {
    }

    public void start(ApplicationContext context)
    {
        started = true;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void stop()
    {
        started = false;
    }

    public void getBundle(long holder, String mdrName, String locale, OutputStream out) throws Throwable
    {
        Compressor.compress(out, new Properties());
    }

    public void getKeyNames(long holder, OutputStream out) throws Throwable
    {
        Compressor.compress(out, new Hashtable<Integer, String>());
    }

    public void getNotebook(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable
    {
        Compressor.compress(os, StandInServer.store(context).notebooks.get(StandInServer.store(context), (NotebookRequest)request.getPayload()));
    }

    public synchronized void getGlobalDefault(long holder, GlobalDefaults.ConfParamName confParamName, OutputStream out,
        ApplicationContext appContext) throws Throwable
    {
        Compressor.compress(out, globalDefaults.get(holder + "/" + confParamName.name()));
    }

    public synchronized void setGlobalDefault(long holder, GlobalDefaults.ConfParamName confParamName, String value, OutputStream out,
        ApplicationContext appContext) throws Throwable
    {
        globalDefaults.put(holder + "/" + confParamName.name(), value);
        Compressor.compress(out, Boolean.TRUE);
    }

    public void getMetricHistory(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable
    {
        Compressor.compress(os, null);
    }

    public void getServDiscRules(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable
    {
        RulesRequest rr = (RulesRequest)request.getPayload();
        Compressor.compress(os, StandInServer.store(context).discoveryRules.get(request.getDomainID(), rr.getTenant(), Boolean.TRUE.equals(rr.getInfoOnly())));
    }

    public void setServDiscRules(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable
    {
        try
        {
            Compressor.compress(os, StandInServer.store(context).discoveryRules.publish(request.getDomainID(), (PublishRequest)request.getPayload()));
        }
        catch (ParsingException e)
        {
            Compressor.compress(os, e.getMessage());
        }
    }

    public void getHandlesByMdrKey(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable
    {
        Store store = StandInServer.store(context);
        Compressor.compress(os, store.discoveryRules.handles(store, request.getDomainID(), ((MdrIdRequest)request.getPayload()).getIdList()));
    }

    public void getSyncTest(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable
    {
        Compressor.compress(os, StandInSyncTest.answer(StandInServer.store(context), request));
    }

    /**
     * Configuration is neither read nor kept: both calls write a compressed null.
     */
    public void getConfiguration(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable
    {
        Compressor.compress(os, null);
    }

    public void setConfiguration(GenericRequest request, OutputStream os, ApplicationContext context) throws Throwable
    {
        Compressor.compress(os, null);
    }
}
