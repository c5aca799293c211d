/*
 * Defines the audit object types twice, as int codes and as the TYPES enum, in the same order.
 * Each instance builds a map from code to display label and a mask that lists which ACTIONS apply
 * to each type. The mask draws its values from the ACTIONS enum in AuditManagerActions. Both maps
 * are public, mutable and rebuilt for each new instance.
 */
package com.ca.sam.common.audit;

import com.ca.sam.common.audit.AuditManagerActions.ACTIONS;

import java.util.HashMap;
import java.util.Map;

public class AuditManagerTypes {

    /**
     * The codes 0 to 15 follow the declaration order of TYPES, so TYPES.values()[code] gives the
     * matching constant; for example, CONNECTORS = 14 gives TYPES.CONNECTORS. Keep both lists in
     * step.
     */
    public static final int ALARM                    = 0;
    public static final int SERVICE                  = 1;
    public static final int CI                       = 2;
    public static final int QUEUE                    = 3;
    public static final int EVENT                    = 4;
    public static final int ESCALATION_ACTION        = 5;
    public static final int SERVICEDISCOVERY_ACTION  = 6;
    public static final int POLICY_IMPACT            = 7;
    public static final int POLICY_SIGNIFICANCE      = 8;
    public static final int POLICY_SERVICEDISCOVERY  = 9;
    public static final int POLICY_ALARM_QUEUE       = 10;
    public static final int POLICY_EVENT             = 11;
    public static final int POLICY_ESCALATION        = 12;
    public static final int POLICY_ESCALATIONACTION  = 13;
    public static final int CONNECTORS               = 14;
    public static final int GENERIC_TYPE             = 15;

    public enum TYPES {
        ALARM, SERVICE, CI, QUEUE, EVENT, ESCALATION_ACTION, SERVICEDISCOVERY_ACTION,
        POLICY_IMPACT, POLICY_SIGNIFICANCE, POLICY_SERVICEDISCOVERY, POLICY_ALARM_QUEUE,
        POLICY_EVENT, POLICY_ESCALATION, POLICY_ESCALATIONACTION,
        CONNECTORS, GENERIC_TYPE
    }

    /**
     * Keyed by the int codes; a code outside 0 to 15 returns null. Labels need not match constant
     * names, as ALARM is labelled "Alert".
     */
    public Map<Integer, String> types = null;
    /**
     * Has an entry for every TYPES constant. The arrays are not in enum order, so code reading
     * them should not rely on their order.
     */
    public Map<TYPES, ACTIONS[]> typeActionMask = null;


    public AuditManagerTypes()
    {
        types = new HashMap<>();
        types.put(ALARM, "Alert");
        types.put(SERVICE, "Service");
        types.put(CI, "CI");
        types.put(QUEUE, "Queue");
        types.put(EVENT, "Event");
        types.put(ESCALATION_ACTION, "Escalation Action");
        types.put(SERVICEDISCOVERY_ACTION, "ServiceDiscovery Action");
        types.put(POLICY_IMPACT, "Policy Impact");
        types.put(POLICY_SIGNIFICANCE, "Policy Significance");
        types.put(POLICY_SERVICEDISCOVERY, "Policy ServiceDiscovery");
        types.put(POLICY_ALARM_QUEUE, "Policy Alert Queue");
        types.put(POLICY_EVENT, "Policy Event");
        types.put(POLICY_ESCALATION, "Policy Escalation");
        types.put(POLICY_ESCALATIONACTION, "Policy EscalationAction");
        types.put(CONNECTORS, "Connectors");
        types.put(GENERIC_TYPE, "Generic Type");

        //define the actions available for each type
        typeActionMask = new HashMap<>();
        // ALARM allows eight actions, including the acknowledge, assign, ticket and exempt actions
        // that no other type here lists besides GENERIC_TYPE.
        typeActionMask.put(TYPES.ALARM, new ACTIONS[]{ACTIONS.CREATED, ACTIONS.UPDATED, ACTIONS.ACKNOWLEDGED, ACTIONS.UNACKNOWLEDGED, ACTIONS.ASSIGNED, ACTIONS.CLEARED, ACTIONS.TICKETED, ACTIONS.EXEMPTED});
        typeActionMask.put(TYPES.SERVICE, new ACTIONS[]{ACTIONS.CREATED, ACTIONS.DELETED, ACTIONS.UPDATED, ACTIONS.STATE_CHANGE, ACTIONS.MAINTENANCE});
        typeActionMask.put(TYPES.CI, new ACTIONS[] {ACTIONS.CREATED, ACTIONS.DELETED, ACTIONS.UPDATED, ACTIONS.STATE_CHANGE, ACTIONS.MAINTENANCE});
        // Seven types get an empty array rather than null, so looping over their mask simply
        // yields no actions.
        typeActionMask.put(TYPES.QUEUE, new ACTIONS[0]);
        typeActionMask.put(TYPES.EVENT, new ACTIONS[0]);
        typeActionMask.put(TYPES.ESCALATION_ACTION, new ACTIONS[0]);
        typeActionMask.put(TYPES.SERVICEDISCOVERY_ACTION, new ACTIONS[0]);
        typeActionMask.put(TYPES.POLICY_IMPACT, new ACTIONS[0]);
        typeActionMask.put(TYPES.POLICY_SIGNIFICANCE, new ACTIONS[0]);
        typeActionMask.put(TYPES.POLICY_SERVICEDISCOVERY, new ACTIONS[]{ACTIONS.CREATED, ACTIONS.DELETED, ACTIONS.UPDATED});
        typeActionMask.put(TYPES.POLICY_ALARM_QUEUE, new ACTIONS[]{ACTIONS.CREATED, ACTIONS.DELETED, ACTIONS.UPDATED});
        typeActionMask.put(TYPES.POLICY_EVENT, new ACTIONS[0]);
        typeActionMask.put(TYPES.POLICY_ESCALATION, new ACTIONS[]{ACTIONS.CREATED, ACTIONS.DELETED, ACTIONS.UPDATED});
        typeActionMask.put(TYPES.POLICY_ESCALATIONACTION, new ACTIONS[]{ACTIONS.CREATED, ACTIONS.DELETED, ACTIONS.UPDATED});
        typeActionMask.put(TYPES.CONNECTORS, new ACTIONS[] {ACTIONS.STARTED, ACTIONS.STOPPED, ACTIONS.DELETED});
        // GENERIC_TYPE lists 17 actions: every ACTIONS constant except EXEMPTED and MAINTENANCE.
        typeActionMask.put(TYPES.GENERIC_TYPE, new ACTIONS[]{ ACTIONS.CREATED, ACTIONS.DELETED, ACTIONS.UPDATED, ACTIONS.STATE_CHANGE,
                ACTIONS.STARTED, ACTIONS.STOPPED, ACTIONS.EXECUTED, ACTIONS.FAILED, ACTIONS.SUCCEEDED, ACTIONS.CLEARED,
                ACTIONS.ACKNOWLEDGED, ACTIONS.UNACKNOWLEDGED, ACTIONS.GENERIC_ACTION, ACTIONS.IMPORTING, ACTIONS.EXPORTING,
                ACTIONS.ASSIGNED, ACTIONS.TICKETED});
    }
}
