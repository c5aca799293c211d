/*
 * Server stand-in: the monitoring server's escalation requests. common/getActionHistory answers
 * the action history of a policy from the data file's action-history elements, kept in the store,
 * within the request's time range (the last n hours, or from its start to its end).
 * common/getTicketProperties, getUpdateTicketProperties and getAnnouncementProperties answer the
 * properties of the data file's ticket-properties element of that request (its propertyset, as the
 * console parses it); common/getAllITPAMProcesses the itpam-process elements (path, name).
 */
package standin.server;

import com.ca.sam.common.escalation.ActionHistoryRecord;
import com.ca.sam.common.escalation.ActionHistoryRequest;
import com.ca.sam.common.escalation.ITPAMForm;
import com.ca.sam.common.escalation.ITPAMFormParams;
import com.ca.sam.common.escalation.TicketPropertiesList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

class EscalationHandler
{
    private static final List<String> PROPERTIES = List.of("getTicketProperties", "getUpdateTicketProperties", "getAnnouncementProperties");

    static boolean handles(String op)
    {
        return PROPERTIES.contains(op) || op.equals("getAllITPAMProcesses");
    }

    /** The properties of the request's ticket-properties element, or the process automation processes. */
    static Object data(Store store, String op, Object body)
    {
        List<Object> answer = new ArrayList<>();
        for (Object o : store.escalationData)
        {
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
