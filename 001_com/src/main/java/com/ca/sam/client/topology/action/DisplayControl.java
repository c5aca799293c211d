/*
 * Callback for parts that react when a display control set's feature flags change.
 */
package com.ca.sam.client.topology.action;

public interface DisplayControl extends DisplayFeatureIDs {

	boolean controlSetChanged(DisplayControlSet changedSet, DFID[] featureList);
}
