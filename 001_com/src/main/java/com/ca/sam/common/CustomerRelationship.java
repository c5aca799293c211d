/*
 * Extends an Association with a child kind, a USM association type and an inherited flag. The
 * three-argument constructor picks the child kind from the left handle's model type. The other
 * constructors set the kind directly or default it to a service item, and toString(indent) appends
 * the extra fields to the parent's text.
 */
package com.ca.sam.common;

import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.common.CsModelHandle;

public class CustomerRelationship  extends Association {

	private static final long serialVersionUID = 1L;
	private int childType;
	private int usmAssociationType;
	private boolean inherited;

	public static final int SERVICE_MH = 0; //service item
	public static final int CUSTOMER_MH = 1;  // child is customer

	/**
	 * With no argument, the child is a service item.
	 */
	public CustomerRelationship(){
		this.childType = SERVICE_MH;
	}

	public CustomerRelationship(int newType){
		this.childType = newType;
	}

	/**
	 * Passes the relation and both handles to Association first; only leftMH is checked when
	 * choosing childType.
	 */
	public CustomerRelationship(int relationID, CsModelHandle leftMH, CsModelHandle rightMH) {
    	super(relationID, leftMH, rightMH);
        // 939524096 is the customer model type
        if ( leftMH.getMTypeID() == 939524096)
        	childType = CUSTOMER_MH;
        else 
			childType = SERVICE_MH;
    }

	public int getChildType() {
		return this.childType;
	}
	public void setChildType(int newType){
		this.childType = newType;
	}

	/**
	 * @return the usmAssociationType
	 */
	public int getUsmAssociationType() {
		return usmAssociationType;
	}

	/**
	 * @param t the usmAssociationType to set
	 */
	public void setUsmAssociationType(int t) {
		this.usmAssociationType = t;
	}

	/**
	 * @return the inherited
	 */
	public boolean isInherited() {
		return inherited;
	}

	/**
	 * @param inherited the inherited to set
	 */
	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	// ===============================================================================
	//                                           toString
	// ===============================================================================
	public String toString(String indent) {
		// Example: childType CUSTOMER_MH and usmAssociationType 16 append ", ChildType: 0x1,
		// USMAssociationType: 0x10, inherited: false".
		String s = super.toString(indent);
		s += ", ChildType: 0x" + Long.toHexString(childType);
		s += ", USMAssociationType: 0x" + Integer.toHexString(usmAssociationType);
		s += ", inherited: " + inherited;
		return s;
	}
	
}
