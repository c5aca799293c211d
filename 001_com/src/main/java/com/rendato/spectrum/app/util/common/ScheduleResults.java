package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Results from schedule calls.
 *
 */

public class ScheduleResults extends ArrayList<Object> implements Serializable
{

	private static final long serialVersionUID = 1L;	

	public String errorMsg;
	private String scheduleName;
	private List<CsModelHandle> scheduleMHList;

	/**
	 * Public fields are set directly by callers. An unset int stays 0, which is the same value as
	 * SUN, JAN, NONE and SCHEDULE.
	 */
	public int scheduleType;
	public int startDoW;
	public int startDoM;
	public int startMoY;
	public int startMonth;
	public int startDay;
	public int startYear;
	public int startHour;
	public int startMinute;
	public int recurrence;
	public int duration;
	public int dailyRepeatLimit;
	public int dayBitMask;
	public int recurrenceMultiplier;
	public String scheduleDescription;

	public long effTime;
	public String effTimeTZ;
	public long expTime;
	public boolean disabled;

	/**
	 * Constructor
	 *  
	 */
	public ScheduleResults()
	{
		scheduleDescription = null;
		// The time zone starts as an empty string, while the description, error and name start as
		// null. Callers can therefore append the zone without a null check.
		effTimeTZ = "";
	}

	/**
	 * gets the error message
	 *  
	 */
	public String getError()
	{
		return errorMsg;
	}

	/**
	 * sets the error message
	 *  
	 */
	public void setError( String error_msg )
	{
		errorMsg = error_msg;
	}

	/**
	 * gets the schedule name
	 *  
	 */
	public String getScheduleName()
	{
		return scheduleName;
	}

	/**
	 * gets the schedule description
	 *  
	 */
	public String getScheduleDescription()
	{
		return scheduleDescription;
	}

	/**
	 * sets the schedule description
	 *  
	 */
	public void setScheduleDescription( String sched_description )
	{
		scheduleDescription = sched_description;
	}
	
	/**
	 * gets the list of schedule model handles
	 *  
	 */
	public List<CsModelHandle> getScheduleMHList()
	{
		return scheduleMHList;
	}

	/**
	 * sets the schedule name
	 *  
	 */
	public void setScheduleName( String sched_name )
	{
		scheduleName = sched_name;
	}

	/**
	 * sets the list of schedule model handles
	 *  
	 */
	public void setScheduleMHList( List<CsModelHandle> mhList)
	{
		this.scheduleMHList = mhList;
	}

	/**
	 * Return the object as a string.
	 */
	public String toString()
	{
		// super.toString() prints the list elements this object holds as an ArrayList, not the
		// schedule fields.
		return "ScheduleResults: errorMsg: " + errorMsg + ", scheduleName = " + scheduleName
				+ ", scheduleMHList = " + scheduleMHList + ", values: " + super.toString();
	}

}
