/*
 * Server stand-in: the services an alarm impacts (alarm attribute 0x1290d), computed from the store:
 * every service (model type 0x10001) that contains the alarmed model through containment
 * relations, at any level, with the alarm's severity as its impact (at most 4; a normal alarm
 * impacts none).
 */
package standin.server;

import com.ca.sam.common.ServicePriority;
import com.rendato.spectrum.app.alarm.common.ExtendedServicePriority;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

class AlarmImpact
{
    static final int IMPACTS = 0x1290d;
    private static final int SERVICE_TYPE = 0x10001;
    private static final int SEVERITY = 0x11f56;

    private AlarmImpact()
    {
    }

    /** alarm/getExtendedPriority: the services the alarm impacts; null when there is no such alarm. */
    static List<ExtendedServicePriority> extended(Store store, String alarmID)
    {
        for (Store.StoredAlarm a : store.getAlarms())
            if (a.id.equals(alarmID))
            {
                List<ExtendedServicePriority> list = new ArrayList<>();
                for (ServicePriority p : of(store, a))
                    list.add(new ExtendedServicePriority(p.getServiceCIID(), p.getPriority()));
                return list;
            }
        return null;
    }

    static Vector<ServicePriority> of(Store store, Store.StoredAlarm alarm)
    {
        Vector<ServicePriority> impacts = new Vector<>();
        Object severity = alarm.attrs.get(SEVERITY);
        int impact = severity instanceof Number ? Math.min(((Number)severity).intValue(), 4) : 0;
        Set<CsModelHandle> seen = new HashSet<>();
        List<CsModelHandle> next = new ArrayList<>();
        next.add(alarm.mh);
        while (impact > 0 && !next.isEmpty())
        {
            CsModelHandle m = next.remove(0);
            if (!seen.add(m))
                continue;
            if (Integer.valueOf(SERVICE_TYPE).equals(store.getModelType(m)))
                impacts.add(new ServicePriority(m.getModelHandle(), impact));
            for (Association a : store.getAssociations(m, 0))
            {
                Store.Relation r = store.getRelation(a.getRelationID());
                if (r != null && r.containment && m.equals(a.getRightMH()))
                    next.add(a.getLeftMH());
            }
        }
        return impacts;
    }
}
