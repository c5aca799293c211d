/*
 * Records one attribute change in an alarm's history: which attribute changed, its previous and
 * new values as text, who made the change and when. Values given as objects are stored through
 * toString, with null becoming an empty string. A plain Date time is held as a GMT Calendar, and
 * getCreatedTime hands back a Date. The attribute is kept twice, as attrID and as its decimal text
 * in columnName, and setAttrID and setColumnName keep the two in step.
 */
package com.rendato.spectrum.app.alarm.common;

import com.rendato.spectrum.app.util.attribute.Attribute;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class represents a single attribute change
 * in the alarm history of an alarm.
 */

public class AlarmUpdateRecord implements Serializable
{
    private static final long serialVersionUID = 1L;
	
    private long alertID;
    private Calendar createdTime;
    private String createdBy;
    private String columnName;
    private int attrID;
    private String prevValue;
    private String currentValue;
	
    public AlarmUpdateRecord()
    {
    }

    /**
     * Takes createdTime as either a Date or a Calendar; null is replaced by the current moment, so
     * a record built this way always carries a time.
     */
    public AlarmUpdateRecord(int attrID, Object newValue, Object prevValue,
                             Object createdTime, String createdBy)
    {
        if (createdTime == null)
            createdTime = new Date();
		
        setCurrentValue(newValue);
        setPreviousValue(prevValue);
        setCreatedBy(createdBy);
        setAttrID(attrID);
        if (createdTime != null) {
            // Only an object whose class is exactly Date is wrapped in a GMT Calendar; anything
            // else must already be a Calendar, or the cast throws ClassCastException.
            if (createdTime.getClass() == Date.class) {
                Calendar calendar =
                    Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                calendar.setTime((Date)createdTime);
                this.createdTime = calendar;
            } else {
                this.createdTime = (Calendar) createdTime;
            }
        } else
            createdTime = null;
    }
	
    public long getAlertID()
    {
        return alertID;
    }
	
    public void setAlertID(long id)
    {
        alertID = id;
    }
	
    public String getColumnName()
    {
        return (columnName);
    }

    /**
     * Parses the name as a decimal attribute ID so that attrID follows it, e.g. "4" gives 4; a
     * null or non-numeric name such as "abc" or "0x10" sets attrID to 0, while columnName keeps
     * the text, or "" for null.
     */
    public void setColumnName(String s)
    {
        columnName = s != null ? s : "";
        try
        {
            attrID = Integer.valueOf(s).intValue();
        }
        catch (Exception ex)
        {
            attrID = 0;
        }
    }

    /**
     * Uses the same conversion as the constructor, but a null argument is kept, so getCreatedTime
     * can then return null.
     */
    public void setCreatedTime(Object d)
    {
        if (d != null) {
            if (d.getClass() == Date.class) {
                Calendar calendar =
                    Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                calendar.setTime((Date)d);
                createdTime = calendar;
            } else {
                createdTime = (Calendar) d;
            }
        } else
            createdTime = null;
    }
	
    public Date getCreatedTime()
    {
        if (createdTime == null) {
            return null;
        } else {
            return createdTime.getTime();
        }
    }

    public String getCreatedBy()
    {
        return (createdBy);
    }

    public void setCreatedBy(String s)
    {
        createdBy = s != null ? s : "";
    }

    public int getAttrID()
    {
        return attrID;
    }

    public void setAttrID(int attrID)
    {
        this.attrID = attrID;
        columnName = String.valueOf(attrID);
    }

    public String getPreviousValue()
    {
        return (prevValue);
    }

    /**
     * Stores the value as text; once this setter has run the field is never null, because null
     * becomes "".
     */
    public void setPreviousValue(Object o)
    {
        prevValue = o != null ? o.toString() : "";
    }

    public String getCurrentValue()
    {
        return (currentValue);
    }

    public void setCurrentValue(Object o)
    {
        currentValue = o != null ? o.toString() : "";
    }
	
    public String toString()
    {
        return (getCreatedTime() +
                ", attr: " + Attribute.toString(attrID) +
                ", currentValue: " + currentValue +
                ", prevValue: " + prevValue +
                ", createdBy: " + createdBy);
    }

    /**
     * Adds the hashes of the fields that equals compares, leaving out createdTime; String.valueOf
     * turns a null field into "null", so no null check is needed.
     */
    public int hashCode()
    {
        return (int)alertID + String.valueOf(createdBy).hashCode() +
            String.valueOf(columnName).hashCode() + attrID +
               String.valueOf(prevValue).hashCode() + String.valueOf(currentValue).hashCode();
    }

    private static boolean isEqual(Object obj1, Object obj2)
    {
        return (obj1 == null ? obj2 == null : obj1.equals(obj2));
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof AlarmUpdateRecord)
        {
            AlarmUpdateRecord that = (AlarmUpdateRecord) obj;
            // isEqual boxes the primitive fields and compares them with equals; the Calendars are
            // compared by Calendar.equals, which also checks the zone and the other calendar
            // settings, not only the instant.
            return (isEqual(this.alertID, that.alertID) &&
                    isEqual(this.createdTime, that.createdTime) &&
                    isEqual(this.createdBy, that.createdBy) &&
                    isEqual(this.columnName, that.columnName) &&
                    isEqual(this.attrID, that.attrID) &&
                    isEqual(this.prevValue, that.prevValue) &&
                    isEqual(this.currentValue, that.currentValue));
        }
        else
        {
            return (false);
        }
    }
}
