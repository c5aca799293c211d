package com.rendato.spectrum.app.alarm.client;

import com.rendato.spectrum.app.alarm.common.AlarmAnnotation;
import com.rendato.spectrum.app.alarm.common.AlarmOperationResult;
import com.rendato.spectrum.app.alarm.common.AlarmUpdateRecord;
import com.rendato.spectrum.app.alarm.common.AlarmWriteRequest;
import com.rendato.spectrum.app.alarm.common.ExtendedServicePriority;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.util.MutableInt;

import java.io.Serializable;
import java.util.List;

/**
 * Client-side access to the alarm system API.
 */
public class ClientAlarmAPI
{
	/**
	 * Perform operation and return object
	 */
	private static Object doOperation(String path, Object parameter) throws Throwable
	{
		// A null result counts as a failure and is reported with the error text for the returned
		// status. Every failure, including that one, is rethrown as a plain Exception carrying
		// HttpUtils.getExceptionText, so the original exception type is lost.
		Object results = null;
		try
		{
			MutableInt status = new MutableInt(0);
			results = HttpUtils.getObject(path, parameter, status);
			if (results == null)
			{
				throw new Exception(HttpUtils.getErrorText(status));
			}
		}
		catch (Throwable e)
		{
			throw new Exception(HttpUtils.getExceptionText(e));
		}
		return results;
	}

	/**
	 * Clears the specified alarm.
	 */
	public static AlarmOperationResult clearAlarm(Serializable alarmID) throws Throwable
	{
		AlarmOperationResult [] results = clearAlarms(new Serializable[] { alarmID });
		// A one-ID request; the first array entry is taken as this alarm's result.
		return results[0];
	}

	/**
	 * Clears the specified alarms.
	 */
	public static AlarmOperationResult [] clearAlarms(Serializable [] alarmIDs) throws Throwable
	{
		// The response must be an AlarmOperationResult array, otherwise the cast throws
		// ClassCastException.
		return (AlarmOperationResult []) doOperation("alarm/clear", alarmIDs);
	}
	
	/**
	 * Writes a new attribute value to the specified alarm. 
	 */
	public static AlarmOperationResult writeAlarm(Serializable alarmID, int attrID, Object value) throws Throwable
	{
		AlarmOperationResult [] results = writeAlarms(new Serializable[] { alarmID }, attrID, value);
		// A one-ID request; the first array entry is taken as this alarm's result.
		return results[0];
	}

	/**
	 * Writes a new attribute value to the specified alarms. 
	 */
	public static AlarmOperationResult [] writeAlarms(Serializable [] alarmIDs, int attrID, Object value) throws Throwable
	{
		AlarmWriteRequest req = new AlarmWriteRequest();
		req.alarmIDs = alarmIDs;
		req.attrID = attrID;
		req.value = value;
		return (AlarmOperationResult []) doOperation("alarm/write", req);
	}

	/**
	 * Retrieves the update history for the specified alarm.
	 */
	public static List<AlarmUpdateRecord> getUpdateHistory(Serializable alarmID) throws Throwable
	{
		// This cast is unchecked; element types are only verified when the elements are used.
		return (List<AlarmUpdateRecord>) doOperation("alarm/getHistory", alarmID);
	}

	/**
	 * Retrieves the extended priority history for the specified alarm.
	 */
	public static List<ExtendedServicePriority> getExtendedPriority(Serializable alarmID) throws Throwable
	{
		return (List<ExtendedServicePriority>) doOperation("alarm/getExtendedPriority", alarmID);
	}

	/**
	 * Retrieves the annotation history for the specified alarm.
	 */
	public static List<AlarmAnnotation> getAnnotations(Serializable alarmID) throws Throwable
	{
		return (List<AlarmAnnotation>) doOperation("alarm/getAnnotations", alarmID);
	}
}
