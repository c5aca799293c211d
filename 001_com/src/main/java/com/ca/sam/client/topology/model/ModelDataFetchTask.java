/*
 * Runs on a thread pool to fetch a batch of models for a service and merge their attributes into
 * the data model's nodes, notifying listeners of each changed attribute. The data model's started
 * flag is checked throughout, so the work ends early once it is cleared. Afterwards it enables the
 * repository listener, schedules a policy fetch in edit mode, and reports completion to the
 * tracker.
 */
package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.TraceTimer;
import com.ca.sam.common.topology.DebugHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class ModelDataFetchTask implements ThreadTask
{
	TopoDataModel dataModel;
	ModelRepository modelRepo;
	long serviceID;
	List<CsModelHandle> mhList;
	DataFetchTracker tracker;
	int trackerID;
	
	ModelDataFetchTask(
			TopoDataModel dataModel, 
			ModelRepository modelRepo,
			long serviceID,
			List<CsModelHandle> mhList,
			DataFetchTracker tracker,
			int trackerID)
	{
		this.dataModel = dataModel;
		this.modelRepo = modelRepo;
		this.serviceID = serviceID;
		this.mhList = mhList;
		this.tracker = tracker;
		this.trackerID = trackerID;
	}

	@Override
	public void performTask()
	{
		TraceTimer tt = new TraceTimer("!getModels, sync", DebugHelper.isChartDebugOn());

		// Fetches all handles in one call for the attribute IDs of the node column map; each
		// returned model carries its own error code.
		Model[] arrModels = modelRepo.getModels(mhList, NodeData.s_repoColumnMap.getAttrIDs(), dataModel);

		tt.printDuration(arrModels.length + " models fetched");

		try
		{
			HashSet<Integer> layoutAttrSet = new HashSet<Integer>();
			layoutAttrSet.add(AttributeID.MODEL_NAME);
			
			for (int iModel = 0; 
				 dataModel.m_bModelStarted && iModel < arrModels.length; 
				 iModel++)
			{
				Model model = arrModels[iModel];

				// Models with a non-zero error, or with no matching node, are skipped silently.
				if (model.getError() == 0)
				{
					model.setAttrColumnMap(NodeData.s_repoColumnMap);

					NodeData nodeData = dataModel.getNodeDataByID(model.getMH().getModelHandle());

					if (null != nodeData)
					{
						// Compare all attributes and detect updates
						List<Integer> updList = nodeData.updateModelData(
								model, NodeData.s_repoColumnMap, 
								dataModel.getRootNodeID(), layoutAttrSet);

						// updateModelData returns only the attributes whose values changed, so one
						// notification goes out per changed attribute.
						for (Integer attrID: updList)
						{
							Object value = nodeData.getValueByAttrID(attrID);

							if (DebugHelper.isDebugLevel(3))
								DebugLog.log("Updated model data. " +
									"id=" + nodeData.getNodeModelHandle().toString() + 
									" attr=" + Attribute.getAttrName(attrID) + 
									" val=" + value);

							// Notify all listeners
							dataModel.sendNodeAttributeNotifications(
									nodeData, attrID, value, null);
						}
					}
				}
			}

			if (dataModel.m_bModelStarted)
			{
				// Listening starts only after the fetched values are merged, and only while the
				// model is still started.
				modelRepo.enableListener(dataModel);

				if (dataModel.isEditMode() && mhList.size() > 0)
				{
					long svcID = dataModel.getRootNodeID();
					List<Long> ciList = new ArrayList<Long>();

					// The policy task gets the root node ID, not the serviceID field, and an empty
					// CI list.
					ThreadPool.scheduleGlobalTask(new PolicyFetchTask(
							dataModel, svcID, ciList), 0, 0);
				}
			}
		}
		catch (Exception ex)
		{
			if (false != dataModel.m_bModelStarted)
				ErrorLog.log("Error fetching model data. " + ex.toString());
		}
		// Placed after the try, so the tracker learns of completion even when the merge throws.
		tracker.taskCompleted(trackerID);

		// Clear references to help with GC
		dataModel = null;
		modelRepo = null;
		mhList = null;
		tracker = null;
	}

	@Override
	public String getName()
	{
		// serviceID is a primitive that is not cleared, so the name stays valid after the task has
		// run.
		return this.getClass().getSimpleName() + ": " + Long.toHexString(serviceID);
	}
}
