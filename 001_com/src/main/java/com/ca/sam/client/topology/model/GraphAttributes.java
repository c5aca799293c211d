/*
 * Holds display and layout settings for one topology graph. These are its id plus public fields
 * with defaults, such as graph type and layout "S", zoom level 100 and initial layout on, that
 * callers read and write directly.
 */
package com.ca.sam.client.topology.model;

import com.ca.sam.common.topology.XmlLayoutFormat;

/**
 * Common graph attributes
 * 
 */
@SuppressWarnings("nls")
public class GraphAttributes
	implements XmlLayoutFormat
{
	/**
	 * Only the topology id is set here; every other field keeps its declared default.
	 */
	public GraphAttributes(long lTopologyID)
	{
		m_lTopologyID = lTopologyID;
	}

	public long getTopologyID()
	{
		return m_lTopologyID;
	}

	public void setTopologyID(long lTopologyID)
	{
		this.m_lTopologyID = lTopologyID;
	}

	private long	m_lTopologyID;

	public String	m_strVersion		= "";
	public String	m_strGraphType		= "S";
	public boolean	m_bIsTemplate		= false;
	public long		m_lRootID			= 0L;
	public boolean	m_bDoInitLayout		= true;
	public String	m_strLayout			= "S";
	public boolean	m_bHidden			= false;
	public String	m_strImageName		= "";
	public boolean	m_bIsTile			= false;
	public int		m_iImageStyle		= 0;
	public int		m_iAnchorX			= 0;
	public int		m_iAnchorY			= 0;
	public int		m_iZoomLevel		= 100;
	public boolean	m_bAutofit			= false;
}
