/*
 * Pairs a CIDataTemplate with a layout string, both set once in the constructor and read back
 * through getters.
 */
package com.ca.sam.client.topology.model;

class TemplateInfo
{
	CIDataTemplate         m_data;
	String                 m_layout;
	
	
	TemplateInfo(CIDataTemplate data, String layout)
	{
		m_data   = data;
		m_layout = layout;
	}
	
	
	public CIDataTemplate getData()
	{
		return(m_data);
	}
	
	
	public String getLayout()
	{
		return(m_layout);
	}
}
