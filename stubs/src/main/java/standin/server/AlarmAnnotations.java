/*
 * Server stand-in: the annotations of alarms (alarm/getAnnotations, and alarm/write of the
 * annotation attribute). The store keeps them with each alarm; each write sets the alarm's
 * annotation count, which reaches the clients through the alarm feed.
 */
package standin.server;

import com.rendato.spectrum.app.alarm.common.AlarmAnnotation;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class AlarmAnnotations
{
    private AlarmAnnotations()
    {
    }

    /** The annotations of an alarm; null when there is no such alarm. */
    static List<AlarmAnnotation> get(Store store, String alarmID)
    {
        synchronized (store)
        {
            Store.StoredAlarm alarm = alarm(store, alarmID);
            return alarm == null ? null : new ArrayList<>(alarm.annotations);
        }
    }

    /**
     * Keeps a new annotation (ID 0) or changes the text of a kept one, stamped with the user and the
     * time; false when there is no such alarm or annotation.
     */
    static boolean write(Store store, String alarmID, AlarmAnnotation annotation, String user)
    {
        int count;
        synchronized (store)
        {
            Store.StoredAlarm alarm = alarm(store, alarmID);
            if (alarm == null)
                return false;
            Date now = new Date();
            if (annotation.getAnnotationID() == 0)
            {
                annotation.setCreated(alarm.annotations.size() + 1, user, now);
                alarm.annotations.add(annotation);
            }
            else
            {
                AlarmAnnotation kept = null;
                for (AlarmAnnotation a : alarm.annotations)
                    if (a.getAnnotationID() == annotation.getAnnotationID())
                        kept = a;
                if (kept == null)
                    return false;
                kept.setModified(annotation.getText(), user, now);
            }
            count = alarm.annotations.size();
        }
        return store.writeAlarm(alarmID, AlarmAttrID.ANNOTATION_COUNT, count);
    }

    private static Store.StoredAlarm alarm(Store store, String alarmID)
    {
        for (Store.StoredAlarm alarm : store.getAlarms())
            if (alarm.id.equals(alarmID))
                return alarm;
        return null;
    }
}
