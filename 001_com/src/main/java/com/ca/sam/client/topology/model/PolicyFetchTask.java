/*
 * Loads the policies attached to one service's CIs from the server and hangs them on the matching
 * nodes and edges of a TopoDataModel. performTask makes a blocking request through
 * TopoUtilRequestHandler on the caller's thread. On failure it logs the problem and shows an error
 * dialog. On success it hands the result to the Swing event dispatch thread, which fills the node
 * and edge policy containers and fires POLICIES_LOADED with the IDs it placed. The model and CI
 * list references are dropped once each path is finished with them, including after the posted
 * Runnable has run.
 */
package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.common.policy.AbstractPolicyData;
import com.ca.sam.common.policy.OperativePolicyData;
import com.ca.sam.common.policy.PolicyGroupData;
import com.ca.sam.common.topology.DebugHelper;
import com.ca.sam.common.topology.servlet.GetPolicyListRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Single-use task: run() nulls dataModel, so running the same instance a second time would find no
 * model.
 */
class PolicyFetchTask implements ThreadTask
{
	/**
	 * Held only until the fetch or its posted update completes; the anonymous Runnable reads these
	 * fields, not copies of them.
	 */
	TopoDataModel dataModel;
	long          serviceID;
	List<Long>    ciList;
	
	
	PolicyFetchTask(TopoDataModel dataModel, long serviceID, List<Long> ciList)
	{
		this.dataModel = dataModel;
		this.serviceID = serviceID;
		this.ciList    = ciList;
	}
	
	
	public void performTask()
	{
		//
		// Load policy groups for the requested CIs from the server
		//
		TopoUtilRequestHandler reqHandler = new TopoUtilRequestHandler();
		
		try
		{
			final GetPolicyListRes listRes = reqHandler.getPolicyList(serviceID, ciList);
			
			// A request counts as failed when the handler reports an error or no result object
			// came back; both give the same dialog.
			if(false == reqHandler.isOK() || null == listRes)
			{
				String strMsg = TopoResources.getStr("policy_load_error", Long.toHexString(serviceID));
				
				// Only a missing result adds the servlet URL and HTTP status, since there is no
				// response content to explain the failure.
				if(null == listRes)
				{
					strMsg += "\n" + TopoResources.getStr("policy_load_nores");
					strMsg += "\n" + TopoResources.getStr("servlet_url", reqHandler.getStringURL(), String.valueOf(reqHandler.getHttpStatus()));
				}
				
				ErrorLog.log("policyLoad: " + strMsg);
				
				WindowUtils.showConfirmDialog(null, strMsg,
											  TopoResources.getStr("load_error_title"),
											  JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				
				// Prevent memory leaks
				dataModel = null;
				ciList    = null;
				
				return;
			}
			
			//
			// Add received policy groups into corresponding nodes/edges
			// on the event dispatch thread.
			//
			SwingUtilities.invokeLater(new Runnable(){
				public void run()
				{
					// Counters only feed the debug log line below; idList is what listeners
					// receive.
					int nNode = 0;
					int nEdge = 0;
					List<PolicyContextID> idList = new ArrayList<PolicyContextID>();
					
					// PolicyGroupData entries go to nodes and OperativePolicyData entries to
					// edges; policies whose node or edge is not in the model are skipped silently.
					for(AbstractPolicyData policyData : listRes.getGroupDataList())
					{
						if(policyData instanceof PolicyGroupData)
						{
							NodeData nodeData = dataModel.getNodeDataByID(((PolicyGroupData)policyData).getANodeID());
							if(null != nodeData)
							{
								nodeData.populatePolicyContainer((PolicyGroupData)policyData);
								nNode++;
								
								idList.add(new PolicyContextID(PolicyContextID.TYPE.NODE, policyData.getGroupID(), nodeData.getNodeID()));
							}
						}
						else if(policyData instanceof OperativePolicyData)
						{
							OperativePolicyData opd     = (OperativePolicyData)policyData;
							// The edge key is rebuilt from the policy's A and B node IDs,
							// relationship type and service ID, so the lookup only succeeds if the
							// edge's stored ID was formatted the same way by formatEdgeID.
							String              strEdgeID = EdgeData.formatEdgeID(opd.getANodeID(), opd.getBNodeID(), 1, opd.getUsmRelTypeID(), opd.getServiceID());
							EdgeData            edgeData  = dataModel.getEdgeDataByID(strEdgeID);
							
							if(null != edgeData)
							{
								edgeData.populatePolicyData((OperativePolicyData)policyData);
								nEdge++;
								
								idList.add(new PolicyContextID(PolicyContextID.TYPE.EDGE, policyData.getGroupID(), strEdgeID));
							}
						}
						else
						{
							ErrorLog.log("Unknown PolicyData type. Policy=" + policyData.toString());
						}
					}
					if(DebugHelper.isChartDebugOn())
					{
						DebugLog.log("Custom policy group count: Node=" + nNode + " Edge=" + nEdge);
					}
					
					// Fired even when idList is empty; PolicyGroupListRODataModel uses this list
					// to rebuild all of its rows.
					dataModel.fireDataModelEvent(TopoDataEvent.DataEventID.POLICIES_LOADED, null, idList);
					
					// Prevent memory leaks
					dataModel = null;
					ciList    = null;
				}
			});
		}
		catch(Throwable th)
		{
			// Any Throwable from the request or from posting the update lands here, so the task
			// never throws back to its runner.
			if(false != dataModel.m_bModelStarted)    // only report while the model is started
			{
				ErrorLog.log("Failed to obtain policy data for service 0x" + Long.toHexString(serviceID));
				ErrorLog.log("Exception: " + th);
			}
			
			// Make sure we clean up
			dataModel = null;
			ciList    = null;
		}
	}
	
	
	public String getName()
	{
		// For serviceID 0x1a2b this yields "PolicyFetchTask: 1a2b", hex without a 0x prefix.
		return getClass().getSimpleName() + ": " + Long.toHexString(serviceID);
	}
}
