/*
 * Keeps a list of PolicyGroupData and the container-level modified and deleted flags inherited
 * from AbstractPolicyContainer. createView builds filtered copies for display. applyUpdates merges
 * a container of server-side changes by dispatching each group on its deleted, new or modified
 * flag. updateGroupStructure reacts to a policy group CI being added or removed. The persistence
 * methods write groups into a PolicyPersistInfo and later replace temporary group IDs with the IDs
 * the server returned. Whenever an operation leaves the list empty, the container flags itself
 * deleted.
 */
package com.ca.sam.client.topology.model;

import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.policy.AbstractPolicyData;
import com.ca.sam.common.policy.PolicyGroupData;
import com.ca.sam.common.topology.servlet.PolicyPersistInfo;

import java.util.ArrayList;
import java.util.List;

public class PolicyGroupContainer extends AbstractPolicyContainer
{
	/**
	 * May hold groups flagged deleted; they stay until purgeGroups or an update removes them.
	 */
	List<PolicyGroupData> policyGroupList;
	
	
	public PolicyGroupContainer()
	{
		policyGroupList = new ArrayList<PolicyGroupData>();
	}
	
	
	public void clear()
	{
		// Empties the old list object first, so a caller still holding it from getPolicyGroupList
		// sees it emptied too.
		policyGroupList.clear();
		// After clear() the container holds a fresh empty list and can be reused.
		policyGroupList = new ArrayList<PolicyGroupData>();
	}
	
	
	//
	// Group handling
	//
	
	public List<PolicyGroupData> getPolicyGroupList()
	{
		// Returns the live list, so changes made by the caller go straight into this container.
		return(policyGroupList);
	}
	
	
	public void addPolicyGroupData(PolicyGroupData pgData)
	{
		policyGroupList.add(pgData);
	}
	
	
	//################
	//
	//          Data view support
	//
	//################
	
	public PolicyGroupContainer createView(boolean bIncludePGCI)
	{
		// The view is a new container with default flags; groups whose own createView returns null
		// are left out, so it can hold fewer groups than this one.
		PolicyGroupContainer view = new PolicyGroupContainer();
		PolicyGroupData      groupView;
		
		for(PolicyGroupData testedGroup : policyGroupList)
		{
			groupView = testedGroup.createView(bIncludePGCI);
			if(null != groupView)
			{
				view.addPolicyGroupData(groupView);
			}
		}
		
		return(view);
	}
	
	
	protected boolean purgeGroups()
	{
		boolean           bChanged = false;
		PolicyGroupData   testedGroup;
		
		// Walks from the end so removing index i never shifts an entry not yet visited; with three
		// groups it visits indexes 2, 1 and 0.
		for(int iGroup = policyGroupList.size(); iGroup > 0; iGroup--)
		{
			testedGroup = policyGroupList.get(iGroup - 1);
			
			// CIs are purged first so the group's new and deleted flags reflect that purge before
			// the removal check.
			testedGroup.purgeCIs(false);
			
			//
			// Check whether the group should be entirely deleted
			//
			if(false != testedGroup.isNewData() && false != testedGroup.isDeletedData())
			{
				// A group flagged both new and deleted is dropped from the list outright instead
				// of being kept as a deletion.
				policyGroupList.remove(iGroup - 1);
				bChanged = true;
			}
		}
		
		if(policyGroupList.size() < 1)
		{
			// Reports a change whenever the list is empty, even if the container was already
			// flagged deleted.
			setDeletedData(true);
			bChanged = true;
		}
		
		return(bChanged);
	}
	
	
	//################
	//
	//          Handle server data update
	//
	//################
	
	public boolean applyUpdates(PolicyGroupContainer updateContainer)
	{
		boolean bRes = true;        // always true
		boolean bMod = false;
		boolean bGroupMod;
		
		PolicyGroupData localGroup;
		
		for(PolicyGroupData groupDataUpdate : updateContainer.getPolicyGroupList())
		{
			// Updates without any flag carry no change and are skipped without touching bMod.
			if(false == groupDataUpdate.hasFlags())
			{
				continue;
			}
			
			// Every accepted update must name at least one B node; others are logged and skipped.
			if(groupDataUpdate.getBNodeList().size() < 1)
			{
				ErrorLog.log("PolicyGroup update contains no components.");
				ErrorLog.log(groupDataUpdate.toString());
				continue;
			}
			
			bGroupMod = true;
			// Looked up once here; only the delete and modify branches use it, since a new group
			// has no local copy yet.
			localGroup = findLocalGroup(groupDataUpdate);
			
			if(groupDataUpdate.isDeletedData())
			{
				if(groupDataUpdate.isNewData())
				{
					continue;                // created and deleted, nothing to apply
				}
				
				if(null == localGroup)
				{
					ErrorLog.log("Cannot locate PolicyGroup to delete.");
					ErrorLog.log(groupDataUpdate.toString());
					continue;
				}
				
				//
				// Apply server-issued deletion
				//
				localGroup.setDeletedData(true);
			}
			else if(groupDataUpdate.isNewData())
			{
				// A new group must still carry a temporary ID; adjustPersistedInfo swaps it for
				// the server ID later.
				if(false == groupDataUpdate.hasTempID())
				{
					ErrorLog.log("Incorrect ID in 'new' PolicyGroup update.");
					ErrorLog.log(groupDataUpdate.toString());
					continue;
				}
				
				//
				// Detach from shared objects and add as a local object
				//
				groupDataUpdate.makeTransientObjects();
				// The update object itself becomes the local group, so later changes to it change
				// this container.
				addPolicyGroupData(groupDataUpdate);
			}
			else if(groupDataUpdate.isModifiedData())
			{
				if(null == localGroup)
				{
					ErrorLog.log("Cannot locate PolicyGroup to update.");
					ErrorLog.log(groupDataUpdate.toString());
					continue;
				}
				if(false == localGroup.applyUpdates(groupDataUpdate))
				{
					ErrorLog.log("Failed to apply PolicyGroup update.");
					ErrorLog.log(groupDataUpdate.toString());
					continue;
				}
				
				// A modification that leaves an unpersisted group deleted removes it entirely,
				// matching what purgeGroups does.
				if(false != localGroup.isNewData() && false != localGroup.isDeletedData())
				{
					policyGroupList.remove(localGroup);
				}
			}
			else
			{
				ErrorLog.log("Unknown operation ID in PolicyGroup update.");
				ErrorLog.log(groupDataUpdate.toString());
				// Unknown operations neither apply nor count toward marking the container
				// modified.
				bGroupMod = false;
			}
			
			// The container is marked modified if at least one update reached an applying branch;
			// skipped updates never count.
			bMod = bMod || bGroupMod;
		}
		
		if(bMod)
		{
			setModifiedData(true);
		}
		
		if(policyGroupList.size() < 1)
		{
			setDeletedData(true);
		}
		
		return(bRes);
	}
	
	
	//################
	//
	//          CI update support
	//
	//################
	
	public boolean updateGroupStructure(long lPolicyGroupCIID, boolean bDeleted)
	{
		// Example: two groups, the first reports a change and ends up deleted, the second is
		// untouched and not deleted; bNotDeleted becomes true, so the container is flagged not
		// deleted. With an empty list nothing changes and false is returned.
		boolean         bChanged  = false;
		boolean         bNotDeleted = false;
		
		for(PolicyGroupData testGroup : policyGroupList)
		{
			if(testGroup.updateGroupStructure(lPolicyGroupCIID, bDeleted))
			{
				bChanged = true;
				
				testGroup.setModifiedData(true);
				setModifiedData(true);
			}
			
			// Counts every group, changed or not, so the container is deleted only when all groups
			// end up deleted.
			bNotDeleted |= (false == testGroup.isDeletedData());
		}
		
		if(bChanged)
		{
			// The deleted flag is touched only when some group changed.
			setDeletedData(false == bNotDeleted);
		}
		
		return(bChanged);
	}
	
	
	protected PolicyGroupData findLocalGroup(PolicyGroupData dataGroup)
	{
		// Linear scan with no early exit, so with duplicate group IDs the last match wins; returns
		// null when no ID matches.
		PolicyGroupData localGroup = null;
		long            groupID    = dataGroup.getGroupID();
		
		for(PolicyGroupData testGroup : policyGroupList)
		{
			if(groupID == testGroup.getGroupID().longValue())
			{
				localGroup = testGroup;
			}
		}
		
		return(localGroup);
	}
	
	
	//################
	//
	//          Persistence support
	//
	//################
	
	public boolean addToPersistInfo(PolicyPersistInfo persistInfo)
	{
		// Each group first has its CI IDs remapped through ciIDLookupMap and is then added; the
		// first failure stops the loop and returns false, leaving earlier groups already added. An
		// empty list returns true.
		boolean         bRes = true;
		
		for(PolicyGroupData pgData : policyGroupList)
		{
			bRes = pgData.adjustCiIDs(persistInfo.ciIDLookupMap);
			if(false == bRes)
			{
				ErrorLog.log("addPersistInfo() adjust error. Policy=" + pgData.toString());
				break;
			}
			
			bRes = pgData.addToPersistInfo(persistInfo);
			if(false == bRes)
			{
				ErrorLog.log("addPersistInfo() add error. Policy=" + pgData.toString());
				break;
			}
		}
		
		return(bRes);
	}
	
	
	public boolean adjustPersistedInfo(PolicyPersistInfo persistInfo)
	{
		boolean         bRes = true;
		int             iGroup;
		AbstractPolicyData               policyData;
		long            lResID;
		
		// Works only on persistInfo: entry i of creGroupDataList receives resIDList[i], so
		// resIDList must have at least as many entries. The result is always true.
		for(iGroup = 0; iGroup < persistInfo.creGroupDataList.size(); iGroup++)
		{
			policyData = persistInfo.creGroupDataList.get(iGroup);
			lResID = persistInfo.resIDList[iGroup];
			
			//
			// Newly created policy data carries a temporary ID until persisted.
			// Replace it with the ID assigned on the server.
			//
			policyData.setGroupID(lResID);
		}
		
		return(bRes);
	}
	
	
	//################
	//
	//          Debug support
	//
	//################
	
	public String toString()
	{
		// Header line with the group count, followed by each group's own text in list order.
		String    s  = super.toString() + ", #policies:" + policyGroupList.size() + '\n';
		
		for(AbstractPolicyData policyData : policyGroupList)
		{
			s += policyData.toString();
		}
		
		return(s);
	}
}
