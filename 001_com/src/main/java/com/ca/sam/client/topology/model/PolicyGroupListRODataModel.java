/*
 * Table model with one read-only row per policy, keyed by PolicyContextID, that follows a
 * TopoDataModel it listens to. startTracking registers it as a listener; stopTracking unregisters
 * it and empties the table. POLICIES_LOADED rebuilds every row from the ID list the fetch
 * delivered. Persisted events move rows from old object IDs to new ones, and policy attribute
 * changes rebuild the rows of the affected object. Each row is built by looking the policy up
 * again in a fresh view from the model and filling one cell per configured column attribute in
 * getPolicyData.
 */
package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.util.ObjectRowList;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.common.policy.AbstractPolicyData;
import com.ca.sam.common.policy.OperativePolicyData;
import com.ca.sam.common.policy.PolicyGroupData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PolicyGroupListRODataModel extends DefaultAttributeTableModel implements TopoDataEventListener
{
	//
	// notes:
	// The column set is provided by the calling code.
	//
	
	//################
	//
	//          Base model support. Assumes execution in the event dispatch thread.
	//
	//################
	
	private static final long serialVersionUID = 2500L;
	
	/**
	 * Guards against registering with the model more than once.
	 */
	protected boolean       m_bIsTracking = false;
	protected TopoDataModel m_topoDataModel;
	
	
	public PolicyGroupListRODataModel(List attrIDList, List dataList)
	{
		super(attrIDList, dataList);
	}
	
	
	/**
	 * A second call while tracking is ignored, even with a different model; stopTracking must come
	 * first.
	 */
	public void startTracking(TopoDataModel topoDataModel)
	{
		if(false == m_bIsTracking)
		{
			m_topoDataModel = topoDataModel;
			
			m_topoDataModel.addTopoDataListener(this);
			
			m_bIsTracking = true;
		}
	}
	
	
	/**
	 * Safe to call when not tracking; it still clears all rows.
	 */
	public void stopTracking()
	{
		if(null != m_topoDataModel)
		{
			m_topoDataModel.removeTopoDataListener(this);
			m_topoDataModel = null;
		}
		
		removeAllRows();
		
		m_bIsTracking = false;
	}
	
	
	//################
	//
	//          Process TopoDataModel events
	//
	//################
	
	public void onTopoDataEvent(TopoDataEvent event)
	{
		Object    source = event.getSource();
		
		// Only the exact tracked model is accepted; after stopTracking m_topoDataModel is null, so
		// later events from any model are ignored.
		if(false != source instanceof TopoDataModel && source == m_topoDataModel)
		{
			switch(event.getEventID())
			{
				case POLICIES_LOADED:
				{
					// The value is the PolicyContextID list that PolicyFetchTask builds.
					List<PolicyContextID> pcidList =(List<PolicyContextID>)event.getValue();
					
					initialLoad(pcidList);
				}
				break;
				
				case NODES_PERSISTED:
				{
					// Nodes got their persisted IDs; rebuild their rows under the new IDs.
					
					AttributeUpdateList auList = (AttributeUpdateList)event.getValue();
					
					for(AttributeUpdate update : auList)
					{
						// Rows keyed by the old ID are dropped, and the new ID's rows are read
						// again from the model's current data.
						deletePolicyRows(PolicyContextID.TYPE.NODE,  update.getOldValue());
						insertPolicyRows(PolicyContextID.TYPE.NODE,  update.getNewValue());
					}
				}
				break;
				
				case EDGES_PERSISTED:
				{
					// see comment under NODES_PERSISTED
					AttributeUpdateList auList = (AttributeUpdateList)event.getValue();
					
					for(AttributeUpdate update : auList)
					{
						deletePolicyRows(PolicyContextID.TYPE.EDGE, update.getOldValue());
						insertPolicyRows(PolicyContextID.TYPE.EDGE, update.getNewValue());
					}
				}
				break;
				
				case NODE_ATTRIBUTE_CHANGED:
					// Only policy attribute changes matter; other node attribute changes leave the
					// table alone.
					if(AttributeID.TOPO_NODE_POLICY == event.getPropID())
					{
						AttributeUpdateList auList = (AttributeUpdateList)event.getValue();
						
						for(AttributeUpdate update : auList)
						{
							// Same ID on both calls: the object's rows are rebuilt from its
							// current policies, which also drops rows for deleted ones.
							deletePolicyRows(PolicyContextID.TYPE.NODE, update.getObjectID());
							insertPolicyRows(PolicyContextID.TYPE.NODE, update.getObjectID());
						}
					}
					break;
				
				case EDGE_ATTRIBUTE_CHANGED:
					if(AttributeID.TOPO_EDGE_POLICY == event.getPropID())
					{
						AttributeUpdateList auList = (AttributeUpdateList)event.getValue();
						
						for(AttributeUpdate update : auList)
						{
							deletePolicyRows(PolicyContextID.TYPE.EDGE, update.getObjectID());
							insertPolicyRows(PolicyContextID.TYPE.EDGE, update.getObjectID());
						}
					}
					break;
				
				default:
					// We ignore event we don't care about
					break;
			}
		}
	}
	
	
	protected void initialLoad(List<PolicyContextID> pcidList)
	{
		// All old rows go first; new rows are then added and announced in one batch, and nothing
		// is added when none qualify.
		removeAllRows();
		
		//
		// Collect all rows first and add them in one batch.
		//
		
		List<ObjectRowList> newRows = new ArrayList<ObjectRowList>();
		
		for(PolicyContextID pcid : pcidList)
		{
			loadPolicyGroup(pcid, newRows);
		}
		
		if(newRows.size() > 0)
		{
			addRowsAndFire(newRows);
		}
	}
	
	
	//
	// Dynamic policy update handlers
	//
	
	protected void insertPolicyRows(PolicyContextID.TYPE type, Object objectID)
	{
		// objectID must be a Long for NODE and a String for EDGE or the casts fail; unknown
		// objects add no rows.
		List<ObjectRowList> newRows = new ArrayList<ObjectRowList>();
		
		if(PolicyContextID.TYPE.NODE == type)
		{
			NodeData nodeData = m_topoDataModel.getNodeDataByID((Long)objectID);
			if(null != nodeData)
			{
				addPoliciesForNode(nodeData.getNodeID(), newRows);
			}
		}
		else if(PolicyContextID.TYPE.EDGE == type)
		{
			EdgeData edgeData = m_topoDataModel.getEdgeDataByID((String)objectID);
			if(null != edgeData)
			{
				addPoliciesForEdge(edgeData.getEdgeID(), newRows);
			}
		}
		
		if(newRows.size() > 0)
		{
			addRowsAndFire(newRows);
		}
	}
	
	
	private void addPoliciesForNode(Long nodeID, List<ObjectRowList> newRows)
	{
		// Uses this view only to list group IDs; loadPolicyGroup requests the view again for each
		// group to build its row.
		PolicyGroupContainer container = m_topoDataModel.createPolicyViewForNode(nodeID, false);
		
		if(null != container)
		{
			for(PolicyGroupData pgData : container.getPolicyGroupList())
			{
				// The node key in the row ID is the group's own A node ID.
				loadPolicyGroup(new PolicyContextID(PolicyContextID.TYPE.NODE, pgData.getGroupID(), pgData.getANodeID()), newRows);
			}
		}
	}
	
	
	private void addPoliciesForEdge(String edgeID, List<ObjectRowList> newRows)
	{
		PolicyContainer container = m_topoDataModel.createPolicyViewForEdge(edgeID, false);
		
		if(null != container)
		{
			// A container flagged deleted contributes no rows at all.
			if(false == container.isDeletedData())
			{
				for(OperativePolicyData pgData : container.getPolicyList())
				{
					loadPolicyGroup(new PolicyContextID(PolicyContextID.TYPE.EDGE, pgData.getGroupID(), edgeID), newRows);
				}
			}
		}
	}
	
	
	private void loadPolicyGroup(PolicyContextID pcid, List<ObjectRowList> newRows)
	{
		// Takes the first group whose ID equals the context's and stops there; a deleted match
		// produces no row.
		if(pcid.isNodeContext())
		{
			PolicyGroupContainer pgContainer = m_topoDataModel.createPolicyViewForNode(pcid.getNodeKey(), false);
			if(null != pgContainer)
			{
				for(PolicyGroupData pgData : pgContainer.getPolicyGroupList())
				{
					if(pgData.getGroupID().equals(pcid.getGroupID()))
					{
						if(false == pgData.isDeletedData())
						{
							ObjectRowList row = new ObjectRowList(pcid);
							// attrColumnMap is the inherited column set; it decides which cells
							// are filled and in what order.
							if(getPolicyData(pgData, attrColumnMap, row))
							{
								newRows.add(row);
							}
						}
						break;
					}
				}
			}
		}
		else if(pcid.isEdgeContext())
		{
			PolicyContainer pgContainer = m_topoDataModel.createPolicyViewForEdge(pcid.getEdgeKey(), false);
			if(null != pgContainer)
			{
				for(OperativePolicyData pgData : pgContainer.getPolicyList())
				{
					if(pgData.getGroupID().equals(pcid.getGroupID()))
					{
						if(false == pgData.isDeletedData())
						{
							ObjectRowList row = new ObjectRowList(pcid);
							if(getPolicyData(pgData, attrColumnMap, row))
							{
								newRows.add(row);
							}
						}
						break;
					}
				}
			}
		}
	}
	
	
	/**
	 * Returns false only for deleted policies; otherwise it fills every column and returns true.
	 * Example with columns [MODEL_ID, MTYPE_HANDLE] and group ID 255: cell 0 becomes "0xff", cell
	 * 1 the type text. A column id not handled below gets the "value_na" text.
	 */
	public boolean getPolicyData(AbstractPolicyData policyData, AttributeColumnMap attrColumnMap, ObjectRowList row)
	{
		if(policyData.isDeletedData())
		{
			return(false);
		}
		
		int     attrIDs[] = attrColumnMap.getAttrIDs();
		Object  val;
		
		for(int iAttr = 0; iAttr < attrIDs.length; iAttr++)
		{
			val = null;
			
			switch(attrIDs[iAttr])
			{
				case AttributeID.MTYPE_HANDLE:
					val = policyData.getTokenizedTypeDescr();
					break;
				
				case AttributeID.MODEL_DESCRIPTION:
					if(policyData instanceof PolicyGroupData)
					{
						val = policyData.getGroupDescr();
					}
					else if(policyData instanceof OperativePolicyData)
					{
						OperativePolicyData opData = (OperativePolicyData)policyData;
						// Operative policies show their threshold in the description text.
						val = TopoResources.getStr("policyop.thresh_descr", String.valueOf(opData.getThreshold()));
					}
					break;
				
				case AttributeID.MODEL_NAME:
					if(policyData instanceof PolicyGroupData)
					{
						val = policyData.getGroupName();
					}
					else if(policyData instanceof OperativePolicyData)
					{
						OperativePolicyData opData = (OperativePolicyData)policyData;
						// Both end nodes must be in the model; otherwise the cell falls back to
						// the "value_na" text.
						NodeData            anodeData = m_topoDataModel.getNodeDataByID(opData.getANodeID());
						NodeData            bnodeData = m_topoDataModel.getNodeDataByID(opData.getBNodeID());
						
						if(null != anodeData && null != bnodeData)
						{
							TypeRepository       typeRepo = TypeRepository.Context.getDefaultRepository();
							// The relationship's display text comes from the default
							// TypeRepository through its SSA i18n key.
							USMRelationshipType  usmRel   = typeRepo.getRelationshipType(opData.getUsmRelTypeID().intValue());
							val = TopoResources.getStr("policyop.thresh_name",
							                           new Object[]{anodeData.getValueByAttrID(AttributeID.MODEL_NAME),
							                                             ResourceManager.getString(usmRel.getI18nKeySSA()),bnodeData.getValueByAttrID(AttributeID.MODEL_NAME)});
						}
					}
					break;
				
				case AttributeID.MODEL_ID:
					// Policy group ID in hex
					val = "0x" + Long.toHexString(policyData.getGroupID().longValue());
					break;
				
				case AttributeID.MODEL_FAMILY:
					// A-node ID in hex
					val = "0x" + Long.toHexString(policyData.getANodeID().longValue());
					break;
				
				case AttributeID.TOPO_NODE_POLICY:
				{
					// Shows the model name of the node the policy is attached to.
					NodeData anodeData = m_topoDataModel.getNodeDataByID(policyData.getANodeID());
					if(null != anodeData)
					{
						val = anodeData.getValueByAttrID(AttributeID.MODEL_NAME);
					}
				}
					break;
			} // switch
			
			if(null == val)
			{
				val = TopoResources.getStr("value_na");
			}
			
			row.setAt(iAttr, val);
		}
		
		return(true);
	}
	
	
	protected void deletePolicyRows(PolicyContextID.TYPE type, Object objectID)
	{
		// IDs are collected first so rows are not removed from rowMap while its key set is being
		// iterated.
		List<Object> deletedIDs = new ArrayList<Object>();
		PolicyContextID               rowID;
		// Assumes every rowMap key is a PolicyContextID, since every row added by this class is
		// keyed that way.
		Set<PolicyContextID>          rowIDs = (Set<PolicyContextID>)rowMap.keySet();
		
		for(PolicyContextID anotherRowID : rowIDs)
		{
			rowID = anotherRowID;
			
			if(PolicyContextID.TYPE.NODE == type)
			{
				if(rowID.isNodeContext())
				{
					if(rowID.getNodeKey().equals(objectID))
					{
						deletedIDs.add(rowID);
					}
				}
			}
			else if(PolicyContextID.TYPE.EDGE == type)
			{
				if(rowID.isEdgeContext())
				{
					if(rowID.getEdgeKey().equals(objectID))
					{
						deletedIDs.add(rowID);
					}
				}
			}
		} // for
		
		if(deletedIDs.size() > 0)
		{
			removeRowsAndFire(deletedIDs);
		}
	}
	
	
	/**
	 * Returns the row keys of the object's non-deleted policies that currently have a row; an
	 * unknown object gives an empty list, and a wrong-typed id fails on the cast.
	 */
	public List<Object> getRowIDs(PolicyContextID.TYPE type, Object id)
	{
		AbstractPolicyContainer   policyContainer = null;
		
		if(PolicyContextID.TYPE.NODE == type)
		{
			policyContainer = m_topoDataModel.createPolicyViewForNode((Long)id, false);
		}
		else if(PolicyContextID.TYPE.EDGE == type)
		{
			policyContainer = m_topoDataModel.createPolicyViewForEdge((String)id, false);
		}
		
		List<Object> arrIDs = new ArrayList<Object>();
		
		if(null != policyContainer)
		{
			if(PolicyContextID.TYPE.NODE == type)
			{
				for(AbstractPolicyData pgData : ((PolicyGroupContainer)policyContainer).getPolicyGroupList())
				{
					idToList(type, arrIDs, pgData);
				}
			}
			else if(PolicyContextID.TYPE.EDGE == type)
			{
				for(AbstractPolicyData pgData : ((PolicyContainer)policyContainer).getPolicyList())
				{
					idToList(type, arrIDs, pgData);
				}
			}
		}
		
		return(arrIDs);
	}
	
	
	private void idToList(PolicyContextID.TYPE type, List<Object> arrIDs, AbstractPolicyData pgData)
	{
		if(false == pgData.isDeletedData())
		{
			// The lookup key carries only the type and group ID; it is added only when rowMap
			// holds an entry for that key.
			PolicyContextID pcid = new PolicyContextID(type, pgData.getGroupID(), null);
			Object rowID = rowMap.get(pcid);
			
			if(null != rowID)
			{
				arrIDs.add(pcid);
			}
		}
	}
}
