/*
 * Server stand-in: the update history of alarms (alarm/getHistory). Each alarm/write of an attribute
 * is kept as a record (attribute, new and previous value, user, time) with the alarm; each write
 * sets the alarm's update history count, which reaches the clients through the alarm feed.
 */
package standin.server;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.AlarmUpdateRecord;

import java.util.ArrayList;
import java.util.List;

class AlarmHistory
{
    private AlarmHistory()
    {
    }

    /** The update records of an alarm, oldest first; null when there is no such alarm. */
    static List<AlarmUpdateRecord> get(Store store, String alarmID)
    {
        synchronized (store)
        {
            Store.StoredAlarm alarm = alarm(store, alarmID);
            return alarm == null ? null : new ArrayList<>(alarm.history);
        }
    }

    /** Writes an attribute of an alarm and keeps the record of it; false when there is no such alarm. */
    static boolean write(Store store, String alarmID, int attrID, Object value, String user)
    {
        int count;
        synchronized (store)
        {
            Store.StoredAlarm alarm = alarm(store, alarmID);
            if (alarm == null)
                return false;
            alarm.history.add(new AlarmUpdateRecord(attrID, value, alarm.attrs.get(attrID), null, user));
            count = alarm.history.size();
        }
        return store.writeAlarm(alarmID, attrID, value) && store.writeAlarm(alarmID, AlarmAttrID.UPDATE_HISTORY_COUNT, count);
    }

    private static Store.StoredAlarm alarm(Store store, String alarmID)
    {
        for (Store.StoredAlarm alarm : store.getAlarms())
            if (alarm.id.equals(alarmID))
                return alarm;
        return null;
    }
}
