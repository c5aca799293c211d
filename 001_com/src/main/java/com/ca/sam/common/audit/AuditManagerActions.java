/*
 * Defines the auditable actions twice, as int codes and as the ACTIONS enum, in the same order.
 * Each instance builds a map from code to display label, plus three maps giving the default on/off
 * value of every action at the high, medium and low audit levels. All four maps are public,
 * mutable and created afresh by each constructor call.
 */
package com.ca.sam.common.audit;

import java.util.HashMap;
import java.util.Map;

public class AuditManagerActions {

    /**
     * The codes 0 to 18 follow the declaration order of ACTIONS, so ACTIONS.values()[code] turns a
     * code into its enum constant; for example, FAILED = 7 gives ACTIONS.FAILED. Add or reorder
     * entries in both places together.
     */
    public static final int CREATED         = 0;
    public static final int DELETED         = 1;
    public static final int UPDATED         = 2;
    public static final int STATE_CHANGE    = 3;
    public static final int STARTED         = 4;
    public static final int STOPPED         = 5;
    public static final int EXECUTED        = 6;
    public static final int FAILED          = 7;
    public static final int SUCCEEDED       = 8;
    public static final int CLEARED         = 9;
    public static final int ACKNOWLEDGED    = 10;
    public static final int UNACKNOWLEDGED  = 11;
    public static final int GENERIC_ACTION  = 12;
    public static final int IMPORTING       = 13;
    public static final int EXPORTING       = 14;
    public static final int ASSIGNED        = 15;
    public static final int TICKETED        = 16;
    public static final int EXEMPTED        = 17;
    public static final int MAINTENANCE     = 18;

    public enum ACTIONS {
        CREATED, DELETED, UPDATED, STATE_CHANGE, STARTED, STOPPED,
        EXECUTED, FAILED, SUCCEEDED, CLEARED, ACKNOWLEDGED, UNACKNOWLEDGED, GENERIC_ACTION, IMPORTING, EXPORTING, ASSIGNED,
        TICKETED, EXEMPTED, MAINTENANCE
    }

    /**
     * Keyed by the int codes above; get on a code outside 0 to 18 returns null.
     */
    public Map<Integer, String> actions = null;
    /**
     * Each default map is filled for all 19 enum constants, so lookups by any ACTIONS value find a
     * Boolean and never null.
     */
    public Map<ACTIONS, Boolean> defaultHigh = null;
    public Map<ACTIONS, Boolean> defaultMedium = null;
    public Map<ACTIONS, Boolean> defaultLow = null;

    public AuditManagerActions()
    {
        actions     = new HashMap<>();
        defaultHigh = new HashMap<>();
        defaultMedium = new HashMap<>();
        defaultLow    = new HashMap<>();


        actions.put(CREATED, "Created");
        actions.put(DELETED, "Deleted");
        actions.put(UPDATED, "Updated");
        actions.put(STATE_CHANGE, "State Change");
        actions.put(STARTED, "Started");
        actions.put(STOPPED, "Stopped");
        actions.put(EXECUTED, "Executed");
        actions.put(FAILED, "Failed");
        actions.put(SUCCEEDED, "Succeeded");
        actions.put(CLEARED, "Cleared");
        actions.put(ACKNOWLEDGED, "Acknowledged");
        actions.put(UNACKNOWLEDGED, "Unacknowledged");
        actions.put(GENERIC_ACTION, "Generic Action");
        actions.put(IMPORTING, "Importing");
        actions.put(EXPORTING, "Exporting");
        actions.put(ASSIGNED, "Assigned");
        actions.put(TICKETED, "Ticketed");
        actions.put(EXEMPTED, "Exempted");
        actions.put(MAINTENANCE, "Maintenance");

        // At the high level every action defaults to on.
        defaultHigh.put(ACTIONS.CREATED,        true);
        defaultHigh.put(ACTIONS.DELETED,        true);
        defaultHigh.put(ACTIONS.UPDATED,        true);
        defaultHigh.put(ACTIONS.STATE_CHANGE,   true);
        defaultHigh.put(ACTIONS.STARTED,        true);
        defaultHigh.put(ACTIONS.STOPPED,        true);
        defaultHigh.put(ACTIONS.EXECUTED,       true);
        defaultHigh.put(ACTIONS.FAILED,         true);
        defaultHigh.put(ACTIONS.SUCCEEDED,       true);
        defaultHigh.put(ACTIONS.CLEARED,        true);
        defaultHigh.put(ACTIONS.ACKNOWLEDGED,   true);
        defaultHigh.put(ACTIONS.UNACKNOWLEDGED, true);
        defaultHigh.put(ACTIONS.GENERIC_ACTION, true);
        defaultHigh.put(ACTIONS.IMPORTING,      true);
        defaultHigh.put(ACTIONS.EXPORTING,      true);
        defaultHigh.put(ACTIONS.ASSIGNED,      true);
        defaultHigh.put(ACTIONS.TICKETED,      true);
        defaultHigh.put(ACTIONS.EXEMPTED,      true);
        defaultHigh.put(ACTIONS.MAINTENANCE,   true);

        // At the medium level only STATE_CHANGE, EXECUTED, FAILED and SUCCEEDED default to off.
        defaultMedium.put(ACTIONS.CREATED,      true);
        defaultMedium.put(ACTIONS.DELETED,      true);
        defaultMedium.put(ACTIONS.UPDATED,      true);
        defaultMedium.put(ACTIONS.STATE_CHANGE, false);
        defaultMedium.put(ACTIONS.STARTED,      true);
        defaultMedium.put(ACTIONS.STOPPED,      true);
        defaultMedium.put(ACTIONS.EXECUTED,     false);
        defaultMedium.put(ACTIONS.FAILED,       false);
        defaultMedium.put(ACTIONS.SUCCEEDED,     false);
        defaultMedium.put(ACTIONS.CLEARED,      true);
        defaultMedium.put(ACTIONS.ACKNOWLEDGED, true);
        defaultMedium.put(ACTIONS.UNACKNOWLEDGED, true);
        defaultMedium.put(ACTIONS.GENERIC_ACTION, true);
        defaultMedium.put(ACTIONS.IMPORTING,      true);
        defaultMedium.put(ACTIONS.EXPORTING,      true);
        defaultMedium.put(ACTIONS.ASSIGNED,      true);
        defaultMedium.put(ACTIONS.TICKETED,      true);
        defaultMedium.put(ACTIONS.EXEMPTED,      true);
        defaultMedium.put(ACTIONS.MAINTENANCE,   true);

        // At the low level only CREATED, DELETED, STARTED, STOPPED, FAILED and MAINTENANCE default
        // to on. FAILED is on here but off at medium, so the low set is not a subset of the medium
        // set.
        defaultLow.put(ACTIONS.CREATED,         true);
        defaultLow.put(ACTIONS.DELETED,         true);
        defaultLow.put(ACTIONS.UPDATED,         false);
        defaultLow.put(ACTIONS.STATE_CHANGE,    false);
        defaultLow.put(ACTIONS.STARTED,         true);
        defaultLow.put(ACTIONS.STOPPED,         true);
        defaultLow.put(ACTIONS.EXECUTED,        false);
        defaultLow.put(ACTIONS.FAILED,          true);
        defaultLow.put(ACTIONS.SUCCEEDED,        false);
        defaultLow.put(ACTIONS.CLEARED,         false);
        defaultLow.put(ACTIONS.ACKNOWLEDGED,    false);
        defaultLow.put(ACTIONS.UNACKNOWLEDGED,  false);
        defaultLow.put(ACTIONS.GENERIC_ACTION,  false);
        defaultLow.put(ACTIONS.IMPORTING,       false);
        defaultLow.put(ACTIONS.EXPORTING,       false);
        defaultLow.put(ACTIONS.ASSIGNED,       false);
        defaultLow.put(ACTIONS.TICKETED,       false);
        defaultLow.put(ACTIONS.EXEMPTED,       false);
        defaultLow.put(ACTIONS.MAINTENANCE,     true);

    }
}
