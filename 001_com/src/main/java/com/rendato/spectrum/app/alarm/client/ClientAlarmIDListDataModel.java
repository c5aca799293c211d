/*
 * Keeps a client-side cache of alarms keyed by alarm ID, fed by a client update poller, and passes
 * each addition, removal and change to listeners whose areYouInterested accepts the alarm. Callers
 * ask for alarms by ID through getAlarms: cached ones come back at once, and the rest are
 * requested from the server and arrive later through dataUpdated on the Swing event thread.
 * Configuration requests go through a single job queue, so they reach the poller one at a time in
 * queue order. stopListening marks alarms as purgable, and a periodic purge task drops them from
 * the cache and tells the server. alarmMap and purgableAlarmIDs share the alarmMap monitor, while
 * listenerSet has its own.
 */
package com.rendato.spectrum.app.alarm.client;

import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.ClientAlarmIDListConfiguration;
import com.rendato.spectrum.app.alarm.common.ClientAlarmIDListUpdate;
import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.util.IdentitySet;
import com.rendato.util.TimerTaskEx;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.JobQueue;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Caches alarms on the client and notifies registered listeners about
 * added, removed and updated alarms.
 */
public class ClientAlarmIDListDataModel implements ClientUpdateListener, ContextObject, UserPrivilegeListener {
	/**
	 * Seconds; turned into 120 * 1000 = 120000 ms below for the purge schedule.
	 */
	private static final long DEFAULT_PURGE_TIMER_PERIOD = 120 /* seconds */;
	/**
	 * Period handed to the clean-up manager in start and shown by PurgeTask.toString.
	 */
	private static long purgeTimerPeriod = DEFAULT_PURGE_TIMER_PERIOD * 1000 /* milli-seconds */;

	// DEBUG BLOCK: START
	public static String DEBUG_MODULE_NAME = "AlarmIDList";
	static {
		// Registers the debug module once, when the class loads, so minDebugOn and maxDebugOn can
		// query it by DEBUG_MODULE_NAME.
		DebugLog.addModule(DEBUG_MODULE_NAME, "ALARM_ID_LIST", "Alarm ID List", false);
	}
	/**
	 * True when the module is on and at least one of the three debug level flags is set; gates the
	 * routine trace messages.
	 */
	public final static boolean minDebugOn() {
		return DEBUG_MODULE_NAME != null &&
		       (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) &&
		       DebugLog.debugOn(DEBUG_MODULE_NAME);
	}
	/**
	 * Stricter than minDebugOn because it needs the max level flag; gates the per-listener and
	 * purge traces.
	 */
	public final static boolean maxDebugOn() {
		return DEBUG_MODULE_NAME != null &&
		       DebugLog.DEBUG_MAX &&
		       DebugLog.debugOn(DEBUG_MODULE_NAME);
	}
	public final static void log(String text) {
		DebugLog.log(DEBUG_MODULE_NAME, text);
	}
	// DEBUG BLOCK: END

	/**
	 * makes sure updateConfig() executes in the correct order.
	 */
	private JobQueue updateConfigsQueue = new JobQueue("ClientAlarmIDListDataModel Config Queue");
	/**
	 * Fetched in start and null before it; also set on each column map that replaces the current
	 * one.
	 */
	private AttributeConfig attrConfig;
	private AttributeColumnMap attrColumnMap = new AttributeColumnMap();

	/**
	 * Set in start; every method that sends a configuration uses it, so they expect start to have
	 * run.
	 */
	private ClientUpdatePoller updatePoller;
	private boolean isStarted = false;
	/** map of all alarms that have been retrieved from the server. (key => alarmID, value => Alarm)
	 * Protected by the alarmMap object monitor */
	private Map<Serializable, Alarm> alarmMap = new HashMap<Serializable, Alarm>();
	/** set of alarm IDs that can be purged (they were added to stopListening after being added to listening).
	 * protected by alarmMap monitor */
	private Set<Serializable> purgableAlarmIDs = new HashSet<Serializable>();
	/**
	 * One instance, scheduled once in start; each run calls purgeAlarms.
	 */
	private PurgeTask purgeTask = new PurgeTask();

	/**
	 * Read from the request context in the constructor and merged into attrIDList there; this
	 * class does not read them again.
	 */
	private List<Integer> staticAttrIDList;
	private List<Integer> removableAttrIDList;

	/** the current list of attributes being handled. */
	private List<Integer> attrIDList = new ArrayList<Integer>();

	// global attribute on context
	public final static String ATTRIBUTE_NAME = "com.rendato.alarm.ClientAlarmIDListDataModel";
	public final static String ATTRIBUTE_SCOPE = "global";

	/**
	 * Listeners for data update events
	 */
	private IdentitySet listenerSet = new IdentitySet();

	/**
	 * Reads the two attribute lists from request scope and removes each one right after reading,
	 * so they do not stay in the context. At least one list must be present, otherwise
	 * IllegalArgumentException is thrown; a missing list becomes empty. The lists are merged
	 * through a HashSet, which drops duplicates and does not keep order. For example, static [1,
	 * 2] and removable [2, 3] give an attrIDList holding 1, 2 and 3 once each, in set order. The
	 * column map gets the same IDs.
	 */
	public ClientAlarmIDListDataModel(ApplicationContext context, String id) throws ContextException {
		// clean up all configuration objects from the request context right away...
		this.staticAttrIDList = (List)context.getObject("ClientBackEndTableModel.staticAttrIDList", "request");
		context.removeObject("ClientBackEndTableModel.staticAttrIDList", "request");
		this.removableAttrIDList = (List)context.getObject("ClientBackEndTableModel.removableAttrIDList", "request");
		context.removeObject("ClientBackEndTableModel.removableAttrIDList", "request");


		if(this.staticAttrIDList == null && this.removableAttrIDList == null) {
			throw new IllegalArgumentException(ClientAlarmIDListDataModel.class.getName() + ".NO_ATTR_LIST");
		}

		if(this.staticAttrIDList == null) {
			this.staticAttrIDList = new ArrayList<Integer>();
		}

		if(this.removableAttrIDList == null) {
			this.removableAttrIDList = new ArrayList<Integer>();
		}

		Set<Integer> uniqueSet = new HashSet<Integer>(this.staticAttrIDList);
		uniqueSet.addAll(this.removableAttrIDList);
		this.attrIDList = new ArrayList<Integer>(uniqueSet);
		this.attrColumnMap.addAll(this.attrIDList);
	}

	/**
	 * The steps run in this order. The attribute config is fetched and set on the column map and
	 * on the static field of ClientAlarmIDListUpdate, which all instances share. The config queue
	 * is started, and the purge task is scheduled every purgeTimerPeriod. Last, the poller gets a
	 * configuration with every ID in attrIDList, including IDs added through addAttributes before
	 * start. An IOException from registration is only printed, and isStarted stays true.
	 */
	public void start(ApplicationContext context) throws ContextException {
		this.isStarted = true;
		this.attrConfig = (AttributeConfig)ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", context);
		this.attrColumnMap.setAttrConfig(attrConfig);
		ClientAlarmIDListUpdate.staticAttrConfig = this.attrConfig;
		this.updatePoller = (ClientUpdatePoller)ContextFactory.getContextObject("com.rendato.client.ClientUpdatePoller", "global", context);

		ClientAlarmIDListConfiguration config = new ClientAlarmIDListConfiguration(1);
		this.updateConfigsQueue.start();

		ContextCleanUpManager cleanupMan = (ContextCleanUpManager)ContextFactory.getContextObject(ContextCleanUpManager.ATTRIBUTE_NAME,
		                                                                                          ContextCleanUpManager.ATTRIBUTE_SCOPE,
		                                                                                          context);
		cleanupMan.scheduleCleanUp(this.purgeTask, this.purgeTimerPeriod, true);

		for(int i = 0; i < this.attrIDList.size(); i++) {
			Integer attrID = this.attrIDList.get(i);
			config.addRequestedAttrID( attrID);
		}

		try {
			updatePoller.addDataListener(this, config);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops only the config queue; the purge task schedule and the poller registration are not
	 * touched here.
	 */
	public void stop() {
		this.isStarted = false;
		updateConfigsQueue.stop();
	}

	public boolean isStarted() {
		return this.isStarted;
	}

	/**
	 * Request code 100 takes the add path of modifyAttributes, so IDs that are already present are
	 * skipped.
	 */
	public void addAttributes(List attrIDList) {
		this.modifyAttributes(100, attrIDList);
	}

	/**
	 * Only request 200 removes; any other code adds. After start, each ID that really changes
	 * attrIDList goes into one config for the server. For example, with attrIDList [1, 2], adding
	 * [2, 3] adds only 3 and sends only 3. Before start, changes only build up in attrIDList and
	 * reach the server with the initial configuration in start. An empty list changes nothing.
	 */
	private void modifyAttributes(int request, List<Integer> newAttrIDList) {
		boolean remove = request == 200;
		if(this.isStarted() && newAttrIDList.size() > 0) {
			ClientAlarmIDListConfiguration config = null;
			ClientAlarmIDListConfiguration addRemConfig = new ClientAlarmIDListConfiguration(request);
			for(int i = 0; i < newAttrIDList.size(); i++) {
				Integer attr = newAttrIDList.get(i);
				if(remove) {
					// remove returns false for an ID that is not held, so only IDs that were
					// actually removed are sent.
					if(this.attrIDList.remove(attr)) {
						if(config == null) {
							config = new ClientAlarmIDListConfiguration(request);
						}
						config.addRequestedAttrID(attr);
					}
				}
				else if(!this.attrIDList.contains(attr)) {
					this.attrIDList.add(attr);
					if(config == null) {
						config = new ClientAlarmIDListConfiguration(request);
					}
					config.addRequestedAttrID(attr);
				}
			}

			// config stays null when nothing changed, and then no request is queued.
			if(config != null) {
				updateConfig(updatePoller, config);
			}
		}
		else { // not started yet, just add requests cumulatively...
			if(newAttrIDList.size() > 0) {
				if(remove) {
					this.attrIDList.removeAll(newAttrIDList);
				}else {
					for(int i = 0; i < newAttrIDList.size(); i++)
					{
						Integer attrID = newAttrIDList.get(i);
						if(!this.attrIDList.contains(attrID))
						{
							this.attrIDList.add(attrID);
						}
					}
				}
			}
		}
	}

	/**
	 * Registers l, if it is not null, for later callbacks, then looks up each ID. The returned
	 * array matches alarmIDList position by position, with null where an alarm is not cached. If
	 * no alarm is cached, the whole result is null, and that includes an empty list. Each missing
	 * ID goes into one request with code 300, and the alarm arrives later through dataUpdated and
	 * fireAlarmAdded. For example, IDs [a, b] with only b cached give [null, alarmB] and a request
	 * for a.
	 */
	public Alarm[] getAlarms(List<Serializable> alarmIDList, ClientAlarmIDListListener l)
	{
		if(l != null) {
			synchronized(this.listenerSet) {
				this.listenerSet.add(l);
			}
		}

		ClientAlarmIDListConfiguration config = null;
		boolean foundAlarm = false;
		Alarm alarms[] = new Alarm[alarmIDList.size()];
		synchronized(this.alarmMap)
		{
			for(int i = 0; i < alarmIDList.size(); i++)
			{
				// get alarms from the map...
				Serializable alarmID = alarmIDList.get(i);
				// A requested ID is taken off the purge set, so a pending purge will not drop an
				// alarm that is wanted again.
				this.purgableAlarmIDs.remove(alarmID);
				alarms[i] = this.alarmMap.get(alarmID);
				if(alarms[i] != null) {
					foundAlarm = true;
					if(minDebugOn()) {
						log("found alarm: " + alarmID);
					}
				}
				else // prepare a config to listen for any that are new...
				{
					if(config == null) {
						config = new ClientAlarmIDListConfiguration(300);
					}
					config.addRequestedAlarmID(alarmID);
					if(minDebugOn()) {
						log("start listening for alarm: " + alarmID);
					}
				}
			}
		}

		if(foundAlarm == false) { // if no alarms found, return null
			alarms = null;
		}

		// Queued only after alarmMap is released; the request runs later on the config queue, not
		// during this call.
		if(config != null) {
			updateConfig(updatePoller, config);
		}
		return alarms;
	}

	/**
	 * Removes l, then decides which of the given IDs to mark as purgable. Nothing leaves the cache
	 * here, because purgeAlarms does that later. If no listeners remain, every ID is marked.
	 * Otherwise an ID is kept only if it is cached and some remaining listener is interested in
	 * it, judged by the alarm's significant model handle. IDs that are not cached are always
	 * marked.
	 */
	public void stopListening(List<Serializable> alarmIDList, ClientAlarmIDListListener l)
	{
		List<ClientAlarmIDListListener> listenerList = null;
		ClientAlarmIDListConfiguration config = null;
		boolean stopNow = false;

		synchronized(this.listenerSet)
		{
			this.listenerSet.remove(l);
			if(this.listenerSet.isEmpty()) {
				stopNow = true;
			}
			else {
				// Copied while listenerSet is held, so the interest checks below run holding only
				// alarmMap.
				listenerList = new ArrayList<ClientAlarmIDListListener>(this.listenerSet);
			}
		}

		synchronized(this.alarmMap)
		{
			if(!stopNow)
			{
				// check to see if any one else is interested...
				for(int i = 0; i < alarmIDList.size(); i++)
				{
					Serializable alarmID = alarmIDList.get(i);
					Alarm alarm = this.alarmMap.get(alarmID);
					boolean remove = true;

					if(alarm != null) {
						for(int k = 0; k < listenerList.size(); k++) {
							ClientAlarmIDListListener testL = listenerList.get(k);
							CsModelHandle filterMH = (CsModelHandle)alarm.getValueByAttrID(AttributeID.SIGNIFICANT_MH);
							if(testL.areYouInterested(alarmID, filterMH)) {
								remove = false;
								break;
							}
						}
					}

					if(remove)
					{
						purgableAlarmIDs.add(alarmID);
						if(minDebugOn()) {
							log("adding purgable1 alarm: " + alarmID);
						}
					}
				}
			} else {
				for(int i = 0; i < alarmIDList.size(); i++)
				{
					Serializable alarmID = alarmIDList.get(i);
					this.purgableAlarmIDs.add(alarmID);
					if(minDebugOn()) {
						log("adding purgable2 alarm: " + alarmID);
					}
				}
			}
		}
	}

	/**
	 * removes all purgable alarm IDs from the local cache and tells the server
	 * to stop sending them.
	 */
	private void purgeAlarms()
	{
		// Holds alarmMap for the whole pass, so getAlarms cannot take an ID off the purge set
		// halfway through. Each purgable ID is removed from the cache and put into one request
		// with code 400, and then the set is cleared. A purge calls no alarmRemoved on listeners.
		// IDs that were never cached are still sent to the server.
		synchronized(this.alarmMap)
		{
			if(this.purgableAlarmIDs.size() > 0)
			{
				if(maxDebugOn()) {
					log("PURGE: now purging (" + this.purgableAlarmIDs.size() + ") alarms: " + this.purgableAlarmIDs);
				}

				Iterator<Serializable> purgeIter = this.purgableAlarmIDs.iterator();
				ClientAlarmIDListConfiguration config = new ClientAlarmIDListConfiguration(400);
				// remove the IDs from the alarm map and add them to the config...
				while (purgeIter.hasNext()) {
					Serializable alarmID = purgeIter.next();
					Alarm alarm = this.alarmMap.remove(alarmID);
					config.addRequestedAlarmID(alarmID);

					if(minDebugOn()) {
						log("removing alarm: " + alarmID);
					}

				}
				// Cleared only after the loop, because the iterator walks this set.
				this.purgableAlarmIDs.clear();

				// This only queues the request; the config queue thread sends it later.
				updateConfig(updatePoller, config);
			}
			else
			{
				if(maxDebugOn()) {
					log("PURGE: no alarms to purge...");
				}
			}
		}
	}

	/**
	 * stop all alarm listening for the given listener.
	 * @param l
	 */
	public void stopListening(ClientAlarmIDListListener l)
	{
		// Copies every cached ID while holding alarmMap, then releases it before calling the list
		// form, which takes listenerSet first and alarmMap after.
		List<Serializable> alarmIDList;
		synchronized(this.alarmMap)
		{
			alarmIDList = new ArrayList<Serializable>(this.alarmMap.keySet());
		}

		this.stopListening(alarmIDList, l);
	}

	public AttributeColumnMap getAttrColumnMap(){
		return this.attrColumnMap;
	}

	/**
	 * Each request becomes a job on updateConfigsQueue, so requests reach the poller one at a
	 * time, in queue order. A null reply re-enqueues the same job. The retry counter lives in the
	 * job, so the job runs at most 4 times (1 + 3 retries). A non-null reply goes to dataUpdated
	 * on the Swing event thread through invokeLater. Any Throwable is printed and ends the job.
	 */
	private void updateConfig(final ClientUpdatePoller updatePoller, final ClientAlarmIDListConfiguration config){
		updateConfigsQueue.enqueue(new Runnable() {
			int max_retry = 3;

			public void run() {
				try {
					ClientDataUpdate dataUpdate = updatePoller.updateConfigurationAndWait(config, true);

					if(dataUpdate == null && max_retry > 0){
						max_retry--;
						updateConfigsQueue.enqueue(this);
					}
					else if(dataUpdate != null) {

						final ClientDataUpdate finalDataUpdate = dataUpdate;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								dataUpdated(finalDataUpdate);
							}
						});
					}	// if
				}	// try
				catch(Throwable e) {
					e.printStackTrace();
				}	// catch
			}	// run
		});	// enqueue
	}	// updateConfig



	/**
	 * Called when clientUpdate gets data updates from server.
	 * Run on the Swing Event Dispatch thread, so it won't be necessary
	 * to do extra sync to use alarmIDList (but it's doubly-sync-ed anyway :-).
	 */
	public void dataUpdated(ClientDataUpdate data)
	{
		if(minDebugOn()) {
			log("In ClientAlarmIDListDataModel.dataUpdated: " + data);
		}

		// Replies from updateConfig also end here. A changed column map is applied first, so the
		// attribute changes below use its column indexes. Removed and filtered alarms then leave
		// the cache, new alarms enter it, and changed attribute values are written in. A change
		// for an alarm removed earlier in the same update is skipped, because its lookup finds
		// nothing.
		ClientAlarmIDListUpdate alarmUpdate = (ClientAlarmIDListUpdate)data;
		AttributeColumnMap updatedAttrColumnMap = alarmUpdate.getClientAttrColumnMap();
		if(updatedAttrColumnMap != null && !updatedAttrColumnMap.equals(this.attrColumnMap)){
			replaceAttributeColumnMap(updatedAttrColumnMap);
			// The new map gets the same attribute config that start set on the old map.
			this.attrColumnMap.setAttrConfig(attrConfig);
		}	// if

		this.removeAlarmsAndFire(alarmUpdate.getRemovedAlarmList());
		this.removeAlarmsAndFire(alarmUpdate.getFilteredAlarmList());
		this.addAlarmsAndFire(alarmUpdate.getNewAlarmList());
		this.updateAlarmsAndFire(alarmUpdate.getChangedAttrList());

		if(minDebugOn()) {
			log("Out ClientAlarmIDListDataModel.dataUpdated");
		}
	}

	/** Called when there are server communications problems */
	public void dataError(String errorStatus)
	{
		// Errors are only traced; the cache and the listeners are left as they are.
		if(minDebugOn()) {
			log("In ClientAlarmIDListDataModel.dataError: " + errorStatus);
		}
	}

	/**
	 * Cached alarms hold their values by column index, so columns missing from the new map are cut
	 * out of every cached alarm before the swap. The indexes come from the old map. For example,
	 * dropping the columns at indexes 5 and 2 sorts them to [2, 5] and removes 5 first, so index 2
	 * still points at the right value. Afterwards attrIDList becomes the new map's list, and every
	 * listener receives attributeColumnMapUpdate.
	 */
	protected void replaceAttributeColumnMap(AttributeColumnMap newMap)
	{
		if(minDebugOn()) {
			log("Updated AttributeColumnMap: " + newMap);
		}

		synchronized(this.alarmMap) {
		int numRows = this.alarmMap.size();
		// With an empty cache there is nothing to trim.
		if(numRows > 0)
		{
			List<Integer> newAttrList = newMap.getAttributeList();
			List<Integer> oldAttrList = this.attrColumnMap.getAttributeList();
			List<Integer> removeList = new ArrayList<Integer>();
			for(int i = 0; i < oldAttrList.size(); i++) {
				Integer attrID = oldAttrList.get(i);
				if(!newAttrList.contains(attrID)) {
					removeList.add(new Integer(this.attrColumnMap.getColumnIndex(attrID.intValue())));
				}
			}

			if(removeList.size() > 0) {
				// sort by index ascending & then remove in reverse order.
				// then we dont have to worry about the indices changing...
				Collections.sort(removeList);
				if(minDebugOn()) {
					log("Removing columns: " + removeList);
				}

				Iterator<Map.Entry<Serializable, Alarm>> alarmIter = this.alarmMap.entrySet().iterator();
				// loop thru all rows...
				while(alarmIter.hasNext()){
					Map.Entry<Serializable, Alarm> next = alarmIter.next();
					Alarm alarm = next.getValue();
					// loop thru removable columns...
					for(int j = removeList.size() - 1; j >= 0; j--){
						alarm.removeAt(removeList.get(j).intValue());
					}
				}
			}	// if
		}
		}

		// The swap happens after alarmMap is released.
		this.attrColumnMap = newMap;
		// From here on, later addAttributes calls are checked against the new map's list.
		this.attrIDList = this.attrColumnMap.getAttributeList();
		if(minDebugOn()) {
			log("Fire attribute column map changed: " + newMap);
		}
		this.fireAttributeColumnMapUpdate(newMap);
	}

	/**
	 * Only listeners whose areYouInterested accepts the ID and the handle stored under attribute
	 * 76374 are called. Callbacks run with listenerSet held, and with alarmMap also held when
	 * reached from the add, remove or update paths. The three fire methods call them over a copy of
	 * the set: a callback may ask for alarms and so add a listener.
	 */
	private void fireAlarmAdded(Alarm alarm)
	{
		synchronized(this.listenerSet)
		{
			Iterator<ClientAlarmIDListListener> listenerIter = new ArrayList<ClientAlarmIDListListener>(this.listenerSet).iterator();
			CsModelHandle filterMH = (CsModelHandle)alarm.getValueByAttrID(AttributeID.SIGNIFICANT_MH);
			Serializable alarmID = alarm.getAlarmID();
			boolean maxDebugOn = false;
			if(maxDebugOn()) {
				log("Adding alarmID: " + alarmID + " w/ filterMH: " + filterMH);
				maxDebugOn = true;
			}
			while(listenerIter.hasNext())
			{
				ClientAlarmIDListListener l = listenerIter.next();
				if(l.areYouInterested(alarmID, filterMH))
				{
					if(maxDebugOn){
						log("     Listener interested: " + l.getClass() + "@" + System.identityHashCode(l));
					}
					l.alarmAdded(alarm);
				}
				else
				{
					if(maxDebugOn){
						log("     Listener *NOT* interested: " + l.getClass() + "@" + System.identityHashCode(l));
					}
				}
			}
		}
	}

	/**
	 * put returns the previous value, so an ID that is already cached fires alarmUpdated with the
	 * new object instead of alarmAdded. Listeners are called while alarmMap is held, and
	 * listenerSet is taken inside it.
	 */
	private void addAlarmsAndFire(List<Alarm> alarmList)
	{
		synchronized(this.alarmMap)
		{
			for(int i = 0; i < alarmList.size(); i++)
			{
				Alarm alarm = alarmList.get(i);
				Serializable alarmID = alarm.getAlarmID();
				Alarm prevAlarm = this.alarmMap.put(alarmID, alarm);
				if(prevAlarm == null) {
					fireAlarmAdded(alarm);
				}
				else   // already existing alarm...
				{
					fireAlarmUpdated(alarm);
				}
			}
		}
	}

	private void fireAlarmRemoved(Alarm alarm)
	{
		synchronized(this.listenerSet)
		{
			Iterator<ClientAlarmIDListListener> listenerIter = new ArrayList<ClientAlarmIDListListener>(this.listenerSet).iterator();
			CsModelHandle filterMH = (CsModelHandle)alarm.getValueByAttrID(AttributeID.SIGNIFICANT_MH);
			Serializable alarmID = alarm.getAlarmID();
			boolean maxDebugOn = false;
			if(maxDebugOn()) {
				log("Removing alarmID: " + alarmID + " w/ filterMH: " + filterMH);
				maxDebugOn = true;
			}
			while(listenerIter.hasNext())
			{
				ClientAlarmIDListListener l = listenerIter.next();
				if(l.areYouInterested(alarmID, filterMH))
				{
					if(maxDebugOn){
						log("     Listener interested: " + l.getClass() + "@" + System.identityHashCode(l));
					}
					l.alarmRemoved(alarm);
				}
				else
				{
					if(maxDebugOn){
						log("     Listener *NOT* interested: " + l.getClass() + "@" + System.identityHashCode(l));
					}
				}
			}
		}
	}

	/**
	 * IDs that are not cached are ignored, so an ID listed twice fires alarmRemoved at most once.
	 */
	private void removeAlarmsAndFire(List<Serializable> alarmIDList)
	{
		synchronized(this.alarmMap)
		{
			for(int i = 0; i < alarmIDList.size(); i++)
			{
				Serializable alarmID = alarmIDList.get(i);
				Alarm alarm = this.alarmMap.remove(alarmID);
				if(alarm != null) {
					fireAlarmRemoved(alarm);
				}
			}
		}
	}

	private void fireAlarmUpdated(Alarm alarm)
	{
		synchronized(this.listenerSet)
		{
			Iterator<ClientAlarmIDListListener> listenerIter = new ArrayList<ClientAlarmIDListListener>(this.listenerSet).iterator();
			CsModelHandle filterMH = (CsModelHandle)alarm.getValueByAttrID(AttributeID.SIGNIFICANT_MH);
			Serializable alarmID = alarm.getAlarmID();
			boolean maxDebugOn = false;
			if(maxDebugOn()) {
				log("Updating alarmID: " + alarmID + " w/ filterMH: " + filterMH);
				maxDebugOn = true;
			}
			while(listenerIter.hasNext())
			{
				ClientAlarmIDListListener l = listenerIter.next();
				if(l.areYouInterested(alarmID, filterMH))
				{
					if(maxDebugOn){
						log("     Listener interested: " + l.getClass() + "@" + System.identityHashCode(l));
					}
					l.alarmUpdated(alarm);
				}
				else
				{
					if(maxDebugOn){
						log("     Listener *NOT* interested: " + l.getClass() + "@" + System.identityHashCode(l));
					}
				}
			}
		}
	}

	/**
	 * Each RowAttribute names an alarm ID and one attribute, and the value is written to that
	 * attribute's column in the current column map. Changes for alarms that are not cached, or for
	 * attributes with no column, are dropped. alarmUpdated fires once per changed attribute, so
	 * three changes to one alarm give three callbacks.
	 */
	private void updateAlarmsAndFire(List<RowAttribute> changedList)
	{
		synchronized(this.alarmMap)
		{
			for(int i = 0; i < changedList.size(); i++)
			{
				RowAttribute rowAttr = changedList.get(i);
				Attribute attr = rowAttr.getAttribute();
				Object alarmID = rowAttr.getRowIdentifier();
				Alarm alarm = this.alarmMap.get(alarmID);
				if(alarm != null)
				{
					Object newValue = attr.getValue();
					int attrID = attr.getAttrID();
					AttributeColumn column = this.attrColumnMap.getByAttrID(attrID);
					if(column != null){
						alarm.setAt(column.getColumnIndex(), newValue);
						fireAlarmUpdated(alarm);
					}
				}
			}
		}
	}

	/**
	 * Every listener gets the new map; there is no interest check here.
	 */
	private void fireAttributeColumnMapUpdate(AttributeColumnMap newMap)
	{
		synchronized(this.listenerSet)
		{
			if(maxDebugOn()){
				log("AttributeColumnMap update: " + newMap);
			}

			Iterator<ClientAlarmIDListListener> listenerIter = this.listenerSet.iterator();
			while(listenerIter.hasNext())
			{
				ClientAlarmIDListListener l = listenerIter.next();
				l.attributeColumnMapUpdate(newMap);
			}
		}
	}

	/**
	 * Lists each cached alarm, rendered with the current column map, then each listener as its
	 * class name and identity hash. It takes each monitor in turn, never both at once.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Alarms: =============================\n");
		synchronized(this.alarmMap)
		{
			Iterator<Map.Entry<Serializable, Alarm>> alarmIter = this.alarmMap.entrySet().iterator();
			int counter = 1;
			while(alarmIter.hasNext())
			{
				Map.Entry<Serializable, Alarm> next = alarmIter.next();
				Alarm alarm = next.getValue();
				sb.append("Alarm ").append(counter++).append(" => ");
				// A null value prints its key instead.
				if(alarm == null) {
					sb.append(next.getKey()).append("\n");
				}
				else{
					sb.append(alarm.toString(this.attrColumnMap)).append("\n");
				}
			}
		}

		sb.append("\nListeners: =============================\n");
		synchronized(this.listenerSet)
		{
			Iterator<ClientAlarmIDListListener> iter = this.listenerSet.iterator();
			while(iter.hasNext()) {
				Object listener = iter.next();
				sb.append("    ").append(listener.getClass().getName()).append("@").append(System.identityHashCode(listener)).append("\n");
			}
		}

		return sb.toString();
	}

	/**
	 * Only traced; a privilege change does not alter the cache or the listeners.
	 */
	public void privilegeChanged(String group, String privilege){
		if(minDebugOn()){
			log("In ClientAlarmIDListDataModel.privilegeChanged: " + privilege);
		}
	}

	/**
	 * An inner class, so it reaches purgeAlarms and purgeTimerPeriod of the owning model.
	 * Throwables are logged instead of being thrown to the scheduler.
	 */
	private class PurgeTask extends TimerTaskEx {
		public void run() {
			try {
				purgeAlarms();
			}
			catch(Throwable e) {
				ErrorLog.logException("ClientAlarmIDListDataModel: error purging alarms: ", e, true);
			}
		}

		/**
		 * The text includes the repeat period.
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer("ClientAlarmIDListDataModel - Purge Alarm Task");
			ContextCleanUpManager.generateRepeatTimeString(purgeTimerPeriod,sb);
			return sb.toString();
		}
	}	// PurgeTask
}	// ClientAlarmIDListDataModel
