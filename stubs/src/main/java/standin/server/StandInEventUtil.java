/*
 * Server stand-in: the EventUtil the project's EventManagementServlet looks up (context id
 * EventUtil.ATTRIBUTE_NAME, global scope). Connectors come from the stand-in's data file; policies
 * deployed with a name are saved in the store, listed, read and deleted there. The store holds no
 * events, scripts, enrichments or KPIs: those requests answer an error result.
 */
package standin.server;

import com.ca.sam.common.event.EventConnectorRecord;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.EventUtil;
import com.ca.sam.common.event.PolicyRecord;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StandInEventUtil extends EventUtil
{
    private final Store store;
    private boolean started;

    public StandInEventUtil(ApplicationContext context, String id)
    {
        store = StandInServer.store(context);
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

    /** A successful result for the request's path, as the client routes it. */
    private static EventResult result(HttpServletRequest req)
    {
        EventResult result = new EventResult();
        result.setResultFor(req.getServletPath().substring(1));
        return result;
    }

    private static EventResult error(EventResult result, String message)
    {
        result.errorCode = ERROR_CODES.UNKNOWN_ERROR;
        result.errorMessage = message;
        return result;
    }

    public EventResult getAllConnectors(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        for (Map<String, String> connector : store.getConnectors())
        {
            EventConnectorRecord record = new EventConnectorRecord();
            for (Map.Entry<String, String> e : connector.entrySet())
                record.putValue(e.getKey(), e.getValue());
            result.addEventRecord(record);
        }
        return result;
    }

    public EventResult getEvents(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "getEvents is not served by the server stand-in");
    }

    public EventResult getDeployedPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "getDeployedPolicy is not served by the server stand-in");
    }

    public EventResult deployExistingPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "deployExistingPolicy is not served by the server stand-in");
    }

    public EventResult deployPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        if (request.policyMap == null || request.policyMap.get(DEPLOYNAME) == null)
            return error(result, ERROR_INTERNAL_ERROR);
        store.savePolicy(request.policyMap.get(DEPLOYNAME), request.policyMap);
        return result;
    }

    public EventResult deployScript(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "deployScript is not served by the server stand-in");
    }

    public EventResult getAllSavedPolicies(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        for (String name : store.getSavedPolicyNames())
        {
            PolicyRecord record = new PolicyRecord();
            for (Map.Entry<String, String> e : store.getSavedPolicy(name).entrySet())
                record.putValue(e.getKey(), e.getValue());
            record.putValue(EXISTINGPOLICYNAME, name);
            result.addEventRecord(record);
        }
        return result;
    }

    public EventResult getAllExternalPolicies(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "getAllExternalPolicies is not served by the server stand-in");
    }

    public EventResult getSavedPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        Map<String, String> policy = request.policyMap == null ? null : store.getSavedPolicy(request.policyMap.get(DEPLOYNAME));
        if (policy == null)
            return error(result, ERROR_POLICY_FILE_NOT_FOUND);
        PolicyRecord record = new PolicyRecord();
        for (Map.Entry<String, String> e : policy.entrySet())
            record.putValue(e.getKey(), e.getValue());
        result.addEventRecord(record);
        return result;
    }

    public EventResult stopRequest(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "stopRequest is not served by the server stand-in");
    }

    public EventResult getFunctionList(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "getFunctionList is not served by the server stand-in");
    }

    public EventResult getPreviewString(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "getPreviewString is not served by the server stand-in");
    }

    public EventResult deleteSavedPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        if (request.policyMap == null || !store.deletePolicy(request.policyMap.get(DEPLOYNAME)))
            return error(result, ERROR_POLICY_FILE_NOT_FOUND);
        result.errorMessage = SUCCESSFULLY_DELETED;
        return result;
    }

    public EventResult testEnrichConnection(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "testEnrichConnection is not served by the server stand-in");
    }

    public EventResult getPredefinedEnrichments(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "getPredefinedEnrichments is not served by the server stand-in");
    }

    public EventResult getEnrichmentAssignments(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "getEnrichmentAssignments is not served by the server stand-in");
    }

    public EventResult validateRawQueryPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "validateRawQueryPolicy is not served by the server stand-in");
    }

    public EventResult exportPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "exportPolicy is not served by the server stand-in");
    }

    public EventResult getServiceAlertedMdrProp(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "getServiceAlertedMdrProp is not served by the server stand-in");
    }

    public EventResult importPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "importPolicy is not served by the server stand-in");
    }

    public EventResult getKpiInfo(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "getKpiInfo is not served by the server stand-in");
    }
}
