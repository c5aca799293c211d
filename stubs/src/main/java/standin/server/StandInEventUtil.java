/*
 * Server stand-in: the EventUtil the project's EventManagementServlet looks up (context id
 * EventUtil.ATTRIBUTE_NAME, global scope). Connectors come from the stand-in's data file; policies
 * deployed with a name are saved in the store (an enrichment password encrypted with Encryptor), listed,
 * read and deleted there; events, external
 * policies, deployments, exports and enrichment sources are kept in the store's EventStore, and
 * searches match their patterns against its events. The store holds no scripts: deployScript
 * answers an error result.
 */
package standin.server;

import com.ca.sam.common.event.EventConnectorRecord;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.EventUtil;
import com.ca.sam.common.event.PolicyRecord;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import com.ca.sam.common.event.EventRecord;
import com.ca.sam.common.event.KPIRecord;
import com.ca.sam.util.Encryptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Each handler builds an EventResult addressed to the servlet path without its leading slash. It
 * fills that result from the Store (connectors, saved policies) or from its EventStore (events,
 * deployments, exports, external policies, enrichment sources). Failures go through error, which
 * sets the unknown-error code and a message. Connectors are named by labels of product,
 * underscore, instance, at-sign and host. getEvents registers under host, "#" and request id, the
 * same key stopRequest cancels.
 */
public class StandInEventUtil extends EventUtil
{
    private final Store store;
    private final EventStore events;
    private boolean started;

    public StandInEventUtil(ApplicationContext context, String id)
    {
        store = StandInServer.store(context);
        events = store.events;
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

    /** The request's policy field, or "" when it has none. */
    private static String field(EventRequest request, String name)
    {
        String value = request.policyMap == null ? null : request.policyMap.get(name);
        return value == null ? "" : value;
    }

    private static boolean empty(String text)
    {
        return text == null || text.trim().isEmpty();
    }

    private List<String> connectorLabels()
    {
        List<String> labels = new ArrayList<>();
        for (Map<String, String> c : store.getConnectors())
            labels.add(c.get("MdrProduct") + "_" + c.get("MdrProdInstance") + "@" + c.get("HostName"));
        return labels;
    }

    public EventResult getEvents(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        boolean raw = "raw".equals(request.rawnormalQuery);
        result.setEventRaw(raw);
        String key = request.hostName + "#" + request.reqID;
        events.started(key);
        try
        {
            if (raw && validate(request, result) != null)
                return result;
            Set<String> sources = null;
            // A blank or "*" scope leaves sources null. Any other scope is split at commas with
            // the spaces around them dropped, so "a , b" gives a and b.
            if (!empty(request.scopeConnectors) && !"*".equals(request.scopeConnectors.trim()))
                sources = new LinkedHashSet<>(Arrays.asList(request.scopeConnectors.trim().split("\\s*,\\s*")));
            // With timeStart, the window runs from it for timeDuration seconds, or up to now.
            // Otherwise timeLast counts hours back, so timeLast 2 gives from = now - 7200000 ms.
            // With neither, from stays at Long.MIN_VALUE.
            long now = System.currentTimeMillis(), from = Long.MIN_VALUE, to = now;
            if (!empty(request.timeStart))
            {
                Long start = EventStore.parseTime(request.timeStart);
                if (start == null)
                    return error(result, ERROR_INTERNAL_ERROR);
                from = start;
                if (!empty(request.timeDuration))
                    to = from + 1000L * Long.parseLong(request.timeDuration.trim());
            }
            else if (!empty(request.timeLast))
                from = now - 3600000L * Long.parseLong(request.timeLast.trim());
            List<EventStore.Match> found = EventStore.search(events.getEvents(), sources, from, to, request.patternStrs, raw,
                String.valueOf(request.operator), request.timeInterval, request.frequency);
            SimpleDateFormat xsd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            for (EventStore.Match m : found)
            {
                if (events.isCanceled(key))
                    break;
                EventRecord record = new EventRecord();
                Map<String, String> fields = new LinkedHashMap<>(m.event.normal);
                fields.put("OccurrenceTimestamp", xsd.format(new Date(m.event.time)));
                // Pattern indexes are zero-based, so index 0 is reported as pattern1.
                fields.put("MatchPattern", "pattern" + (m.pattern + 1));
                fields.put("GroupId", String.valueOf(m.group));
                for (Map.Entry<String, String> f : fields.entrySet())
                    record.putNormal(f.getKey(), f.getValue());
                for (Map.Entry<String, String> f : m.event.raw.entrySet())
                    record.putRaw(f.getKey(), f.getValue());
                if (raw)
                {
                    record.putRaw("MatchPattern", fields.get("MatchPattern"));
                    record.putRaw("GroupId", fields.get("GroupId"));
                }
                result.addEventRecord(record);
            }
            if (found.isEmpty())
            {
                result.errorCode = ERROR_CODES.INFORMATION;
                result.errorMessage = ERROR_NO_EVENTS_RETURNED;
            }
            return result;
        }
        finally
        {
            // This runs after the try's return value is chosen but changes the same object. When
            // finished answers true, the caller gets a canceled result with no records.
            if (events.finished(key))
            {
                result.errorCode = ERROR_CODES.REQUEST_CANCELED;
                result.errorMessage = ERROR_REQUEST_CANCELED;
                result.getEventRecords().clear();
            }
        }
    }

    public EventResult getDeployedPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        String name = field(request, DEPLOYNAME);
        Map<String, String> policy = store.getSavedPolicy(name);
        if (policy == null && !events.getExternalPolicies().contains(name))
            return error(result, ERROR_POLICY_FILE_NOT_FOUND);
        PolicyRecord record = new PolicyRecord();
        if (policy != null)
            for (Map.Entry<String, String> e : policy.entrySet())
                record.putValue(e.getKey(), e.getValue());
        record.putValue(DEPLOYNAME, name);
        record.putValue(DEPLOYEDLIST, events.getDeployment(name));
        result.addEventRecord(record);
        return result;
    }

    /** Deploys a saved or external policy to deploy_to and takes it off undeploy_to; unknown connectors are left out. */
    public EventResult deployExistingPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        String name = field(request, DEPLOYNAME);
        boolean external = DEPLOYTRUE.equals(field(request, DEPLOYEXTERNAL));
        if (external ? !events.getExternalPolicies().contains(name) : store.getSavedPolicy(name) == null)
            return error(result, ERROR_POLICY_FILE_NOT_FOUND);
        return deploy(result, name, field(request, DEPLOYTO), field(request, UNDEPLOYTO));
    }

    private EventResult deploy(EventResult result, String name, String deployTo, String undeployTo)
    {
        List<String> known = connectorLabels();
        List<String> targets = new ArrayList<>();
        for (String connector : deployTo.split(","))
            if (known.contains(connector.trim()))
                targets.add(connector.trim());
            else if (!connector.trim().isEmpty())
                result.errorMap.put(connector.trim(), "unknown_connector");
        events.deploy(name, String.join(",", targets), undeployTo);
        // Unknown connectors are listed in errorMap. The code becomes unknown-error only when
        // nothing was deployed and undeploy_to is blank; otherwise it is partial success. For
        // example, deploy_to "x, y" with only y known and a blank undeploy_to gives partial
        // success.
        if (!result.errorMap.isEmpty())
            result.errorCode = targets.isEmpty() && empty(undeployTo) ? ERROR_CODES.UNKNOWN_ERROR : ERROR_CODES.PARTIAL_SUCCESS;
        return result;
    }

    public EventResult deployPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        if (request.policyMap == null || empty(request.policyMap.get(DEPLOYNAME)))
            return error(result, ERROR_INTERNAL_ERROR);
        String name = request.policyMap.get(DEPLOYNAME);
        if (!save(name, request.policyMap))
            return error(result, ERROR_INTERNAL_ERROR);
        if (DEPLOYTRUE.equals(field(request, DEPLOYSAVE)))
            return result;
        return deploy(result, name, field(request, DEPLOYTO), field(request, UNDEPLOYTO));
    }

    /** Saves the policy, an enrichment password encrypted as the client decrypts it on reading. */
    private boolean save(String name, Map<String, String> policy)
    {
        Map<String, String> saved = new HashMap<>(policy);
        try
        {
            if (!empty(saved.get(ENRICHPASS)))
                saved.put(ENRICHPASS, Encryptor.getInstance().encrypt(saved.get(ENRICHPASS)));
        }
        catch (Exception e)
        {
            return false;
        }
        store.savePolicy(name, saved);
        return true;
    }

    public EventResult deployScript(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return error(result(req), "deployScript is not served by the server stand-in");
    }

    /** One record: each saved policy's name and the connectors it is deployed to. */
    public EventResult getAllSavedPolicies(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return policyList(result(req), store.getSavedPolicyNames());
    }

    private EventResult policyList(EventResult result, List<String> names)
    {
        PolicyRecord record = new PolicyRecord();
        for (String name : names)
            record.putValue(name, events.getDeployment(name));
        if (!names.isEmpty())
            result.addEventRecord(record);
        return result;
    }

    public EventResult getAllExternalPolicies(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        return policyList(result(req), events.getExternalPolicies());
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
        EventResult result = result(req);
        if (!events.cancel(request.hostName + "#" + request.reqID))
            result.errorCode = ERROR_CODES.INFORMATION;
        return result;
    }

    /** The functions of output expressions: name, the text inserted (${cursor} marks the value) and what it does. */
    private static final String[][] FUNCTIONS = {
        { "Parse", "fn:Parse(${cursor},'(.*)')", "The first group of the regular expression found in the value" },
        { "Upper", "fn:Upper(${cursor})", "The value in upper case" },
        { "Lower", "fn:Lower(${cursor})", "The value in lower case" },
        { "Replace", "fn:Replace(${cursor},'regex','text')", "The value with each match of the regular expression replaced" },
        { "ipv4", "fx:ipv4(${cursor})", "The value when it is an IPv4 address, else empty" } };

    public EventResult getFunctionList(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        EventRecord record = new EventRecord();
        for (String[] f : FUNCTIONS)
            record.putNormal(f[0], new ArrayList<>(Arrays.asList(f[1], f[2])));
        result.addEventRecord(record);
        return result;
    }

    /** Evaluates the functions (fn:/fx:) of the expression. */
    public EventResult getPreviewString(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        try
        {
            PolicyRecord record = new PolicyRecord();
            record.putValue(PREVIEWEXP, new Preview(field(request, EXPRESSION)).text(false));
            result.addEventRecord(record);
            return result;
        }
        catch (IllegalArgumentException e)
        {
            return error(result, e.getMessage());
        }
    }

    /** A small reader of function calls: fn:Name(arg,'quoted arg',...), calls nested. */
    private static class Preview
    {
        private final String s;
        private int i;

        Preview(String s)
        {
            this.s = s;
        }

        /**
         * At top level, characters are copied and calls expanded. Inside arguments, reading stops
         * before a comma or ")", quoted text is copied without its quotes, and the argument is
         * trimmed. So "fn:Upper('ab ')x" gives "ABx".
         */
        String text(boolean inArgs)
        {
            StringBuilder out = new StringBuilder();
            while (i < s.length())
            {
                char c = s.charAt(i);
                if (inArgs && (c == ',' || c == ')'))
                    break;
                if (s.startsWith("fn:", i) || s.startsWith("fx:", i))
                    out.append(call());
                else if (inArgs && c == '\'')
                {
                    int end = s.indexOf('\'', i + 1);
                    if (end < 0)
                        throw new IllegalArgumentException("Unclosed quote in " + s);
                    out.append(s, i + 1, end);
                    i = end + 1;
                }
                else
                {
                    out.append(c);
                    i++;
                }
            }
            return inArgs ? out.toString().trim() : out.toString();
        }

        /**
         * The name lies between the three-character prefix and "(". Arguments are read until ")",
         * and i ends just past it. Missing arguments and bad regular expressions become
         * IllegalArgumentException, which getPreviewString turns into an error result.
         */
        private String call()
        {
            int open = s.indexOf('(', i);
            if (open < 0)
                throw new IllegalArgumentException("Missing ( after " + s.substring(i));
            String name = s.substring(i + 3, open);
            i = open + 1;
            List<String> args = new ArrayList<>();
            while (true)
            {
                args.add(text(true));
                if (i >= s.length())
                    throw new IllegalArgumentException("Missing ) in " + s);
                if (s.charAt(i++) == ')')
                    break;
            }
            try
            {
                switch (name)
                {
                    case "Parse":
                        Matcher m = Pattern.compile(args.get(1)).matcher(args.get(0));
                        // Without a group, the whole match is returned. A group that took no part
                        // in the match gives the text "null".
                        return m.find() ? (m.groupCount() > 0 ? String.valueOf(m.group(1)) : m.group()) : "";
                    case "Upper":
                        return args.get(0).toUpperCase();
                    case "Lower":
                        return args.get(0).toLowerCase();
                    case "Replace":
                        return args.get(0).replaceAll(args.get(1), args.get(2));
                    case "ipv4":
                        return args.get(0).matches("(\\d{1,3}\\.){3}\\d{1,3}") ? args.get(0) : "";
                    default:
                        throw new IllegalArgumentException("Unknown function " + name);
                }
            }
            catch (IndexOutOfBoundsException | PatternSyntaxException e)
            {
                throw new IllegalArgumentException("Wrong arguments of " + name + ": " + args);
            }
        }
    }

    public EventResult deleteSavedPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        if (request.policyMap == null || !store.deletePolicy(request.policyMap.get(DEPLOYNAME)))
            return error(result, ERROR_POLICY_FILE_NOT_FOUND);
        events.forget(request.policyMap.get(DEPLOYNAME));
        // the client refreshes its tree on a policy record of the delete operation
        PolicyRecord record = new PolicyRecord();
        record.putValue(OPERATION, DELETE);
        result.addEventRecord(record);
        result.errorMessage = SUCCESSFULLY_DELETED;
        return result;
    }

    /** The data file's enrichment source at the request's connection; its login checked. */
    private Map<String, String> enrichment(EventRequest request, EventResult result)
    {
        // The first source with the same connection and class decides. A wrong user or password
        // there ends the search with a refusal instead of trying later sources.
        for (Map<String, String> source : events.getEnrichments())
            if (source.get(ENRICHCONN).equals(field(request, ENRICHCONN)) && source.get(ENRICHCLASS).equals(field(request, ENRICHCLASS)))
            {
                if (source.get(ENRICHUSER).equals(field(request, ENRICHUSER)) && source.get(ENRICHPASS).equals(field(request, ENRICHPASS)))
                    return source;
                error(result, "Login refused for user " + field(request, ENRICHUSER));
                return null;
            }
        error(result, "No " + field(request, ENRICHCLASS) + " source at " + field(request, ENRICHCONN));
        return null;
    }

    public EventResult testEnrichConnection(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        enrichment(request, result);
        return result;
    }

    /** The data file's enrichment sources as templates (the client fills its fields from them as they are). */
    public EventResult getPredefinedEnrichments(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        for (Map<String, String> source : events.getEnrichments())
        {
            PolicyRecord record = new PolicyRecord();
            for (Map.Entry<String, String> e : source.entrySet())
                if (!e.getKey().startsWith("column."))
                    record.putValue(e.getKey(), e.getValue());
            result.addEventRecord(record);
        }
        return result;
    }

    /** The result columns of the request's enrichment source: name and label. */
    public EventResult getEnrichmentAssignments(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        Map<String, String> source = enrichment(request, result);
        if (source == null)
            return result;
        EventRecord record = new EventRecord();
        for (Map.Entry<String, String> e : source.entrySet())
            if (e.getKey().startsWith("column."))
                record.putNormal(e.getKey().substring("column.".length()), e.getValue());
        result.addEventRecord(record);
        return result;
    }

    /** Checks that each raw pattern is a regular expression; the first that is not is the error. */
    public EventResult validateRawQueryPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        validate(request, result);
        return result;
    }

    private EventResult validate(EventRequest request, EventResult result)
    {
        for (int i = 0; i < request.patternStrs.length; i++)
            if (!empty(request.patternStrs[i]))
                try
                {
                    Pattern.compile(request.patternStrs[i].trim());
                }
                catch (PatternSyntaxException e)
                {
                    return error(result, "Pattern " + (i + 1) + ": " + e.getDescription() + " near index " + e.getIndex());
                }
        return null;
    }

    /** Records the export of a saved or external policy to the host of deploy_to. */
    public EventResult exportPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        String name = field(request, DEPLOYNAME);
        if (store.getSavedPolicy(name) == null && !events.getExternalPolicies().contains(name))
            return error(result, ERROR_POLICY_FILE_NOT_FOUND);
        if (empty(field(request, DEPLOYTO)))
            return error(result, "No host to export to");
        events.export(name, field(request, DEPLOYTO).trim());
        return result;
    }

    /** Services alerted by the events of the source type: name to product-!-instance-!-element. */
    public EventResult getServiceAlertedMdrProp(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        String type = field(request, DEPLOYCONNTYPE);
        EventRecord record = new EventRecord();
        for (EventStore.StoredEvent e : events.getEvents())
        {
            Map<String, String> f = e.normal;
            if ((empty(type) || type.equals(f.get("MdrProduct"))) && f.get("Service") != null && f.get("AlertedMdrProduct") != null
                && f.get("AlertedMdrProdInstance") != null && f.get("AlertedMdrElementID") != null)
                record.putNormal(f.get("Service"), f.get("AlertedMdrProduct") + MDR_SEPARATOR + f.get("AlertedMdrProdInstance")
                    + MDR_SEPARATOR + f.get("AlertedMdrElementID"));
        }
        result.addEventRecord(record);
        return result;
    }

    /** Saves the policy of the request's map under its name, deployed nowhere. */
    public EventResult importPolicy(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        if (empty(field(request, DEPLOYNAME)))
            return error(result, ERROR_INTERNAL_ERROR);
        return save(field(request, DEPLOYNAME), request.policyMap) ? result : error(result, ERROR_INTERNAL_ERROR);
    }

    /** One record per connector: its fields and the number of events it collected. */
    public EventResult getKpiInfo(EventRequest request, HttpServletRequest req, HttpServletResponse resp)
    {
        EventResult result = result(req);
        List<String> labels = connectorLabels();
        List<Map<String, String>> connectors = store.getConnectors();
        for (int n = 0; n < connectors.size(); n++)
        {
            int count = 0;
            for (EventStore.StoredEvent e : events.getEvents())
                if (e.source.equals(labels.get(n)))
                    count++;
            Map<String, String> fields = new HashMap<>();
            for (KPIRecord.FIELDS f : KPIRecord.FIELDS.values())
                if (connectors.get(n).get(f.name()) != null)
                    fields.put(f.name(), connectors.get(n).get(f.name()));
            // The count compares each event's source with the connector's label.
            fields.put(KPIRecord.FIELDS.KpiXmlData.name(), "<kpi events=\"" + count + "\"/>");
            fields.put(KPIRecord.FIELDS.TimeSent.name(), String.valueOf(System.currentTimeMillis()));
            result.addEventRecord(new KPIRecord(fields));
        }
        return result;
    }
}
