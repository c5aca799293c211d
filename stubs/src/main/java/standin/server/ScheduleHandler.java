/*
 * Server stand-in: the monitoring server's schedule requests (common/createSchedule,
 * common/copySchedule). A schedule is a model of the schedule model type (0x10000000) whose
 * attributes (ScheduleDefs) are computed from the ScheduleData the console sends: start fields in
 * GMT, the recurrence code of ScheduleAPI, the duration in seconds. The answer carries the first new
 * model's schedule fields, from which the console names it. New models reach the console through the
 * poll feed as other models do.
 */
package standin.server;

import com.rendato.spectrum.app.client.util.ScheduleAPI;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ScheduleData;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.common.ScheduleResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

class ScheduleHandler
{
    static final int SCHEDULE_TYPE = 0x10000000;
    static final int NAME = 0x1006e;
    static final int SCHEDULE_STATE = 75628800;
    /** ScheduleData's repeat patterns (none, daily, weekly, monthly, yearly) as ScheduleAPI's codes. */
    private static final int[] RECURRENCES = {ScheduleAPI.NONE, ScheduleAPI.DAILY, ScheduleAPI.WEEKLY, ScheduleAPI.MONTHLY, ScheduleAPI.YEARLY};
    /** ScheduleData's daily patterns (weekdays, weekend, every n days) as day masks. */
    private static final int[] DAILY_MASKS = {0x3e, 0x41, 0x7f};

    static boolean handles(String op)
    {
        return op.equals("createSchedule") || op.equals("copySchedule");
    }

    static Object handle(Store store, String op, HttpServletRequest req, Object body)
    {
        ScheduleResults results = new ScheduleResults();
        List<CsModelHandle> created = new ArrayList<>();
        if (op.equals("createSchedule"))
        {
            for (Object o : (List<?>)body)
            {
                ScheduleData data = (ScheduleData)o;
                if (data.getStartTime() == null)
                {
                    results.setError("The schedule has no start time");
                    return results;
                }
                List<Attribute> attrs = attributes(data);
                for (long domainID : domains(store, data.getDomainIDs()))
                    created.add(store.createModel(SCHEDULE_TYPE, domainID, attrs));
                results.setScheduleName(name(store, created.get(0)));
                results.setScheduleDescription(data.getScheduleDescription());
            }
        }
        else
        {
            CsModelHandle from = new CsModelHandle(Long.decode(req.getParameter("domainID")), Long.decode(req.getParameter("modelID")));
            if (!Integer.valueOf(SCHEDULE_TYPE).equals(store.getModelType(from)))
            {
                results.setError("No schedule " + from);
                return results;
            }
            List<Attribute> attrs = new ArrayList<>();
            attrs.add(new Attribute<Object>(NAME, store.getValue(from, NAME)));
            for (int id : ScheduleDefs.ALL_ATTRS)
                attrs.add(new Attribute<Object>(id, store.getValue(from, id)));
            String[] to = req.getParameterValues("to");
            long[] domainIDs = new long[to == null ? 0 : to.length];
            for (int i = 0; i < domainIDs.length; i++)
                domainIDs[i] = Long.decode(to[i]);
            for (long domainID : domainIDs.length == 0 ? new long[] {from.getModelDomainID()} : domainIDs)
                created.add(store.createModel(SCHEDULE_TYPE, domainID, attrs));
            results.setScheduleName(name(store, created.get(0)));
        }
        results.setScheduleMHList(created);
        if (!created.isEmpty())
            fields(results, store, created.get(0));
        return results;
    }

    /** The answer's schedule fields, from which the console names the new schedule: the stored model's. */
    private static void fields(ScheduleResults r, Store store, CsModelHandle mh)
    {
        r.effTimeTZ = (String)store.getValue(mh, ScheduleDefs.EFFECTIVE_TIME_TZ);
        r.startDoW = number(store, mh, ScheduleDefs.START_DoW).intValue();
        r.startDoM = number(store, mh, ScheduleDefs.START_DoM).intValue();
        r.startMoY = number(store, mh, ScheduleDefs.START_MoY).intValue();
        r.startMonth = number(store, mh, ScheduleDefs.START_MONTH).intValue();
        r.startDay = number(store, mh, ScheduleDefs.START_DAY).intValue();
        r.startYear = number(store, mh, ScheduleDefs.START_YEAR).intValue();
        r.startHour = number(store, mh, ScheduleDefs.START_HOUR).intValue();
        r.startMinute = number(store, mh, ScheduleDefs.START_MINUTE).intValue();
        r.recurrence = number(store, mh, ScheduleDefs.RECURRENCE).intValue();
        r.duration = number(store, mh, ScheduleDefs.DURATION).intValue();
        r.dailyRepeatLimit = number(store, mh, ScheduleDefs.DAILY_REPEAT_LIMIT).intValue();
        r.dayBitMask = number(store, mh, ScheduleDefs.DAY_BIT_MASK).intValue();
        r.recurrenceMultiplier = number(store, mh, ScheduleDefs.RECURRENCE_MULTIPLIER).intValue();
        r.expTime = number(store, mh, ScheduleDefs.EXPIRATION_TIME).longValue();
    }

    private static Number number(Store store, CsModelHandle mh, int attrID)
    {
        Object value = store.getValue(mh, attrID);
        return value instanceof Number ? (Number)value : 0;
    }

    /** The given domains, or the primary one. */
    private static long[] domains(Store store, long[] domainIDs)
    {
        if (domainIDs != null && domainIDs.length > 0)
            return domainIDs;
        for (Store.Domain d : store.getDomains())
            if (d.primary)
                return new long[] {d.id};
        return new long[] {store.getDomains().get(0).id};
    }

    private static String name(Store store, CsModelHandle mh)
    {
        return String.valueOf(store.getValue(mh, NAME));
    }

    /** The schedule model's attributes for the data; start fields in GMT. */
    static List<Attribute> attributes(ScheduleData data)
    {
        Calendar start = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        start.setTime(data.getStartTime());
        int pattern = Math.max(0, Math.min(4, data.getRepeatPattern()));
        int mask = 0;
        int limit = 0;
        int multiplier = 1;
        if (pattern == 1)
        {
            mask = DAILY_MASKS[Math.max(0, Math.min(2, data.getDailyPattern()))];
            multiplier = data.getDailyPattern() == 2 ? data.getDailyDayCount() : 1;
        }
        else if (pattern == 2)
        {
            mask = data.getWeeklyDays();
            limit = Integer.bitCount(mask);
            multiplier = data.getWeeklyWeekCount();
        }
        else if (pattern == 3)
            multiplier = data.getMonthlyMonthCount();
        else if (pattern == 4)
            multiplier = data.getYearlyYearCount();
        long expiration = 0;
        if (data.getExpYear() > 0)
        {
            Calendar exp = new GregorianCalendar(data.getTimeZone());
            exp.clear();
            exp.set(data.getExpYear() + 1900, data.getExpMonth(), data.getExpDay(), 23, 59, 59);
            expiration = exp.getTimeInMillis();
        }
        String description = data.getScheduleDescription() == null ? "" : data.getScheduleDescription();
        List<Attribute> attrs = new ArrayList<>();
        // the console names a schedule from its start, recurrence and duration; the model's name is its description
        attrs.add(new Attribute<String>(NAME, data.getScheduleName() != null ? data.getScheduleName() : description));
        attrs.add(new Attribute<String>(ScheduleDefs.DESCRIPTION, description));
        attrs.add(new Attribute<Integer>(ScheduleDefs.SCHEDULE_TYPE, data.getScheduleType()));
        attrs.add(new Attribute<Integer>(ScheduleDefs.SCHEDULE_DISABLED, data.isDisabled() ? 1 : 0));
        attrs.add(new Attribute<Integer>(ScheduleDefs.START_YEAR, start.get(Calendar.YEAR) - 1900));
        attrs.add(new Attribute<Integer>(ScheduleDefs.START_MONTH, start.get(Calendar.MONTH)));
        attrs.add(new Attribute<Integer>(ScheduleDefs.START_DAY, start.get(Calendar.DAY_OF_MONTH)));
        attrs.add(new Attribute<Integer>(ScheduleDefs.START_HOUR, start.get(Calendar.HOUR_OF_DAY)));
        attrs.add(new Attribute<Integer>(ScheduleDefs.START_MINUTE, start.get(Calendar.MINUTE)));
        attrs.add(new Attribute<Integer>(ScheduleDefs.START_DoM, pattern >= 3 ? data.getMonthlyDay() : start.get(Calendar.DAY_OF_MONTH)));
        attrs.add(new Attribute<Integer>(ScheduleDefs.START_DoW, start.get(Calendar.DAY_OF_WEEK) - 1));
        attrs.add(new Attribute<Integer>(ScheduleDefs.START_MoY, pattern == 4 ? data.getYearlyMonth() : start.get(Calendar.MONTH)));
        attrs.add(new Attribute<Integer>(ScheduleDefs.RECURRENCE, RECURRENCES[pattern]));
        attrs.add(new Attribute<Integer>(ScheduleDefs.DURATION, data.getDuration() * 60));
        attrs.add(new Attribute<Integer>(ScheduleDefs.DAILY_REPEAT_LIMIT, limit));
        attrs.add(new Attribute<Integer>(ScheduleDefs.DAY_BIT_MASK, mask));
        attrs.add(new Attribute<Integer>(ScheduleDefs.RECURRENCE_MULTIPLIER, multiplier));
        attrs.add(new Attribute<Long>(ScheduleDefs.EFFECTIVE_TIME, data.getStartTime().getTime()));
        attrs.add(new Attribute<String>(ScheduleDefs.EFFECTIVE_TIME_TZ, data.getTimeZone().getID()));
        attrs.add(new Attribute<Long>(ScheduleDefs.EXPIRATION_TIME, expiration));
        attrs.add(new Attribute<Integer>(SCHEDULE_STATE, data.isDisabled() ? 1 : 0));
        return attrs;
    }
}
