package com.ca.sam.common.policy;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.topology.servlet.DelPolicyGroupRes;
import com.ca.sam.common.topology.servlet.GetPolicyGroupRes;

import java.util.List;

/**
 * PolicyHandler - Nicely segregated interface to explorer-side services
 *     to permit review and update of policy information for all
 *     available policy types and instances.
 */
public interface PolicyHandler
{
    /**
     * Scope and name together form the key for the context lookup. The name is this interface's
     * fully qualified class name.
     */
    public static final String ATTRIBUTE_SCOPE = "global";
    public static final String ATTRIBUTE_NAME = PolicyHandler.class.getName();

    /**
     * get the list of all PolicyType objects<br/>
     * @param typeIDs - may be null (return all) or subset
     * @return - list of PolicyTypeData objects in same order as type IDs requested
     */
    public List<PolicyTypeData> getPolicyTypes(List<Integer> typeIDs);
    /**
     * Update an array of policy types to any non-null changes in descr, getDataOption, isAutoMaint, defaultVal
     * @param typeDataList - array of data
     * @return array of remote return codes, each a true/false
     */
    public boolean[] updPolicyTypes(List<PolicyTypeData> typeDataList);

    public List<AbstractPolicyData> getPolicyList(
        long typeID,
        List<Long> ciIDList);
    /**
     * get the list of all PolicyGroup objects<br/>
     * @param groupIDs - may be null (return all) or subset
     * @param bIncludeCIs - if true populate the PolicyGroupCI data also
     * @return - array of PolicyGroupData objects in same order as group IDs requested
     */
    public GetPolicyGroupRes getPolicyGroup(List<Long> groupIDs, boolean bIncludeCIs);

    /**
     * delete an existing PolicyGroup object.<br/>
     * @param groupIDs - array of IDs of existing PolicyGroupData objects
     * @param groupCIList - list of PolicyGroupCIData structures referencing managed targets being removed from the group
     * @return - array of boolean, each non-null element true on successful delete.
     */
    public DelPolicyGroupRes deletePolicyGroup(List<Long> groupIDs,
                                               List<PolicyGroupCIData> groupCIList);

    /**
     * add a completely new PolicyGroup object.<br/>
     * @param groupDataList - array of PolicyGroupData objects (to be saved under new ID)
     * @return - array of long, each non-zero element the ID of the newly persisted group.
     */
    public long[] addPolicyGroup(List<AbstractPolicyData> groupDataList);

    /**
     * update an existing PolicyGroup object.<br/>
     * @param policyGroupList - list of updated PolicyGroup objects
     * @return - array of boolean, each non-null element true on successful update.
     */
    public boolean[] updPolicyGroup(List<AbstractPolicyData> policyGroupList);

    /**
     * Helper class to obtain the default PolicyHandler.
     */
    public static class Context
    {
        public static PolicyHandler getDefaultHandler()
        {
            // Uses no caller context, bConstructOnly false and bBlockUntilLoaded true.
            return PolicyHandler.Context.getDefaultHandler(null, false, true);
        }
        public static PolicyHandler getDefaultHandler(ApplicationContext context)
        {
            // Same defaults for the flags, but with the caller's context.
            return PolicyHandler.Context.getDefaultHandler(context, false, true);
        }
        /**
         * get default handler to PolicyHandlerImpl
         * @param context - the application context calling it; a default "sam" context is used if null
         * @param bConstructOnly both values currently look up the handler the same way
         * @param bBlockUntilLoaded not used
         * @return the handler, or null if it could not be obtained
         */
        public static PolicyHandler getDefaultHandler(
            ApplicationContext context,
            boolean bConstructOnly,
            boolean bBlockUntilLoaded)
        {
            // A null context creates a new default context on every call.
            ApplicationContext ctx = (null != context ? context : new DefaultApplicationContext("sam"));
            PolicyHandler handler = null;
            try
            {
                if (bConstructOnly)
                {
                    handler = (PolicyHandler) ContextFactory.getContextObject(PolicyHandler.ATTRIBUTE_NAME, PolicyHandler.ATTRIBUTE_SCOPE, ctx);
                }
                else
                {
                    handler = (PolicyHandler) ContextFactory.getContextObject(PolicyHandler.ATTRIBUTE_NAME, PolicyHandler.ATTRIBUTE_SCOPE, ctx);
                }
            }
            catch (Exception ex)
            {
                // Every lookup failure, including a cast failure, is swallowed, and the exception
                // itself is not logged. Callers must handle a null handler.
                ErrorLog.log("Failed to get default PolicyHandler.");
            }
            return handler;
        }
    }
}
