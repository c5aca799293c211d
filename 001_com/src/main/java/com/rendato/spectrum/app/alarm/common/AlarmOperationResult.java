package com.rendato.spectrum.app.alarm.common;

import java.io.Serializable;

/**
 * The result of an atomic operation on an alarm, such as adding a mail entry,
 * or a ticket URL.  The status of the operation is encoded in the status
 * field.
 */
public class AlarmOperationResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * This operation has succeeded.
     */
    public static final int SUCCESS = 1;

    /**
     * This operation has not succeeded.
     */
    public static final int FAILURE = 2;

    private int status = FAILURE;
	
    private Serializable alarmID;
	
    private String reason = "";
	
    private transient Alarm alarm;

    private transient Object[] formatObjs;
	
    public AlarmOperationResult()
    {
    }
	
    public AlarmOperationResult(Alarm alarm)
    {
        this.alarm = alarm;
        alarmID = alarm.getAlarmID();
        status = SUCCESS;
    }

    public AlarmOperationResult(Serializable alertID, String reason)
    {
        this.alarmID = alertID;
        this.reason = reason;
    }
	
    public AlarmOperationResult(Serializable alertID)
    {
        this.alarmID = alertID;
        status = SUCCESS;
    }
	
    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        status = FAILURE;
        this.reason = reason;
    }

    /**
     * Return the objects used to create the reason text used within the resource
     * bundle.
     */
    public Object[] getFormatObjs()
    {
        return formatObjs;
    }

    /**
     * Set the objects which were used to create the reason text which will be used
     * within the resource bundle.
     */
    public void setFormatObjs(Object[] formatObjs)
    {
        this.formatObjs = formatObjs;
    }

    public Serializable getAlarmID()
    {
        return alarmID;
    }
	
    public Alarm getAlarm()
    {
        return alarm;
    }

    public String toString()
    {
        return "Alert ID " + alarmID + " - " +
               (status == SUCCESS ? "SUCCESS" : reason);
    }
}
