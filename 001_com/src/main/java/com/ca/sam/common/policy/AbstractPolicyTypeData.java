/*
 * Base policy type record whose int id packs three fields: a relationship type, a propagation type
 * and a data option, each read by masking and shifting with constants from PolicyTypeData. Static
 * helpers pack and unpack such IDs and choose default data options. They also build default names
 * and descriptions from the relationship name in the default TypeRepository. Instance getters
 * apply the same helpers to the object's own id, and compareTo counts differing fields rather than
 * ordering them.
 */
package com.ca.sam.common.policy;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.util.log.ErrorLog;

import java.text.MessageFormat;

public class AbstractPolicyTypeData implements PolicyTypeData {
	static final long serialVersionUID = 2600L;

	protected int id;
	protected String name;
	protected String descr;
	protected boolean isDefault;
	protected boolean isAutoMaint;

	/**
	 * Isolates the relationship bits with MASK_RELATION and shifts them down to give the
	 * relationship type number.
	 */
	public static final int getRelationType(final int policyTypeID) {
		return ((policyTypeID & PolicyTypeData.MASK_RELATION) >> PolicyTypeData.SHIFT_BITS_RELATION);
	}// getRelationType()

	/**
	 * Masks and shifts the propagation bits, then maps the resulting number to its enum constant
	 * through fromOrdinal.
	 */
	public static final PolicyTypeData.PROPAGATION_TYPE getPropagationType(
			final int policyTypeID) {
		return PolicyTypeData.PROPAGATION_TYPE
				.fromOrdinal((policyTypeID & PolicyTypeData.MASK_POLICY) >> PolicyTypeData.SHIFT_BITS_POLICY);
	}// getPropagationType()

	/**
	 * No shift is applied to the option bits here, so unpacking matches makePolicyTypeID only
	 * while SHIFT_BITS_OPTION is zero.
	 */
	public static final PolicyTypeData.DATA_OPTION getDataOption(
			final int policyTypeID) {
		return PolicyTypeData.DATA_OPTION.fromOrdinal(policyTypeID & PolicyTypeData.MASK_OPTION);
	}// getDataOption()

	// Relation type 65535 marks a template (default) policy type.
	public static final boolean isTemplateID(final int policyTypeID) {
		return (PolicyTypeData.TEMPLATE_RELATION_ID == getRelationType(policyTypeID));
	}// isTemplateID()

	public static String idToString(final int policyTypeID) {
		return "id=" + policyTypeID + "(" + getRelationType(policyTypeID)
				+ "," + getPropagationType(policyTypeID) + ","
				+ getDataOption(policyTypeID) + ")";
	}// idToString()

	/**
	 * Inverse of the three getters: it shifts each part into its field and ORs them together.
	 * getRelationType(makePolicyTypeID(r, p, d)) yields r only while r fits in the relationship
	 * field; larger values spill into the neighbouring bits.
	 */
	public static final int makePolicyTypeID(final int relTypeID,
			final PROPAGATION_TYPE propagType, final DATA_OPTION dataOption) {
		return ((relTypeID << PolicyTypeData.SHIFT_BITS_RELATION) | (propagType.ordinal() << PolicyTypeData.SHIFT_BITS_POLICY) | (dataOption
				.ordinal() << PolicyTypeData.SHIFT_BITS_OPTION));
	}// makePolicyTypeID()

	public static int makeDefaultPolicyTypeID(final DATA_OPTION dataOption) {
		return makePolicyTypeID(PolicyTypeData.TEMPLATE_RELATION_ID, PROPAGATION_TYPE.NONE, dataOption);
	}// makeDefaultPolicyTypeID()

	/**
	 * Pairs the given propagation with its default option from getDefaultPolicyOption under the
	 * template relationship ID.
	 */
	public static int makeDefaultPolicyTypeID(final PROPAGATION_TYPE propagType) {
		DATA_OPTION dataOption = getDefaultPolicyOption(propagType);
		return makePolicyTypeID(PolicyTypeData.TEMPLATE_RELATION_ID, propagType, dataOption);
	}// makeDefaultPolicyTypeID()

	/**
	 * OPERATIVE defaults to THRESHOLD and CUSTOM to ANY; PRED_SUCC, BOUND, CONTAINS and AGGREGATE
	 * default to NONE. Any other value is logged and also gets NONE.
	 */
	public static DATA_OPTION getDefaultPolicyOption(
			final PROPAGATION_TYPE propagType) {
		DATA_OPTION defaultOption;

		if (propagType == PROPAGATION_TYPE.OPERATIVE) {
			defaultOption = DATA_OPTION.THRESHOLD;
		} else if (propagType == PROPAGATION_TYPE.PRED_SUCC) {
			defaultOption = DATA_OPTION.NONE;
		} else if (propagType == PROPAGATION_TYPE.BOUND) {
			defaultOption = DATA_OPTION.NONE;
		} else if (propagType == PROPAGATION_TYPE.CUSTOM) {
			defaultOption = DATA_OPTION.ANY;
		} else if (propagType == PROPAGATION_TYPE.CONTAINS) {
			defaultOption = DATA_OPTION.NONE;
		} else if (propagType == PROPAGATION_TYPE.AGGREGATE) {
			defaultOption = DATA_OPTION.NONE;
		} else {
			ErrorLog
					.log("Cannot determine default data option for PROPAGATION_TYPE. Name="
							+ propagType.name());
			defaultOption = DATA_OPTION.NONE;
		}
		return (defaultOption);
	}// getDefaultPolicyOption()

	/**
	 * Looks up the relationship type for the id's relation bits and formats the short
	 * relation/propagation/option form; any exception, such as a failed lookup, is logged and an
	 * empty string is returned.
	 */
	public static String makeDefaultPolicyTypeName(final int policyTypeID) {
		String strName = "";
		try {
			TypeRepository typeRepo = TypeRepository.Context
					.getDefaultRepository();

			USMRelationshipType rel = typeRepo
					.getRelationshipType(getRelationType(policyTypeID));

			strName = formatDefaultPolicyTypeString(true, rel.getName(),
					getPropagationType(policyTypeID), getDataOption(
							policyTypeID));
		} catch (final Exception ex) {
			ErrorLog.logException(
					"Cannot create default name for PolicyType. ID="
							+ String.valueOf(policyTypeID), ex, true);
		}
		return (strName);
	}// makeDefaultPolicyTypeName()

	/**
	 * Example: (true, "uses", OPERATIVE, THRESHOLD) gives "uses/OPERATIVE/THRESHOLD", while false
	 * gives "Relationship:uses, Propagation:OPERATIVE, Data:THRESHOLD".
	 */
	public static String formatDefaultPolicyTypeString(
			final boolean bAbbreviate, final String relSemantic,
			final PROPAGATION_TYPE propagation, final DATA_OPTION data) {
		return (MessageFormat
				.format(
						(bAbbreviate ? "{0}/{1}/{2}"
								: "Relationship:{0}, Propagation:{1}, Data:{2}"),
						relSemantic, propagation.name(), data.name()));
	}// formatDefaultPolicyTypeString()

	/**
	 * Same lookup as makeDefaultPolicyTypeName but with the long labelled format; failures are
	 * also logged and yield an empty string.
	 */
	public static String makeDefaultPolicyTypeDescr(final int policyTypeID) {
		String strName = "";
		try {
			TypeRepository typeRepo = TypeRepository.Context
					.getDefaultRepository();

			USMRelationshipType rel = typeRepo
					.getRelationshipType(getRelationType(policyTypeID));

			strName = formatDefaultPolicyTypeString(false, rel.getName(),
					getPropagationType(policyTypeID), getDataOption(
							policyTypeID));
		} catch (final Exception ex) {
			ErrorLog.logException(
					"Cannot create default descr for PolicyType. ID="
							+ String.valueOf(policyTypeID), ex, true);
		}
		return (strName);
	}// makeDefaultPolicyTypeDescr()

	/**
	 * Equality test only: it returns 0 when both are null or hold the same value and 1 otherwise,
	 * including when just one is null. It never returns a negative number.
	 */
	public static int compareInt(final Integer first, final Integer second) {
		int iDiff = 1;
		if ((null == first) && (null == second)) {
			iDiff = 0;
		} else {
			if ((null != first) && (null != second)) {
				iDiff = (first.intValue() == second.intValue()) ? 0 : 1;
			}
		}
		return iDiff;
	}// compareInt()

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isAutoMaint() {
		return this.isAutoMaint;
	}

	public void setAutoMaint(boolean isAutoMaint) {
		this.isAutoMaint = isAutoMaint;
	}

	/**
	 * Counts how many of the five fields differ, so 0 means equal and 5 means all differ;
	 * differing only in name and isDefault gives 2. Returns -1 for other PolicyTypeData kinds, and
	 * name and descr must be non-null.
	 */
	public int compareTo(final PolicyTypeData ptData) {
		int iDiff = -1;
		if (ptData instanceof AbstractPolicyTypeData) {
			iDiff = 0;
			AbstractPolicyTypeData other = (AbstractPolicyTypeData) ptData;

			iDiff += (this.id == other.id) ? 0 : 1;
			iDiff += (this.name.equals(other.name)) ? 0 : 1;
			iDiff += (this.descr.equals(other.descr)) ? 0 : 1;
			iDiff += (this.isDefault == other.isDefault) ? 0 : 1;
			iDiff += (this.isAutoMaint == other.isAutoMaint) ? 0 : 1;
		}
		return iDiff;
	}// compareTo()

	/**
	 * Copies the five base fields; subclasses call this first and then copy their own state.
	 */
	public void copyFrom(final AbstractPolicyTypeData aptData) {
		this.id = aptData.id;
		this.name = aptData.name;
		this.descr = aptData.descr;
		this.isDefault = aptData.isDefault;
		this.isAutoMaint = aptData.isAutoMaint;
	}// copyFrom()

	public String getI18nKey() {
		// *** NOTE: Since PolicyType tokens are defined in terms of other i18n
		//           values, all usages of this value must NOT do
		//           MessageFormat or ResourceManager.formatString() !!!
		return "com.ca.sam.common.PolicyType." + name;
	}// getI18nKey()

	/**
	 * True when the relation bits of this type's id equal TEMPLATE_RELATION_ID.
	 */
	public boolean isTemplate() {
		return isTemplateID(id);
	}// isTemplate()

	public int getRelationType() {
		return getRelationType(id);
	}// getRelationType()

	public PROPAGATION_TYPE getPropagationType() {
		return getPropagationType(id);
	}// getPropagationType()

	public DATA_OPTION getDataOption() {
		return getDataOption(id);
	}// getDataOption()

	public String toString() {
		String text;
		text = idToString(id) + " name='" + name + "' description='" + descr
				+ "' isDefault='" + isDefault + "' isAutoMaint='" + isAutoMaint
				+ "'";
		return text;
	}// toString()
}// class AbstractPolicyTypeData
