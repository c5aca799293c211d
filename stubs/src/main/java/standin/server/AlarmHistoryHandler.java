/*
 * Server stand-in: alarm/getAlarmHistory, a model's alarm history. The store keeps cleared alarms;
 * the history of a model holds its alarms, current and cleared, and those of the models it contains
 * (containment relations, all levels down) created in the request's time range.
 */
package standin.server;

import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.ca.sam.common.AlarmHistoryRequest;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

class AlarmHistoryHandler
{
    /** The alarm's creation time. */
    static final int CREATED = 0x11f4e;
    /** The time an alarm was cleared. */
    static final int CLEARED = 0x12a09;

    private AlarmHistoryHandler()
    {
    }

    /** Writes the alarms of the history as a stream of Alarm objects ending with null. */
    static void reply(Store store, String mh, AlarmHistoryRequest req, HttpServletResponse resp) throws IOException
    {
        long end = req.endTime != null ? req.endTime.getTime() : System.currentTimeMillis();
        long start = req.lastNHours > 0 ? end - req.lastNHours * 3600000L : req.startTime != null ? req.startTime.getTime() : 0;
        Set<CsModelHandle> models = contained(store, new CsModelHandle(Long.decode(mh)));
        List<Store.StoredAlarm> alarms = store.getAlarms();
        synchronized (store)
        {
            alarms.addAll(store.clearedAlarms);
        }
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.setContentType("application/octet-stream");
        ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
        // one column map for all the alarms of the history, over all their attributes
        AttributeColumnMap columns = new AttributeColumnMap();
        columns.add(AttributeID.MODEL_NAME);
        List<Alarm> history = new ArrayList<>();
        for (Store.StoredAlarm a : alarms)
        {
            Object created = a.attrs.get(CREATED);
            long time = created instanceof Date ? ((Date)created).getTime() : created instanceof Number ? ((Number)created).longValue() : -1;
            if (!models.contains(a.mh) || time < start || time > end)
                continue;
            Alarm alarm = new Alarm();
            alarm.setAlarmID(Long.decode(a.id));
            for (int id : a.attrs.keySet())
                columns.add(id);
            alarm.setAttrColumnMap(columns);
            alarm.setValueByAttrID(AttributeID.MODEL_NAME, store.getValue(a.mh, AttributeID.MODEL_NAME));
            for (Map.Entry<Integer, Object> e : a.attrs.entrySet())
                alarm.setValueByAttrID(e.getKey(), e.getValue() instanceof Number && e.getKey() == CREATED ? new Date(time) : e.getValue());
            history.add(alarm);
        }
        for (Alarm alarm : history)
            out.writeObject(alarm);
        out.writeObject(null);
        out.flush();
    }

    /** The model and the models it contains, all levels down. */
    private static Set<CsModelHandle> contained(Store store, CsModelHandle mh)
    {
        Set<CsModelHandle> models = new HashSet<>();
        List<CsModelHandle> next = new ArrayList<>();
        next.add(mh);
        while (!next.isEmpty())
        {
            CsModelHandle m = next.remove(0);
            if (!models.add(m))
                continue;
            for (Association a : store.getAssociations(m, 0))
            {
                Store.Relation r = store.getRelation(a.getRelationID());
                if (r != null && r.containment && m.equals(a.getLeftMH()))
                    next.add(a.getRightMH());
            }
        }
        return models;
    }
}
