/*
 * Pairs a layout listener with its own state: a layout CRC and a flag for whether a layout was
 * sent. The two start at 0 and false.
 */
package com.ca.sam.client.topology.model;

class LayoutListenerInfo
{
	public LayoutListenerInfo(TopoLayoutEventListener l)
	{
		m_listener = l;
		m_bLayoutSent = false;
		m_layoutCRC = 0;
	}

	public TopoLayoutEventListener getListener()
	{
		return m_listener;
	}

	public void setLayoutCRC(long crc)
	{
		m_layoutCRC = crc;
	}

	public long getLayoutCRC()
	{
		return m_layoutCRC;
	}

	public boolean isSynched()
	{
		return m_bLayoutSent;
	}

	public void setSynched(boolean bSynched)
	{
		m_bLayoutSent = bSynched;
	}

	private TopoLayoutEventListener	m_listener;
	private long					m_layoutCRC;
	private boolean					m_bLayoutSent;
}
