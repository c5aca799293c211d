/*
 * Keeps edges in insertion order alongside a map from edge ID to edge, so an edge is found by ID
 * without a scan and each ID is held once; add, removeEdgeByID and clear update both structures
 * together.
 */
package com.ca.sam.client.topology.model;

import java.util.HashMap;
import java.util.Vector;

public class MappedEdgeList extends Vector<EdgeData>
{
	private static final long serialVersionUID = 1L;
	
	HashMap<String, EdgeData> m_edgeMap = new HashMap<String, EdgeData>();

	public MappedEdgeList()
	{
		super();
	}
 
	public boolean add(EdgeData edgeData)
	{
		String edgeID = edgeData.getEdgeID();
		if (false == m_edgeMap.containsKey(edgeID) && 
				super.add(edgeData))
		{
			m_edgeMap.put(edgeID, edgeData);
			return true;
		} 
		return false;
	}

	public boolean addAll(MappedEdgeList otherList)
	{
		for (EdgeData edgeData: otherList)
		{
			// Stops at the first edge whose ID is already present and returns false, keeping the
			// edges added before it: if this list holds B, adding A then B stores A and returns
			// false.
			if (false == this.add(edgeData))
				return false;
		}
		return true;
	}

 
	public void delete (EdgeData edgeData)
	{
		String edgeID = edgeData.getEdgeID();
		this.removeEdgeByID(edgeID);
	}

	public void clear()
	{
		super.clear();
		m_edgeMap.clear();
	}

	public EdgeData getEdgeByID(String edgeID)
	{
		return m_edgeMap.get(edgeID);
	}

	public EdgeData removeEdgeByID(String edgeID)
	{
		EdgeData edgeData = this.getEdgeByID(edgeID);
		if (null != edgeData)
			this.remove(edgeData);
		m_edgeMap.remove(edgeID);
		return edgeData;
	}

	public String dump()
	{
		String strDump = "" + this.size() + " elements:\n";
		for (EdgeData edgeData: this)
		{
			strDump += edgeData.dump() + "\n";
		}
		return strDump;
	}
	
}
