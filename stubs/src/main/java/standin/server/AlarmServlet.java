/*
 * Server stand-in: the console's alarm/* requests. Clearing and writing alarms change the
 * stand-in's store; annotations are kept by AlarmAnnotations, the update history by AlarmHistory, a
 * model's alarm history is read by AlarmHistoryHandler. The other alarm requests are not served.
 */
package standin.server;

import com.rendato.spectrum.app.alarm.common.AlarmAnnotation;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.AlarmOperationResult;
import com.rendato.spectrum.app.alarm.common.AlarmWriteRequest;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class AlarmServlet extends StandInServlet
{
    private static final long serialVersionUID = 1L;

    AlarmServlet(Store store)
    {
        super(store);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        String op = op(req);
        if (op.equals("clear"))
        {
            Serializable[] ids = (Serializable[])readBody(req);
            AlarmOperationResult[] results = new AlarmOperationResult[ids.length];
            for (int i = 0; i < ids.length; i++)
                results[i] = result(ids[i], store.clearAlarm(String.valueOf(ids[i])));
            reply(resp, results);
        }
        else if (op.equals("write"))
        {
            AlarmWriteRequest w = (AlarmWriteRequest)readBody(req);
            AlarmOperationResult[] results = new AlarmOperationResult[w.alarmIDs.length];
            for (int i = 0; i < w.alarmIDs.length; i++)
                results[i] = result(w.alarmIDs[i], w.attrID == AlarmAttrID.ANNOTATION
                    ? AlarmAnnotations.write(store, String.valueOf(w.alarmIDs[i]), (AlarmAnnotation)w.value, req.getRemoteUser())
                    : AlarmHistory.write(store, String.valueOf(w.alarmIDs[i]), w.attrID, w.value, req.getRemoteUser()));
            reply(resp, results);
        }
        else if (op.equals("getHistory"))
            reply(resp, AlarmHistory.get(store, String.valueOf(readBody(req))));
        else if (op.equals("getAlarmHistory") && req.getParameter("queuemh") != null)
            QueueCustomerHandler.queueHistory(store, req, resp);
        else if (op.equals("getAlarmHistory"))
            AlarmHistoryHandler.reply(store, req.getParameter("mh"), (com.ca.sam.common.AlarmHistoryRequest)readBody(req), resp);
        else if (op.equals("getExtendedPriority"))
            reply(resp, AlarmImpact.extended(store, String.valueOf(readBody(req))));
        else if (op.equals("getAnnotations"))
            reply(resp, AlarmAnnotations.get(store, String.valueOf(readBody(req))));
        else
            fail(resp, HttpServletResponse.SC_NOT_FOUND, "alarm/" + op + " is not served by the server stand-in");
    }

    private static AlarmOperationResult result(Serializable id, boolean done)
    {
        AlarmOperationResult result = done ? new AlarmOperationResult(id) : new AlarmOperationResult(id, "No alarm " + id);
        result.setStatus(done ? AlarmOperationResult.SUCCESS : AlarmOperationResult.FAILURE);
        return result;
    }
}
