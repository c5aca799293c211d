/*
 * Holds the on/off flag of every display feature for each of six display modes. A static table
 * gives one row per feature and one column per mode. The static initializers run in textual order:
 * the first adjusts the low-fidelity decal row, and the second then builds one shared instance per
 * mode, fetched through getSet. Each instance copies its mode's column into an array indexed by
 * feature ordinal, and the isOn, isOff and getValue queries read that array.
 */
package com.ca.sam.client.topology.action;

/**
 * DisplayControlSet has display control bit sets for specific display modes.
 */
public class DisplayControlSet implements DisplayFeatureIDs {

	public enum SetIDs {
		VIEW_SIMPLE,	// 0
		VIEW_COMPLEX,	// 1
		VIEW_COMPLLB,	// 2
		EDIT,			// 3
		EDIT_LABEL,		// 4
		EDIT_TEST		// 5
	}
	/**
	 * Flag values stored in the table; isOn and isOff treat any value other than T as off.
	 */
	private static final int T = 1;
	private static final int F = 0;
	
	/**
	 * Row order need not match DFID order, because each row is stored at its own feature ID, but
	 * the constructor reads as many rows as there are DFID values.
	 */
	private static final DFFlags[] s_dfInit = {
	// flag columns follow the SetIDs order:              					   V_SIMP  V_COMP  V_CPLB  EDIT    ED_LABL ED_TEST
											  		new DFFlags(DFID.REL_TYPE,            0,      T,      T,      T,      T,      T) ,
											  		new DFFlags(DFID.ROOT_CAUSE,          T,      T,      T,      F,      F,      T) ,
											  		new DFFlags(DFID.REL_NAME,            F,      F,      T,      F,      T,      F) ,
											  		new DFFlags(DFID.REL_SIGNIF,          F,      F,      F,      T,      T,      T) ,
											  		new DFFlags(DFID.NODE_IMPACT_LABEL,   T,      T,      T,      F,      F,      T) ,
											  		new DFFlags(DFID.NODE_IMPACT_VALUE,   F,      T,      T,      F,      F,      T) ,
											  		new DFFlags(DFID.NODE_SEVERITY,       T,      T,      T,      F,      F,      T) ,
											 		new DFFlags(DFID.NODE_LOFI_DECAL,     F,      T,      T,      F,      F,      F) //TODO:  only when lofi mode
											};	

	static {
		// Sets the decal flag on for both complex view modes, overwriting those table cells; the
		// loop stops at the first matching row.
		boolean bShowLoFi = true;	
			// set lo fi decals for the complex views
		for (DFFlags flags : s_dfInit) {
			if (flags.getFeatureID() == DFID.NODE_LOFI_DECAL.ordinal()) {
				flags.setFeatureFlag(DisplayControlSet.SetIDs.VIEW_COMPLEX.ordinal(), bShowLoFi ? T : F);
				flags.setFeatureFlag(DisplayControlSet.SetIDs.VIEW_COMPLLB.ordinal(), bShowLoFi ? T : F);
				break;
			}
		}
	}

	private static DisplayControlSet[] s_controlSets = new DisplayControlSet[SetIDs.values().length];
	static {
		for (SetIDs setID : SetIDs.values()) {
			s_controlSets[setID.ordinal()] = new DisplayControlSet(s_dfInit, setID);
		}
	}

	public static DisplayControlSet getSet(SetIDs set) {
		return s_controlSets[set.ordinal()];
	}

	SetIDs 	displaySet;
	int[] 	setFlags;

	/**
	 * For each row, the cell in this mode's column is stored at the row's feature index; for
	 * example, EDIT (ordinal 3) copies the ROOT_CAUSE row's F into setFlags[1].
	 */
	public DisplayControlSet(DFFlags[] sets, SetIDs set) {
		displaySet = set;
		setFlags = new int[DFID.values().length];
		for (int iSet = 0; iSet < setFlags.length; iSet++) {
			DFFlags valSet = sets[iSet];
			setFlags[valSet.getFeatureID()] = valSet.getFeatureFlag(displaySet.ordinal());
		}
	}

	public SetIDs getSetID() {
		return displaySet;
	}

	public String getSetName() {
		return displaySet.name();
	}

	public int getValue(DFID featureID) {
		return setFlags[featureID.ordinal()];
	}

	/**
	 * An index outside the DFID range throws ArrayIndexOutOfBoundsException.
	 */
	public int getValue(int iFeatureID) {
		return setFlags[iFeatureID];
	}

	public boolean isOn(int iFeatureID) {
		return (T == setFlags[iFeatureID]);
	}

	public boolean isOff(int iFeatureID) {
		return (T != setFlags[iFeatureID]);
	}

	public boolean isOn(DFID featureID) {
		return (T == setFlags[featureID.ordinal()]);
	}

	public boolean isOff(DFID featureID) {
		return (T != setFlags[featureID.ordinal()]);
	}

}
