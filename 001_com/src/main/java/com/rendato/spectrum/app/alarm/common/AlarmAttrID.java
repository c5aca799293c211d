/*
 * Holds the numeric IDs of alarm attributes and the filter type codes, plus a static registry of
 * AttributeProperties keyed by attribute ID that callers fill through addAlarmSpecAttrs. The
 * registry map, the cached writable-ID array and the shared lookup key attrKey are all static, and
 * the map contents are read and written inside synchronized blocks on attrKey. Writable and
 * filterable ID arrays are built from the registered properties by excluding fixed sets of IDs,
 * with PRIORITY handled as a special case. Until the first registration, the lookups return null,
 * false or empty results. chkForClearVsPendingClear depends on none of this state and maps five
 * flags to a ClearCheckResults.
 */
package com.rendato.spectrum.app.alarm.common;

import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.util.ArrayUtils;
import com.rendato.util.MutableInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * List of alert attribute IDs.
 */
public abstract class AlarmAttrID implements AttributeID
{
    public static final String SUB_APPLICATION_NAME = "alarm-manager";

    public final static String ALARM_CONTEXT = "alarm";

    /** Filter type for alarms */
    public final static int ALARM_FILTER = 1;

    /** Filter type for queues */
    public final static int QUEUE_FILTER = 2;

    /** Filter type for escalations */
    public final static int ESCALATION_FILTER = 3;

    /** Filter type for escalation actions */
    public final static int ESCALATIONACTION_FILTER = 4;

    public final static int ACKNOWLEDGED = 73549;

    public final static int ALARM_FILTER_MH = 76374;

    /**
     * Registered properties with this ID never appear in the arrays from getFilterableAttrIDs,
     * because the general check excludes it.
     */
    public final static int ALARM_ID = 73628;

    /**
     * Alarm.toString treats a Number stored under this ID as seconds and multiplies it by 1000
     * before wrapping it in a Date.
     */
    public final static int CREATION_DATE = 73550;

    public final static int ESC_RESTART_DATE = 73551;

    public final static int ALARM_TITLE = 76620;

    public final static int ALARM_CLASS = 73552;

    public final static int DESCRIPTION = 76104;

    public final static int DEVICEID = 76105;

    public final static int MODEL_ELEMENTID = 76112;
    
    public final static int ALERTDETAIL = 77585;

    public final static int PRIMARY_ALARM = 73556;

    public final static int SEVERITY = 73558;

    /**
     * isWritable rejects this ID even when its properties say writable, and getFilterableAttrIDs
     * lets it past the general value-class and exclusion checks. Alarm.setValueByAttrID logs a
     * stack trace when a List that is not a Vector is stored under this ID, as it does for QUEUE
     * and the other list IDs it checks.
     */
    public final static int PRIORITY = 76045;

    /**
     * Alarm expects a Vector when a List is stored here. The general check in getFilterableAttrIDs
     * excludes this ID for every filter type.
     */
    public final static int QUEUE = 76046;

    public final static int TICKET_ID = 73762;

    public final static int TICKET_PROPS = 73763;

    public final static int TICKET_URL = 73764;

    public final static int ASSIGNED = 73559;

    public final static int ANNOTATION = 76130;

    public final static int ANNOTATION_COUNT = 73670;

    public final static int UPDATE_HISTORY_COUNT = 76418;

    public final static int EVENT_SOURCE = 73627;

    public final static int EVENT_SOURCE_ID = 76137;

    public final static int EVENT_OCCURRED = 76098;

    public final static int LIC_URL = 76294;

    public final static int SITUATION_TYPE = 76296;

    public final static int CONNECTOR_ID = 73557;

    public final static int CLEARED_DATE = 76297;

    public final static int CLEARED_BY = 76304;

    public final static int USERATTRIBUTE1 = 76545;

    public final static int USERATTRIBUTE2 = 76546;

    public final static int USERATTRIBUTE3 = 76547;

    public final static int USERATTRIBUTE4 = 76548;

    public final static int USERATTRIBUTE5 = 76549;

    public final static int USERATTRIBUTE6 = 76593;

    public final static int USERATTRIBUTE7 = 76594;

    public final static int USERATTRIBUTE8 = 76595;

    public final static int USERATTRIBUTE9 = 76596;

    public final static int USERATTRIBUTE10 = 76597;

    public final static int MDR_TICKET = 76550;

    public final static int ELAPSED_TIME = 76551;

    public final static int IS_CLEARABLE = 76552;

    public final static int REPEAT_COUNT = 76553;

    public final static int RETIRE_TIMESTAMP = 76554;

    public final static int SEVERITY_TREND = 76555;

    public final static int SSA_CLEARED = 76556;

    public final static int SSA_ACKNOWLEDGED = 76557;

    public final static int SSA_ASSIGNED = 76558;

    /** Attribute used to track alarms marked "is cleared" */
    public final static int IS_CLEARED_FLAG = 76559;

    public final static int UNMANAGED_FLAG = 76697;

    public final static int PENDING_CLEAR_FLAG = 76698;

    public final static int IS_EXEMPT = 76696;
    
    public final static int LAST_UPDATE_TIME = 76580;

    public final static int SERVICE_IMPACT_COUNT = 76800;

    public final static int SERVICE_NAME = 76801;

    /**
     * Denotes whether the device on which this object lives is a root cause for
     * the current root cause analysis.
     */
    public final static int ROOT_CAUSE_FLAG = 76572;

    public final static int SYMPTOM_FLAG = 76573;

    public final static int UNCLASSIFIED_FLAG = 76574;

    public final static int MDR_IS_ROOT_CAUSE = 76802;

    public final static int MDR_IS_SYMPTOM = 76803;

    public final static int MDR_SYMPTOM_LIST = 76804;

    public final static int MDR_ROOTCAUSE_LIST = 76805;

    public final static int PRIMARYIPV4ADDRESSWITHDOMAIN = 76560;

    public final static int MODIFICATIONTIME = 76561;

    public final static int PRIMARYIPV4ADDRESS = 76562;

    public final static int PRIMARYIPV6ADDRESS = 76563;

    public final static int PRIMARYIPV6ADDRESSWITHDOMAIN = 76564;

    public final static int PRIMARYMACADDRESS = 76565;

    public final static int PHYSSERIALNUMBER = 76566;

    public final static int BIOSSYSTEMID = 76567;

    public final static int VENDOR = 76568;

    public final static int ASSETNUMBER = 76569;

    public final static int PRIMARYDNSNAME = 76570;

    public final static int SYSNAME = 76571;

    public final static int SYSTEMTYPE = 76575;

    public final static int CUSTOMER_IMPACT_LIST = 76576;

    public final static int CUSTOMER_IMPACT_COUNT = 76577;

    public final static int CUSTOMER_MAX_IMPACT = 76578;

    public final static int CUSTOMER_MAX_PRIORITY = 76579;

    public final static int ROOT_CAUSE_LIST = 75630848;

    public final static int CONNECTOR_NAME = 75630849;

    public final static int PRIORITY_LIST = 75630850;

    public final static int CONNECTOR_URLS = 75630851;

    public final static int TICKET_ID_URL = 75630852;

    public final static int PRIORITY_VALUE = 75630853;

    public final static int STALE_FLAG = 75630854;

    public final static int SEVERITY_NUM = 75630855;

    public final static int IMPACT_NUM = 75630856;

    public final static int MAINTENANCE_FLAG = 75630857;

    public final static int SP_MAINTENANCE_FLAG = 75630858;

    public final static int SYMPTOM_LIST = 75630859;

    public final static int DOMAIN_QUALITY = 75630874;

    public final static int DOMAIN_RISK = 75630890;

    public final static int USM_ATTRIBUTES_LOADED = 75630891;

    public final static int ESC_DELAY_TIMESTAMP = 75630892;

    public final static int ALARM_ID_LONG = 75630893;

    /* Alarm count attributes */
    public final static int CURRENT_RED_ALARMS = 75630880;

    public final static int CURRENT_ORANGE_ALARMS = 75630881;

    public final static int CURRENT_YELLOW_ALARMS = 75630882;

    public final static int CURRENT_BLUE_ALARMS = 75630883;
    
    public final static int CURRENT_GRAY_ALARMS = 75630884;

    public final static int RCA_GROUP_CUSTOM_POLICY_ALERTS = 75630885;

    public final static int CUSTOM_POLICY_MH_LIST = 75630886;

    /**
     * Registry of attribute properties, created on the first non-null addAlarmSpecAttrs call and
     * null before that. Each entry is stored under its own MutableInt key, separate from attrKey.
     */
    private static Map<MutableInt, AttributeProperties> alarmSpecAttrMap;

    /**
     * One mutable key shared by every lookup and also used as the lock. Its value is set in place
     * before each get or containsKey, so it must only be changed while holding its monitor, or a
     * concurrent lookup could read another thread's ID.
     */
    private static MutableInt attrKey = new MutableInt(0);

    /**
     * Cached result of setWritableAttrIDs. It starts as an empty array and is rebuilt at the end
     * of every addAlarmSpecAttrs call.
     */
    private static int[] writeableAttrIDs = new int[0];

    /**
     * Registers alarm attribute properties, creating the map on first use, then rebuilds the
     * writable-ID cache so getWritableAttrIDs reflects the new entries.
     */
    public static void addAlarmSpecAttrs(List<AttributeProperties> propList)
    {
        // A null list changes nothing, and the writable cache is left as it was.
        if (propList != null)
        {
            synchronized (attrKey)
            {
                if (alarmSpecAttrMap == null)
                {
                    alarmSpecAttrMap = new HashMap<MutableInt, AttributeProperties>();
                }

                for (int i = 0; i < propList.size(); i++)
                {
                    AttributeProperties p = propList
                            .get(i);

                    // A fresh key per entry keeps stored keys apart from the shared attrKey, which
                    // is overwritten on every lookup. If an ID is added twice, in one list or
                    // across calls, the later properties replace the earlier ones.
                    alarmSpecAttrMap.put(new MutableInt(p.attributeID), p);
                }
                // This runs while still holding the attrKey monitor. setWritableAttrIDs
                // synchronizes on the same object again, which works because Java monitors are
                // reentrant.
                setWritableAttrIDs();
            }
        }
    }

    /**
     * Returns the registered properties for attrID, or null when no list has been registered yet
     * or the ID is absent.
     */
    public static AttributeProperties getAlarmAttrProperties(int attrID)
    {
        AttributeProperties p = null;
        if (alarmSpecAttrMap != null)
        {
            synchronized (attrKey)
            {
                // The lookup matches the entry stored under a separate MutableInt with the same
                // value, so it relies on MutableInt comparing by its value.
                attrKey.setValue(attrID);
                p = alarmSpecAttrMap.get(attrKey);
            }
        }
        return p;
    }

    /**
     * Returns a new list holding the registered properties, so callers can iterate it without the
     * lock. It is empty before registration, and its order follows HashMap iteration.
     */
    public static List<AttributeProperties> getAlarmSpecAttrs()
    {
        List<AttributeProperties> attrsList = new ArrayList<AttributeProperties>();

        if (alarmSpecAttrMap != null)
        {
            synchronized (attrKey)
            {
                attrsList.addAll(alarmSpecAttrMap.values());
            }
        }
        return attrsList;
    }

    /**
     * Writable means registered, flagged writable, and not PRIORITY. For example, properties with
     * writable set to true and attributeID equal to PRIORITY give false.
     */
    private static boolean isWritable(AttributeProperties p)
    {
        // PRIORITY is never writable.
        return p != null && p.writable
                && (p.attributeID != AlarmAttrID.PRIORITY);
    }

    /**
     * Returns false when nothing is registered or attrID is unknown. Otherwise it applies the same
     * rule as the private overload to the looked-up properties.
     */
    public static boolean isWritable(final int attrID)
    {
        boolean result = false;
        if (alarmSpecAttrMap != null)
        {
            synchronized (attrKey)
            {
                attrKey.setValue(attrID);
                AttributeProperties p = alarmSpecAttrMap
                        .get(attrKey);

                result = isWritable(p);
            }
        }
        return result;
    }

    /**
     * Returns the cached array without locking. The field starts as an empty array, so before
     * registration the caller gets an empty array, not null.
     */
    public static int[] getWritableAttrIDs()
    {
        return (writeableAttrIDs != null) ? writeableAttrIDs
                : setWritableAttrIDs();
    }

    /**
     * Rebuilds the cache from every registered property that passes isWritable and returns the
     * field. When the map is null, the field is returned unchanged.
     */
    private static int[] setWritableAttrIDs()
    {
        int[] ids = null;
        if (alarmSpecAttrMap != null)
        {
            synchronized (attrKey)
            {
                // Create a list that has all the ids for all the
                // attributes that are writable.
                List<Integer> list = new ArrayList<Integer>();
                // Iteration order of the HashMap values decides the order of IDs in the resulting
                // array.
                Iterator iter = alarmSpecAttrMap.values().iterator();

                while (iter.hasNext())
                {
                    AttributeProperties p = (AttributeProperties) iter.next();
                    if (isWritable(p))
                    {
                        list.add(new Integer(p.attributeID));
                    }
                }
                // The whole array is replaced rather than edited, so a caller that already holds
                // an earlier array keeps its old contents.
                writeableAttrIDs = ArrayUtils.asIntArray(list);
            }
        }
        return writeableAttrIDs;
    }

    // Default filter type is QUEUE_FILTER.
    public static int[] getFilterableAttrIDs()
    {
        // For example, an attribute that is dropped only for ALARM_FILTER, such as SERVICE_NAME,
        // is still returned here.
        return getFilterableAttrIDs(QUEUE_FILTER);
    }

    /**
     * Returns a new array of the 13 IDs that can be updated on an alert, in the order added:
     * ACKNOWLEDGED, ASSIGNED, ANNOTATION, then USERATTRIBUTE1 to USERATTRIBUTE10. It does not
     * consult the registry, so it gives the same result before and after registration.
     */
    public static int[] getUpdateAlertAttrIDs()
    {
        int[] ids = null;
        // Create a list that has the ids of the attributes that can be
        // updated on an alert.
        List<Integer> list = new ArrayList<Integer>();
        list.add(Integer.valueOf(ACKNOWLEDGED));
        list.add(Integer.valueOf(ASSIGNED));
        list.add(Integer.valueOf(ANNOTATION));
        list.add(Integer.valueOf(USERATTRIBUTE1));
        list.add(Integer.valueOf(USERATTRIBUTE2));
        list.add(Integer.valueOf(USERATTRIBUTE3));
        list.add(Integer.valueOf(USERATTRIBUTE4));
        list.add(Integer.valueOf(USERATTRIBUTE5));
        list.add(Integer.valueOf(USERATTRIBUTE6));
        list.add(Integer.valueOf(USERATTRIBUTE7));
        list.add(Integer.valueOf(USERATTRIBUTE8));
        list.add(Integer.valueOf(USERATTRIBUTE9));
        list.add(Integer.valueOf(USERATTRIBUTE10));
        ids = ArrayUtils.asIntArray(list);
        return ids;
    }

    /**
     * Collects filterable IDs from the registry in two stages: a general check that applies to
     * every filter type, then per-type exclusions that skip the entry with continue.
     */
    public static int[] getFilterableAttrIDs(int filterType)
    {
        int[] ids = null;
        // Before any registration, this returns null rather than an empty array.
        if (alarmSpecAttrMap != null)
        {
            synchronized (attrKey)
            {
                // Create a list that has the ids of all the attributes that
                // are filterable.
                List<Integer> list = new ArrayList<Integer>();
                Iterator iter = alarmSpecAttrMap.values().iterator();
                while (iter.hasNext())
                {
                    // Because && binds tighter than ||, PRIORITY passes the first stage whatever
                    // its value class. Any other ID needs a Boolean, String or Number value class,
                    // must not be a pseudo ID, and must not be one of the listed IDs. For example,
                    // a String-valued TICKET_ID passes this stage and is later dropped only for
                    // ESCALATIONACTION_FILTER.
                    AttributeProperties p = (AttributeProperties) iter.next();
                    // PRIORITY skips the general value class and id checks.
                    if (p.attributeID == AlarmAttrID.PRIORITY
                            || (p.valueClass == Boolean.class
                                    || p.valueClass == String.class || Number.class
                                    .isAssignableFrom(p.valueClass))
                            && !(AbstractAttributeConfig
                                    .isPseudoID(p.attributeID))
                            && (p.attributeID != ALARM_ID)
                            && (p.attributeID != CONNECTOR_ID)
                            && (p.attributeID != ALARM_CLASS)
                            && (p.attributeID != UPDATE_HISTORY_COUNT)
                            && (p.attributeID != ANNOTATION_COUNT)
                            && (p.attributeID != LIC_URL)
                            && (p.attributeID != TICKET_PROPS)
                            && (p.attributeID != TICKET_URL)
                            && (p.attributeID != MDR_TICKET)
                            && (p.attributeID != EVENT_SOURCE_ID)
                            && (p.attributeID != ELAPSED_TIME)
                            && (p.attributeID != REPEAT_COUNT)
                            && (p.attributeID != RETIRE_TIMESTAMP)
                            && (p.attributeID != SEVERITY_TREND)
                            && (p.attributeID != QUEUE)
                            && (p.attributeID != SSA_CLEARED)
                            && (p.attributeID != SSA_ACKNOWLEDGED)
                            && (p.attributeID != SSA_ASSIGNED)
                            && (p.attributeID != DEVICEID)
                            && (p.attributeID != AlarmAttrID.MDR_SYMPTOM_LIST)
                            && (p.attributeID != AlarmAttrID.MDR_ROOTCAUSE_LIST)
                            && (p.attributeID != MODEL_ELEMENTID)
                            && (p.attributeID != AttributeID.MTYPE_NAME))
                    {

                        // The following are not filterable for the given
                        // filter type.
                        if (filterType == ALARM_FILTER
                                && (p.attributeID == AttributeID.LOCATION
                                        || p.attributeID == UNCLASSIFIED_FLAG
                                        || p.attributeID == ROOT_CAUSE_FLAG
                                        || p.attributeID == SYMPTOM_FLAG
                                        || p.attributeID == AttributeID.CUSTOMER_NAME
                                        || p.attributeID == AttributeID.CUSTOMER_IMPACT
                                        || p.attributeID == AttributeID.CUSTOMER_PRIORITY
                                        || p.attributeID == AttributeID.CUSTOMER_ID
                                        || p.attributeID == SERVICE_NAME
                                        || p.attributeID == MAINTENANCE_FLAG
                                        || p.attributeID == SP_MAINTENANCE_FLAG
                                        || p.attributeID == AttributeID.USER_ATTR_1
                                        || p.attributeID == AttributeID.USER_ATTR_2
                                        || p.attributeID == AttributeID.USER_ATTR_3
                                        || p.attributeID == AttributeID.USER_ATTR_4
                                        || p.attributeID == AttributeID.USER_ATTR_5
                                        || p.attributeID == AttributeID.USER_ATTR_6
                                        || p.attributeID == AttributeID.USER_ATTR_7
                                        || p.attributeID == AttributeID.USER_ATTR_8
                                        || p.attributeID == AttributeID.USER_ATTR_9
                                        || p.attributeID == AttributeID.USER_ATTR_10
                                        || p.attributeID == MAINTENANCE_FLAG || p.attributeID == SP_MAINTENANCE_FLAG))
                        {
                            // ALARM_FILTER drops location, root-cause and symptom flags, customer,
                            // service, maintenance and user attributes.
                            continue;
                        }
                        else if (filterType == QUEUE_FILTER
                                && (p.attributeID == MDR_IS_ROOT_CAUSE || p.attributeID == MDR_IS_SYMPTOM))
                        {
                            // QUEUE_FILTER drops only the two MDR root-cause and symptom flags.
                            continue;
                        }
                        else if (filterType == ESCALATION_FILTER
                                && (p.attributeID == MDR_IS_ROOT_CAUSE
                                        || p.attributeID == MDR_IS_SYMPTOM
                                        || p.attributeID == MAINTENANCE_FLAG
                                        || p.attributeID == SP_MAINTENANCE_FLAG
                                        || p.attributeID == ROOT_CAUSE_FLAG
                                        || p.attributeID == SYMPTOM_FLAG
                                        || p.attributeID == SERVICE_NAME
                                        || p.attributeID == MAINTENANCE_FLAG
                                        || p.attributeID == SP_MAINTENANCE_FLAG))
                        {
                            // ESCALATION_FILTER drops the MDR flags, the root-cause and symptom
                            // flags, SERVICE_NAME and both maintenance flags.
                            continue;
                        }
                        else if (filterType == ESCALATIONACTION_FILTER
                                && (p.attributeID == SERVICE_NAME
                                        || p.attributeID == MAINTENANCE_FLAG
                                        || p.attributeID == SP_MAINTENANCE_FLAG
                                        || p.attributeID == MDR_IS_ROOT_CAUSE
                                        || p.attributeID == MDR_IS_SYMPTOM
                                        || p.attributeID == MAINTENANCE_FLAG
                                        || p.attributeID == SP_MAINTENANCE_FLAG
                                        || p.attributeID == TICKET_ID))
                        {
                            // ESCALATIONACTION_FILTER drops SERVICE_NAME, the maintenance and MDR
                            // flags, and TICKET_ID.
                            continue;
                        }
                        // A filter type matching none of the four codes, such as 0, reaches this
                        // line for every entry that passed the general check. PRIORITY is in no
                        // per-type exclusion, so it is added whenever it is registered.
                        list.add(Integer.valueOf(p.attributeID));
                    }
                }
                ids = ArrayUtils.asIntArray(list);
            }
        }

        return ids;
    }

    /**
     * True only when attrID has registered properties. It is always false before the first
     * registration.
     */
    public static boolean isAlarmAttrID(int attrID)
    {
        boolean result = false;
        if (alarmSpecAttrMap != null)
        {
            synchronized (attrKey)
            {
                attrKey.setValue(attrID);

                result = alarmSpecAttrMap.containsKey(attrKey);
            }
        }
        return result;
    }

    /**
     * A decision table returning whether the clear may proceed now (okToClear), whether the
     * pending-clear state must change (changePendState), and the pending state to use (pendState).
     * In every case where changePendState is true, pendState is true and okToClear is false.
     * Otherwise pendState echoes currentPendingState.
     */
    public static ClearCheckResults chkForClearVsPendingClear(
            boolean reqFromMDR,
            boolean honorMDR,
            boolean isClearable,
            boolean delayedClear,
            boolean currentPendingState)
    {
        ClearCheckResults results = new ClearCheckResults();

        // if clear was requested from MDR, it can be requested by user
        // application or by an external MDR Ticketing connector...
        if (reqFromMDR)
        {
            // For an MDR request, honorMDR and isClearable are ignored, and only delayedClear and
            // currentPendingState decide the result. For example, delayed with nothing pending
            // gives no clear now and pending set to true, which is case 2.
            if (delayedClear)
            {
                if (currentPendingState)
                {
                    // Case 1
                    // MDR is async clearing alarm and User has previously
                    // requested clear...
                    results.okToClear = false;
                    results.changePendState = false;
                    results.pendState = currentPendingState;
                }
                else
                {
                    // Case 2
                    // MDR is async clearing alarm, clear was NOT previously
                    // requested...
                    results.okToClear = false;
                    results.changePendState = true;
                    results.pendState = true;
                }
            }
            else
            {
                // Case 3
                // Not delayed clear from MDR
                results.okToClear = true;
                results.changePendState = false;
                results.pendState = currentPendingState;
            }
        }
        else
        {
            // A user clear of an alarm already pending clears immediately, whatever honorMDR,
            // isClearable or delayedClear say.
            if (currentPendingState)
            {
                // Case 4
                // Always a 'clear now' request because user is requesting clear
                // of alarm pending async clear...
                results.okToClear = true;
                results.changePendState = false;
                results.pendState = currentPendingState;
            }
            else
            {
                // isClearable only matters on this path: a request not from the MDR, with no
                // pending clear, while the MDR is honored.
                if (honorMDR)
                {
                    if (isClearable)
                    {
                        if (delayedClear)
                        {
                            // Case 5
                            // Not MDR request and user is trying to async clear
                            // alarm...
                            results.okToClear = false;
                            results.changePendState = true;
                            results.pendState = true;
                        }
                        else
                        {
                            // Case 6
                            // Not MDR request and user is trying to non-delayed
                            // clear alarm...
                            results.okToClear = true;
                            results.changePendState = false;
                            results.pendState = currentPendingState;
                        }
                    }
                    else
                    {
                        // Case 7
                        // MDR is honored and the alarm not clearable...
                        results.okToClear = false;
                        results.changePendState = false;
                        results.pendState = currentPendingState;
                    }
                }
                else
                {
                    if (delayedClear)
                    {
                        // Case 8
                        // MDR is not honored and user is trying to async
                        // clear alarm...
                        results.okToClear = false;
                        results.changePendState = true;
                        results.pendState = true;
                    }
                    else
                    {
                        // Case 9
                        // MDR is not honored and the clear is not delayed
                        results.okToClear = true;
                        results.changePendState = false;
                        results.pendState = currentPendingState;
                    }
                }
            }
        }
        // For example, a request not from the MDR, with honorMDR true, isClearable false and no
        // pending state, lands in case 7: nothing is cleared and the pending state stays false.
        return results;
    }

}
