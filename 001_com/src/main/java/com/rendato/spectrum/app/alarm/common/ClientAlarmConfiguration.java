/*
 * Carries a client alarm model's request to the server side: the attribute IDs it wants, an
 * attribute-column map ID, and whether it wants the client map. merge folds an incoming
 * configuration into this one after the parent's merge has run. The incoming request code decides
 * whether its attribute list replaces, extends or shrinks the list held here.
 */
package com.rendato.spectrum.app.alarm.common;

import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * configuration information passed from a client alarm data model to
 * its server-side counterpart
 */
public class ClientAlarmConfiguration extends ClientConfiguration
{
    private static final long serialVersionUID = 1L;

    public static final int ADD_REQUESTED_ATTRS = 100;
    public static final int REM_REQUESTED_ATTRS = 200;
    public static final int CLEAR_ATTR_COL_MAP_REQ = 300;

    public static final String ALARM_DATA_MODEL_NAME =
        "com.rendato.AlarmClientDataModel";

    private ArrayList requestedAttrIDList = new ArrayList(10);

    private int attrColMapID;
    private boolean wantsClientAttrColMap = false;

    public ClientAlarmConfiguration()
    {
        super(ClientAlarmConfiguration.ALARM_DATA_MODEL_NAME);
    }

    public ClientAlarmConfiguration(int attrColMapID)
    {
        this();
        this.attrColMapID = attrColMapID;
    }

    public int getAttrColMapID()
    {
        return attrColMapID;
    }

    public boolean getWantsClientAttrColMap()
    {
        return wantsClientAttrColMap;
    }
	
    public void setWantsClientAttrColMap(boolean b)
    {
        wantsClientAttrColMap = b;
    }
		

    public void addRequestedAttrID(int attrID)
    {
        requestedAttrIDList.add(new Integer(attrID));
    }

    /**
     * Returns the live list, so changes the caller makes change this configuration.
     */
    public List getRequestedAttrIDs()
    {
        return requestedAttrIDList;
    }

    /**
     * Casts other to ClientAlarmConfiguration, so any other type throws ClassCastException; a
     * request code not handled below leaves the attribute list unchanged.
     */
    public void merge(ClientConfiguration other)
    {
        super.merge(other);

        ClientAlarmConfiguration config = (ClientAlarmConfiguration)other;

        // request 1: initial data
        if (config.request == 1)
        {
            requestedAttrIDList.clear();
            requestedAttrIDList.addAll(config.requestedAttrIDList);
        }
        else if (config.request == ADD_REQUESTED_ATTRS)
        {
            requestedAttrIDList.addAll(config.requestedAttrIDList);
        }
        else if (config.request == REM_REQUESTED_ATTRS)
        {
            for (int i = 0; i < config.requestedAttrIDList.size(); i++)
            {
                // get returns Object in this raw list, so remove(Object) runs and drops the first
                // equal Integer rather than an index; an ID added twice needs two removals, e.g.
                // [16, 16] minus [16] leaves [16].
                requestedAttrIDList.remove(config.requestedAttrIDList.get(i));
            }
        }
    }
	
    public String toString()
    {
        return "ClientAlarmConfiguration: " +
            (request == 1 ? "INITIAL_DATA" :
             (request == 2 ? "SET_FILTER" :
              (request == ADD_REQUESTED_ATTRS ? "ADD_REQUESTED_ATTRS" :
               (request == REM_REQUESTED_ATTRS ? "REM_REQUESTED_ATTRS" :
                "UNKNOWN"))))
            + ", wantsClientACM: " + wantsClientAttrColMap
            + ", ATTRS: " + ArrayUtils.toHexString(requestedAttrIDList)
            + ", FILTER: " + getXMLFilter();
    }

}
