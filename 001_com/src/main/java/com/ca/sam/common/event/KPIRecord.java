package com.ca.sam.common.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to represent KPI data in a record to be used with application data structures
 * (i.e. similar to a database record)
 */
public class KPIRecord implements Serializable, EventRecordProvider {

    /**
     * Fixed value so serialized records stay readable. Changing it makes older streams fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3100L;

    /** Map of properties in this event */
    private Map<String, String> propMap = new HashMap<String, String>();

    /** Record field names */
    public static enum FIELDS {
        /**
         * Keys are looked up by name(), so incoming map keys must match these names exactly, case
         * included. Declaration order is the order toString() prints.
         */
        DataSource, MdrProduct, MdrProdInstance, HostName, KpiXmlData, TimeSent, Error
    };

    /**
     * @param eventMap properties copied into this record
     */
    public KPIRecord(Map<String, String> eventMap) {
        // Entries are copied, so later changes to eventMap don't reach this record. A null map
        // throws NullPointerException.
        for (Map.Entry<String, String> entry : eventMap.entrySet()) {
            propMap.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * @return the error, or null if none is set
     */
    public String getError() {
        return hasProperty(FIELDS.Error) ? getProperty(FIELDS.Error) : null;
    }

    /**
     * Returns true if the property exists in this record
     * 
     * @param field
     * @return true if the property exists in this record
     */
    public boolean hasProperty(FIELDS field) {
        return propMap.containsKey(field.name());
    }

    /**
     * @param field
     * @return the value of the property, or null if not set
     */
    public String getProperty(FIELDS field) {
        return propMap.get(field.name());
    }

    /**
     * @return all fields with their values; KpiXmlData is shown by length only
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (FIELDS field : FIELDS.values()) {
            // No separator goes before DataSource, the constant with ordinal 0.
            if (0 != field.ordinal()) {
                buf.append(", ");
            }
            buf.append(field.name()).append(": ");
            switch (field) {
                // Only the length is printed, e.g. "KpiXmlData: length=1200", which keeps the XML
                // out of the text.
                case KpiXmlData:
                    buf.append((hasProperty(field) ? "length=" + getProperty(field).length()
                            : "*not set*"));
                    break;
                default:
                    buf.append((hasProperty(field) ? getProperty(field) : "*not set*"));
                    break;
            }
        }
        return buf.toString();
    }

}
