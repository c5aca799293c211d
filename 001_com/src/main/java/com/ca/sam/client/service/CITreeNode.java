package com.ca.sam.client.service;

import com.ca.sam.client.service.lookup.CITopLevelLookup;
import com.ca.sam.common.CIData;

//////////////////////////////////////////////////////////////////////////////
/**
 * The class <code>CITreeNode</code> is used in the service editor to visualize the data nodes which can be associated with a service.
 *
 */
public class CITreeNode extends DefTreeNode
{
	static final long	serialVersionUID 	= 1L;
	//
	private CIData ciData		= null;
	private boolean isSelected	= false;
	private boolean isFetched	= false;


	/**
	 * Constructor
	 * @param p_iClassId int
	 * @param p_sCIName String
	 * @param p_sDeviceName String
	 * @param p_sInstanceName String
	 */
	public CITreeNode( int p_iClassId, String p_sCIName, String p_sDeviceName, String p_sInstanceName)
	{
		super();
		//
		//
		ciData = new CIData();
		ciData.classID = p_iClassId;
		ciData.name = p_sCIName;
		ciData.deviceID = p_sDeviceName;
		ciData.instanceID = p_sInstanceName;
		init();
	}

	/**
	 * @param p_ciData a <code>CIData</code> value
	 */
	public CITreeNode(CIData p_ciData)
	{
		// p_ciData must be non-null, because init reads its fields.
		super();
		ciData = p_ciData;
		init();
	}

	protected void init()
	{
		String label = null;
		if ( ciData.name != null )
		{
			label = ciData.name;
			if ( label != null )
				label = label.trim();
		}

		// A blank name, or the literal text "null" in any case, counts as no name.
		boolean isLabelOK = label != null && label.length() > 0 && ! label.equalsIgnoreCase("null");
		if ( ! isLabelOK )
		{
			// Falls back to the instance name, so instanceID must be non-null here.
			label = getTrimInstanceName( ciData.instanceID);
		}
		setUserObject(label);
	}

	/**
	 * @param clsId int
	 * @return true if top level class
	 */
	public static boolean isTopLevel( int clsId ) {
		return CITopLevelLookup.isTopLevel( clsId );
	}

	/**
	 * @return true if top level node
	 */
	public boolean isTopLevel()
	{
		return isTopLevel( ciData.classID );
	}

	/**
	 * @return int
	 */
	public int getClassId()
	{
		return 	ciData.classID;
	}
	
	public String getDeviceName()
	{	
		return ciData.deviceID;
	}

	public String getInstanceName()
	{	
		return ciData.instanceID;
	}
	
	protected static String getTrimInstanceName( String instName ) {
		// Keeps the text after the first colon: "a:b:c" gives "b:c". With no colon, indexOf
		// returns -1 and the whole string is kept, so "eth0" stays "eth0".
		return instName.substring( 1 + instName.indexOf( ':'));
	}

	/**
	 * @return CIData
	 */
	public CIData getCiData()
	{
		return ciData;
	}

	/**
	 * @return boolean
	 */
	protected boolean isSelected()
	{
		return isSelected;
	}

	/**
	 * @param isSelected boolean
	 */
	protected void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	/**
	 * @return boolean
	 */
	protected boolean isFetched()
	{
		return isFetched;
	}

	/**
	 * @param isFetched boolean
	 */
	protected void setFetched(boolean isFetched)
	{
		this.isFetched = isFetched;
	}

	public boolean isEquivalentOf(Object other)
	{
		if ( false == ( other instanceof CITreeNode ) ) return super.isEquivalentOf( other);
		//
		//
		CITreeNode otherNode = (CITreeNode)other;
		// Two CITreeNodes match only by CIData equality. A null CIData on either side never
		// matches.
		if ( ciData == null || otherNode.ciData == null ) return false;
		return ciData.equals( otherNode.ciData);
	}

}// end Tree Node
