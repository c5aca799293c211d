/*
 * Base for policy group records that holds the group fields shared by its subclasses. Each new
 * instance gets a temporary ID flagged by a high bit until adjustPersistedID replaces it.
 * copyAtomData copies fields between instances and reports whether anything changed, and
 * subclasses build views and updates on it. Serialization writes the eight fields by hand in a
 * fixed order that readObject mirrors.
 */
package com.ca.sam.common.policy;

import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.PersistableData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class AbstractPolicyData extends PersistableData implements
		Serializable {
	static final long serialVersionUID = 2600L;

	/**
	 * Bit 28 (0x10000000) marks an ID as temporary; hasTempID tests it and toString masks it off.
	 */
	protected static final long s_tempFlag = 0x10000000;
	/**
	 * Counter behind nextTempGroupID, shared by every instance in the JVM; being static it is not
	 * serialized and starts again at 0 in each process.
	 */
	protected static long s_tempGroupID = 0;
	protected static final short NUM_RULES = 4;

	// Use Java primitive wrappers so they can be set to 'null' meaning not
	// present or unknown.
	protected Long groupID;
	protected String groupName;
	protected Integer typeID;
	protected String groupDescr;
	protected Integer usmRelTypeID;
	protected Long serviceID;
	protected Long aNodeID;
	protected Boolean isAutoMaint;

	/**
	 * True when first is null or differs from second; a null first counts as different even if
	 * second is also null, so copyAtomData copies it and reports a change.
	 */
	protected static boolean propNotEqual(final Object first,
			final Object second) {
		return (null == first || false == first.equals(second));
	}// propNotEqual()

	/**
	 * Pre-increments the counter and sets the flag: the first call returns 1 | 0x10000000 =
	 * 0x10000001, the second 0x10000002.
	 */
	public static long nextTempGroupID() {
		return ((++s_tempGroupID) | s_tempFlag);
	}// nextTempGroupID()

	/**
	 * Every new instance gets a fresh temporary group ID, empty strings and -1 placeholders, so no
	 * field starts null.
	 */
	protected AbstractPolicyData() {
		groupID = nextTempGroupID();
		groupName = "";
		typeID = 0;
		groupDescr = "";
		usmRelTypeID = -1;
		serviceID = -1L;
		aNodeID = -1L;
		isAutoMaint = false;
	}// ctor()

	public abstract AbstractPolicyData createView(final boolean bDetail);

	public abstract boolean adjustPersistedID(long lPersistedID);

	/**
	 * Copies each field of other that propNotEqual reports as different and returns true if at
	 * least one was copied; with bIncludeID false this object keeps its own group ID.
	 */
	protected boolean copyAtomData(final AbstractPolicyData other,
			final boolean bIncludeID) {
		boolean bChanged = false;
		if (bIncludeID && propNotEqual(groupID, other.groupID)) {
			groupID = other.groupID;
			bChanged = true;
		}
		if (propNotEqual(groupName, other.groupName)) {
			groupName = other.groupName;
			bChanged = true;
		}
		if (propNotEqual(typeID, other.typeID)) {
			typeID = other.typeID;
			bChanged = true;
		}
		if (propNotEqual(groupDescr, other.groupDescr)) {
			groupDescr = other.groupDescr;
			bChanged = true;
		}
		if (propNotEqual(usmRelTypeID, other.usmRelTypeID)) {
			usmRelTypeID = other.usmRelTypeID;
			bChanged = true;
		}
		if (propNotEqual(serviceID, other.serviceID)) {
			serviceID = other.serviceID;
			bChanged = true;
		}
		if (propNotEqual(aNodeID, other.aNodeID)) {
			aNodeID = other.aNodeID;
			bChanged = true;
		}
		if (propNotEqual(isAutoMaint, other.isAutoMaint)) {
			isAutoMaint = other.isAutoMaint;
			bChanged = true;
		}
		return bChanged;
	}// copyAtomData()

	/**
	 * When the type's propagation is NONE the result is only the localized data option text;
	 * otherwise the localized propagation and option texts fill the policytype token pattern.
	 */
	public String getTokenizedTypeDescr() {
		int polTypeID = getTypeID();
		String strDescr = "";

		String strDataOpt = ResourceManager
				.getString(AbstractPolicyTypeData.getDataOption(polTypeID)
						.getI18nKey());
		PolicyTypeData.PROPAGATION_TYPE propType = AbstractPolicyTypeData
				.getPropagationType(polTypeID);
		if (propType == PolicyTypeData.PROPAGATION_TYPE.NONE) {
			strDescr = strDataOpt;
		} else {
			strDescr = ResourceManager.formatString(
					"com.ca.sam.common.policytype.token", new Object[] {
							ResourceManager.getString(propType.getI18nKey()),
							strDataOpt });
		}
		return strDescr;
	}// getTokenizedTypeDescr()

	/**
	 * Requires a non-null groupID; for example 0x10000001 gives true, while an ID without bit 28
	 * gives false.
	 */
	public boolean hasTempID() {
		return (0 != (groupID.longValue() & s_tempFlag));
	}// hasTempID()

	public Long getGroupID() {
		return groupID;
	}

	public void setGroupID(Long groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Integer getTypeID() {
		return typeID;
	}

	public void setTypeID(Integer typeID) {
		this.typeID = typeID;
	}

	public String getGroupDescr() {
		return groupDescr;
	}

	public void setGroupDescr(String groupDescr) {
		this.groupDescr = groupDescr;
	}

	public Long getServiceID() {
		return serviceID;
	}

	public void setServiceID(Long serviceID) {
		this.serviceID = serviceID;
	}

	public Integer getUsmRelTypeID() {
		return usmRelTypeID;
	}

	public void setUsmRelTypeID(Integer usmRelTypeID) {
		this.usmRelTypeID = usmRelTypeID;
	}

	public Long getANodeID() {
		return aNodeID;
	}

	public void setANodeID(Long nodeID) {
		this.aNodeID = nodeID;
	}

	public Boolean getIsAutoMaint() {
		return this.isAutoMaint;
	}

	public void setIsAutoMaint(Boolean isAutoMaint) {
		this.isAutoMaint = isAutoMaint;
	}

	/**
	 * Writes the eight fields in a fixed order that readObject must read back identically; every
	 * wrapper field must be non-null, because each one is unboxed here.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(groupID.longValue());
		out.writeUTF(groupName);
		out.writeInt(typeID.intValue());
		out.writeUTF(groupDescr);
		out.writeLong(serviceID.longValue());
		out.writeInt(usmRelTypeID.intValue());
		out.writeLong(aNodeID.longValue());
		out.writeBoolean(isAutoMaint.booleanValue());
	}// writeObject()

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		groupID = in.readLong();
		groupName = in.readUTF();
		typeID = in.readInt();
		groupDescr = in.readUTF();
		serviceID = in.readLong();
		usmRelTypeID = in.readInt();
		aNodeID = in.readLong();
		isAutoMaint = in.readBoolean();
	}// readObject()

	/**
	 * For a temporary ID the flag is masked off to show the counter, so 0x10000001 prints
	 * groupID=268435457(temp=1).
	 */
	public String toString() {
		String text;
		text = super.getDump() + " groupID="
				+ Long.toString(groupID.longValue())
				+ ((hasTempID()) ? "(temp="
						+ Long.toString(~s_tempFlag & groupID.longValue())
						+ ")" : "") + " usmRelTypeID=" + usmRelTypeID
				+ " groupName='" + groupName + "' typeID="
				+ AbstractPolicyTypeData.idToString(typeID.intValue())
				+ " groupDescr='" + groupDescr + "' serviceID=0x"
				+ Long.toHexString(serviceID) + " aNodeID=0x"
				+ Long.toHexString(aNodeID) + " isAutoMaint=" + isAutoMaint;
		return text;
	}// toString()
}// class AbstractPolicyData
