/*
 * Carries a client's request for a set of alarms by ID, together with the attribute IDs it wants
 * for them. The request code is fixed at construction and tells merge how to apply the incoming
 * lists to the held ones. Initial data replaces both lists, the ID codes add or remove alarm IDs,
 * and the attribute codes add or remove attribute IDs. toString prints only the list that the
 * request code concerns.
 */
package com.rendato.spectrum.app.alarm.common;

import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.util.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * configuration information passed from a client alarm data model to
 * its server-side counterpart
 */
public class ClientAlarmIDListConfiguration extends ClientConfiguration
{
    private static final long serialVersionUID = 1L;

    public static final String DEBUG_MODULE_NAME = "AlarmIDListDataModel";

    public static final int ADD_REQUESTED_ATTRS = 100;
    public static final int REM_REQUESTED_ATTRS = 200;
    public static final int ADD_REQUESTED_IDS = 300;
    public static final int REM_REQUESTED_IDS = 400;

    public static final String ALARM_DATA_MODEL_NAME =
        "com.rendato.AlarmIDClientDataModel";

    private ArrayList requestedAttrIDList = new ArrayList(10);
    private ArrayList requestedAlarmIDList = new ArrayList(10);

    /**
     * Any request code other than 1 and the four codes below leaves both lists untouched when this
     * configuration is merged in.
     */
    public ClientAlarmIDListConfiguration(int requestType)
    {
        super(ClientAlarmIDListConfiguration.ALARM_DATA_MODEL_NAME);
        this.request = requestType;
    }

    public void addRequestedAttrID(int attrID)
    {
        requestedAttrIDList.add(new Integer(attrID));
    }

    public List getRequestedAttrIDs()
    {
        return requestedAttrIDList;
    }

    public void addRequestedAlarmID(Serializable alarmID)
    {
        requestedAlarmIDList.add(alarmID);
    }

    /**
     * Returns the live list, so later merges change what the caller sees.
     */
    public List getRequestedAlarmIDs()
    {
        return requestedAlarmIDList;
    }

    /**
     * Each merge changes one list at most, except initial data, which resets both; an add request
     * with an empty list changes nothing.
     */
    public void merge(ClientConfiguration other)
    {
        super.merge(other);

        ClientAlarmIDListConfiguration config =
            (ClientAlarmIDListConfiguration)other;

        // request 1: initial data
        if (config.request == 1)
        {
            // Clearing before adding makes initial data a full replacement, so IDs from earlier
            // requests do not linger.
            requestedAlarmIDList.clear();
            requestedAlarmIDList.addAll(config.requestedAlarmIDList);
            requestedAttrIDList.clear();
            requestedAttrIDList.addAll(config.requestedAttrIDList);
        }
        else if (config.request == ADD_REQUESTED_IDS)
        {
            requestedAlarmIDList.addAll(config.requestedAlarmIDList);
        }
        else if (config.request == REM_REQUESTED_IDS)
        {
            for (int i = 0; i < config.requestedAlarmIDList.size(); i++)
            {
                // Removal goes through remove(Object) and equals, so an ID is dropped only if an
                // equal Serializable is held, and only its first copy is removed.
                requestedAlarmIDList.remove(config.requestedAlarmIDList.get(i));
            }
        }
        else if (config.request == ADD_REQUESTED_ATTRS)
        {
            requestedAttrIDList.addAll(config.requestedAttrIDList);
        }
        else if (config.request == REM_REQUESTED_ATTRS)
        {
            for (int i = 0; i < config.requestedAttrIDList.size(); i++)
            {
                requestedAttrIDList.remove(config.requestedAttrIDList.get(i));
            }
        }
    }
	
    /**
     * Alarm ID lists are printed with toString and attribute lists in hex; an unknown code prints
     * the number itself.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("ClientAlarmIDListConfiguration: ");

        if (request == 1)
        {
            sb.append("INITIAL_DATA");
        }
        else if (request == ADD_REQUESTED_IDS)
        {
            sb.append("ADD_REQUESTED_IDS: ")
                .append(ArrayUtils.toString(requestedAlarmIDList));
        }
        else if (request == REM_REQUESTED_IDS)
        {
            sb.append("REM_REQUESTED_IDS: ")
                .append(ArrayUtils.toString(requestedAlarmIDList));
        }
        else if (request == ADD_REQUESTED_ATTRS)
        {
            sb.append("ADD_REQUESTED_ATTRS: ")
                .append(ArrayUtils.toHexString(requestedAttrIDList));
        }
        else if (request == REM_REQUESTED_ATTRS)
        {
            sb.append("REM_REQUESTED_ATTRS: ")
                .append(ArrayUtils.toHexString(requestedAttrIDList));
        }
        else
        {
            sb.append("UNKNOWN TYPE: ").append(request);
        }

        return sb.toString();
    }
}
