/*
 * Holds the state of a model read that proceeds in steps: the handle list, a position in it,
 * internal and external attribute ID arrays and a listener. It also holds the result models,
 * attribute IDs and a done flag. The fields are package-private, and the public getters only read
 * them.
 */
package com.rendato.spectrum.app.topo.client.repository;

import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.List;

public class ThrottledReadContext{
	
	ModelListener l;
	List<CsModelHandle> mhList;
	int mhIndex=0;
	int[] intAttrIDs;
	int[] extAttrIDs;
	int[] attrIDs;
	com.rendato.spectrum.app.util.common.Model[] models;
	boolean done=false;
	boolean internalAttrs=false;
	boolean forceUpdate=false;
	
	ThrottledReadContext(List<CsModelHandle> mhList, int[] intAttrIDs, int[] extAttrIDs, ModelListener l, boolean forceUpdate){
		this.mhList = mhList;
		this.intAttrIDs= intAttrIDs;
		this.extAttrIDs= extAttrIDs;
		this.l = l;
		this.forceUpdate = forceUpdate;
		// internalAttrs becomes true only when at least one internal ID is given; otherwise
		// forceUpdate is set true whatever the caller passed.
		if (intAttrIDs != null && intAttrIDs.length > 0)
			internalAttrs = true;
		else
			this.forceUpdate = true;
	}
	
	public boolean done(){
		return done;
	}
	
	public com.rendato.spectrum.app.util.common.Model[] getModels(){
		return models;
	}
	
	public int[] getAttrIDList(){
		return attrIDs;
	}
}
