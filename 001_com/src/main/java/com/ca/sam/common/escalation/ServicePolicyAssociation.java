package com.ca.sam.common.escalation;

import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.common.CsModelHandle;

/**
 * This class extends the topology model Association class with a type
 * (service or queue), a sequence and a global policy flag.
 *
 */
public class ServicePolicyAssociation extends Association {
	private static final long serialVersionUID = 1L;

	private int type;
    /**
     * Defaults to false.
     */
    private boolean applyGlobalPolicy;  // whether this Queue MH will apply to global policy or not
    /**
     * Defaults to 0.
     */
    private int sequence;   // sequence of this SVC Association in the list of SVC Associations associated with this queue


	public static final int SERVICE_MH = 0;
	public static final int QUEUE_MH = 1;

	public ServicePolicyAssociation() {
		// The no-argument form is typed as a service.
		this.type = SERVICE_MH;
	}

	/**
	 * newType is stored without checking that it is SERVICE_MH or QUEUE_MH.
	 */
	public ServicePolicyAssociation(int newType){
		type = newType;
	}

	public ServicePolicyAssociation(int relationID, CsModelHandle leftMH, CsModelHandle rightMH)
	{
		// The type depends only on the left handle, which must be non-null. Every other model type
		// counts as a service.
		super(relationID, leftMH, rightMH);
		// model type id of a queue
		if(leftMH.getMTypeID() == 872415232)
			type = QUEUE_MH;
		else
			type = SERVICE_MH;
	}

    public boolean getApplyGlobalPolicy() {
		return applyGlobalPolicy;
	}

	public void setApplyGlobalPolicy(boolean b) {
		this.applyGlobalPolicy = b;
	}

	public int getType(){
		return type;
	}
	public void setType(int t){
		type = t;
	}

    public int getSequence() {
		return sequence;
	}

	public void setSequence(int s) {
		this.sequence = s;
	}

	@Override
	public String toString(String indent) {
		// Appends this class's fields after the superclass text.
		String s = super.toString(indent);
		s += ", type: " + type;
        s += ", sequence: " + sequence;
        s += ", applyGlobalPolicy: " + applyGlobalPolicy;
		return s;
	}
}
