/*
 * Stand-in for AlarmRepository of the host manager (com.ca.sam.manager.alarm), which is not in this
 * repository: the manager's alarms by alarm ID, kept in memory; a context object (id
 * com.rendato.BackEndAlarmDataModel, global scope). The host puts the alarms it receives.
 */
package com.ca.sam.manager.alarm;

import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmRepository implements ContextObject {

    private final Map<Serializable, Alarm> alarms = new ConcurrentHashMap<Serializable, Alarm>();
    private boolean started;

    public AlarmRepository(ApplicationContext context, String id) throws ContextException {
    }

    /** Null for an unknown ID. */
    public Alarm getAlarm(Serializable alarmID) {
        return alarmID == null ? null : alarms.get(alarmID);
    }

    /** Keeps an alarm the host received, under its alarm ID. */
    public void putAlarm(Alarm alarm) {
        alarms.put(alarm.getAlarmID(), alarm);
    }

    public void start(ApplicationContext context) throws ContextException {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }
}
