package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.Attribute;

import java.io.Serializable;
import java.util.List;

/**
 * This class contains the data for a Model Action request.
 * 
 */
public class ModelActionRequest implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	/** This member contains the action ID for the request. */
	private int actionID;
	
	/** This member contains the model handles for the action. */
	private List<CsModelHandle> mhList;
	
	/** This member contains the parameter data for the action. */
	private List<Attribute> params;
	
	/**
	 * Constructor that takes an action ID, model handles and parameter data.
	 * 
	 * @param actionID				The action ID.
	 * @param mhList				List of model handle.
	 * @param params				List of model attributes.
	 */
	public ModelActionRequest(int actionID, List<CsModelHandle> mhList, List<Attribute> params)
	{
		// The lists are kept as passed, not copied, so later changes by the caller show through
		// the getters. Null is accepted.
		this.actionID = actionID;
		this.mhList = mhList;
		this.params = params;
	}
	
	/**
	 * This method gets the action ID for this ModelActionRequest.
	 * 
	 * @return int The action ID.
	 */
	public int getActionID()
	{
		return actionID;
	}
	
	/**
	 * This method gets the list of model handles for this ModelActionRequest.
	 * 
	 * @return List list of model handles.
	 */
	public List<CsModelHandle> getMHList()
	{
		return mhList;
	}
	
	/**
	 * This method gets the list of model attributes for this ModelActionRequest.
	 * 
	 * @return List list of model attributes.
	 */
	public List<Attribute> getParams()
	{
		return params;
	}

}
