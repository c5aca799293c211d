/*
 * Callbacks for ClientAlarmIDListDataModel. areYouInterested filters each add, remove and update
 * callback by alarm ID and significant model handle, while column map updates reach every
 * listener.
 */
package com.rendato.spectrum.app.alarm.client;

import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.Serializable;

public interface ClientAlarmIDListListener
{
	public void alarmAdded(Alarm alarm);
	public void alarmRemoved(Alarm alarm);
	public void alarmUpdated(Alarm alarm);
	public void attributeColumnMapUpdate(AttributeColumnMap newMap);
	public boolean areYouInterested(Serializable alarmID, CsModelHandle filterMH);
}
