/*
 * Holds operative policy data for an element and merges incoming update containers into it.
 * applyUpdates looks only at the first policy on each side, applies a delete, new or modify
 * according to the update's flags, then marks this container modified and, when empty, deleted.
 * createView builds a container of per-policy views, and addToPersistInfo remaps CI IDs before
 * adding each policy to the persist info.
 */
package com.ca.sam.client.topology.model;

import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.policy.AbstractPolicyData;
import com.ca.sam.common.policy.OperativePolicyData;
import com.ca.sam.common.topology.servlet.PolicyPersistInfo;

import java.util.ArrayList;
import java.util.List;

//
// Container for operative policies
//
public class PolicyContainer extends AbstractPolicyContainer {
    @Override
    public void clear() {
        // Nulls the list after emptying it, so any later add, view, update or persist call fails;
        // only toString copes with the null.
        this.policyDataList.clear();
        this.policyDataList = null;
    }

    List<OperativePolicyData> policyDataList = new ArrayList<OperativePolicyData>();

    public void addPolicyData(OperativePolicyData opData) {
        policyDataList.add(opData);
    }

    public List<OperativePolicyData> getPolicyList() {
        return policyDataList;
    }

    public PolicyContainer createView(boolean bPopulate) {
        PolicyContainer view = new PolicyContainer();

        for (OperativePolicyData testedData : policyDataList) {
            // Policies whose createView returns null are left out of the view.
            OperativePolicyData opView = (OperativePolicyData) testedData.createView(bPopulate);
            if (null != opView) {
                view.addPolicyData(opView);
            }
        }
        return view;
    }

    public boolean applyUpdates(PolicyContainer updateContainer) {
        // The result is true on every path; a failed step shows only in the error log and in the
        // container not being marked modified.
        boolean bRes = true;
        boolean bMod = true;
        // only the first policy of each container is considered
        OperativePolicyData localPolicy = policyDataList.size() < 1 ? null : policyDataList.get(0); // if any
        OperativePolicyData updatePolicy = updateContainer.getPolicyList().size() < 1 ? null : updateContainer.getPolicyList().get(0);
        // nothing to apply
        if (null == updatePolicy || false == updatePolicy.hasFlags()) {
            return bRes;
        }
        // check for Delete
        if (updatePolicy.isDeletedData()) {
            // Deleting a policy that is itself new has no effect on the list, yet bMod stays true
            // and the container is still marked modified.
            if (false == updatePolicy.isNewData()) {
                if (null == localPolicy) {
                    ErrorLog.log("Cannot locate Policy to delete.");
                    ErrorLog.log(updatePolicy.toString());
                    bMod = false;
                } else {
                    // "soft" deletion
                    localPolicy.setDeletedData(true);
                }
            }
        } else if (updatePolicy.isNewData()) {
            if (false == updatePolicy.hasTempID()) { // must be a temp ID
                ErrorLog.log("Incorrect ID in 'new' Policy update.");
                ErrorLog.log(updatePolicy.toString());
                bMod = false;
            } else {
                // With no local policy the update object itself is stored; otherwise it is merged
                // into the first policy, which is then undeleted and marked modified.
                if (policyDataList.size() < 1) {
                    addPolicyData(updatePolicy);
                } else if (localPolicy.applyUpdates(updatePolicy)) {
                    localPolicy.setDeletedData(false);
                    localPolicy.setModifiedData(true);
                } else {
                    ErrorLog.log("Failed to apply Policy update.");
                    ErrorLog.log(updatePolicy.toString());
                    bMod = false;
                }
            }
        } else if (updatePolicy.isModifiedData()) {
            if (null == localPolicy) {
                ErrorLog.log("Cannot locate Policy to update.");
                ErrorLog.log(updatePolicy.toString());
                bMod = false;
            } else if (false == localPolicy.applyUpdates(updatePolicy)) {
                ErrorLog.log("Failed to apply Policy update.");
                ErrorLog.log(updatePolicy.toString());
                bMod = false;
            } else if (localPolicy.isNewData() && localPolicy.isDeletedData()) { // a new one that was later deleted
                policyDataList.remove(localPolicy); // remove it now
            }
        } else { // error, unknown
            ErrorLog.log("Unknown operation ID in Policy update.");
            ErrorLog.log(updatePolicy.toString());
            bMod = false;
        }

        if (bMod) { // register local modification
            setModifiedData(true);

        }

        // Runs whatever the outcome, so a container with no policies is marked deleted even if the
        // update failed.
        if (policyDataList.size() < 1) { // no policies left
            setDeletedData(true);

        }

        return bRes;
    }

    public boolean addToPersistInfo(PolicyPersistInfo persistInfo) {
        boolean bRes = true;

        // Stops at the first policy that fails either step and returns false, with earlier
        // policies already added; an empty list returns true.
        for (OperativePolicyData pgData : policyDataList) {
            bRes = pgData.adjustCiIDs(persistInfo.ciIDLookupMap); // adjust CI IDs first
            if (false == bRes) {
                ErrorLog.log("addPersistInfo() adjust error. groupID=" + pgData.getGroupID());
                break;
            }
            bRes = pgData.addToPersistInfo(persistInfo);
            if (false == bRes) {
                ErrorLog.log("addPersistInfo() add error. groupID=" + pgData.getGroupID());
                break;
            }
        }
        return bRes;
    }


    @Override
    public String toString() {
        String s = super.toString();
        // A cleared container prints as zero policies.
        s += ", #policies:" + (null == policyDataList ? 0 : policyDataList.size()) + "\n";
        if (null != policyDataList) {
            for (AbstractPolicyData policyData : policyDataList) {
                s += policyData.toString() + "\n";
            }
        }
        return s;
    }

}
