package com.ca.sam.client.topology.action;

public interface DisplayFeatureIDs {

		// display feature IDs, used as indexes into the display control flags
	enum 	DFID {
			/**
			 * Each constant needs one DFFlags row in DisplayControlSet's s_dfInit table.
			 */
			REL_TYPE,			//  0
			ROOT_CAUSE, 		//  1
			REL_NAME, 			//  2
			REL_SIGNIF, 		//  3
			NODE_IMPACT_LABEL,	//  4
			NODE_IMPACT_VALUE,	//  5
			NODE_SEVERITY,		//  6
			NODE_LOFI_DECAL		//  7
	}

}
