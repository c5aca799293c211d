/*
 * Policy group record for operative policies that adds an integer threshold to the relationship
 * policy fields. Instances are seeded from an OperativePolicyTypeData template and updated from
 * edited copies with change tracking. Their temporary CI and group IDs are then swapped for
 * persisted ones, and each record is sorted into the create, update or delete list of a
 * PolicyPersistInfo.
 */
package com.ca.sam.common.policy;

import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.common.topology.servlet.PolicyPersistInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class OperativePolicyData extends RelationshipPolicyData {
    static final long serialVersionUID = 2500L;

    protected Integer threshold;

    public Integer getThreshold() {
        return threshold;
    }

    public void setThreshold(Integer threshold) {
        this.threshold = threshold;
    }

    /**
     * Deleted data yields no view. Otherwise the copy takes every field including the group ID,
     * and because this is statically an OperativePolicyData the overload that also copies
     * threshold is chosen.
     */
    public AbstractPolicyData createView(final boolean bDetail) {
        OperativePolicyData view;
        if (this.isDeletedData())
            return null;
        view = new OperativePolicyData();
        view.copyAtomData(this, true);
        return view;
    }// createView()

    /**
     * Overloads rather than overrides the base method because the parameter type differs, so only
     * calls whose argument is statically an OperativePolicyData reach this version.
     */
    protected boolean copyAtomData(final OperativePolicyData other, final boolean bIncludeID) {
        boolean bChanged = super.copyAtomData(other, bIncludeID);
        if (propNotEqual(this.threshold, other.threshold)) {
            this.threshold = other.threshold;
            bChanged = true;
        }
        return bChanged;
    }// copyAtomData()

    /**
     * Copies the type ID, name, description, relation type and threshold from the template; it
     * leaves the group ID and change flags untouched and always returns true.
     */
    public boolean fromDefault(final OperativePolicyTypeData opDefault) {
        this.typeID = opDefault.getId();
        this.groupName = opDefault.getName();
        this.groupDescr = opDefault.getDescr();
        this.usmRelTypeID = opDefault.getRelationType();
        this.threshold = opDefault.getThreshold();
        return true;
    }// fromDefault()

    /**
     * Copies everything except the group ID and sets the modified flag only if a field actually
     * changed; the result is always true.
     */
    public boolean applyUpdates(final OperativePolicyData policyUpdate) {
        boolean bRes = true;
        boolean bChanged = this.copyAtomData(policyUpdate, false);
        if (bChanged) {
            this.setModifiedData(true);
        }
        return bRes;
    }// applyUpdates()

    /**
     * Each do-while(false) runs once so a missing mapping can return early. IDs already persisted
     * are kept and others are replaced from the map; the first unmapped ID is logged and returns
     * false, leaving earlier replacements in place.
     */
    public boolean adjustCiIDs(final Map<Long, Long> idLookupMap) {
        if (false == NodeData.isPersistedID(aNodeID))
            do {
                Long newID = idLookupMap.get(this.aNodeID);
                if (null == newID) {
                    ErrorLog.log("Cannot lookup persisted aNodeID for CI. ciID=" + this.aNodeID);
                    return false;
                }
                aNodeID = newID.longValue();
            } while (false);

        if (false == NodeData.isPersistedID(bNodeID))
            do {
                Long newID = idLookupMap.get(this.bNodeID);
                if (null == newID) {
                    ErrorLog.log("Cannot lookup persisted bNodeID for CI. ciID=" + this.bNodeID);
                    return false;
                }
                bNodeID = newID.longValue();
            } while (false);

        if (false == NodeData.isPersistedID(serviceID))
            do {
                Long newID = idLookupMap.get(this.serviceID);
                if (null == newID) {
                    ErrorLog.log("Cannot lookup persisted serviceID for CI. ciID=" + this.serviceID);
                    return false;
                }
                serviceID = newID.longValue();
            } while (false);

        return true;
    }// adjustCiIDs()

    /**
     * Only a group ID that is not yet persisted may be replaced; a persisted one is logged and
     * left unchanged.
     */
    public boolean adjustPersistedID(long lPersistedID) {
        boolean bRes = true;
        if (NodeData.isPersistedID(groupID)) {
            ErrorLog.log("Attempt to reassign PolicyGroupID in PolicyGroup object. policyGroup=\n"
                    + this.toString());
            bRes = false;
        } else {
            this.groupID = lPersistedID;
        }
        return bRes;
    }// adjustPersistedID()

    /**
     * Flagged data goes to at most one list: deleted and not new goes to delGroupIDList, new goes
     * to creGroupDataList, and otherwise modified goes to updGroupDataList. Data that is both new
     * and deleted is added nowhere.
     */
    public boolean addToPersistInfo(final PolicyPersistInfo persistInfo) {
        boolean bRes = true;
        if (this.hasFlags()) {
            if (this.isDeletedData()) {
                if (!this.isNewData()) {
                    persistInfo.delGroupIDList.add(this.groupID);
                }
            } else {
                if (this.isNewData()) {
                    persistInfo.creGroupDataList.add(this);
                } else {
                    if (this.isModifiedData()) {
                        persistInfo.updGroupDataList.add(this);
                    }
                }
            }
        }
        return bRes;
    }// addToPersistInfo()

    /**
     * Writes only this class's threshold, which must be non-null; Java serialization calls each
     * serializable ancestor's own writeObject for that ancestor's fields.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(threshold.intValue());
    }// writeObject()

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        threshold = in.readInt();
    }// readObject()

    public String toString() {
        String text;
        text = super.toString() + " threshold=" + threshold;
        return text;
    }// toString()
}// class OperativePolicyData
