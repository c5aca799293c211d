/*
 * An Association whose end points come from NodeData objects rather than stored handles, so a link
 * can exist before its nodes are persisted. createAssociation copies the current fields into a
 * plain Association. After that, dispose clears the node and CI references, and saveFutureID
 * records the edge id built from the current ends.
 */
package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.ca.sam.common.CIData;

/**
 * Association whose end nodes may not be persisted yet.
 * 
 */
public class FutureAssociation
	extends Association
{
	/* the serial version to use with the java.io.Serializable interface */
	static final long serialVersionUID = 1L;
	
	public void dispose()
	{
		m_leftCIData = null;
		m_rightCIData = null;

		m_leftNodeData = null;
		m_rightNodeData = null;
	}

	public CIData getLeftCIData()
	{
		return m_leftCIData;
	}

	public void setLeftCIData(CIData data)
	{
		m_leftCIData = data;
	}

	public CIData getRightCIData()
	{
		return m_rightCIData;
	}

	public void setRightCIData(CIData data)
	{
		m_rightCIData = data;
	}

	public NodeData getLeftNodeData()
	{
		return m_leftNodeData;
	}

	public void setLeftNodeData(NodeData nodeData)
	{
		m_leftNodeData = nodeData;
	}

	public NodeData getRightNodeData()
	{
		return m_rightNodeData;
	}

	public void setRightNodeData(NodeData nodeData)
	{
		m_rightNodeData = nodeData;
	}

	/**
	 * The handle is read from the node data on each call, so setLeftNodeData must come first.
	 */
	@Override
	public CsModelHandle getLeftMH()
	{
		return m_leftNodeData.getNodeModelHandle();
	}

	@Override
	public CsModelHandle getRightMH()
	{
		return m_rightNodeData.getNodeModelHandle();
	}

	/**
	 * Copies twelve fields; it must run before dispose, because getLeftMH and getRightMH read node
	 * data that dispose clears.
	 */
	public Association createAssociation()
	{
		Association assoc = new Association();

		assoc.setAdminStatus(getAdminStatus());
		assoc.setImpact(getImpact());
		assoc.setLeftMH(getLeftMH());
		assoc.setPolicyID(getPolicyID());
		assoc.setRelationID(getRelationID());
		assoc.setRelevance(getRelevance());
		assoc.setRightMH(getRightMH());
		assoc.setServiceCIID(getServiceCIID());
		assoc.setSignificance(getSignificance());
		assoc.setUsmRelatID(getUsmRelatID());
		assoc.setUsmNotebookID(getUsmNotebookID());
		assoc.setUsmSheetID(getUsmSheetID());

		return assoc;
	}

	/**
	 * Generates ID of the link and stores it within the instance.
	 */
	public void saveFutureID()
	{
		// makeEdgeID takes the node ids from both NodeData ends for this type, so both must be
		// set.
		m_strFutureID = EdgeData.makeEdgeID(this);
	}

	public String getFutureID()
	{
		return m_strFutureID;
	}

	/**
	 * Transient fields are excluded from Java serialization.
	 */
	transient CIData	m_leftCIData; // future node data temp storage
	transient CIData	m_rightCIData;
	transient NodeData	m_leftNodeData; // future node data temp storage
	transient NodeData	m_rightNodeData;
	String				m_strFutureID = ""; //$NON-NLS-1$
}
