/*
 * Update sent from a live alarm model to a client alarm model. On top of the parent's maps of new,
 * changed and removed alarms, it can carry a list of alarm-specific attribute properties. That
 * list travels through custom serialization, is shared rather than copied by clone, and makes
 * hasAlarmData true once set; clear drops it along with the parent's data.
 */
package com.rendato.spectrum.app.alarm.common;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * sent from a LiveAlarmDataModel to a ClientAlarmDataModel
 */
public class ClientAlarmUpdate extends AbstractClientAlarmUpdate
{
    private static final long serialVersionUID = 1L;

    public static AttributeConfig staticAttrConfig;

    private List<AttributeProperties> alarmSpecAttrs;

    public ClientAlarmUpdate()
    {
        super(ClientAlarmConfiguration.ALARM_DATA_MODEL_NAME);
    }

    /**
     * Copies the reference, so the clone and its source hold the same list object.
     */
    private ClientAlarmUpdate(ClientAlarmUpdate other)
    {
        super(other);
        alarmSpecAttrs = other.alarmSpecAttrs;
    }

    protected AttributeConfig getStaticAttrConfig()
    {
        return staticAttrConfig;
    }

    /**
     * Java serializes each class's own fields separately, so these two methods write and read only
     * alarmSpecAttrs and the parent's fields go through its own serialization; the read must
     * mirror the write.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeObject(alarmSpecAttrs);
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        alarmSpecAttrs = (List)in.readObject();
    }

    public Object clone()
    {
        return new ClientAlarmUpdate(this);
    }

    /**
     * A null argument is ignored, so this setter cannot unset the list; clear does that.
     */
    public void setAlarmSpecAttrs(List<AttributeProperties> l)
    {
        if (l != null)
        {
            alarmSpecAttrs = l;
        }
    }

    public List<AttributeProperties> getAlarmSpecAttrs()
    {
        return alarmSpecAttrs;
    }

    /**
     * A list that has been set counts as data even when it is empty.
     */
    public boolean hasAlarmData()
    {
        return super.hasAlarmData() || alarmSpecAttrs != null;
    }

    public void clear()
    {
        super.clear();
        alarmSpecAttrs = null;
    }

    public String toString(AttributeColumnMap am)
    {
        StringBuffer buf = new StringBuffer();

        buf.append("Client Alarm Update:\n" + clientAttrColumnMap + 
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
                // Without a column map, each new alarm is printed as its ID alone.
                buf.append(a.getAlarmID()).append('\n');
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
