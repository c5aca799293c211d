package com.ca.sam.client.topology.model;

import com.ca.sam.common.CIData;

/**
 * The replacement of CIData in topology templates
 * 
 */
public class CIDataTemplate
	extends CIData
{
	/**
	 * Sets only the flag; all CIData fields keep their defaults.
	 */
	public CIDataTemplate(boolean bUserDef)
	{
		m_bUserDef = bUserDef;
	}
	
	private static final long serialVersionUID = 1L;
	boolean m_bUserDef;
}
