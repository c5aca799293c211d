/*
 * Server stand-in: the monitoring server's escalation requests. common/getActionHistory answers
 * the action history of a policy from the data file's action-history elements, kept in the store,
 * within the request's time range (the last n hours, or from its start to its end).
 * common/getTicketProperties, getUpdateTicketProperties and getAnnouncementProperties answer the
 * properties of the data file's ticket-properties element of that request (its propertyset, as the
 * console parses it); common/getAllITPAMProcesses the itpam-process elements (path, name).
 * common/getAllHDConfig answers a help-desk configuration per helpdesk element (its connection,
 * ticket statuses, polling, and the ticket-properties as its property lists); the password is kept
 * only encrypted (Encryptor, as ConnectionInfo stores it). common/saveHDConfig replaces the
 * configuration of the help desk's type in the store. A service's or queue's global-policy flag is
 * an association to a policy handle of model id 0, which the store takes without such a model.
 */
package standin.server;

import com.ca.sam.common.escalation.ActionHistoryRecord;
import com.ca.sam.common.escalation.ActionHistoryRequest;
import com.ca.sam.common.escalation.ConnectionInfo;
import com.ca.sam.common.escalation.HelpDeskConfig;
import com.ca.sam.common.escalation.ITPAMForm;
import com.ca.sam.common.escalation.ITPAMFormParams;
import com.ca.sam.common.escalation.TicketPropertiesList;
import com.rendato.spectrum.app.topo.common.relation.Association;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

class EscalationHandler
{
    private static final List<String> PROPERTIES = List.of("getTicketProperties", "getUpdateTicketProperties", "getAnnouncementProperties");

    static boolean handles(String op)
    {
        return PROPERTIES.contains(op) || op.equals("getAllITPAMProcesses") || op.equals("getAllHDConfig") || op.equals("saveHDConfig");
    }

    /**
     * Whether the association is a service's or queue's global-policy flag: its right side is the
     * policy type's handle of model id 0, a model that does not exist.
     */
    static boolean isGlobalFlag(Association a)
    {
        return a.getRelationID() == Association.SERVICE_ESC_POLICY_REL_ID && a.getRightMH().getModelID() == 0;
    }

    /** The help-desk configurations (the data file's helpdesk elements, as saved since). */
    private static List<HelpDeskConfig> helpDesks(Store store)
    {
        List<HelpDeskConfig> configs = new ArrayList<>();
        for (ListIterator<Object> i = store.escalationData.listIterator(); i.hasNext();)
        {
            Object o = i.next();
            if (o instanceof Element && ((Element)o).getName().equals("helpdesk"))
            {
                Element e = (Element)o;
                HelpDeskConfig hd = new HelpDeskConfig();
                hd.setHDType(HelpDeskConfig.HelpDeskType.valueOf(e.getAttributeValue("type")));
                hd.setIsDefaultType("true".equals(e.getAttributeValue("default")));
                hd.setCfgdStatus("true".equals(e.getAttributeValue("configured")));
                ConnectionInfo c = new ConnectionInfo();
                c.setConnServer(e.getAttributeValue("host", ""));
                c.setConnUser(e.getAttributeValue("user", ""));
                c.setConnPsswd(ConnectionInfo.encryptPasswordAsString(e.getAttributeValue("password", "")));
                c.setTktStatuses(new ArrayList<>(Arrays.asList(e.getAttributeValue("statuses", "").split(";"))));
                c.setSelectedTktStatuses(new ArrayList<>());
                c.setConnPollInterval(e.getAttributeValue("poll-interval", "60"));
                hd.setGeneralCfgInfo(c);
                hd.setTktPropertyList(properties(store, "getTicketProperties"));
                hd.setUpdateTktPropertyList(properties(store, "getUpdateTicketProperties"));
                hd.setAnncouncementList(properties(store, "getAnnouncementProperties"));
                i.set(o = hd);
            }
            if (o instanceof HelpDeskConfig)
                configs.add((HelpDeskConfig)o);
        }
        return configs;
    }

    /** The ticket-properties element of the request, as the console parses it. */
    private static TicketPropertiesList properties(Store store, String request)
    {
        for (Object o : store.escalationData)
            if (o instanceof Element && request.equals(((Element)o).getAttributeValue("request")))
                return new TicketPropertiesList(new XMLOutputter().outputString((Element)o));
        return new TicketPropertiesList();
    }

    /** The properties of the request's ticket-properties element, or the process automation processes. */
    static Object data(Store store, String op, Object body)
    {
        synchronized (store.escalationData)
        {
            if (op.equals("getAllHDConfig"))
                return helpDesks(store);
            if (op.equals("saveHDConfig"))
            {
                HelpDeskConfig saved = (HelpDeskConfig)body;
                helpDesks(store);
                for (ListIterator<Object> i = store.escalationData.listIterator(); i.hasNext();)
                    if (i.next() instanceof HelpDeskConfig hd && hd.getHDTypeEnum() == saved.getHDTypeEnum())
                        i.set(saved);
                return new Object[] {Boolean.TRUE, null};
            }
        }
        List<Object> answer = new ArrayList<>();
        for (Object o : store.escalationData)
        {
            if (!(o instanceof Element))
                continue;
            Element e = (Element)o;
            if (e.getName().equals("ticket-properties") && op.equals(e.getAttributeValue("request")) && e.getChild("propertyset") != null)
                answer.addAll(new TicketPropertiesList().getProperties(e.getChild("propertyset")));
            else if (e.getName().equals("itpam-process") && !PROPERTIES.contains(op))
                answer.add(new ITPAMForm(e.getAttributeValue("path"), e.getAttributeValue("name"), new ArrayList<ITPAMFormParams>()));
        }
        return answer;
    }

    static Object handle(Store store, String op, Object body)
    {
        ActionHistoryRequest req = (ActionHistoryRequest)body;
        long now = System.currentTimeMillis();
        long start = req.lastNHours > 0 ? now - req.lastNHours * 3600000L : req.startTime == null ? Long.MIN_VALUE : req.startTime.getTime();
        long end = req.lastNHours > 0 || req.endTime == null ? Long.MAX_VALUE : req.endTime.getTime();
        List<ActionHistoryRecord> records = new ArrayList<>();
        for (Object o : store.actionHistory)
        {
            Element e = (Element)o;
            long completed = time(store, e.getAttributeValue("completed"));
            if (!e.getAttributeValue("policy", "").equals(req.policyUID) || completed < start || completed > end)
                continue;
            ActionHistoryRecord r = new ActionHistoryRecord();
            r.setActionName(e.getAttributeValue("action"));
            r.setCiName(e.getAttributeValue("ci"));
            r.setAlarmDesc(e.getAttributeValue("alarm"));
            r.setMessage(e.getAttributeValue("message"));
            r.setSucceeded("true".equals(e.getAttributeValue("succeeded")));
            r.setCompletedTime(new Date(completed));
            if (e.getAttributeValue("retry") != null)
                r.setRetryTime(new Date(time(store, e.getAttributeValue("retry"))));
            records.add(r);
        }
        return records;
    }

    /** A time of the data file: ms, or negative ms before the store was loaded. */
    private static long time(Store store, String value)
    {
        long t = Long.decode(value);
        return t < 0 ? store.loadedAt + t : t;
    }
}
