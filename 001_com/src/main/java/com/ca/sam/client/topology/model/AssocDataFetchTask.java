/*
 * Runs as a thread task that registers association listeners on the data model for one service's
 * list of associations. Afterwards it marks its own slot in a shared DataFetchTracker, so the
 * tracker can fire the completion event once every sibling task has finished.
 */
package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.TraceTimer;
import com.ca.sam.common.topology.DebugHelper;

import java.util.List;

/**
 * The thread task to register listeners for association data
 * 
 */
class AssocDataFetchTask
	implements ThreadTask
{
	public AssocDataFetchTask(TopoDataModel dataModel, long serviceID, List<Association> assocList,
			DataFetchTracker tracker, int trackerID)
	{
		this.dataModel = dataModel;
		this.serviceID = serviceID;
		this.assocList = assocList;
		this.tracker = tracker;
		this.trackerID = trackerID;		
	}

	// ThreadTask interface
	@SuppressWarnings({"nls", "synthetic-access"})
	@Override
	public void performTask()
	{
		TraceTimer tt = new TraceTimer("!getAssocs, sync", DebugHelper.isChartDebugOn()); //$NON-NLS-1$

		try
		{
			dataModel.registerAssociationListener(assocList, false);
		}
		catch(Exception ex)
		{
			// A failure is logged only while the model is started, so errors raised during
			// shutdown are dropped quietly.
			if(false != dataModel.m_bModelStarted)	// log a real error
				ErrorLog.log("Error registering associations. " + ex.toString());
		}

		// This runs even when registration threw, so the tracker's slot for this task is always
		// marked.
		tracker.taskCompleted(trackerID);

		tt.printDuration(assocList.size() + " assocs fetched");

		// clear references
		dataModel = null;
		// The finished task drops its model, list and tracker references so it does not keep them
		// reachable; getName still works because serviceID is kept.
		assocList = null;
		tracker = null;
	}

	@SuppressWarnings({"nls", "synthetic-access"})
	@Override
	public String getName()
	{
		return getClass().getSimpleName() + ": " + Long.toHexString(serviceID);	
	}
	
	TopoDataModel		dataModel;
	long				serviceID;
	List<Association>	assocList;
	DataFetchTracker	tracker;
	int					trackerID;
}
