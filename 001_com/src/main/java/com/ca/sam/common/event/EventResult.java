/*
 * Carries the outcome of one event request back to the client: an error code that defaults to
 * SUCCESS, optional overall and per-connector messages, and a list of records. The list accepts
 * any EventRecordProvider, so it can hold EventRecord or EventConnectorRecord entries, and the
 * eventRaw flag travels with the records.
 */
package com.ca.sam.common.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EventResult implements Serializable
{
    /**
     * This class encapsulates all the information needed for a remote
     * Event Result.
     */
    private static final long serialVersionUID = 1L;

    public EventUtil.ERROR_CODES errorCode = EventUtil.ERROR_CODES.SUCCESS;

    public String resultFor = null;

    public String errorMessage = null; // any error messages from remotes event server

    /**
     * Keyed by connector name, with that connector's error text as the value; it starts empty.
     */
    public Map<String,String> errorMap = new HashMap <String,String> (); // any error messages organized by connector

    private boolean eventRaw = false;

    private ArrayList<EventRecordProvider> eventRecords = new ArrayList<EventRecordProvider>();

    //-----------------------
    // Methods
    //-----------------------
    public void addEventRecord(EventRecordProvider eventRecord)
    {
        this.eventRecords.add(eventRecord);
    }

    /**
     * Returns the live list, so callers can add or read records through it.
     */
    public ArrayList<EventRecordProvider> getEventRecords()
    {
        return this.eventRecords;
    }

    public void setResultFor (String what)
    {
        this.resultFor = what;
    }

    public void setEventRaw (boolean eventRaw)
    {
        this.eventRaw = eventRaw;
    }

    public boolean isEventRaw()
    {
      return eventRaw;
    }

    public String toString()
    {
        StringBuffer retVal = new StringBuffer();
        retVal.append("EventResult : ");

        if (errorCode != null)
        {
            retVal.append("errorCode = " + errorCode.toString());
        }
        if (errorMessage != null)
        {
            retVal.append("\n errorMessage = " + errorMessage.toString());
        }
        if (errorMap.size() > 0)
        {
            Set <String> errorMapConnectors = errorMap.keySet();
            for(String errorMapConnector: errorMapConnectors){
                retVal.append("\n connector = " + errorMapConnector + " error str = " + errorMap.get(errorMapConnector));
            }

        }

        // The record count is always printed, followed by each record's own toString, one per
        // line.
        retVal.append("\n eventRecords size = " + eventRecords.size() + "\n");
        for(EventRecordProvider er:eventRecords)
        {
            retVal.append(er.toString() + "\n");
        }

        return retVal.toString();
    }
} // class EventResult
