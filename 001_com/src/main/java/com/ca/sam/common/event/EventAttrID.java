/*
 * Assigns each event attribute label a stable integer ID and a value class, creating the entry on
 * first lookup so that any label, known or not, gets an ID. One static map and one counter are
 * shared by every caller, and all three public methods go through getCreateEventAttribute, which
 * holds the class lock while it checks and inserts. The static block registers the normalTokenEnum
 * names first, so they take the first IDs in enum order and default to String values.
 */
package com.ca.sam.common.event;

import com.rendato.util.MutableInt;

import java.util.HashMap;
import java.util.Map;

/**
 * This class used for normalizing event properties.
  */
public abstract class EventAttrID
{
    /**
     * Next ID to hand out; it must be declared above the static block, because static initializers
     * run in text order and the block already draws IDs from it.
     */
    private static MutableInt EVENT_ID = new MutableInt(77824);

    private static class EventAttrProperties
    {
        int attrID;
        String label;
        Class<?> valueClass;

        private EventAttrProperties (String label)
        {
            this.assignIncrementID();
            this.label = label;
            this.valueClass = String.class;
        }

        private void assignIncrementID ()
        {
            synchronized (EVENT_ID)
            {
                // Reads and then increments under the counter's lock, so each ID goes to one label
                // only: from the start value shown, LastModActivity gets 77824 and GroupId, the
                // sixteenth token, gets 77839.
                this.attrID = EVENT_ID.intValue();
                EVENT_ID.increment();
            }
        }
    }

    private static Map<String, EventAttrProperties> eventAttrMap = new HashMap<String, EventAttrProperties>();

    public enum normalTokenEnum
    {
        LastModActivity,
        MdrProduct,
        MdrProdInstance,
        MdrElementID,
        OccurrenceTimestamp,
        ReportTimestamp,
        AlertType,
        Severity,
        AlertedMdrProduct,
        AlertedMdrProdInstance,
        AlertedMdrElementID,
        Summary,
        Message,
        ClassName,
        MatchPattern,
        GroupId
    }

    public static String [] normalTokens = new String [normalTokenEnum.values().length];

    static
    {
        normalTokenEnum [] arr = normalTokenEnum.class.getEnumConstants();
        for (int i = 0; i < EventAttrID.normalTokenEnum.values().length; ++i)
        {
            normalTokens [i] = arr[i].toString();
            setValueClass(normalTokens [i],String.class);
        }
    }

    public static int getEventAttrID (String label)
    {
        EventAttrProperties attrProperties = getCreateEventAttribute(label);
        return attrProperties.attrID;
    }

    public static Class<?> getValueClass (String label)
    {
        EventAttrProperties attrProperties = getCreateEventAttribute(label);
        return attrProperties.valueClass;
    }

    public static void setValueClass (String label, Class<?> valueClass)
    {
        EventAttrProperties attrProperties = getCreateEventAttribute(label);
        attrProperties.valueClass = valueClass;
    }

    private static synchronized EventAttrProperties getCreateEventAttribute (String label)
    {
        EventAttrProperties attrProperties = EventAttrID.eventAttrMap.get(label);
        if (attrProperties == null)
        {
            attrProperties = new EventAttrProperties(label);
            EventAttrID.eventAttrMap.put(label, attrProperties);
        }
        return attrProperties;
    }

}
