/*
 * Extends the base policy type with a fixed array of four PolicyRuleData entries and exposes each
 * rule's percentage, threshold, action and alert type by index. Comparison, copying and toString
 * each handle the base fields first and then walk all four rules.
 */
package com.ca.sam.common.policy;

public class GenericRulePolicyTypeData extends AbstractPolicyTypeData {
	static final long serialVersionUID = 2500L;

	public static final short NUM_RULES = 4;

	/**
	 * The constructor fills all four slots with fresh rules, and later updates copy into them
	 * rather than replacing them; indices outside 0 to 3 throw ArrayIndexOutOfBoundsException.
	 */
	PolicyRuleData[] arrRules = new PolicyRuleData[NUM_RULES];

	public GenericRulePolicyTypeData() {
		for (int index = 0; index < NUM_RULES; ++index) {
			arrRules[index] = new PolicyRuleData();
		}
	}// ctor()

	/**
	 * Adds each rule's compareTo result to the base field difference count, so one differing base
	 * field plus one rule reporting 1 gives 2.
	 */
	public int compareTo(final PolicyTypeData ptData) {
		int iDiff = -1;
		if (ptData instanceof GenericRulePolicyTypeData) {
			GenericRulePolicyTypeData other = (GenericRulePolicyTypeData) ptData;
			iDiff = super.compareTo(ptData);
			if (-1 != iDiff) {
				for (int index = 0; index < NUM_RULES; ++index) {
					iDiff += arrRules[index].compareTo(other.getRuleData(index));
				}
			}
		}
		return iDiff;
	}// compareTo()

	public PolicyRuleData getRuleData(int index) {
		return arrRules[index];
	}// getRuleData()

	public Integer getPercentage(int index) {
		return arrRules[index].getPercentage();
	}

	public void setPercentage(int index, Integer percentage) {
		arrRules[index].setPercentage(percentage);
	}

	public Integer getThreshold(int index) {
		return arrRules[index].getThreshold();
	}

	public void setThreshold(int index, Integer threshold) {
		arrRules[index].setThreshold(threshold);
	}

	public Integer getAction(int index) {
		return arrRules[index].getAction();
	}

	public void setAction(int index, Integer action) {
		arrRules[index].setAction(action);
	}

	public PolicyRuleData.AlertType getAlertType(int index) {
		return arrRules[index].getAlertType();
	}

	public void setAlertType(int index, PolicyRuleData.AlertType alertType) {
		arrRules[index].setAlertType(alertType);
	}

	/**
	 * Copies rule contents into this object's own rule objects rather than sharing the other
	 * object's array; if the source is only a base type, the rules keep their current values.
	 */
	public void copyFrom(final AbstractPolicyTypeData aptData) {
		super.copyFrom(aptData);
		if (aptData instanceof GenericRulePolicyTypeData) {
			GenericRulePolicyTypeData other = (GenericRulePolicyTypeData) aptData;
			for (int index = 0; index < NUM_RULES; ++index) {
				arrRules[index].copyFrom(other.getRuleData(index));
			}
		}
	}// copyFrom()

	public String toString() {
		String text;
		text = super.toString();
		for (int index = 0; index < NUM_RULES; ++index) {
			text = text + " percentage[" + index + "]=" + this.getPercentage(index) + 
			" threshold[" + index + "]=" + this.getThreshold(index) + 
			" action[" + index + "]=" + this.getAction(index) + 
			" alertType[" + index + "]=" + this.getAlertType(index);
		}
		return text;
	}// toString()
}// class GenericRulePolicyTypeData
