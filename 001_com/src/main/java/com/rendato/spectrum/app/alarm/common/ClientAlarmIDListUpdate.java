/*
 * Update sent to a client alarm ID list model; it holds new alarms, changed attributes and removed
 * alarms in maps kept by the parent class. clone goes through a private copy constructor that
 * hands the source to the parent, and toString(am) renders all three maps as text.
 */
package com.rendato.spectrum.app.alarm.common;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;

import java.util.Iterator;

/**
 * an update from a live alarm data model to a client alarm id data model
 */
public class ClientAlarmIDListUpdate extends AbstractClientAlarmUpdate
{
    private static final long serialVersionUID = 1L;

    /**
     * Static, so one value serves every instance; getStaticAttrConfig returns null until something
     * assigns this field.
     */
    public static AttributeConfig staticAttrConfig;

    public ClientAlarmIDListUpdate()
    {
        super(ClientAlarmIDListConfiguration.ALARM_DATA_MODEL_NAME);
    }

    private ClientAlarmIDListUpdate(ClientAlarmIDListUpdate other)
    {
        super(other);
    }

    public Object clone()
    {
        return new ClientAlarmIDListUpdate(this);
    }
	
    protected AttributeConfig getStaticAttrConfig()
    {
        return staticAttrConfig;
    }

    /**
     * New alarms are printed with Alarm.toString(am) when a column map is given and with plain
     * toString otherwise; changed and removed entries are printed one per line.
     */
    public String toString(AttributeColumnMap am)
    {
        StringBuffer buf = new StringBuffer();

        buf.append("Client Alarm ID List Update:\n" + clientAttrColumnMap + 
                   "\nNew Alarms:\n");
        
        Iterator iter = newAlarms.values().iterator();

        Alarm a;

        while (iter.hasNext())
        {
            a = (Alarm)iter.next();

            if (am != null)
            {
                buf.append(a.toString(am));
            }
            else
            {
                buf.append(a.toString());
            }
        }

        buf.append("Changed Attrs:\n");

        iter = changedAttrs.values().iterator();

        while (iter.hasNext())
        {
            buf.append(iter.next()).append('\n');
        }

        buf.append("Removed Alarms:\n");

        iter = removedAlarms.values().iterator();

        while (iter.hasNext())
        {
            buf.append(iter.next()).append('\n');
        }

        return buf.toString();
    }

    public String toString()
    {
        return toString(null);
    }
}
