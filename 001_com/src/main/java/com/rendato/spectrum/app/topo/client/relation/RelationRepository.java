/*
 * Keeps a client-side cache of associations for the model relation entries in the inherited
 * modelRelationMap, fed by updates pushed through a shared ClientUpdatePoller and by relation
 * requests this class sends. init registers this object as a data and reconnect listener and
 * starts configQueue, and destroy undoes both. Stop-watch requests for purged entries run through
 * configQueue, and a later read for an entry still listed in entriesBeingPurgedSet is queued
 * behind them, so the stop reaches the server before the new read or watch. Create, write and
 * destroy go to the server through RelationAPI, and successful creates and destroys are then
 * applied to the cache on the Swing event thread. After a reconnect, every entry is regrouped by
 * relation id and side and its associations are requested again.
 */
package com.rendato.spectrum.app.topo.client.relation;

import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.client.util.ReconnectListener;
import com.rendato.spectrum.app.topo.common.relation.AbstractRelationRepository;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.AssociationActionResult;
import com.rendato.spectrum.app.topo.common.relation.ClientAssociationUpdate;
import com.rendato.spectrum.app.topo.common.relation.ClientRelationConfig;
import com.rendato.spectrum.app.topo.common.relation.ModelRelationEntry;
import com.rendato.spectrum.app.topo.common.relation.NoAssociation;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.NotifyEvent;
import com.rendato.util.thread.JobQueue;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.SwingUtilities;

/** This class receives relation updates from the server for relations watched on
* objects in the client, and maintains a local repository of these relations.
*/
public class RelationRepository extends AbstractRelationRepository implements 
		ClientUpdateListener, ReconnectListener
{
	/**
	Queue that sends configuration requests to the server one after another.
	*/
	private JobQueue configQueue = new JobQueue("RelationRepository Config Queue");

	/**
	* This is our real server connection.
	*/
	private ClientUpdatePoller updatePoller;
	/**
	* a set of ModelRelationEntry objects that we are waiting to get a purge
	* update from the server for.
	*/
	private Set<ModelRelationEntry> entriesBeingPurgedSet = new HashSet<ModelRelationEntry>();

	public RelationRepository(ApplicationContext context, String id)
				throws ContextException
	{
        super(context, id);
    }

	/**
	 * Obtains the poller from the context under a fixed name in the "global" scope, registers for
	 * relation data, then registers for reconnects.
	 */
	protected void init(ApplicationContext context)
				throws ContextException
	{
		// Started here and stopped in destroy(), so the queue runs for as long as this repository
		// is registered with the poller.
		configQueue.start();
		updatePoller = (ClientUpdatePoller)ContextFactory.getContextObject(
				"com.rendato.client.ClientUpdatePoller", "global", context);

        try
        {
			// A failure here is only printed, and init goes on, so the reconnect listener below is
			// still added.
			updatePoller.addDataListenerAndWait(this, new ClientRelationConfig(), true);
        }
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		updatePoller.addReconnectListener(this);
	}

	/**
	 * Unregisters in the reverse order of init, the data listener by the relation data model name,
	 * and stops the queue last.
	 */
	protected void destroy()
	{
		updatePoller.removeReconnectListener(this);
		updatePoller.removeDataListener(this, ClientRelationConfig.RELATION_DATA_MODEL_NAME);
		configQueue.stop();
	}

	/**
	 * Applies a pushed update in a fixed order: no-association notices, then new, removed and
	 * updated associations. Because removals follow additions, an association listed as both new
	 * and removed in one update ends up removed. The null second argument applies a change to
	 * every watch group for that relation. A null update is only logged.
	 */
	public void dataUpdated(ClientDataUpdate update)
	{
		ClientAssociationUpdate assocUpdate = (ClientAssociationUpdate)update;
		if (debugOn())
			log("In dataUpdated: " + assocUpdate);
		if (assocUpdate != null)
		{
			if (assocUpdate.hasNoAssociations())
			{
				List<NoAssociation> assocList = assocUpdate.getNoAssociationList();
				for (int i = 0; i < assocList.size(); i++)
					notifyNoAssociation(assocList.get(i));
			}
			if (assocUpdate.hasNewAssociations())
			{
				List<Association> assocList = assocUpdate.getNewAssociationList();
				for (int i = 0; i < assocList.size(); i++)
					addAssociation(assocList.get(i), null);
			}
			if (assocUpdate.hasRemovedAssociations())
			{
				List<Association> assocList = assocUpdate.getRemovedAssociationList();
				for (int i = 0; i < assocList.size(); i++)
					removeAssociation(assocList.get(i), null);
			}
			if (assocUpdate.hasUpdatedAssociations())
			{
				List<Association> assocList = assocUpdate.getUpdatedAssociationList();
				for (int i = 0; i < assocList.size(); i++)
					updateAssociation(assocList.get(i), null, null);
			}
		}
		if (debugOn())
			log("Out dataUpdated");
	}

	/**
	 * Only logs the status when debugging is on; the cache is left unchanged and nothing is
	 * retried.
	 */
	public void dataError(String errorStatus)
	{
		if (debugOn())
			log("DATA ERROR: " + errorStatus);
	}

	/**
	 * The rebuild runs as a task on the global thread pool, so this callback returns at once.
	 * Entries are snapshotted into groups while holding the modelRelationMap lock, and the server
	 * requests are made after the lock is released.
	 */
	public void reconnected()
	{
		if (debugOn())
			log("In reconnected");
		ThreadPool.addToGlobalQueue(new ThreadTask()
		{
		    public void performTask()
    		{
				// collect MREs into map keyed on relation id and side
				HashMap<RestartWatchGroup, RestartWatchGroup> requestMap = 
						new HashMap<RestartWatchGroup, RestartWatchGroup>();
	            synchronized(modelRelationMap)
				{
					// One reusable lookup key avoids an allocation per entry. It never goes into
					// the map, because a newly created group serves as its own key, so changing
					// its fields between lookups does not disturb stored keys.
					RestartWatchGroup searchKey = new RestartWatchGroup(0, null);
	                // modelRelationMap stores MREs
	                Iterator<ModelRelationEntry> iter = modelRelationMap.values().iterator();
	                while (iter.hasNext())
	                {
	                    ModelRelationEntry mre = iter.next();
						searchKey.relationID = mre.getRelationID();
						searchKey.side = mre.getSide();
						RestartWatchGroup found = requestMap.get(searchKey);
						// The first entry seen for a relation id and side starts a group; later
						// entries with the same pair join it. For example, three entries for
						// relation 5 on LEFT_SIDE and one on RIGHT_SIDE give two groups.
						if (found == null)
						{
							found = new RestartWatchGroup(mre.getRelationID(), mre.getSide());
							requestMap.put(found, found);
						}
						found.addMRE(mre);
					}
				}

				// now, go through all of our requests and ask the server to restart
				// them
				Iterator watchGroupIter = requestMap.values().iterator();
				while (watchGroupIter.hasNext())
				{
					RestartWatchGroup watchGroup = (RestartWatchGroup)watchGroupIter.next();

					// an MH can appear on either side of an association, so the
					// associations are collected per MH
					HashMap mhToAssocListMap = new HashMap();

					// make a list of MHs to send
					List mreList = watchGroup.getMREList();
					// One request per group carries the MHs of all of its entries.
					List mhList = new ArrayList();
					for (int i = 0; i < mreList.size(); i++)
					{
						ModelRelationEntry mre = (ModelRelationEntry)mreList.get(i);
						mhList.add(mre.getMH());
					}
	                Side side = watchGroup.side;
					// If the request fails, the exception is printed and the map stays empty, so
					// no entry in this group is updated and the remaining groups are still
					// processed.
					try
					{
						ClientRelationConfig config = new ClientRelationConfig(
							watchGroup.relationID, mhList, side, 150);
			            ClientAssociationUpdate assocUpdate =
			            			(ClientAssociationUpdate)updatePoller.updateConfigurationAndWait(config, true);
			            if (assocUpdate != null)
			            {
							if (assocUpdate.hasNewAssociations())
							{
				                List assocList = assocUpdate.getNewAssociationList();
				                for (int i = 0; i < assocList.size(); i++)
								{
	                				Association assoc = (Association)assocList.get(i);
	            					// Each returned association is filed under the MH on the
	            					// requested side. With EITHER_SIDE an association from A to B
	            					// goes into both A's and B's lists; with LEFT_SIDE only into
	            					// A's.
	            					if (side == Side.EITHER_SIDE || side == Side.LEFT_SIDE)
									{
	                    				List mhAssocList = (List)mhToAssocListMap.get(assoc.getLeftMH());
	                    				if (mhAssocList == null)
										{
				                            mhAssocList = new ArrayList();
				                            mhToAssocListMap.put(assoc.getLeftMH(), mhAssocList);
										}
	                    				mhAssocList.add(assoc);
									}
	            					if (side == Side.EITHER_SIDE || side == Side.RIGHT_SIDE)
									{
	                    				List mhAssocList = (List)mhToAssocListMap.get(assoc.getRightMH());
	                    				if (mhAssocList == null)
										{
				                            mhAssocList = new ArrayList();
				                            mhToAssocListMap.put(assoc.getRightMH(), mhAssocList);
										}
	                    				mhAssocList.add(assoc);
									}
				                }
							}
						}
					}
	                catch (Exception e)
					{
						e.printStackTrace();
					}

					// hand the collected associations to each entry
					for (int i = 0; i < mreList.size(); i++)
					{
						ModelRelationEntry mre = (ModelRelationEntry)mreList.get(i);
	                    // An entry whose MH got no associations back is left as it was; nothing is
	                    // cleared for it.
	                    List mhAssocList = (List)mhToAssocListMap.get(mre.getMH());
	                    if (mhAssocList != null && mhAssocList.size() > 0)
	                    {
	                        Association[] assocArray = new Association[mhAssocList.size()];
	                        mhAssocList.toArray(assocArray);
							// An EITHER_SIDE entry gets two updates with the same array, one for
							// each side.
							if (mre.getSide() == Side.LEFT_SIDE || mre.getSide() == Side.EITHER_SIDE)
		                        updateAssociations(mre, assocArray, Side.LEFT_SIDE, null);
		                    if (mre.getSide() == Side.RIGHT_SIDE || mre.getSide() == Side.EITHER_SIDE)
		                        updateAssociations(mre, assocArray, Side.RIGHT_SIDE, null);
	                    }
					}
				}
			}

            public String getName()
            {
                return "RelationRepository.reconnected";
            }
		});
		if (debugOn())
			log("Out reconnected");
	}

	/**
	 * Each entry is added to entriesBeingPurgedSet before its stop-watch job is queued, so a
	 * readAssociations call that runs in between sees it and queues its own request behind the
	 * job. The entry leaves the set only after the request returns normally; when it throws, the
	 * empty catch leaves the entry in the set, and later reads for it keep going through the
	 * queue.
	 */
	protected void entriesPurged(List<ModelRelationEntry> mreList)
	{
		for (int i = 0; i < mreList.size(); i++)
		{
			final ModelRelationEntry mre = mreList.get(i);
			// Masking with 0xFFFFFFFFL prints the int relation id as unsigned hex, so -1 shows as
			// ffffffff rather than with a minus sign.
			if (debugOn())
				log("Stopping watch of association of rel id 0x" + 
						Long.toHexString((long)mre.getRelationID() & 0xFFFFFFFFL) + " for model " + 
								mre.getMH() + " on side: " + mre.getSide());
			synchronized(entriesBeingPurgedSet)
			{
				entriesBeingPurgedSet.add(mre);
			}
			configQueue.enqueue(new JobQueue.Labeled()
			{
				public String toString()
				{
					return "StopWatch " + mre.getRelationID() + " " + mre.getMH() + " " + mre.getSide();
				}
				public void run()
				{
					try
					{
						ClientRelationConfig config = new ClientRelationConfig(
							mre.getRelationID(), mre.getMH(), mre.getSide(), 200);
						updatePoller.updateConfigurationAndWait(config, false);
						synchronized(entriesBeingPurgedSet)
						{
							entriesBeingPurgedSet.remove(mre);
						}
					}
					catch (Throwable e)
					{
					}
				}
			});
		}
	}

	/**
	 * Returns one Association array per entry in mreList, in the same order, with EMPTY_ARRAY
	 * where nothing came back. In asynchronous mode nothing is collected, so every slot is
	 * EMPTY_ARRAY.
	 */
	protected List readAssociations(int relationID, List mreList,
					Side side, boolean doAsync)
	{
		HashMap mhToAssocListMap = new HashMap();
		try
		{
			// A single entry with listeners turns the whole batch into a watch request: for three
			// entries where only one has listeners, one WATCH_RELATIONS_OF_MODEL request is sent
			// for all three MHs.
			int request = ClientRelationConfig.READ_RELATIONS_OF_MODEL;
			boolean waitForPurge = false;
            // make a list of MHs to send
            List mhList = new ArrayList(mreList.size());
			// The scan holds the purge-set lock and then each entry's own lock in turn.
			// entriesPurged adds entries under the same purge-set lock, so an entry is either seen
			// as pending here or its stop-watch job has not yet been queued.
			synchronized(entriesBeingPurgedSet)
			{
				for (int i = 0; i < mreList.size(); i++)
				{
	                ModelRelationEntry mre = (ModelRelationEntry)mreList.get(i);
					synchronized(mre)
					{
						if (mre.anyListeners())
							request = ClientRelationConfig.WATCH_RELATIONS_OF_MODEL;
					}
		            mhList.add(mre.getMH());
		
					if (entriesBeingPurgedSet.contains(mre))
						waitForPurge = true;
		            if (debugOn())
		                log("Getting association of rel id 0x" +
		                        Long.toHexString((long)relationID & 0xFFFFFFFFL) +
		                                " for model " + mre.getMH() + " on side: " + side + 
		                                (doAsync ? " Asynchronously" : " Synchronously"));
	            }
			}
            ClientRelationConfig config = new ClientRelationConfig(relationID, mhList,
                        side, request);
            if (!doAsync)
            {
                ClientAssociationUpdate assocUpdate = null;
                // Queued behind the pending stop-watch jobs; this thread blocks in waitNotify
                // until the task's run calls setNotify. If the request throws, assocUpdate stays
                // null and the result holds only empty arrays.
                if (waitForPurge)
                {
					// queue behind the pending purge requests
					WaitForPurgeTask task = new WaitForPurgeTask(config);
					if (debugOn())
						log("Queuing sync read task: " + config);
                	configQueue.enqueue(task);
					if (debugOn())
						log("Waiting for sync read task...");
                	task.waitNotify();
					if (debugOn())
						log("Sync read task done");
					assocUpdate = task.assocUpdate;
                }
                else
				{
                    assocUpdate = (ClientAssociationUpdate)updatePoller.updateConfigurationAndWait(config, true);
                }
                // Only new associations are mapped for the return value; no-association notices
                // and removals are applied straight to the cache.
                if (assocUpdate != null)
                {
                	List assocList = assocUpdate.getNewAssociationList();
                	if (assocList != null)
					{
                		for (int i = 0; i < assocList.size(); i++)
						{
                			Association assoc = (Association)assocList.get(i);
            				if (side == Side.EITHER_SIDE || side == Side.LEFT_SIDE)
							{
                				List mhAssocList = (List)mhToAssocListMap.get(assoc.getLeftMH());
                				if (mhAssocList == null)
								{
                                	mhAssocList = new ArrayList();
                                	mhToAssocListMap.put(assoc.getLeftMH(), mhAssocList);
								}
                				mhAssocList.add(assoc);
							}
            				if (side == Side.EITHER_SIDE || side == Side.RIGHT_SIDE)
							{
                				List mhAssocList = (List)mhToAssocListMap.get(assoc.getRightMH());
                				if (mhAssocList == null)
								{
                                	mhAssocList = new ArrayList();
                                	mhToAssocListMap.put(assoc.getRightMH(), mhAssocList);
								}
                				mhAssocList.add(assoc);
							}
						}
					}
					if (assocUpdate.hasNoAssociations())
					{
						List noAssocList = assocUpdate.getNoAssociationList();
						for (int i = 0; i < noAssocList.size(); i++)
							notifyNoAssociation((NoAssociation)noAssocList.get(i));
					}
					if (assocUpdate.hasRemovedAssociations())
					{
						List remAssocList = assocUpdate.getRemovedAssociationList();
						for (int i = 0; i < remAssocList.size(); i++)
						{
							Association remAssoc = (Association)remAssocList.get(i);
							/* pass null for watch group argument so all watch groups
							* with this relation are unregistered. */
							removeAssociation(remAssoc, null);
						}
					}
			    }
			}
            else
            {
                // With a purge pending, the request still goes through the queue to keep its
                // order, but this thread does not wait and any failure is discarded. Without one,
                // the request goes straight to the poller.
                if (waitForPurge)
                {
					if (debugOn())
						log("Queuing sync read task: " + config);
					configQueue.enqueue(new JobQueue.Labeled()
					{
						public String toString()
						{
							return "Update " + config;
						}
						public void run()
						{
		                    try
		                    {
								// asynchronous request, so exceptions are not propagated
								updatePoller.updateConfigurationAndWait(config, false);
		                    }
		                    catch (Throwable e)
		                    {
		                    }
						}
					});
                }
                else
                    updatePoller.updateConfiguration(config);
            }
        }
        catch (Throwable e)
        {
			// Any failure is printed, and the result is then built from whatever had been
			// collected, which may mean empty arrays for every entry.
			e.printStackTrace();
		}

        // remove() is used so that, once each requested MH has taken its own list, the map holds
        // only lists for MHs that were not requested.
        List respAssocList = new ArrayList(mreList.size());
        // one array per requested entry, in the same order
        for (int i = 0; i < mreList.size(); i++)
        {
            ModelRelationEntry mre = (ModelRelationEntry)mreList.get(i);
            List mhAssocList = (List)mhToAssocListMap.remove(mre.getMH());
            if (mhAssocList != null && mhAssocList.size() > 0)
            {
                Association[] assocArray = new Association[mhAssocList.size()];
                mhAssocList.toArray(assocArray);
                respAssocList.add(assocArray);
            }
	        else
	        {
	            respAssocList.add(EMPTY_ARRAY);
	        }
		}
		// associations for other MHs got returned, go and put them in the cache,
		// too...
		Iterator iter = mhToAssocListMap.values().iterator();
		// Leftovers come from the other end of an association: requesting A with EITHER_SIDE files
		// an association from A to B under B as well, and B's list is cached here rather than
		// returned.
		while (iter.hasNext())
		{
			List mhAssocList = (List)iter.next();
            if (mhAssocList != null && mhAssocList.size() > 0)
            {
                Association[] assocArray = new Association[mhAssocList.size()];
                mhAssocList.toArray(assocArray);

	            addAssociations(assocArray, null);
            }
		}
        return respAssocList;
    }

	/**
	* send a create request to the server.  This method directly calls
	* the RelationAPI to send the request over http.
	*/

	public AssociationActionResult createAssociation(Association assoc, UserSecurityManager userSec,
						String privAppScope, String privName)
	{
		// Returns the first element of errorList. The denied and failed paths below put one
		// element there for each request; otherwise the list comes from the server's reply.
		AssociationActionResult totalResults = createAssociations(
				Collections.singletonList(assoc), userSec, privAppScope, privName);
		return (AssociationActionResult)totalResults.errorList.get(0);
	}

	/**
	* send a create request to the server.  This method directly calls
	* the RelationAPI to send the request over http.
	*/

	public AssociationActionResult createAssociations(List requestList,
	                UserSecurityManager userSec, String privAppScope, String privName)
	{
		// The copy is the list later read by processResults, possibly on the event thread after
		// this method returns, so it no longer depends on the caller's list.
		final List myReqList = new ArrayList(requestList);

		AssociationActionResult totalResults;
		// The privilege is checked only when the user manager, scope and name are all non-null.
		// When it is denied, no request is sent and each request gets NO_SECURITY, in the same
		// order.
		if (userSec != null && privAppScope != null && privName != null &&
				!userSec.hasPrivilege(privAppScope, privName))
		{
    		totalResults = AssociationActionResult.createCompositeSuccess();
    		for (int i = 0; i < myReqList.size(); i++)
    			totalResults.errorList.add(AssociationActionResult.NO_SECURITY);
		}
		else
		{
			try
			{
				// When called off the event thread, the cache update is posted with invokeLater,
				// so the caller may get the result before the cache shows the new associations.
				totalResults = RelationAPI.create(myReqList, privAppScope, privName);
				// execute this in the event dispach thread, of course
				if (!SwingUtilities.isEventDispatchThread())
				{
					final AssociationActionResult results = totalResults;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							processResults(myReqList, 1, results);
						}
					});
				}
				else
					processResults(myReqList, 1, totalResults);
			}
			catch (Throwable e)
			{
				// Every request gets the same transport-error result built from the exception
				// message.
				AssociationActionResult other = AssociationActionResult.createHttpTransport(e.getMessage());
				totalResults = AssociationActionResult.createCompositeSuccess();
				for (int i = 0; i < myReqList.size(); i++)
					totalResults.errorList.add(other);
			}
		}
		return totalResults;
	}

	/**
	* send a write request to the server.  This method directly calls
	* the RelationAPI to send the request over http.
	*/

	public AssociationActionResult writeAssociations(List<Association> assocList,
				UserSecurityManager userSec, Locale locale, String privAppScope, String privName)
	{
		// Same flow as createAssociations with action 3; processResults has no branch for 3, so a
		// successful write leaves the cache unchanged.
		final List myReqList = new ArrayList(assocList);

		AssociationActionResult totalResults;
		if (userSec != null && privAppScope != null && privName != null &&
				!userSec.hasPrivilege(privAppScope, privName))
		{
    		totalResults = AssociationActionResult.createCompositeSuccess();
    		for (int i = 0; i < myReqList.size(); i++)
    			totalResults.errorList.add(AssociationActionResult.NO_SECURITY);
		}
		else
		{
			try
			{
				totalResults = RelationAPI.write(myReqList, privAppScope, privName);
				// execute this in the event dispach thread, of course
				if (!SwingUtilities.isEventDispatchThread())
				{
					final AssociationActionResult results = totalResults;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							processResults(myReqList, 3, results);
						}
					});
				}
				else
					processResults(myReqList, 3, totalResults);
			}
			catch (Throwable e)
			{
				AssociationActionResult other = AssociationActionResult.createHttpTransport(e.getMessage());
				totalResults = AssociationActionResult.createCompositeSuccess();
				for (int i = 0; i < myReqList.size(); i++)
					totalResults.errorList.add(other);
			}
		}
		return totalResults;
	}

	// action: 1 = create, 2 = destroy, 3 = write
	private void processResults(List requestList, int action, AssociationActionResult totalResults)
	{
		// Matches results to requests by index and stops at the shorter list. With three requests
		// and an errorList of [success, failure], only the first request is applied and the third
		// is not looked at. A null entry counts as success.
		if (totalResults.errorList != null)
		{
			for (int i = 0; i < totalResults.errorList.size() && i < requestList.size(); i++)
			{
				AssociationActionResult error = (AssociationActionResult)totalResults.errorList.get(i);
				if (error == null || error.wasSuccessful())
				{
					Association assoc = (Association)requestList.get(i);
					if (action == 1)
						addAssociation(assoc, null);
					else if (action == 2)
						removeAssociation(assoc, null);
				}
			}
		}
	}

	/**
	* send a destroy request to the server.  This method directly calls
	* the RelationAPI to send the request over http.
	*/

	public AssociationActionResult destroyAssociation(Association assoc, UserSecurityManager userSec,
							String privAppScope, String privName)
	{
		// As in createAssociation, the first element of errorList is the single result.
		AssociationActionResult totalResults = destroyAssociations(
				Collections.singletonList(assoc), userSec, privAppScope, privName);
		return (AssociationActionResult)totalResults.errorList.get(0);
	}

	/**
	* send a destroy request to the server.  This method directly calls
	* the RelationAPI to send the request over http.
	*/

	public AssociationActionResult destroyAssociations(List requestList,
						UserSecurityManager userSec,
						String privAppScope, String privName)
	{
		// Same flow as createAssociations, with action 2 so that each successful destroy removes
		// the association from the cache.
		final List myReqList = new ArrayList(requestList);
		AssociationActionResult totalResults;
		if (userSec != null && privAppScope != null && privName != null &&
				!userSec.hasPrivilege(privAppScope, privName))
		{
    		totalResults = AssociationActionResult.createCompositeSuccess();
    		for (int i = 0; i < myReqList.size(); i++)
    			totalResults.errorList.add(AssociationActionResult.NO_SECURITY);
		}
		else
		{
			try
			{
				totalResults = RelationAPI.destroy(myReqList, privAppScope, privName);
				// execute this in the event dispach thread, of course
				if (!SwingUtilities.isEventDispatchThread())
				{
					final AssociationActionResult results = totalResults;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							processResults(myReqList, 2, results);
						}
					});
				}
				else
					processResults(myReqList, 2, totalResults);
			}
			catch (Throwable e)
			{
				AssociationActionResult other = AssociationActionResult.createHttpTransport(e.getMessage());
				totalResults = AssociationActionResult.createCompositeSuccess();
				for (int i = 0; i < myReqList.size(); i++)
					totalResults.errorList.add(other);
			}
		}
		return totalResults;
	}

	/**
	 * Carries a synchronous read through configQueue: the queue thread stores the reply in
	 * assocUpdate, and the caller reads it after waitNotify returns.
	 */
	private class WaitForPurgeTask extends NotifyEvent implements JobQueue.Labeled
	{
		ClientRelationConfig config;
		ClientAssociationUpdate assocUpdate;

		public String toString()
		{
			return "WaitForPurgeTask " + config;
		}

		WaitForPurgeTask(ClientRelationConfig config)
		{
			this.config = config;
		}

		public void run()
		{
            try
            {
				assocUpdate = (ClientAssociationUpdate)updatePoller.updateConfigurationAndWait(config, true);
			}
			catch (Throwable e)
			{
			}
			// Called even after a failure, so the caller blocked in waitNotify always wakes up.
			setNotify();
		}
	}

	/**
	* watch groups grouped by relation (including the side).  This is used by the
	* reconnected() method to restart the watches on the server.
	*/
	private static class RestartWatchGroup
	{
		int relationID;
		Side side;
		ArrayList mreList = new ArrayList();

		RestartWatchGroup(int relationID, Side side)
		{
			this.relationID = relationID;
			this.side = side;
		}

		/**
		 * Equality uses only relation id and side, not the entry list, so the reusable lookup key
		 * matches a stored group.
		 */
		public boolean equals(Object o)
		{
			RestartWatchGroup other = (RestartWatchGroup)o;
			return other.relationID == relationID &&
					other.side == side;
		}
		public int hashCode()
		{
			// Consistent with equals; the lookup key's null side is always replaced before it is
			// hashed.
			return side.hashCode() ^ relationID;
		}

		void addMRE(ModelRelationEntry mre)
		{
			mreList.add(mre);
		}

		List getMREList()
		{
			return mreList;
		}
	}
}
