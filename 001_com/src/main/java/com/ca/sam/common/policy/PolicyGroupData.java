package com.ca.sam.common.policy;

import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.common.topology.servlet.PolicyPersistInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PolicyGroupData
 */
public class PolicyGroupData extends AbstractPolicyData implements Serializable
{
    // for serialization
    static final long serialVersionUID = 2500L;

//
// Data
//
    protected PolicyRuleData[] arrRules;
    // ArrayList of Longs (ciID) of basis CIs for this group
    protected List<Long> bNodeList;

    // derived transient lists
    // ArrayList of PolicyGroupCIData
    protected transient List<PolicyGroupCIData> pgciDataList;

//
// Methods
//
public PolicyGroupData()
{
    // A group always holds exactly four rules, each starting with the PolicyRuleData defaults. The
    // indexed accessors below rely on this.
    this.arrRules = new PolicyRuleData[4];
    for (int index = 0; index < 4; ++index)
    {
        this.arrRules[index] = new PolicyRuleData();
    }
    this.bNodeList = new ArrayList<Long>();
    this.pgciDataList = null;
}

/**
 * Valid indexes are 0 to 3. Any other index throws ArrayIndexOutOfBoundsException.
 */
public PolicyRuleData getRuleData(int index) { return arrRules[index]; }
public Integer getPercentage(int index) { return arrRules[index].getPercentage(); }
public void setPercentage(int index, Integer percentage) { arrRules[index].setPercentage(percentage); }
public Integer getThreshold(int index) { return arrRules[index].getThreshold(); }
public void setThreshold(int index, Integer threshold) { arrRules[index].setThreshold(threshold); }
public Integer getAction(int index) { return arrRules[index].getAction(); }
public void setAction(int index, Integer action) { arrRules[index].setAction(action); }
public PolicyRuleData.AlertType getAlertType(int index) { return arrRules[index].getAlertType(); }
public void setAlertType(int index, PolicyRuleData.AlertType alertType) { arrRules[index].setAlertType(alertType); }

/**
 * create PolicyGroupCiData objects and add to 'pgciDataList'
 */
public boolean makeTransientObjects()
{
    // Builds the list only once. Changes made to bNodeList after the first call are not reflected
    // here.
    if (null != pgciDataList)
    {
        // already initialized
        return false;
    }
    pgciDataList = new ArrayList<PolicyGroupCIData>();
    PolicyGroupCIData pgciData;
    for (Long ciID : bNodeList)
    {
        // Uses the group ID current at build time. adjustPersistedID later rewrites these entries
        // when the ID becomes permanent.
        pgciData = new PolicyGroupCIData(groupID, ciID);
        pgciDataList.add(pgciData);
    }
    return true;
}

/**
 * prepare data for persisting to explorer side
 * includes the PolicyGroupCIData list only if bIncludePGCI is set
 * @return trimmed view
 */
@Override
public PolicyGroupData createView(boolean bIncludePGCI)
{
    // A deleted group produces no view.
    if (isDeletedData())
    {
        return null;
    }
    PolicyGroupData view = new PolicyGroupData();
    view.copyAtomData(this, true);
    if (bIncludePGCI)
    {
        // When CIs are requested but the list was never expanded, the result is null rather than a
        // view without CIs.
        if (null == pgciDataList)
        {
            return null;
        }
        for (PolicyGroupCIData ciData : pgciDataList)
        {
            // Deleted CIs are left out of the view.
            if (ciData.isDeletedData())
            {
                continue;
            }
            view.addBNodeID(ciData.getCiID());
        }
        // A view whose CIs are all deleted is dropped entirely.
        if (view.getBNodeList().size() < 1)
        {
            return null;
        }
        // The view gets new PolicyGroupCIData objects built from the surviving IDs, not the
        // originals.
        view.makeTransientObjects();
    }
    return view;
}

protected boolean copyAtomData(
    PolicyGroupData other,
    boolean bIncludeID)
{
    // Each rule field is compared with equals on this object's value, so a null rule field here
    // throws NullPointerException. A field is copied only when it differs, so bChanged reports
    // real changes.
    boolean bChanged = super.copyAtomData(other, bIncludeID);
    for (int iRule = 0; iRule < 4; ++iRule)
    {
        if (false == this.getPercentage(iRule).equals(other.getPercentage(iRule)))
        {
            this.setPercentage(iRule, other.getPercentage(iRule));
            bChanged = true;
        }
        if (false == this.getThreshold(iRule).equals(other.getThreshold(iRule)))
        {
            this.setThreshold(iRule, other.getThreshold(iRule));
            bChanged = true;
        }
        if (false == this.getAction(iRule).equals(other.getAction(iRule)))
        {
            this.setAction(iRule, other.getAction(iRule));
            bChanged = true;
        }
        if (false == this.getAlertType(iRule).equals(other.getAlertType(iRule)))
        {
            this.setAlertType(iRule, other.getAlertType(iRule));
            bChanged = true;
        }
    }
    return bChanged;
}

/**
 * when a transient temporary ID is changed by explorer into a real ID,
 * we need to update the pseudo-ID to the real ID.
 * @param idLookupMap - Map<Long, Long> mapping from TempID->RealID
 * @return false if there was a problem with an ID in the map
 */
public boolean adjustCiIDs(Map<Long, Long> idLookupMap)
{
    Long permBNodeID;
    Long tempBNodeID;
    Long newID;

    // Only temporary IDs are looked up; persisted IDs stay as they are. A missing mapping returns
    // false, and replacements already made are not rolled back.
    if (false == NodeData.isPersistedID(this.aNodeID))
    {
        newID = idLookupMap.get(this.aNodeID);
        if (null == newID)
        {
            ErrorLog.log("Cannot lookup persisted aNodeID for CI. ciID=" + this.aNodeID);
            return false;
        }
        this.aNodeID = newID;
    }
    if (false == NodeData.isPersistedID(this.serviceID))
    {
        newID = idLookupMap.get(this.serviceID);
        if (null == newID)
        {
            ErrorLog.log("Cannot lookup persisted serviceID for CI. ciID=" + this.serviceID);
            return false;
        }
        this.serviceID = newID;
    }

    for (int iBNodeIndex = bNodeList.size() - 1; iBNodeIndex >= 0; --iBNodeIndex)
    {
        tempBNodeID = this.bNodeList.get(iBNodeIndex);
        if (false == NodeData.isPersistedID(tempBNodeID))
        {
            permBNodeID = idLookupMap.get(tempBNodeID);
            if (null == permBNodeID)
            {
                ErrorLog.log("Cannot lookup persisted bNodeID for CI. ciID=" + tempBNodeID);
                return false;
            }
            // Remove then add at the same index replaces the ID in place, keeping list order and
            // size.
            this.bNodeList.remove(iBNodeIndex);
            this.bNodeList.add(iBNodeIndex, permBNodeID);

            // find associated PolicyGroupCIData object and change (has same tempID)
            PolicyGroupCIData ciData = new PolicyGroupCIData(this.groupID, tempBNodeID);
            // Lookup matches on the temporary ciID only. When pgciDataList was never built, this
            // is null and the method fails.
            PolicyGroupCIData updatedData = this.findLocalCIData(ciData);
            if (null == updatedData)
            {
                ErrorLog.log("Cannot lookup persisted PolicyGroupCIData. ciID=" + ciData.ciID);
                return false;
            }
            // adjust temporary id to permanent ciID
            updatedData.setCiID(permBNodeID);
        }
    }
    return true;
}

public boolean addToPersistInfo(PolicyPersistInfo persistInfo)
{
    boolean bRes = true;

    // purge any Deleted/!New, and assure that some ManagedTarget objects still exists
    this.purgeCIs(true);
    if (this.hasFlags())
    {
        // Deletion wins over the new and modified flags. A deleted group that was never persisted
        // is simply dropped.
        if (this.isDeletedData())
        {
            if (false == this.isNewData())
            {
                persistInfo.delGroupIDList.add(this.groupID);
            }
        }
        else if (this.isNewData())
        {
            // A group flagged both new and modified goes only to the create list.
            persistInfo.creGroupDataList.add(this);
        }
        else if (this.isModifiedData())
        {
            persistInfo.updGroupDataList.add(this);
        }
    }
    // Always true.
    return bRes;
}

/**
 * Set up a PolicyData object to match the newly
 * generated persisted ID from the database.
 * @param lPersistedID - database-generated persistent ID
 * @return true on success, false on failure
 */
public boolean adjustPersistedID(
    long lPersistedID)
{
    boolean bRes = true;
    // Only a temporary ID may be replaced. A second call logs an error and returns false.
    if (NodeData.isPersistedID(this.groupID))
    {
        // already assigned a new ID - does not make sense
        ErrorLog.log("Attempt to reassign PolicyGroupID in PolicyGroup object. policyGroup=\n"
        + this.toString());
        bRes = false;
    }
    else
    {
        this.groupID = lPersistedID;
        // Member CIs get the new group ID only if the list was expanded.
        if (null != pgciDataList)
        {
            for (PolicyGroupCIData ciData : pgciDataList)
            {
                ciData.setGroupID(lPersistedID);
            }
        }
    }
    return bRes;
}

/**
 * update the group structure information
 * @param lPolicyGroupCIID CI being updated
 * @param bDeleted current deletion state
 */
public boolean updateGroupStructure(
    long lPolicyGroupCIID,
    boolean bDeleted)
{
    boolean bChanged = false;
    // PolicyGroup (this) can change, but at least one managed target must remain
    PolicyGroupCIData localCiData = this.findLocalCIData(lPolicyGroupCIID);
    // An unknown CI leaves everything unchanged and returns false.
    if (null != localCiData)
    {
        // updating deletion state
        if (bDeleted != localCiData.isDeletedData())
        {
            localCiData.setDeletedData(bDeleted);
            localCiData.setModifiedData(true);
            bChanged = true;
            if (bDeleted)
            {
                // deleting Managed Target; if other active, keep Policy Group alive
                boolean bIsDeleted = true;
                // The group is marked deleted only when every CI is deleted; one active CI keeps
                // it alive.
                for (PolicyGroupCIData test : pgciDataList)
                {
                    bIsDeleted = test.isDeletedData();
                    if (false == bIsDeleted)
                    {
                        break;
                    }
                }
                this.setDeletedData(bIsDeleted);
            }
            else
            {
                // Undeleting any CI revives the group.
                this.setDeletedData(false);
            }
        }
    }
    return bChanged;
}

/**
 * Process list of PolicyGroupCIData objects. Each one that isDeleted and is either
 * isNew or the bHard flag is set is actually removed from both lists.
 * *** Prune iterator backwards by array index to prevent CME ***
 * @param bHard false => leave Del/!New blobs alone (not going to be persisted anyway)
 * @return true if entity modified by removing data
 */
public boolean purgeCIs(boolean bHard)
{
    boolean bChanged = false;
    if (null != this.pgciDataList)
    {
        // must start with highest index and work downward in order to
        // avoid causing ConcurrentModificationException on iterator
        for (int iGroupCI = this.pgciDataList.size(); iGroupCI > 0; --iGroupCI)
        {
            PolicyGroupCIData ciData = this.pgciDataList.get(iGroupCI-1);
            if (ciData.isDeletedData() && (bHard || ciData.isNewData()))
            {
                this.pgciDataList.remove(iGroupCI-1);
                // getCiID returns a Long, so this remove(Object) removes by value, not by index.
                this.bNodeList.remove(ciData.getCiID());
                bChanged = true;
            }
        }
        // if no managed targets remain in group, entire thing has also been deleted
        if (this.pgciDataList.size() < 1)
        {
            this.setDeletedData(true);
            bChanged = true;
        }
    }
    return bChanged;
}
/**
 * group data when divided into individual member CIs is overly fragmented. this method permits
 * bulk merging of updates into an existing policygroup (and the individual CIs).
 * @param groupDataUpdate
 * @return boolean true on success
 */
public boolean applyUpdates(
    PolicyGroupData groupDataUpdate)
{
    // Checked only when assertions are enabled.
    assert (this.groupID == null ? groupDataUpdate.getGroupID() == null :
            this.groupID.equals(groupDataUpdate.getGroupID()));

    boolean bRes = true;
    // Group ID is not copied, only rule and base data.
    boolean bChanged = this.copyAtomData(groupDataUpdate, false);
    PolicyGroupCIData localCiData;
    // The update must have its CI list expanded; a null list throws NullPointerException.
    for (PolicyGroupCIData ciDataUpdate : groupDataUpdate.getTransientPGCIDataList())
    {
        // Entries without flags carry no change and are skipped.
        if (false == ciDataUpdate.hasFlags())
        {
            continue;
        }
        localCiData = this.findLocalCIData(ciDataUpdate);

        if (ciDataUpdate.isDeletedData())
        {
            if (ciDataUpdate.isNewData())
            {
                // same transaction added and deleted, ignore
            }
            else // existing item marked for deletion
            {
                if (null == localCiData)
                {
                    // delete flag: find in original
                    ErrorLog.log("Cannot locate PolicyGroupData to delete.");
                    ErrorLog.log(ciDataUpdate.toString());
                    continue;
                }
                // deletedFlag on
                localCiData.setDeletedData(true);
                bChanged = true;
            }
        }
        else if (ciDataUpdate.isNewData())
        {
            if (null == localCiData)
            {
                // a new one is a new one
                this.pgciDataList.add(ciDataUpdate);
                this.bNodeList.add(ciDataUpdate.ciID);
                ciDataUpdate.setModifiedData(false);
            }
            else
            {
                // existing one has been deleted, undelete
                localCiData.setDeletedData(false);
                localCiData.setModifiedData(true);
            }
            bChanged = true;
        }
        else if (ciDataUpdate.isModifiedData())
        {
            if (null == localCiData)
            {
                ErrorLog.log("Incorrect flag state in PolicyGroupCIData.");
                ErrorLog.log(ciDataUpdate.toString());
                continue;
            }
            localCiData.setModifiedData(true);
            bChanged = true;
        }
        else
        {
            // Unrecognised flag combinations are only logged. They do not mark the group changed
            // or make the result false.
            ErrorLog.log("Unknown operation ID in PolicyGroupCI update.");
            ErrorLog.log(groupDataUpdate.toString());
        }
    }
    if (bChanged)
    {
        setModifiedData(true);
    }
    // if our group is now empty, neither persist it nor set in topoentity
    if (this.bNodeList.size() < 1)
    {
        this.setDeletedData(true);
    }
    return bRes;
}

protected PolicyGroupCIData findLocalCIData(PolicyGroupCIData ciData)
{
    // The ciID is unboxed here, so a null ciID throws NullPointerException.
    return this.findLocalCIData(ciData.ciID);
}

protected PolicyGroupCIData findLocalCIData(long ciID)
{
    PolicyGroupCIData local = null;
    if (null != pgciDataList)
    {
        for (PolicyGroupCIData test : pgciDataList)
        {
            // If two entries share an ID, the last one wins.
            if (ciID == test.ciID)
            {
                local = test;
            }
        }
    }
    return local;
}

/**
 * Only the rules and the ID list are written; the CI list is transient. After deserialization,
 * makeTransientObjects must be called before any CI operation.
 */
private void writeObject(java.io.ObjectOutputStream out)
    throws IOException
{
    out.writeObject(this.arrRules);
    // Count first, then each ID, which readObject mirrors. A null ID in the list throws on
    // unboxing.
    out.writeInt(this.bNodeList.size());
    for (Long ciID : bNodeList)
    {
        out.writeLong(ciID);
    }
}
private void readObject(java.io.ObjectInputStream in)
    throws IOException, ClassNotFoundException
{
    // Must read in the same order writeObject wrote.
    this.arrRules = (PolicyRuleData[]) in.readObject();
    this.bNodeList = new ArrayList<Long>();
    int nLen = in.readInt();
    for (int i = 0; i < nLen; ++i)
    {
        this.bNodeList.add(in.readLong());
    }
    this.pgciDataList = null;
}

//
// Accessors
//
    public List<Long> getBNodeList()
    {
        // Returns the live list, not a copy.
        return this.bNodeList;
    }
    public void addBNodeID(Long ciID)
    {
        this.addBNodeID(ciID, false);
    }
    /**
     * When creating a new PolicyGroup from the explorer side, the 'bNodeList' is
     * filled, but as an explorer object, that is where it stays. On receipt
     * at the server side, the 'bNodeList' is used to fill in the server-side transient
     * object list 'pgciDataList'.
     * Here, we provide a way to create a NEW PolicyGroupCIData object and add it to both lists.
     * @param ciID
     */
    public PolicyGroupCIData addBNodeID(Long ciID, boolean bMakeData)
    {
        // The ID is always added. With bMakeData the CI list must already exist; without it the
        // result is null.
        this.bNodeList.add(ciID);
        PolicyGroupCIData pgciData = null;
        if (bMakeData)
        {
            pgciData = new PolicyGroupCIData(this.groupID, ciID);
            this.pgciDataList.add(pgciData);
        }
        return pgciData;
    }

    public String toString()
    {
        String s = super.toString();
        for (int index = 0; index < 4; ++index)
        {
            s += " percentage[" + index + "]=" + getPercentage(index)
                + " threshold[" + index + "]=" + getThreshold(index)
                + " action[" + index + "]=" + getAction(index)
                + " alertType[" + index + "]=" + getAlertType(index);
        }

        if (null == pgciDataList)
        {
            s += " - BNodes[" + bNodeList.size() + "] not expanded yet):";
            for (Long ciID : bNodeList)
            {
                // Prints each ID in hex and again with the bits above 0x3fffffffffff cleared.
                s += "0x" + Long.toHexString(ciID)
                    + "(" + (ciID & 0x3fffffffffffL) + "), ";
            }
            s += "\n";
        }
        else
        {
            s += "\n    BNodes[" + bNodeList.size() + "]:\n";
            for (PolicyGroupCIData ciData : this.pgciDataList)
            {
                s += "    " + ciData.toString() + "\n";
            }
        }
        return s;
    }

    /**
     * Live list. It is null until makeTransientObjects runs, and again after deserialization.
     */
    public List<PolicyGroupCIData> getTransientPGCIDataList() { return this.pgciDataList; }

}
