/*
 * Keeps nodes in insertion order with two lookup maps, one by numeric node ID and one by the
 * node's PK string, which add, delete and clear keep in step; adjustPK re-keys the PK map after a
 * node's PK changes.
 */
package com.ca.sam.client.topology.model;

import java.util.HashMap;
import java.util.Vector;

public class MappedNodeList extends Vector<NodeData>
{
	private static final long serialVersionUID = 1L;
	
	HashMap<Long, NodeData> m_byNodeID = new HashMap<Long, NodeData>();
	HashMap<String, NodeData> m_byInstID = new HashMap<String, NodeData>();

	public MappedNodeList()
	{
		super();
	}
	
	public boolean add(NodeData nodeData)
	{
		long nodeID = nodeData.getNodeID();
		// Duplicates are judged by node ID only; a node with a null PK is listed but cannot be
		// found through getNodeByInstanceID.
		if (false == m_byNodeID.containsKey(nodeID) && 
				super.add(nodeData))
		{
			m_byNodeID.put(nodeID, nodeData);

			String strNodePK = nodeData.getPK();
			if (null != strNodePK)
				m_byInstID.put(strNodePK, nodeData);
				
			return true;
		} 
		return false;
	}
	
	public boolean adjustPK(NodeData nodeData, String strOldPK)
	{
		// Re-map the node under its current PK if it changed
		String strNodePK = nodeData.getPK();
		// strOldPK is the key the node was mapped under before; if it equals the current PK
		// nothing is re-keyed and false is returned.
		if (false == strOldPK.equals(strNodePK))
		{
			m_byInstID.remove(strOldPK);
			m_byInstID.put(strNodePK, nodeData);
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	public boolean addAll(MappedNodeList otherList)
	{
		for (NodeData nodeData: otherList)
		{
			// Halts at the first node whose ID is already present, keeping the nodes added before
			// it.
			if (false == this.add(nodeData))
				return false;
		}
		return true;
	}

	public void delete (NodeData nodeData)
	{
		long nodeID = nodeData.getNodeID();
		if (m_byNodeID.containsKey(nodeID))
			m_byNodeID.remove(nodeID);

		String strNodePK = nodeData.getPK();
		if ((null != strNodePK) && 
			m_byInstID.containsKey(strNodePK))
		{
			m_byInstID.remove(strNodePK);
		}

		this.remove(nodeData);
	}

	public void clear()
	{
		super.clear();
		m_byNodeID.clear();
		m_byInstID.clear();
	}

	public NodeData getNodeByID(long nodeID)
	{
		return m_byNodeID.get(nodeID);
	}

	public NodeData getNodeByInstanceID(String strInstanceID)
	{
		return m_byInstID.get(strInstanceID);
	}

	public String dump()
	{
		String strDump = "" + this.size() + " elements:\n";
		for (NodeData nodeData: this)
		{
			strDump += nodeData.dump() + "\n";
		}
		return strDump;
	}
}
