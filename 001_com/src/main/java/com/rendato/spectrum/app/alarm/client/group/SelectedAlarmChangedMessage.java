/*
 * Carries one selected-alarm event over the window bus and replays it to each
 * SelectedAlarmChangedListener in fireMessage. Each setter resets the other state, so the message
 * holds exactly one kind of event at a time and one instance can be reused.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

public class SelectedAlarmChangedMessage implements WindowMessage
{
    private AlarmTabRenderContext context;
    /**
     * This value reaches listeners as the rowIndex argument of alarmChanged.
     */
    private int attrID;
    private Object alarmID;
    
    private boolean cleared = false;
    private boolean reinitialized = false;
    
    public void setContext(Object alarmID, AlarmTabRenderContext context, int attrID)
    {
        this.context = context;
        this.attrID =attrID;
        this.alarmID= alarmID;
        this.cleared = false;
        this.reinitialized = false;
    }
    
    public void setCleared(Object alarmID)
    {
        this.context = null;
        this.cleared = true;
        this.reinitialized = false;
        this.alarmID= alarmID;
    }
    
    public void setAlarmsReinitialized(AlarmTabRenderContext context)
    {
        this.context = context;
        this.cleared = false;
        this.reinitialized = true;
        this.alarmID= null;
    }
    
    /**
     * The cleared flag takes precedence over the reinitialized flag, which takes precedence over a
     * plain change. A message that was never set, with a null context, calls nothing. Listeners of
     * other types are skipped, and the result is always null.
     */
    public Object fireMessage(EventListener l)
    {
        if(l instanceof SelectedAlarmChangedListener)
        {
        	if(cleared)
        	{
        		((SelectedAlarmChangedListener)l).alarmCleared(alarmID);
        	}
        	else if(reinitialized)
        	{
        		((SelectedAlarmChangedListener)l).alarmsReinitialized(context);
        	}
        	else if(context != null)
        	{
        		((SelectedAlarmChangedListener)l).alarmChanged(alarmID, context, attrID);
        	}
        }
        return null;
    }
}
