/*
 * Counts the completion of a fixed number of fetch tasks, indexed 0 to nTasks-1. It fires one
 * completion event on the model when every index is marked done.
 */
package com.ca.sam.client.topology.model;

/**
 * Tracks various topology data fetch tasks and fire the completion event.
 * 
  */
class DataFetchTracker
{
	public DataFetchTracker(int nTasks, TopoDataModel dataModel, TopoDataEvent.DataEventID completionEventID)
	{
		arrTaskStatus = new boolean[nTasks];
		this.dataModel = dataModel;
		this.completionEventID = completionEventID;
	}

	/**
	 * Synchronized so concurrent tasks see each other's flags; only the call that marks the last
	 * unset slot returns true.
	 */
	synchronized boolean taskCompleted(int iTask)
	{
		arrTaskStatus[iTask] = true;

		for(boolean bDone : arrTaskStatus)
		{
			if(false == bDone)
			{
				return false;
			}
		}
		
		dataModel.fireDataModelEvent(completionEventID);
		dataModel = null;

		return true;
	}

	boolean[]					arrTaskStatus;
	TopoDataModel				dataModel;
	TopoDataEvent.DataEventID	completionEventID;
}
