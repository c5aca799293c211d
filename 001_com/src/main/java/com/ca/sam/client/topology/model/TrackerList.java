package com.ca.sam.client.topology.model;

import com.rendato.util.log.DebugLog;
import com.ca.sam.common.topology.DebugHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

// pending layout update trackers keyed by CRC, with a bounded queue ordered oldest first
class TrackerList extends Hashtable<String, PendingUpdateTracker>  {
	/**
	 * Map from decimal CRC string to tracker. Only createTracker, findTracker, removeTrackersFor and dispose are synchronized.
	 */
	static final long serialVersionUID = 1;

	int m_iMaxQueueSize;
	Vector<PendingUpdateTracker> m_vTrackerQueue;
	
	public TrackerList(int iQueueSize) {
		m_vTrackerQueue = new Vector<PendingUpdateTracker>(iQueueSize);
		m_iMaxQueueSize = iQueueSize;
	}
	
	public synchronized void dispose() {
		for (PendingUpdateTracker tracker : m_vTrackerQueue) {
			tracker.dispose();
		}
		m_vTrackerQueue.clear();
		// The queue is null after dispose, so no other method may be called afterwards.
		m_vTrackerQueue = null;
		clear();
	}
	
	public synchronized PendingUpdateTracker createTracker(String strTrackerKey, LayoutListenerInfo llInfo, long lModelHandle, int iAttributeID) {
		// Reusing a key bumps its use count and moves it to the tail. If it is no longer queued,
		// it is not re-added.
		PendingUpdateTracker tracker = get(strTrackerKey);
		if(null != tracker) {
			tracker.incrementUse();
			if(m_vTrackerQueue.remove(tracker)) 
				m_vTrackerQueue.add(tracker);
		} else {
			tracker = new PendingUpdateTracker(strTrackerKey, llInfo, lModelHandle, iAttributeID);
			tracker.incrementUse();
			put(strTrackerKey, tracker);
			// When full, the oldest entry is evicted. Its map entry is removed by
			// getUpdatedObjectsHash(), which must match the key it was stored under.
			if(m_vTrackerQueue.size() >= m_iMaxQueueSize) {
				PendingUpdateTracker oldestTracker = m_vTrackerQueue.remove(0);
				remove(oldestTracker.getUpdatedObjectsHash());
			}				
			m_vTrackerQueue.add(tracker);
		}
		purgeTrackers();
		return tracker;
	}

	// drops trackers older than 30 seconds
	private void purgeTrackers() {
		long lTimeNow = System.currentTimeMillis();
		PendingUpdateTracker oldestTracker;
		while(m_vTrackerQueue.size() > 0) {
			oldestTracker = m_vTrackerQueue.get(0);
			// Expires after 30000 ms, i.e. 30 s. The loop stops at the first unexpired entry, so
			// it relies on queue order following timestamps.
			if(lTimeNow - oldestTracker.getTimestamp() > 30000L) {
				m_vTrackerQueue.remove(0);
				remove(oldestTracker.getUpdatedObjectsHash());

			} else {
				break;
			}
		}		
	}
	
	public synchronized PendingUpdateTracker findTracker(String strUpdateHashKey) {
		purgeTrackers();
		return get(strUpdateHashKey);
	}

	//Used to remove notifications for removed listeners to avoid layout reloads.
	//If layout read request is in progress, could cause double notifications.
	//      Probably OK no matter if other listeners are notified twice.
	public synchronized void removeTrackersFor(TopoLayoutEventListener listener) {
		// Matches are collected first because removing from the Vector while iterating it would
		// throw ConcurrentModificationException.
		ArrayList<PendingUpdateTracker> trackerList = new ArrayList<PendingUpdateTracker> ();
		for (PendingUpdateTracker tracker : m_vTrackerQueue) {
			// Compared by identity, not equals().
			if(null != tracker.getUpdateSource() && tracker.getUpdateSource().getListener() == listener)
				trackerList.add(tracker);
		}

		for (PendingUpdateTracker tracker : trackerList) {
			if(DebugHelper.isChartDebugOn())
				DebugLog.log("Removing obsolete tracker: " + tracker.getUpdatedObjectsHash());
			m_vTrackerQueue.remove(tracker);
			remove(tracker.getUpdatedObjectsHash());
			tracker.dispose();			
		}
	}
}
