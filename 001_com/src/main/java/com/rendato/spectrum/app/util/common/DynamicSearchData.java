package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

/**
 * This class encapsulates the dynamic search data.
 * 
 */
public class DynamicSearchData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Fields are set only by the constructor and there are no setters, so an instance does not
	 * change after creation.
	 */
	private String data = null;
	private int id = 0;
	private boolean verified = false;
	
	/**
	 * Constructor that takes a string data, int id and boolean verified.
	 * 
	 * @param data					The string.
	 * @param id					The id.
	 * @param verified				Whether verified or not.
	 */
	public DynamicSearchData(String data, int id, boolean verified)
	{
		this.data = data;
		this.id = id;
		this.verified = verified;
	}
	
	/**
	 * Get a string containing the data.
	 * 
	 * @return String containing data.
	 */
	public String getData()
	{
		return data;
	}
	
	/**
	 * This method gets the id for this DynamicSearchData.
	 * 
	 * @return int The id.
	 */
	public int getId()
	{
		return id;
	}
	
	/**
	 * This method determines if this searchData is now Verified or not.
	 * 
	 * @return boolean True if Verified and false if not.
	 */
	public boolean isVerified()
	{
		return verified;
	}
	
	public String toString()
	{
		String retData = "DynamicSearchData: ";
		// A null data prints as "null".
		retData += " id = " + this.id + ", data = " + this.data
			+ ", verified = " + this.verified;
		
		return retData;
	}	
}
