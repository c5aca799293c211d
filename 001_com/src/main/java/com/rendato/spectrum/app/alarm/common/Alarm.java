package com.rendato.spectrum.app.alarm.common;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.ObjectRowList;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import edu.umd.cs.findbugs.annotations.CleanupObligation;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Attribute-sensitive ObjectRow for Alarm data. These are transient objects
 * and not stored directly in the database.
 */
@CleanupObligation
public class Alarm extends ObjectRowList<Serializable> implements
        AttributeObjectList {

    private static final long serialVersionUID = 1L;

    private static final String MESSAGE_TAG = "com.rendato.spectrum.app.alarm.common.AlarmMessage";

    private static final String SHORT_MESSAGE_TAG = "com.rendato.spectrum.app.alarm.common.ShortAlarmMessage";

    /**
     * Used by the no-argument accessors; while it is null they return 0 or null, and
     * setValueByAttrID(int, Object) stores nothing.
     */
    private AttributeColumnMap attrColMap = null;

    /**
     * Transient, so the flag is lost on serialization and a deserialized alarm reads as not
     * filtered.
     */
    private transient boolean filtered;

    private static final long ID_MASK = 0xfffffffffffffL;

    /**
     * Constructs a new Alarm.
     */
    public Alarm() {
    }

    /**
     * Constructs a new Alarm.
     * 
     * @param initialCapacity
     *            initial capacity of the object (number of attribute values)
     */
    public Alarm(final int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Indicates if this alarm was filtered out or not.
     * 
     * @return true if the alarm is filtered out
     */
    public boolean isFiltered() {
        return filtered;
    }

    /**
     * Sets the filtered state of this Alarm. The setting is never persisted.
     * 
     * @param b
     *            flag indicating the new filtered state
     */
    public void setFiltered(final boolean b) {
        filtered = b;
    }

    /**
     * Gets the unique alert ID for this alarm.
     * 
     * @return the unique alert ID for this alarm
     */
    public Serializable getAlarmID() {
        // The row identifier doubles as the alarm ID; getAlarmID(Serializable) gives its 52-bit
        // form.
        return rowIdentifier;
    }

    /**
     * Sets the unique alert ID for this alarm.
     * 
     * @param alarmID
     *            the unique alert ID for this alarm
     */
    public void setAlarmID(final Serializable alarmID) {
        rowIdentifier = alarmID;
    }

    /**
     * Get the unique model id for this alarm.
     * 
     * @return the unique model id for this alarm.
     */
    public long getModelID() {
    	return getModelID(attrColMap);
    }
    
    /**
     * Returns 0 when there is no map or the handle column is empty; a non-null value in that
     * column must be a CsModelHandle.
     */
    public long getModelID(AttributeColumnMap attrColMap){
    	if (attrColMap != null) {
			// 73555 holds the model handle of the alarmed model
			CsModelHandle mh =  (CsModelHandle) getAt(attrColMap.getColumnIndex(AttributeID.MODEL_OBJECT));
    		return mh != null ? mh.getModelID() : 0;
		}
		return 0;
    }

    /**
     * Get the unique domain id for this alarm.
     * 
     * @return the unique domain id for this alarm.
     */
    public long getDomainID() {
    	return getDomainID(attrColMap);
    }
    
    public long getDomainID(AttributeColumnMap attrColMap){
    	if (attrColMap != null) {
			CsModelHandle mh =  (CsModelHandle) getAt(attrColMap.getColumnIndex(AttributeID.MODEL_OBJECT));
    		return mh != null ? mh.getModelDomainID() : 0;
		}
    	return 0;
    }

    /**
     * Returns the domain name for this alarm.
     * 
     * @return domain name
     */
    public String getDomainName() {
    	return getDomainName(attrColMap);
    }
    
    public String getDomainName(AttributeColumnMap attrColMap) {
    	// Stays null when no column map is given; a mapped value must be a String.
    	String domainName = null;
    	if(attrColMap != null){
    		domainName = (String)getAt(attrColMap.getColumnIndex(AttributeID.DOMAIN_NAME));
    	}
        return domainName;
    }

    /**
     * Get the value of an attribute in this object.
     * 
     * @param attrID
     *            indicates which attribute to retrieve
     * @return value of the specified attribute
     */    
    @Override
    public Object getValueByAttrID(final int attrID) {
        return getValueByAttrID(attrID, attrColMap);
    }
    
    /**
     * Get the value of an attribute in this object.
     * 
     * @param attrID
     *            indicates which attribute to retrieve
     * @param attrColumnMap
     * 			  column map to use to extract attrID from the object
     * @return value of the specified attribute
     */
	public Object getValueByAttrID(final int attrID,
			AttributeColumnMap attrColumnMap) {
		Object retObject = null;
		if (attrColumnMap != null) {
			int colIndex = attrColumnMap.getColumnIndex(attrID);
			// -1 marks an attribute with no column in this map, which is reported as null instead
			// of being read.
			if (colIndex != -1) {
				retObject = getAt(colIndex);
			}
		}
		return retObject;
	}

    /**
     * Set the value of an attribute in this object.
     * 
     * @param attrID
     *            indicates which attribute to store
     * @param value
     *            supplies value of the attribute to store
     */
    @Override
    public void setValueByAttrID(final int attrID, final Object value) {
        setValueByAttrID(attrID, value, attrColMap);
    }

    /**
     * Set the value of an attribute in this object.
     * 
     * @param attrID
     *            indicates which attribute to store
     * @param value
     *            supplies value of the attribute to store
     *            @param attrColumnMap			  
     * 			  column map to use to set attrID on the object
     */
	public void setValueByAttrID(int attrID, Object value,
			AttributeColumnMap attrColumnMap) {
		if (attrColumnMap != null) {
			int colIndex = attrColumnMap.getColumnIndex(attrID);
			// Attributes without a column are dropped silently. The list check only logs and never
			// blocks the store.
			if (colIndex >= 0) {
				testSyncListImpl(attrID, value);
				setAt(colIndex, value);
			}
		}
	}

	// Some Lists in the Alarm object must be Vector so that they are
    // synchronized when updated. Any other List implementation is
    // logged with a stack trace; the value is still stored.
	private void testSyncListImpl(final int attrID, final Object value)
	{
		// Null and values that are not a List skip the check.
		if (value instanceof List){
			switch (attrID){
			case AlarmAttrID.PRIORITY :
			case AlarmAttrID.QUEUE :
			case AlarmAttrID.CUSTOMER_IMPACT_LIST :
			case AlarmAttrID.MDR_SYMPTOM_LIST :
			case AlarmAttrID.MDR_ROOTCAUSE_LIST :
			case AlarmAttrID.ROOT_CAUSE_LIST :
			case AlarmAttrID.CONNECTOR_URLS :
			case AlarmAttrID.SYMPTOM_LIST :
				if (false==(value instanceof Vector)){
					Exception ex = new Exception("Attempting to use a no-sync-list.  " +
							"Attribute: "+Attribute.getAttrDescription(attrID) + ", " +
									"ListType = " + value.getClass().getCanonicalName() );
					ErrorLog.logExceptionWithStack(ex);
				}
				break;
			default : 
				break;
			}
		} 
	}
    /**
     * Indicates if an attribute can be edited or not.
     * 
     * @param attrID
     *            supplies ID of the item attribute
     * @return true if the attribute can be edited
     */
    @Override
    public boolean isEditable(final int attrID) {
        // Every attribute is read-only through this interface.
        return false;
    }

    /**
     * Get validity of this object.
     * 
     * @return true object is valid
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Sets the Attribute column map, which converts an attribute ID into
     * the column index of the corresponding attribute value in this list.  It
     * is used by the {@link #getValueByAttrID(int)} and {@link
     * #setValueByAttrID(int, Object)} methods.
     * 
     * @param attrColumnMap the new Attribute column map, which should
     * map attribute ID to list column index
     */
    public void setAttrColumnMap(final AttributeColumnMap attrColumnMap)
    {
        this.attrColMap = attrColumnMap;
    }
    
    /**
     * Gets the Attribute column map, which converts an attribute ID into
     * the column index of the corresponding attribute value in this list.
     * 
     * @return the Attribute column map
     */
    public AttributeColumnMap getAttrColumnMap(){
    	return attrColMap;
    }

    private String getMessage(final String tag, AttributeColumnMap attrColumnMap, 
    		Locale locale, final String alarmType) {
        // Argument positions are fixed by the message resources: index 0 severity, 1 the 65646
        // value, 2 the 65536 value, 3 alarmType. Without a column map all four stay null but the
        // format still runs.
        Object[] vars = new Object[4];

        if (attrColumnMap != null) {        
            Object type = getValueByAttrID(AttributeID.MTYPE_NAME, attrColumnMap);
            vars[0] = getValueByAttrID(AlarmAttrID.SEVERITY, attrColumnMap);
            vars[1] = getValueByAttrID(AttributeID.MODEL_NAME, attrColumnMap);
            vars[2] = type;
            vars[3] = alarmType;
        }
       
        return ResourceManager.formatString(tag, vars, locale);
    }

    /**
     * Return detailed alarm message.
     * 
     * @return detailed alarm message
     */
    public String getMessage(AttributeColumnMap attrColumnMap, Locale locale) {
        // The description fills the alarm-type slot; a value there that is not a String throws
        // ClassCastException.
        return getMessage(MESSAGE_TAG, attrColumnMap, locale, 
        		(String) getValueByAttrID(AlarmAttrID.DESCRIPTION, attrColumnMap));
    }
    
    /**
     * Return detailed alarm message.
     * 
     * @param alarmType
     * 			  the alarm type
     * @return detailed alarm message
     */
    public String getMessage(final String alarmType, AttributeColumnMap attrColumnMap, Locale locale) {
        return getMessage(MESSAGE_TAG, attrColumnMap, locale, alarmType);
    }

    /**
     * Return brief alarm message.
     * 
     * @return brief alarm message
     */
    public String getShortMessage(AttributeColumnMap attrColumnMap, Locale locale) {
        // The short form passes null in the alarm-type slot.
        return getMessage(SHORT_MESSAGE_TAG, attrColumnMap, locale, null);
    }

	@Override
	public String toString(Object columnMapper) {
		// The mapper must be an AttributeColumnMap; its sorted map decides the order of the output
		// lines.
		AttributeColumnMap attrColumnMap = (AttributeColumnMap) columnMapper;
		if (attrColumnMap == null) {
			return "Alarm " + rowIdentifier + ", index " + rowIndex + "\n";
		}
		return toString(attrColumnMap, attrColumnMap.getSortedMap());
	}

    public String toString(final AttributeColumnMap attrColumnMap,
            final AttributeColumnMap sortedMap) {
        
        StringBuffer buf = new StringBuffer(100);
        // The header shows both the stored identifier and its 52-bit form, so rowIdentifier must
        // be a non-null Long here.
        long alertID = getAlarmID(rowIdentifier);
        buf
                .append("Alarm " + rowIdentifier.toString() + ", DB Alert ID "
                        + alertID + ", index " + rowIndex + "\n");
        
        AttributeConfig attrConfig = attrColumnMap.getAttrConfig();
        for (int i = 0; i < sortedMap.size(); i++) {
            AttributeColumn column = sortedMap.get(i);
            // Each sortedMap entry supplies only the attribute ID and its position; the column
            // index is re-read from attrColumnMap. The two maps may therefore number columns
            // differently, but attrColumnMap must hold every attribute that sortedMap lists.
            column = attrColumnMap.getByAttrID(column.getAttrID());
            int attrID = column.getAttrID();
            
            buf.append("    ");
            buf.append("Attribute: ");
            if (attrConfig != null) {
                String name = attrConfig.getAttributeName(attrID);
                buf.append(name == null ? "???" : name);
                buf.append(" (");
                buf.append(Attribute.toString(attrID));
                buf.append(')');
            } else {
                buf.append(Attribute.toString(attrID));
            }
            buf.append(" = ");
            Object value = getAt(column.getColumnIndex());
            
            // creation date is stored in seconds
            if ((attrID == AlarmAttrID.CREATION_DATE) &&
                (value instanceof Number))
            {
                // Seconds are scaled to the milliseconds Date expects, so 1000 becomes 1,000,000
                // ms. A value that is not a Number prints as stored.
                value = new Date(((Number) value).longValue() * 1000);
            }
            
            buf.append(value);
            buf.append("\n");
        }
        
        return buf.toString();
    }
    
    @Override
    public String toString() {
        // Uses this alarm's own column map for both lookup and ordering.
        return toString(attrColMap);
    }

    /**
     * Gets the 52-bit Alarm ID from the given key.
     * @param key the key which may be the 52-bit Alarm ID or the 64-bit
     * Alarm ID Long
     * @return the Alarm ID (52 bits)
     * @see #getAlarmIDLong()
     */
    public static long getAlarmID(final Serializable key) {
        // Keeps the low 52 bits, so a key of (1L << 52) | 7 yields 7 and a plain 52-bit ID comes
        // back unchanged. The key must be a non-null Long, or the cast or the unboxing throws.
        return ((Long) key).longValue() & 0xfffffffffffffL;
    }
    
    /**
     * Gets the Alarm ID Long (64 bits) from the given key.
     * @param key the key which may be the 52-bit Alarm ID or the 64-bit
     * Alarm ID Long
     * @return the Alarm ID Long (64 bits)
     * @see #getAlarmID()
     */
    public static long getAlarmIDLong(final Serializable key) {
        // Returns all 64 bits unmasked; getAlarmID(Serializable) gives the 52-bit form.
        return ((Long) key).longValue();
    }
    
    /**
     * Gets the 64-bit Alarm ID Long key for this model
     * @return the alarm ID Long key
     * @see #getAlarmID()
     */
    public long getAlarmIDLong() {
        return getAlarmIDLong(rowIdentifier);
    }

}
