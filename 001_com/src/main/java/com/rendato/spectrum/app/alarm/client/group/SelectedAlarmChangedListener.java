/*
 * Callback contract for selected-alarm changes: one alarm selected, the selection cleared, or all
 * alarms reinitialized.
 */
package com.rendato.spectrum.app.alarm.client.group;

import java.util.EventListener;

public interface SelectedAlarmChangedListener extends EventListener
{

    void alarmChanged(Object alarmGroupID, AlarmTabRenderContext context, int rowIndex);
    
    void alarmCleared(Object alarmGroupID);

    void alarmsReinitialized(AlarmTabRenderContext context);
}
