/*
 * Server stand-in: the event manager's data behind StandInEventUtil (the events its connectors
 * collected, the external policies found on them, where policies are deployed and exported, the
 * enrichment sources), loaded from the data file's <event>, <external-policy> and <enrichment>
 * elements. Searches match their patterns against the stored events: a normal pattern is a
 * case-insensitive wildcard text (* any text, ? one character; a text without them is looked for
 * within the value), "Name=text" tests one normalized field, any other text each field; a raw
 * pattern is a regular expression found in a raw field.
 */
package standin.server;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jdom.Element;

public class EventStore
{
    /** A collected event: the connector label that collected it, its time, normalized and raw fields. */
    static class StoredEvent
    {
        final String source;
        final long time;
        final Map<String, String> normal = new LinkedHashMap<>();
        final Map<String, String> raw = new LinkedHashMap<>();

        StoredEvent(String source, long time)
        {
            this.source = source;
            this.time = time;
        }
    }

    /** A found event and the pattern and group it matched in. */
    static class Match
    {
        final StoredEvent event;
        final int pattern;
        final int group;

        Match(StoredEvent event, int pattern, int group)
        {
            this.event = event;
            this.pattern = pattern;
            this.group = group;
        }
    }

    private final List<StoredEvent> events = new ArrayList<>();
    private final Set<String> externalPolicies = new LinkedHashSet<>();
    /** policy name to the connector labels it is deployed to */
    private final Map<String, Set<String>> deployments = new LinkedHashMap<>();
    /** policy name to the hosts it was exported to */
    private final Map<String, Set<String>> exports = new LinkedHashMap<>();
    private final List<Map<String, String>> enrichments = new ArrayList<>();
    private final Set<String> running = new HashSet<>();
    private final Set<String> canceled = new HashSet<>();

    /** Reads the event elements of the data file; an event's "ago" is seconds before now. */
    void load(Element root)
    {
        long now = System.currentTimeMillis();
        for (Object o : root.getChildren("event"))
        {
            Element e = (Element)o;
            long time = e.getAttributeValue("ago") != null ? now - 1000L * Long.decode(e.getAttributeValue("ago"))
                : Long.decode(e.getAttributeValue("time"));
            StoredEvent event = new StoredEvent(e.getAttributeValue("source"), time);
            for (Object a : e.getAttributes())
            {
                String name = ((org.jdom.Attribute)a).getName();
                if (!name.equals("source") && !name.equals("ago") && !name.equals("time"))
                    event.normal.put(name, ((org.jdom.Attribute)a).getValue());
            }
            for (Object r : e.getChildren("raw"))
                event.raw.put(((Element)r).getAttributeValue("name"), ((Element)r).getText());
            events.add(event);
        }
        events.sort((a, b) -> Long.compare(a.time, b.time));
        for (Object o : root.getChildren("external-policy"))
        {
            Element p = (Element)o;
            externalPolicies.add(p.getAttributeValue("name"));
            deployments.put(p.getAttributeValue("name"), new LinkedHashSet<>(split(p.getAttributeValue("connectors"))));
        }
        for (Object o : root.getChildren("enrichment"))
        {
            Map<String, String> source = new LinkedHashMap<>();
            for (Object a : ((Element)o).getAttributes())
                source.put(((org.jdom.Attribute)a).getName(), ((org.jdom.Attribute)a).getValue());
            for (Object c : ((Element)o).getChildren("column"))
                source.put("column." + ((Element)c).getAttributeValue("name"), ((Element)c).getText());
            enrichments.add(source);
        }
    }

    private static List<String> split(String list)
    {
        List<String> items = new ArrayList<>();
        if (list != null)
            for (String item : list.split(","))
                if (!item.trim().isEmpty())
                    items.add(item.trim());
        return items;
    }

    synchronized List<String> getExternalPolicies()
    {
        return new ArrayList<>(externalPolicies);
    }

    synchronized String getDeployment(String policy)
    {
        return String.join(",", deployments.getOrDefault(policy, Collections.emptySet()));
    }

    /** Deploys the policy to the connectors of deployTo and takes it off those of undeployTo. */
    synchronized void deploy(String policy, String deployTo, String undeployTo)
    {
        Set<String> connectors = deployments.computeIfAbsent(policy, k -> new LinkedHashSet<>());
        connectors.removeAll(split(undeployTo));
        connectors.addAll(split(deployTo));
    }

    synchronized void forget(String policy)
    {
        deployments.remove(policy);
        exports.remove(policy);
    }

    synchronized void export(String policy, String host)
    {
        exports.computeIfAbsent(policy, k -> new LinkedHashSet<>()).add(host);
    }

    synchronized Set<String> getExports(String policy)
    {
        return new LinkedHashSet<>(exports.getOrDefault(policy, Collections.emptySet()));
    }

    synchronized List<Map<String, String>> getEnrichments()
    {
        return new ArrayList<>(enrichments);
    }

    synchronized List<StoredEvent> getEvents()
    {
        return new ArrayList<>(events);
    }

    // ---------------------------------------------------------------- requests in progress

    synchronized void started(String request)
    {
        running.add(request);
        canceled.remove(request);
    }

    /** Ends the request; true when it was canceled meanwhile. */
    synchronized boolean finished(String request)
    {
        running.remove(request);
        return canceled.remove(request);
    }

    synchronized boolean isCanceled(String request)
    {
        return canceled.contains(request);
    }

    /** Cancels the request if it is running; false when no such request runs. */
    synchronized boolean cancel(String request)
    {
        return running.contains(request) && canceled.add(request);
    }

    // ---------------------------------------------------------------- searches

    /**
     * The events of the sources (labels; null for all) within [from, to] whose fields match the
     * patterns (empty ones unused; null raw: normal fields) joined by the operator ("OR", "AND",
     * "FOLLOWEDBY", "OCCURRENCE"; interval in seconds, 0 for no limit).
     */
    static List<Match> search(List<StoredEvent> events, Set<String> sources, long from, long to, String[] patterns,
                              boolean raw, String operator, int interval, int frequency)
    {
        List<StoredEvent> scoped = new ArrayList<>();
        for (StoredEvent e : events)
            if ((sources == null || sources.contains(e.source)) && e.time >= from && e.time <= to)
                scoped.add(e);
        List<Integer> used = new ArrayList<>();
        for (int i = 0; i < patterns.length; i++)
            if (patterns[i] != null && !patterns[i].trim().isEmpty())
                used.add(i);
        List<Match> found = new ArrayList<>();
        long window = interval > 0 ? interval * 1000L : Long.MAX_VALUE;
        if (used.isEmpty())
            return found;
        if ("OCCURRENCE".equals(operator))
        {
            int p = used.get(0);
            List<StoredEvent> hits = new ArrayList<>();
            for (StoredEvent e : scoped)
                if (matches(e, patterns[p], raw))
                    hits.add(e);
            int group = 0;
            for (int start = 0; start < hits.size();)
            {
                int end = start;
                while (end < hits.size() && hits.get(end).time - hits.get(start).time <= window)
                    end++;
                if (end - start >= Math.max(frequency, 1))
                {
                    group++;
                    for (int k = start; k < end; k++)
                        found.add(new Match(hits.get(k), p, group));
                    start = end;
                }
                else
                    start++;
            }
            return found;
        }
        if (!"AND".equals(operator) && !"FOLLOWEDBY".equals(operator))
        {
            int group = 0;
            for (StoredEvent e : scoped)
                for (int p : used)
                    if (matches(e, patterns[p], raw))
                    {
                        found.add(new Match(e, p, ++group));
                        break;
                    }
            return found;
        }
        boolean ordered = "FOLLOWEDBY".equals(operator);
        Set<StoredEvent> taken = new HashSet<>();
        int group = 0;
        for (StoredEvent anchor : scoped)
        {
            if (taken.contains(anchor) || !matches(anchor, patterns[used.get(0)], raw))
                continue;
            List<Match> members = new ArrayList<>();
            members.add(new Match(anchor, used.get(0), group + 1));
            Set<StoredEvent> picked = new HashSet<>(Collections.singleton(anchor));
            long last = anchor.time;
            for (int n = 1; n < used.size() && members.size() == n; n++)
                for (StoredEvent e : scoped)
                    if (!taken.contains(e) && !picked.contains(e) && Math.abs(e.time - anchor.time) <= window
                        && (!ordered || e.time >= last) && matches(e, patterns[used.get(n)], raw))
                    {
                        members.add(new Match(e, used.get(n), group + 1));
                        picked.add(e);
                        last = e.time;
                        break;
                    }
            if (members.size() == used.size())
            {
                group++;
                taken.addAll(picked);
                members.sort((a, b) -> Long.compare(a.event.time, b.event.time));
                found.addAll(members);
            }
        }
        return found;
    }

    static boolean matches(StoredEvent e, String pattern, boolean raw)
    {
        pattern = pattern.trim();
        if (raw)
        {
            Pattern regex = Pattern.compile(pattern);
            for (String value : e.raw.values())
                if (regex.matcher(value).find())
                    return true;
            return false;
        }
        int eq = pattern.indexOf('=');
        if (eq > 0 && e.normal.containsKey(pattern.substring(0, eq).trim()))
            return wildcard(pattern.substring(eq + 1).trim()).matcher(e.normal.get(pattern.substring(0, eq).trim())).matches();
        Pattern text = wildcard(pattern);
        for (String value : e.normal.values())
            if (text.matcher(value).matches())
                return true;
        return false;
    }

    /** The wildcard text as a case-insensitive regular expression. */
    static Pattern wildcard(String text)
    {
        if (!text.contains("*") && !text.contains("?"))
            text = "*" + text + "*";
        StringBuilder regex = new StringBuilder();
        for (String part : text.split("(?=[*?])|(?<=[*?])"))
            regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /** An xsd date-time (as the client sends it), in ms; null when it is not one. */
    static Long parseTime(String text)
    {
        try
        {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        }
        catch (DateTimeParseException e)
        {
            return null;
        }
    }
}
