/*
 * Four-rule policy type that adds no state of its own; compareTo returns -1 unless the other
 * object is also of this class and otherwise counts differences as GenericRulePolicyTypeData does.
 */
package com.ca.sam.common.policy;

public class CustomConfigPolicyTypeData extends GenericRulePolicyTypeData {
	static final long serialVersionUID = 2500L;

	public CustomConfigPolicyTypeData() {
		super();
	}// ctor()

	public void copyFrom(final AbstractPolicyTypeData aptData) {
		super.copyFrom(aptData);
	}// copyFrom()

	public int compareTo(final PolicyTypeData ptData) {
		int iDiff = -1;
		if (ptData instanceof CustomConfigPolicyTypeData) {
			iDiff = super.compareTo(ptData);
		}
		return iDiff;
	}// compareTo()

	public String toString() {
		return super.toString();
	}// toString()
}// class CustomConfigPolicyTypeData
