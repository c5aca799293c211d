/*
 * Contract for gathering graph members, nodes or edges, into a result, singly or as a set.
 */
package com.ca.sam.client.topology.validation;

import com.tomsawyer.graph.TSGraphMember;

import java.util.HashSet;

public interface ResultBucket
{
	public void addResultElement( TSGraphMember graphObj );	
	
	public void addResultElements( HashSet<TSGraphMember> objects );
}
