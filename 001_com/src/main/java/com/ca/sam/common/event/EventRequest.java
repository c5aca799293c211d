package com.ca.sam.common.event;

import com.rendato.util.MutableInt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class EventRequest implements Serializable
{
    /*
     * This class encapsulates all the information needed for a remote
     * Event Request.
     */
    private static final long serialVersionUID = 1L;

    public long domainID = 0; // Domain ID

    public String hostName = null; // Hostname of the requesting client

    public MutableInt reqID = null;    // Request ID

    public String scopeConnectors; // List of Connector names

    public String timeStart; // Absolute Start time for query

    public String timeDuration; // Duration of event query

    public String timeLast; // Length of relative time

    public String[] patternStrs = new String[3];

    public EventUtil.OPERATOR_ENUM operator ;

    public EventUtil.COMPARE_ENUM compareOP; // compare operator for time

    public int timeInterval; // time interval

    public EventUtil.COMPARE_ENUM frequencyOP; // compare operator for frequency

    public int frequency; // frequency 

    public String rawnormalQuery; // Raw or normal query

    public String MdrProduct; // MdrProduct for fetching events
    
    public String MdrProdInstance; //Publisher instance name for fetching events 

    public HashMap<String,String> policyMap = null; // for import policy    
    
    
    //-----------------------
    // Methods
    //-----------------------

    /**
     * @param map - map added to importPolicy request 
     */
    public void putMap(HashMap<String,String> map) { 
        this.policyMap = map; 
    }

    public String toString()
    {
        StringBuffer retVal = new StringBuffer();

        // id info
        retVal.append("domainID = " + this.domainID + "\n");
        retVal.append("\n");
        if (this.hostName != null)
        {
            retVal.append("hostName = " + this.hostName);
        }

        if (this.reqID != null)
        {
            retVal.append("reqID = "
                    + this.reqID.toString());
        }
        retVal.append("\n");

        // Query info
        if (this.scopeConnectors != null)
        {
            retVal.append("scopeConnectors = " + this.scopeConnectors);
        }
        if (this.timeStart != null)
        {
            retVal.append(" timeStart = " + this.timeStart);
        }
        if (this.timeDuration != null)
        {
            retVal.append(" timeDuration = " + this.timeDuration);
        }
        if (this.timeLast != null)
        {
            retVal.append(" timeLast = " + this.timeLast);
        }
        if (this.rawnormalQuery != null)
        {
            retVal.append("rawnormalQuery = " + this.rawnormalQuery);
        }
        for(int i=0;i<this.patternStrs.length;++i)
        {
            if (this.patternStrs[i] != null)
            {
                retVal.append("Pattern" + i + " = " + this.patternStrs[i]);
            }
        }

        // Policy Info
        retVal.append("\n");

        if (this.operator != null)
        {
            retVal.append("Operator = " + this.operator.toString());
        }

        if (compareOP != null)
        {
            retVal.append(" Compare Operator for time = " + compareOP.toString());
        }

        retVal.append("\n");
        retVal.append("Time Interval = " + this.timeInterval);

        if (frequencyOP != null)
        {
            retVal.append(" Frequency compare operator = " + frequencyOP);
        }
        retVal.append("\n");
        retVal.append("Frequency = " + frequency);

        // Import Policy Info
        if (this.policyMap != null)
        {
            retVal.append("\nPolicy Map:");
            Iterator<String> keys = this.policyMap.keySet().iterator();
            while (keys.hasNext())
            {
                String key = keys.next(), val = this.policyMap.get(key);
                retVal.append(" " + key + " = " + val);
            }
        }

        return retVal.toString();
    }
} // class EventRequest
