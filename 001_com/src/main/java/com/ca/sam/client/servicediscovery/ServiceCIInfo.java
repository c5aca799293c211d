/*
 * Holds one service's name, the model handle of its dynamic group, a search-state value, a
 * security descriptor with a modified flag, and a 24x7 schedule flag. setSecurityDescr records
 * edits and marks them as modified, while resetSecurityDescr loads a value and leaves it unmarked.
 * clone, copyFrom and isEqualTo each handle a different subset of the fields, so check all three
 * when adding one.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.util.common.CsModelHandle;

// Utility class to hold ServiceID and associated data values
// plus UI and data manipulation helper data
public class ServiceCIInfo implements Cloneable {
	private String serviceName;
	/**
	 * Negative markers kept in mhSearchHandle in place of a real search handle, and compared by
	 * exact double equality.
	 */
	public final static double MH_SRCH_NONE = -1.0;	// no search handle
	public final static double MH_SRCH_SUCCESS = -2.0; // search succeeded
	public final static double MH_SRCH_FAILED = -3.0; // search failed
	public final static double MH_SRCH_MULTRES = -4.0; // search returned multiple results
	private CsModelHandle mhDynGrpCI;
	private double mhSearchHandle;
	private String securityDescr;
	private boolean bModSec;
	private boolean bSchedule24x7;

	public ServiceCIInfo(String svcName) {
		this.serviceName = svcName;
		this.mhDynGrpCI = null;
		this.mhSearchHandle = MH_SRCH_NONE;
		// Starting with an empty string rather than null lets setSecurityDescr call equals without
		// a null check.
		this.securityDescr = "";
		this.bModSec = false;
		this.bSchedule24x7 = true;
	}
	public boolean isbSchedule24x7() {
		return bSchedule24x7;
	}
	public void setbSchedule24x7(boolean bSchedule24x7) {
		this.bSchedule24x7 = bSchedule24x7;
	}
	@Override
	public ServiceCIInfo clone() {
		// The copy keeps the name, group handle and descriptor but restarts at MH_SRCH_NONE with
		// the modified flag cleared. bSchedule24x7 is not copied, so the copy takes the
		// constructor default, true.
		ServiceCIInfo cloneInfo = new ServiceCIInfo(new String(this.serviceName));
		cloneInfo.mhDynGrpCI = new CsModelHandle(this.mhDynGrpCI);
		cloneInfo.mhSearchHandle = MH_SRCH_NONE;
		cloneInfo.securityDescr = new String(this.securityDescr);
		cloneInfo.bModSec = false;
		return cloneInfo;
	}
	/**
	 * Copies neither serviceName nor bSchedule24x7, and shares the other object's CsModelHandle
	 * reference.
	 */
	public void copyFrom(ServiceCIInfo other) {
		this.mhDynGrpCI = other.mhDynGrpCI;
		this.mhSearchHandle = other.mhSearchHandle;
		this.securityDescr = other.securityDescr;
		this.bModSec = other.bModSec;
	}
	/**
	 * Ignores search state, modified flag and schedule flag, and a null field matches only null.
	 */
	public boolean isEqualTo(ServiceCIInfo other) {
		return this.compareStrings(this.serviceName, other.serviceName)
		&& this.compareHandles(this.mhDynGrpCI,  other.mhDynGrpCI)
		&& this.compareStrings(this.securityDescr, other.securityDescr);
	}
	private boolean compareStrings(String s1, String s2) {
		return null != s1 ? s1.equals(s2) : s2 == null;
	}
	private boolean compareHandles(CsModelHandle h1, CsModelHandle h2) {
		return null != h1 ? h1.equals(h2) : h2 == null;
	}
	public String getServiceName() { return serviceName; }
	public boolean isModSec() { return bModSec; }
	private void setModSec(boolean bModSec) { this.bModSec = bModSec; }
	public CsModelHandle getDynamicGroupModelHandle() { return mhDynGrpCI; }
	public void setDynamicGroupModelHandle(CsModelHandle mh) { mhDynGrpCI = mh; }
	public double getMhSearchHandle() { return mhSearchHandle; }
	public void setMhSearchHandle(double mhSearchHandle) { this.mhSearchHandle = mhSearchHandle; }
	public String getSecurityDescr() { return securityDescr; }
	/**
	 * A null value or an unchanged value, such as "" replaced by "", returns false and changes
	 * nothing.
	 */
	public boolean setSecurityDescr(String newSecurityDescr) {
		if (null != newSecurityDescr && !this.securityDescr.equals(newSecurityDescr)) {
			this.securityDescr = newSecurityDescr;
			this.setModSec(true);
			return true;
		}
		return false;
	}
	public void resetSecurityDescr(String newSecurityDescr) {
		this.securityDescr = newSecurityDescr;
		this.setModSec(false);
	}
	// for debugging
	@Override
	public String toString() {
		return this.getClass().getSimpleName()
				+": serviceName='"+this.serviceName+"'"
				+" mhDynGrpCI="+this.mhDynGrpCI
				+" mhSearchHandle="+this.mhSearchHandle
				+" securityDescr='"+this.securityDescr+"'"
				+" bModSec="+this.bModSec;
	}
}
