/*
 * ClassTreeNode for a connector: the connector id goes into the inherited class-id slot and the
 * MDR name becomes the node's label, while the MDR description and the connector name and
 * description sit in own fields.
 */
package com.ca.sam.client.service;

public class ConnectorTreeNode extends ClassTreeNode {
	private String mdrDesc;
	private String connName;
	private String connDesc;


	/**
	 * classId MDR ID connectorName connector Name
	 */
	public ConnectorTreeNode( int p_iConnId, String p_sMDRName, String p_sMDRDesc, String p_sConnName, String p_sConnDesc)
	{
		super(p_iConnId, p_sMDRName);
		//
		//
		mdrDesc		= p_sMDRDesc;
		connName	= p_sConnName;
		connDesc	= p_sConnDesc;
	}

	/**
	 * @return int - ConnID
	 */
	protected int getConnID()
	{
		// Returns the id the constructor stored as class id, so ClassTreeNode.isEquivalentOf
		// compares connector ids.
		return super.getClassId();
	}

	/**
	 * @return String
	 */
	protected String getMDRName()
	{
		return super.getName();
	}

	protected String getMDRDesc() 
	{
		return mdrDesc;
	}

	protected String getConnName() 
	{
		return connName;
	}

	protected String getConnDesc() 
	{
		return connDesc;
	}

}
