/*
 * Server stand-in: what the service editor asks beyond the store's models and
 * associations: topoutil/scheduleOverlap (the SLO's business hours). Each schedule's weekly
 * windows are a window from its start hour and minute for its duration on each day of its day
 * mask; business hours overlap when two schedules' windows meet; a period and business hours do
 * not overlap when a schedule takes effect after the period expires.
 */
package standin.server;

import com.ca.sam.common.topology.servlet.CheckScheduleOverlapReq;
import com.ca.sam.common.topology.servlet.CheckScheduleOverlapRes;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.ArrayList;
import java.util.List;

public class ServiceEditor
{
    static CheckScheduleOverlapRes checkOverlap(Store store, CheckScheduleOverlapReq req)
    {
        CheckScheduleOverlapRes res = new CheckScheduleOverlapRes();
        List<String> overlaps = new ArrayList<>();
        long[] ids = req.getScheduleIDList();
        for (int i = 0; i < ids.length; i++)
        {
            CsModelHandle a = new CsModelHandle(ids[i]);
            if (store.getValue(a, AttributeID.SCHEDULE_START_HOUR) == null)
                return res;
            if (req.getCheckType() == CheckScheduleOverlapReq.CHK_SCHEDULES_AND_PERIOD_OVERLAP)
            {
                long expires = number(store, new CsModelHandle(req.getPeriodMH()), AttributeID.SCHEDULE_EXP_TIME);
                if (expires != 0 && number(store, a, AttributeID.SCHEDULE_EFF_TIME) > expires)
                    overlaps.add(String.valueOf(store.getValue(a, AttributeID.MODEL_NAME)));
            }
            else
                for (int j = i + 1; j < ids.length; j++)
                    if (meet(store, a, new CsModelHandle(ids[j])))
                        overlaps.add(store.getValue(a, AttributeID.MODEL_NAME) + " / " + store.getValue(new CsModelHandle(ids[j]), AttributeID.MODEL_NAME));
        }
        res.setSuccess(true);
        res.setErrorMsg(String.join(", ", overlaps));
        return res;
    }

    /** Whether windows of the two schedules meet in a week (minutes from Sunday 00:00). */
    private static boolean meet(Store store, CsModelHandle a, CsModelHandle b)
    {
        for (int d = 0; d < 7; d++)
            for (int e = 0; e < 7; e++)
                if ((number(store, a, AttributeID.SCHEDULE_DAY_BIT_MASK) >> d & 1) != 0 && (number(store, b, AttributeID.SCHEDULE_DAY_BIT_MASK) >> e & 1) != 0
                    && start(store, a, d) < start(store, b, e) + number(store, b, AttributeID.SCHEDULE_DURATION) / 60
                    && start(store, b, e) < start(store, a, d) + number(store, a, AttributeID.SCHEDULE_DURATION) / 60)
                    return true;
        return false;
    }

    private static long start(Store store, CsModelHandle mh, int day)
    {
        return day * 1440 + number(store, mh, AttributeID.SCHEDULE_START_HOUR) * 60 + number(store, mh, AttributeID.SCHEDULE_START_MINUTE);
    }

    private static long number(Store store, CsModelHandle mh, int attrID)
    {
        Object value = store.getValue(mh, attrID);
        return value instanceof Number ? ((Number)value).longValue() : 0;
    }
}
