/*
 * Server stand-in: common/takeAction and common/getActionHistory, the escalation actions taken on
 * alarms (a policy's action history is EscalationHandler's). An action is a model of the escalation action type in the store; taking it on an alarm
 * runs nothing outside: the alarm keeps a record of it (its action history).
 */
package standin.server;

import com.rendato.spectrum.app.alarm.common.AlarmOperationResult;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.ca.sam.common.escalation.ActionHistoryRecord;
import com.ca.sam.common.escalation.ActionHistoryRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class EscalationActionHandler
{
    /** The escalation action model type. */
    static final int ACTION_TYPE = 0x8000000;

    private EscalationActionHandler()
    {
    }

    static boolean handles(String op)
    {
        return op.equals("takeAction") || op.equals("getActionHistory");
    }

    static Object handle(Store store, String op, String actionID, Object body, String user)
    {
        if (op.equals("getActionHistory"))
            // an alarm's history (the actions taken on it) or a policy's (EscalationHandler)
            return ((ActionHistoryRequest)body).alarmID == null ? EscalationHandler.handle(store, op, body)
                : history(store, String.valueOf(((ActionHistoryRequest)body).alarmID));
        Serializable[] alarmIDs = (Serializable[])body;
        AlarmOperationResult[] results = new AlarmOperationResult[alarmIDs.length];
        CsModelHandle action = new CsModelHandle(Long.decode(actionID));
        boolean known = Integer.valueOf(ACTION_TYPE).equals(store.getModelType(action));
        for (int i = 0; i < alarmIDs.length; i++)
        {
            String error = !known ? "No escalation action " + actionID : null;
            synchronized (store)
            {
                Store.StoredAlarm alarm = alarm(store, String.valueOf(alarmIDs[i]));
                if (alarm == null && error == null)
                    error = "No alarm " + alarmIDs[i];
                else if (error == null)
                {
                    ActionHistoryRecord r = new ActionHistoryRecord();
                    r.setActionName((String)store.getValue(action, AttributeID.MODEL_NAME));
                    r.setCiName((String)store.getValue(alarm.mh, AttributeID.MODEL_NAME));
                    r.setAlarmDesc((String)alarm.attrs.get(0x12b4c));
                    r.setCompletedTime(new Date());
                    r.setSucceeded(true);
                    r.setMessage("Taken by " + user);
                    alarm.actions.add(r);
                }
            }
            results[i] = error == null ? new AlarmOperationResult(alarmIDs[i]) : new AlarmOperationResult(alarmIDs[i], error);
            results[i].setStatus(error == null ? AlarmOperationResult.SUCCESS : AlarmOperationResult.FAILURE);
        }
        return results;
    }

    /** The actions taken on an alarm, oldest first; null when there is no such alarm. */
    private static List<ActionHistoryRecord> history(Store store, String alarmID)
    {
        synchronized (store)
        {
            Store.StoredAlarm alarm = alarm(store, alarmID);
            return alarm == null ? null : new ArrayList<>(alarm.actions);
        }
    }

    private static Store.StoredAlarm alarm(Store store, String alarmID)
    {
        for (Store.StoredAlarm alarm : store.getAlarms())
            if (alarm.id.equals(alarmID))
                return alarm;
        return null;
    }
}
