/*
 * Server stand-in: the monitoring server's escalation requests. common/getActionHistory answers
 * the action history of a policy from the data file's action-history elements, kept in the store,
 * within the request's time range (the last n hours, or from its start to its end).
 */
package standin.server;

import com.ca.sam.common.escalation.ActionHistoryRecord;
import com.ca.sam.common.escalation.ActionHistoryRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

class EscalationHandler
{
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
