package com.rendato.spectrum.app.topo.common.relation;

import com.rendato.spectrum.app.util.attribute.IntegerPool;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.IdentitySet;
import com.rendato.util.MutableLong;
import com.rendato.util.TimerEx;
import com.rendato.util.TimerTaskEx;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class AbstractRelationRepository implements ContextObject
{

	protected static final int NONE = 0;

	protected static final int ADD = 1;

	protected static final int REMOVE = 2;

	protected static final int WRITE = 3;
	
	protected static final int MAX_SYNC_READ_RETRY = 120; //  120 * 500 ms retry interval == one minute for read
	
	protected static int s_maxSyncReadRetry = MAX_SYNC_READ_RETRY;		       
	protected static final int SYNC_READ_RETRY_INTERVAL = 500; // 500 ms
	
	protected enum NOTIFY_MODE 
	{
		NONE,	// do not notify
		NORMAL,	// normal notification logic -- use this unless you *REALLY* know what you're doing
		FORCE,	// force notification to listeners, even if state is unchanged
		NO_MOD; // do not modify state, just notify
	}

	/**
	 * Utility reference for methods returning empty Association[] array.
	 */
	protected static final Association[] EMPTY_ARRAY = new Association[0];

	/**
	 * The attribute scope under which this memory object is stored.
	 */
	public static final String ATTRIBUTE_SCOPE = "global";

	/**
	 * The attribute name under which this memory object is stored.
	 */
	public static final String ATTRIBUTE_NAME = "com.rendato.topo.RelationRepository";

	/**
	 * The name of this module for use with the logging and debugging utility.
	 */
	public static String DEBUG_MODULE_NAME = "RelationRepository";

	/**
	 * Returns true if basic debugging is on.
	 */
	public static boolean debugOn()
	{
		return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX)
				&& DebugLog.debugOn(DEBUG_MODULE_NAME);
	}

	/**
	 * Returns true if maximum debugging is on.
	 */
	public static boolean maxDebugOn()
	{
		return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
	}

	/**
	 * Output debugging information if basic debugging is on.
	 */
	public static void log(String text)
	{
		DebugLog.log(DEBUG_MODULE_NAME, text);
	}

	/**
	 * Timer period for purging the entries for which no one is listening.
	 */
	public static final String PURGE_TIMER_PERIOD_PARAMETER_NAME = "com.rendato.topo.RelationRepository.PurgeTimerPeriod";

	/**
	 * Default interval for the purge timer
	 */
	protected static final long DEFAULT_PURGE_TIMER_PERIOD = 2 * 60;

	/**
	 * Actual interval for the purge timer
	 */
	protected static long purgeTimerPeriod = DEFAULT_PURGE_TIMER_PERIOD * 1000;

	protected static IntegerPool relationIDPool = new IntegerPool(100);

	static
	{
		if (false == DebugLog.isRegisteredModule(DEBUG_MODULE_NAME))
		{
			DebugLog.addModule(DEBUG_MODULE_NAME, "RELATIONREPO",
					"Relation Repository", false);
		}
	}

	/**
	 * Returns the cached <code>Integer</code> of the given integer.
	 */
	public static Integer getRelationIDInt(int relationID)
	{
		return relationIDPool.getInteger(relationID);
	}

	/**
	 * Each entry is both key and value. Lookups use the shared searchMRE, whose fields are
	 * overwritten under the map lock.
	 */
	protected Map<ModelRelationEntry, ModelRelationEntry> modelRelationMap = new HashMap<ModelRelationEntry, ModelRelationEntry>();

	// default search instance -- must be used within synchronized(modelRelationMap)
	protected ModelRelationEntry searchMRE = new ModelRelationEntry();

	private Map<InactiveListenerEntry, InactiveListenerEntry> inactiveListenerMap = new HashMap<InactiveListenerEntry, InactiveListenerEntry>();
	
	// default search instance -- must be used within synchronized(inactiveListenerMap)
	private InactiveListenerEntry inactiveKey = new InactiveListenerEntry();

	// support caching client updates by model domain:
	protected static class CachedUpdateMap extends HashMap<InactiveListenerEntry, InactiveListenerEntry>
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Once true, enableListener delivers this domain's separated updates directly instead of
		 * parking them here.
		 */
		public boolean clientUpdated = false;

		public CachedUpdateMap()
		{
		}
	}

	/**
	 * Keyed by model domain ID. A domain present here holds back notifications for all of its
	 * models, collected per listener.
	 */
	protected Map<MutableLong, CachedUpdateMap> reconnectDomainMap = new HashMap<MutableLong, CachedUpdateMap>();

	// default search key -- must be used within synchronized(reconnectDomainMap)
	private MutableLong domKey = new MutableLong(0);

	protected static class InactiveListenerEntry extends ArrayList<CachedAssociationUpdate>
	{
		private static final long serialVersionUID = 1L;

		RelationListener l = null;

		InactiveListenerEntry()
		{
			super();
		}

		InactiveListenerEntry(RelationListener l)
		{
			super();
			this.l = l;
		}

		/**
		 * Hash and equality use only the listener's identity, not the cached updates. A reused key
		 * with l set therefore finds the stored entry. equals casts without a type check, so it
		 * only works against other InactiveListenerEntry keys.
		 */
		public int hashCode()
		{
			return System.identityHashCode(l);
		}

		public boolean equals(Object obj)
		{
			if (null == obj)
				return false;

			InactiveListenerEntry other = (InactiveListenerEntry) obj;
			return (l == other.l);
		}

		public String toString()
		{
			return toString(true);
		}

		public String toString(boolean bIncludeUpdateList)
		{
			StringBuffer buf = new StringBuffer();
			buf.append("  " + getClass().getSimpleName() + "@" + System.identityHashCode(this) + " for listener: "
					+ l.getClass().getSimpleName() + "@" + System.identityHashCode(l) + "\n");
			if (bIncludeUpdateList)
			{
				if (size() < 1)
				{
					buf.append("             There are no updates for this listener\n");
				}
				else
				{
					buf.append("    update count: " + size() + "\n");
					for (int i = 0; i < size(); i++)
					{
						buf.append("    " + i + ") " + get(i) + "\n");
					}
				}
			}
			return buf.toString();
		}

			/**
			 * Drops cached updates matching mre's relation ID and model handle. Handles are
			 * compared by reference.
			 */
			public void removeUpdates(ModelRelationEntry mre)
			{
				Iterator<CachedAssociationUpdate> it = iterator();
				while (it.hasNext())
				{
					CachedAssociationUpdate update = it.next();
					if (mre.getRelationID() == update.relID && mre.getMH() == update.mh) 
					{
						it.remove();
					}
				}
			}

			/**
			 * Moves the updates whose model is in domain dom into a new entry for the same
			 * listener, and returns null when none match. This entry keeps the rest.
			 */
			public InactiveListenerEntry separateDomain(MutableLong dom)
			{
				InactiveListenerEntry entry = null;
				Iterator<CachedAssociationUpdate> it = iterator();
				while (it.hasNext())
				{
					CachedAssociationUpdate update = it.next();
					if (dom.longValue() == update.mh.getModelDomainID())
					{
						it.remove();
						if (entry == null)
						{
							entry = new InactiveListenerEntry(l);
						}
						entry.add(update);
					}
				}
				
				return entry;
			}

	}

	protected Set<ModelRelationEntry> purgeMRESet = new HashSet<ModelRelationEntry>();

	private AbstractRelationRepository.PurgeTask purgeTask;

	private boolean started = false;
	
	private Object mreMapLock = new Object();

    /**
     * Entries are compared by identity. A reader waits on an entry while it is in this set.
     */
    private Set<ModelRelationEntry> purgingSet = Collections.synchronizedSet(new IdentitySet<ModelRelationEntry>());

	public AbstractRelationRepository(ApplicationContext ctx, String scope)
			throws ContextException
	{
		super();
		
		this.purgeTask = new PurgeTask();

		// The parameter is in seconds; the default of 2 * 60 gives 120 * 1000 = 120000 ms. The
		// field is static, so every instance uses the last value read.
		purgeTimerPeriod = parseIntParam(ctx, "application",
				PURGE_TIMER_PERIOD_PARAMETER_NAME,
				(int) DEFAULT_PURGE_TIMER_PERIOD) * 1000L;
	}

	public void start(ApplicationContext ctx) throws ContextException
	{
		started = true;
		TimerEx timer = new TimerEx(getClass(), true);
		
		timer.schedule(purgeTask, purgeTimerPeriod, purgeTimerPeriod);

		try
		{
			String strMaxSyncReadRetry = ctx.getParameter(
					"com.rendato.topo.RelationRepository.max-sync-read-retry", "application");
			if (null != strMaxSyncReadRetry)
			{
				// s_maxSyncReadRetry is static and shared by all instances. An unparsable value is
				// logged and the previous value is kept.
				s_maxSyncReadRetry = Integer.parseInt(strMaxSyncReadRetry.trim());
			}
		}
		catch (Exception e)
		{
			ErrorLog.logExceptionWithStack(e);
		}

		init(ctx);
	}

	public boolean isStarted()
	{
		return started;
	}

	public void stop()
	{
		if (debugOn())
		{
			log("RelationRepository stopping...");
		}
		started = false;

		try
		{
			// A failing cancel is ignored so that destroy always runs.
			purgeTask.cancel();
		}
		catch (Throwable e)
		{}

		destroy();
		
		if (debugOn())
		{
			log("RelationRepository stopped");
		}
	}

	/** Called at the end of start().
	 */
	protected abstract void init(ApplicationContext ctx) throws ContextException;

	/** Called from stop().
	 */
	protected abstract void destroy();

	/**
	 * Returns an integer init parameter. If the parameter is not found or the
	 * parameter's value is not a valid integer then the default value is
	 * returned; an invalid value is also logged as an error.
	 * 
	 * @param ctx
	 *            the context from which to get the parameter value
	 * @param scope
	 *            the scope to use for the parameter lookup
	 * @param paramName
	 *            the name of the parameter whose value is to be retrieved
	 * @param defaultValue
	 *            the value to return if the parameter does not exist or is a
	 *            bad value
	 */
	protected int parseIntParam(ApplicationContext ctx, String scope,
			String paramName, int defaultValue)
	{
		int value = defaultValue;
		String param = ctx.getParameter(paramName, scope);

		try
		{
			if (param != null)
			{
				value = Integer.parseInt(param);
			}
		}
		catch (Throwable e)
		{
			ErrorLog.logException("RelationRepository: invalid value "
					+ param + " for init parameter " + paramName + ": ", e,
					false);
		}

		return value;
	}

	/**
	 * Calls <code>getAssociations (relationID, mh, side, false, l)</code>.
	 */
	public Association[] getAssociations(int relationID, CsModelHandle mh, Side side, RelationListener l)
	{
		return getAssociations(relationID, mh, side, false, l);
	}

	/**
	 * Calls <code>getAssociations (relationID, mhList, side, false, l)</code>.
	 */
	public List<Association[]> getAssociations(int relationID, List<CsModelHandle> mhList, Side side,
			RelationListener l)
	{
		return getAssociations(relationID, mhList, side, false, l);
	}

	/**
	 * Returns an array of associations for the given model handle, relation,
	 * and side. If the relation ID is CI_RELATION_ID then the results from all
	 * the CI-defined relations are returned.
	 */
	public Association[] getAssociations(int relationID, CsModelHandle mh, Side side, boolean doAsync,
			RelationListener l)
	{
		List<Association[]> associationArrayList = getAssociations(relationID, Collections.singletonList(mh), side,
				doAsync, l);
		// The list holds one element for the single handle.
		return associationArrayList.get(0);
	}

	/**
	 * Returns an array of arrays, parallel to <code>mhList</code>, containing
	 * associations for the mhs in <code>mhList</code>, for the given relation
	 * and side. If the relation ID is CI_RELATION_ID then the results from all
	 * the CI-defined relations are returned.
	 */
	public List<Association[]> getAssociations(int relationID, List<CsModelHandle> mhList, Side side, boolean doAsync,
			RelationListener l)
	{
		// The same listener is used for every handle. A null l means no entries are checked out.
		return getAssociations(relationID, mhList, side, doAsync, Collections.nCopies(mhList.size(), l));
	}

	public List<Association[]> getAssociations(int relationID, List<CsModelHandle> mhList, Side side, boolean doAsync,
			List<? extends RelationListener> listenerList)
	{
		List<ModelRelationEntry> mreList = new ArrayList<ModelRelationEntry>(mhList.size());
		List<ModelRelationEntry> needMREDataList = null;
		// The result stays parallel to mhList. A duplicate handle gets EMPTY_ARRAY. A handle whose
		// data must be read gets a null slot, which is filled after readAssociations. Every other
		// slot gets its array right away.
		List<Association[]> getResultAAList = new ArrayList<Association[]>(mhList.size());
		List<CsModelHandle> uniqueMHList = new ArrayList<CsModelHandle>(mhList.size());
		IdentityHashMap<RelationListener, RelationListener> listeners = null;
		// The non-null listeners of this call form the exclude set used when read results are
		// broadcast.
		if (listenerList != null)
		{
			listeners = new IdentityHashMap<RelationListener, RelationListener>();
			for (int i = 0; i < listenerList.size(); i++)
			{
				RelationListener l = listenerList.get(i);
				if (l != null)
				{
					listeners.put(l, l);
				}
			}
		}

		for (int i = 0; i < mhList.size(); i++)
		{
			CsModelHandle mh = mhList.get(i);
			// A handle seen earlier in mhList is answered with EMPTY_ARRAY; only its first slot
			// carries data.
			if (uniqueMHList.contains(mh))
			{
				if (debugOn())
				{
					DebugLog.log("Skipping duplicate MH " + mh);
				}
				getResultAAList.add(EMPTY_ARRAY);
				continue;
			}
			uniqueMHList.add(mh);

			// if listener is not null then we need a MRE
			// even if we don't have one stored
			//
			RelationListener listener = null;
			if (null != listenerList)
			{
				listener = listenerList.get(i);
			}
			
			ModelRelationEntry mre = null;
			if (listener != null)
			{
				mre = checkOutMRE(relationID, mh);		
				// only checked-out entries are checked in again at the end
				mreList.add(mre);		
			}
			else
			{
				mre = getModelRelationEntry(relationID, mh, false);
				
				if (mre == null)
				{
					// This is a temporary entry for a caller without a listener. It is never in
					// modelRelationMap, so later add, remove and update calls never reach it, and
					// it is never checked in.
					mre = new ModelRelationEntry(relationID, mh, null);
					// DO NOT put mre in modelRelationMap!!!
				}
			}
						
			boolean bDataNotReady = true;    
			Association[] assocArray = null;

			int iRetry;
			// Only sync reads loop here. An entry that another sync reader is still loading sets
			// bDataNotReady, and each failed attempt is followed by a sleep of
			// SYNC_READ_RETRY_INTERVAL. With the default of 120 attempts at 500 ms, the caller
			// waits about 60 s before this handle gets an empty result. Async reads always leave
			// after one pass.
			for (iRetry = 0;  bDataNotReady &&  iRetry < s_maxSyncReadRetry; iRetry++)
			{
				assocArray = null;
				bDataNotReady = false;

				Association[] ciAssocArray = null;
				// lock MRE while reading existing data and adding listener
				synchronized (mre)
				{
					try
					{
						// The wait inside releases this entry's monitor until the purge task wakes
						// it. A reader therefore never uses an entry while entriesPurged is
						// handling it.
						waitForPurgeComplete(mre);

						// will need to load data if this side has never been loaded for this mre
						Side readSide = mre.setSide(side);
						boolean needData = (readSide != null);

						if (listener != null)
						{
							// The listener is first registered as inactive. Notifications that
							// arrive before the caller has its result are then cached instead of
							// delivered, and enableListener replays them.
							addInactiveListener(listener);
							mre.addRelationListener(listener, side);
						}

						// if we need data then gather it up into a collection for
						// request to the backing store, leaving a null result
						// to be filled in after the read
						//
						// if we don't need data but this mre is loading and this is
						// a synch read then retry after a delay
						//
						// otherwise, all is well, so return a copy of the cached
						// associations
						//
						if (needData)
						{
							
							ModelRelationEntry allRelsMre = null;
							// use the data already cached for all CI relations (0x3ffffff)
							// instead of reading this CI relation separately
							if ( (isCIRelation(relationID)) 
									&& (((allRelsMre = this.getModelRelationEntry(67108863, mh,false)) != null)) 											
									&& (allRelsMre.getSide() == Side.EITHER_SIDE || side == allRelsMre.getSide()) ) 
							{
								needData = false;
								List<Association> assocList;
								synchronized(allRelsMre)
								{
									assocList = allRelsMre.getAssociationList();
								}
								assocArray = trimAssociations(mh, relationID, side, assocList);
										
								// listeners is the exclude set here, so only other listeners are
								// told about the trimmed associations.
								ciAssocArray = assocArray;
							}
							
							if (needData)
							{	
								if (needMREDataList == null)
								{
									needMREDataList = new ArrayList<ModelRelationEntry>(mhList.size() - i);
								}
	
								needMREDataList.add(mre);
	
								// if this is not an async read then set this mre as "busy"
								// so future sync read calls will know their read will block
								// on this result
								if (false == doAsync)
								{
									// Only sync reads mark the entry as loading. Later sync
									// readers of the same entry then wait in the retry loop
									// instead of reading the store again. The flag is cleared for
									// every entry in needMREDataList after readAssociations
									// returns.
									mre.setIsLoading(true);
								}
							}
						}
						else if (mre.isLoading() && (false == doAsync))
						{
							bDataNotReady = true;
						}
						else
						{

							List<Association> assocList = mre.getAssociationList();
							
							// An entry loaded for EITHER_SIDE holds both directions, so a
							// one-sided request is filtered. A request for the entry's own side
							// gets a copy of the whole list.
							if (side != mre.getSide())
							{
								assocArray = trimAssociations(mh, relationID, side, assocList);
								
							}
							else
							{
								assocArray = new Association[assocList.size()];
								assocList.toArray(assocArray);
							}
							
						}
					}
					catch (Exception e)
					{
						ErrorLog.logException("", e, true);
					}

				}
				if (ciAssocArray != null)
				{
					addAssociations(ciAssocArray, listeners);
				}
				if (bDataNotReady && iRetry < s_maxSyncReadRetry)
				{
					try
					{
						if (debugOn())
						{
							DebugLog.log("MRE data is not ready in " + (doAsync ? "async" : "sync") + " read...  RelID=0x"
								+ Integer.toHexString(relationID) + ", Retry count="+ iRetry);
						}
						Thread.sleep(SYNC_READ_RETRY_INTERVAL);
					}
					catch (Exception e)
					{}
				}
			}
			if (bDataNotReady)
			{
				ErrorLog.log("Failed to obtain MRE data in "+ (doAsync ? "async" : "sync") +" mode.  Retry count="+ iRetry 
					+", MRE=" + mre.toStringShortDescr());
				ErrorLog.logException("Failed getAssociations() call stack after timeout:", new Exception(), true);
				assocArray = EMPTY_ARRAY;
			}
			getResultAAList.add(assocArray);

		}

		// iff the associations for some of the mhs is unknown then enumerate over
		// the uncached results, fill out the get() result paralleling mhList,
		// and mark those MREs as no longer loading.
		//			
		if (needMREDataList != null)
		{
			if (debugOn())
			{				
				Iterator<ModelRelationEntry> mreIter = needMREDataList.iterator();
				while (mreIter.hasNext())
				{
					ModelRelationEntry mre = mreIter.next();
					DebugLog.log("Obtaining relation info for MH=" +mre.mh + ", side=" + side + ", relID=0x"
						+Integer.toHexString(relationID));
				}
			}						
			List<Association[]> assocArraysListRead = readAssociations(relationID, needMREDataList, side, doAsync);

			Association[] assocArray;
			int newAAIndex = 0;
			// Null slots are filled in order from the read results, so readAssociations must
			// return its arrays in the same order as needMREDataList. A null array from the store
			// becomes EMPTY_ARRAY.
			for (int i = 0; i < getResultAAList.size(); i++)
			{
				if (getResultAAList.get(i) == null)
				{
					assocArray = assocArraysListRead.get(newAAIndex);
					if (assocArray == null)
					{
						assocArray = EMPTY_ARRAY;
					}
					getResultAAList.set(i, assocArray);

					// cache the read associations and notify the other listeners
					addAssociations(assocArray,listeners);
					
					newAAIndex++;
					if (newAAIndex >= assocArraysListRead.size())
					{
						break;
					}
				}
			}

			Iterator<ModelRelationEntry> mreIter = needMREDataList.iterator();
			while (mreIter.hasNext())
			{
				ModelRelationEntry mre = mreIter.next();
				mre.setIsLoading(false);
			}
		}

		// Every entry checked out above is checked in exactly once. This lowers its use count and
		// queues it for purging if it has no listeners.
		for (int i = 0; i < mreList.size(); i++)
		{
			ModelRelationEntry mre = mreList.get(i);
			checkInMRE(mre);
		}

		return getResultAAList;
	}

	/**
	 * Convenience method. Returns true if <code>relationID</code> is one of
	 * the six CI-related relations (1 through 6).
	 */
	protected boolean isCIRelation(int relationID)
	{
		return (relationID > 0) && (relationID < 7);
	}
	
	protected void waitForPurgeComplete(ModelRelationEntry mre)
	{
		if(null == mre)
			return;
		
		try
		{
			while(purgingSet.contains(mre))
			{
				// The caller holds synchronized(mre) here. The purge task removes the entry from
				// purgingSet before calling notifyAll, so the woken reader sees it gone and leaves
				// the loop. Any Throwable, including an interrupt, ends the wait.
				mre.wait();
			}
		}
		catch (Throwable e)
		{
			
		}		
	}

	
	private Association[] trimAssociations(CsModelHandle mh,int relationID, Side requestSide, List<Association> assocList)
	{
		Association[] trimedAssocs = null;
		if(assocList != null && assocList.size() > 0)
		{
			List<Association> reqList = new ArrayList<Association>();
			for(int i=0; i < assocList.size(); i++)
			{
				Association association = assocList.get(i);
				// Relation ID 0x3ffffff keeps every relation. LEFT_SIDE keeps only associations
				// whose left handle equals mh, and RIGHT_SIDE only those whose right handle does.
				// EITHER_SIDE keeps both. A null or empty list gives EMPTY_ARRAY.
				if( ( (relationID == 67108863)  || (relationID == association.getRelationID()) ) &&
					( (requestSide == Side.EITHER_SIDE) ||
					 ( (requestSide == Side.RIGHT_SIDE) && mh.equals(association.getRightMH())) ||
					 ( (requestSide == Side.LEFT_SIDE) && mh.equals(association.getLeftMH())) ) )
					
				{
					reqList.add(association);															
				}
			}
			trimedAssocs = new Association[reqList.size()];
			reqList.toArray(trimedAssocs);
		}
		else
		{
			trimedAssocs = EMPTY_ARRAY;
		}
		return trimedAssocs;
	}
	    	
	
	protected ModelRelationEntry getModelRelationEntry(int relationID, CsModelHandle mh, boolean create)
	{
		ModelRelationEntry mre = null;
		synchronized (modelRelationMap)
		{
			searchMRE.setRelationID(relationID);
			searchMRE.setMH(mh);
			
			mre = modelRelationMap.get(searchMRE);
			if (mre == null && create)
			{
				mre = new ModelRelationEntry(relationID, mh, null);
				
				modelRelationMap.put(mre, mre);
			}
		}
		return mre;
	}

	/**
	 * this method must NOT be called from with in a synchronized(ModelRelationEntry) block
	 */
	protected ModelRelationEntry checkOutMRE(int relationID, CsModelHandle mh)
	{
		// we must first create and/or lock this entry 
		// and then use it (to prevent its removal while referenced)
		ModelRelationEntry mre;
		// mreMapLock serializes check-out with removeMRE, so an entry cannot leave the map between
		// lookup and incUseCount. The lock order is mreMapLock first, then modelRelationMap or the
		// entry. Taking mreMapLock while already holding an entry monitor could deadlock against
		// removeMRE.
		synchronized (mreMapLock)
		{
			mre = getModelRelationEntry(relationID,mh, true);
			synchronized(mre)
			{
				mre.incUseCount();
			}
			
		}		
		return mre;
	}
	
	protected void checkInMRE(ModelRelationEntry mre)
	{
		synchronized(mre)
		{		
			mre.decUseCount();
			// This only queues the entry. The timer task removes it later, after checking again
			// that it is purgeable.
			if (false == mre.anyListeners())
			{
				addPurgeableEntry(mre);
			}
		}
	}

	
	protected abstract List<Association[]> readAssociations(int relationID, List<ModelRelationEntry> mreList, Side side,
			boolean doAsync);

	//
	// none of the following calls (which can lead to client callbacks) are made
	// from synchronized (modelRelationMap) blocks so no need to worry about
	// rescheduling/synchronizing/queuing the notifications as long as the
	// notification method called is itself synch'd on on a mre.
	//

	protected void addAssociations(Association[] associations,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners)
	{
		for (int i = 0; i < associations.length; i++)
		{
			addAssociation(associations[i], excludeListeners);
		}
	}

	protected void addAssociations(Association[] associations,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners, NOTIFY_MODE notifyMode)
	{
		for (int i = 0; i < associations.length; i++)
		{
			addAssociation(associations[i], excludeListeners, notifyMode);
		}
	}

	//
	// add the association to each MRE of this relation view and notify its
	// listeners. if no mre was found for the specified views of this assoc,
	// or the assoc was neither added nor changed, then return false
	//
	private boolean addAssociation(int mreRelID, Association association,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners, NOTIFY_MODE notifyMode)
	{
		// Each entry is changed only if it was loaded for this side or for EITHER_SIDE. bAdded is
		// true if either side added the association, or, unless notifyMode is NONE, found a
		// changed copy and replaced it. NONE still changes the entries but notifies nobody, and
		// FORCE notifies even when nothing changed.
		boolean bAdded = false;
		boolean bForceNotification = (NOTIFY_MODE.FORCE == notifyMode);

		ModelRelationEntry leftMRE, rightMRE;

		synchronized (modelRelationMap)
		{
			searchMRE.setRelationID(mreRelID);
			searchMRE.setMH(association.getLeftMH());
			leftMRE = modelRelationMap.get(searchMRE);

			searchMRE.setMH(association.getRightMH());
			rightMRE = modelRelationMap.get(searchMRE);
		}

		if (leftMRE != null && ((leftMRE.getSide() == Side.EITHER_SIDE) || (leftMRE.getSide() == Side.LEFT_SIDE)))
		{			
			Side side = Side.LEFT_SIDE;
			RelationListener[] listeners = null;
			
			synchronized (leftMRE)
			{
				bAdded = leftMRE.addAssociation(association);

				if (NOTIFY_MODE.NONE != notifyMode)
				{
					// an existing but changed association counts as added
					if ((false == bAdded) && (false == leftMRE.hasExact(association)))
					{
						leftMRE.updateAssociation(association);
						bAdded = true;
					}
	
					if (bAdded || bForceNotification)
					{
						listeners = leftMRE.getListeners(side);
					}
					else if (debugOn())
					{
						log("Skipped ADD-LEFT notification for: "+ association);
					}
				}

			}
			// Listeners are copied under the entry lock and called after it is released, so a
			// callback never runs while holding the entry monitor. One listener's failure is
			// logged and does not stop the others.
			for (int j = 0; listeners != null && j < listeners.length; j++)
			{
				try
				{
					RelationListener l = listeners[j];
					CsModelHandle mh = association.getLeftMH();
					if ((excludeListeners == null || excludeListeners.get(l) == null)
							&& l.areYouInterestedInRelation(mreRelID, mh, side)
							&& canNotifyListener(mreRelID, mh, side, association, ADD, l))
					{
						notifyListenerOfAction(l, association, ADD, "add", side);
					}
				}
				catch (Throwable e)
				{
					ErrorLog.logException("", e, true);
				}
			}
		}

		if (rightMRE != null && ((rightMRE.getSide() == Side.EITHER_SIDE) || (rightMRE.getSide() == Side.RIGHT_SIDE)))
		{
			Side side = Side.RIGHT_SIDE;
			RelationListener[] listeners = null;			
			synchronized (rightMRE)
			{
				// Because of the operand order, the right entry's addAssociation runs even when
				// the left one already added.
				bAdded = rightMRE.addAssociation(association) || bAdded;

				if (NOTIFY_MODE.NONE != notifyMode)
				{
					// an existing but changed association counts as added
					if ((false == bAdded) && (false == rightMRE.hasExact(association)))
					{
						rightMRE.updateAssociation(association);
						bAdded = true;
					}
	
					if (bAdded || bForceNotification)
					{
						listeners = rightMRE.getListeners(side);
					}
					else if (debugOn())
					{
						log("Skipped ADD-RIGHT notification for: "+ association);
					}
				}
			}
			for (int j = 0; listeners != null && j < listeners.length; j++)
			{
				try
				{
					RelationListener l = listeners[j];
					CsModelHandle mh = association.getRightMH();
					if ((excludeListeners == null || excludeListeners.get(l) == null)
							&& l.areYouInterestedInRelation(mreRelID, mh, side)
							&& canNotifyListener(mreRelID, mh, side, association, ADD, l))
					{
						notifyListenerOfAction(l, association, ADD, "add", side);
					}
				}
				catch (Throwable e)
				{
					ErrorLog.logException("", e, true);
				}
			}
		}
		return bAdded;
	}

	private void notifyListenerOfAction(RelationListener listener, Association association, int action, String verb,
			Side side)
	{
		if (debugOn())
		{
			log("Notifying " + side + " relation listener " + listener.getClass().getName() + "@"
					+ Integer.toHexString(System.identityHashCode(listener)) + " of " + verb + " assoc: " + association);
		}

		// WRITE falls back to associationAdded for listeners that are not RelationUpdateListener.
		// Other action values are ignored.
		switch (action)
		{
			case ADD:
				listener.associationAdded(association);
				break;

			case WRITE:
				if (listener instanceof RelationUpdateListener)
				{
					((RelationUpdateListener) listener).associationUpdated(association, null);
				}
				else
				{
					listener.associationAdded(association);
				}
				break;
			default:
		}
	}

	protected void addAssociation(Association association,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners)
	{
		addAssociation(association, excludeListeners, NOTIFY_MODE.NORMAL);
	}

	protected void addAssociation(Association association,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners, NOTIFY_MODE notifyMode)
	{
		if (debugOn())
		{
			log("addAssociation called with: " + association);
		}

		boolean bAdded = addAssociation(association.getRelationID(), association, excludeListeners, notifyMode);
		
		// Relations 1 to 6 are mirrored into the aggregate entries (0x3ffffff), so listeners of
		// the aggregate see them.
		if (isCIRelation(association.getRelationID()))
		{
			// also add the association on behalf of the CI Relation rep (0x3ffffff)
			bAdded = addAssociation(67108863, association, excludeListeners, notifyMode)
					|| bAdded;
		}

		if (debugOn())
		{
			log("addAssociation call result: " + bAdded);
		}
	}

	protected void notifyNoAssociation(NoAssociation noAssoc)
	{
		int relID = noAssoc.relationID;
		ModelRelationEntry mre;
		synchronized(modelRelationMap)
		{
			searchMRE.setRelationID(relID);
			searchMRE.setMH(noAssoc.mh);			
			mre = modelRelationMap.get(searchMRE);			
		}		
		
		if (mre != null)
		{			
			RelationListener[] listeners = null;			
			synchronized (mre)
			{
				listeners = mre.getListeners(noAssoc.side);
			}
			for (int j = 0; listeners != null && j < listeners.length; j++)
			{
				try
				{
					// No-association notices go only to RelationListenerEx. When the listener is
					// held back, the notice is cached as an ADD with a null association.
					if (listeners[j] instanceof RelationListenerEx)
					{
						RelationListenerEx l = (RelationListenerEx) listeners[j];
						if (l.areYouInterestedInRelation(relID, noAssoc.mh, noAssoc.side)
								&& canNotifyListener(relID, noAssoc.mh, noAssoc.side, null, ADD, l))
						{
							if (debugOn())
							{
								log("Notifying relation listener of no assocs " + l.getClass().getName() + "@"
										+ Integer.toHexString(System.identityHashCode(l)));
							}
							l.noAssociationsFound(relID, noAssoc.mh, noAssoc.side);
						}
					}
				}
				catch (Throwable e)
				{
					ErrorLog.logException("", e, true);
				}
			}
		}
	}

	public void updateAssociations(ModelRelationEntry mre, Association[] associations, Side relSide,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners)
	{
		Set<Association> cachedAssociations = null;
		// fetch the current cached set for this MRE
		synchronized(mre)
		{		
			cachedAssociations = mre.getAssociationSet();
		}
		CsModelHandle mh = mre.mh;

		// iterate over the associations from the store and check to see which ones
		// already have notifications delivered -- the ones that don't must be notified
		//
		for (int i = 0; i < associations.length; i++)
		{
			// Store associations missing from the cached set are added, with notifications.
			// Matches are removed from the set, so only stale ones remain.
			if (!cachedAssociations.remove(associations[i]))
			{
				addAssociation(associations[i], excludeListeners);
			}
			
		}
		
		// iterate over all the remaining cached associations and check to see
		// if they are valid for this vantage point. those that are not valid
		// for this vantage point need removals delivered

		if (!cachedAssociations.isEmpty())
		{
			Iterator<Association> iter = cachedAssociations.iterator();
			while (iter.hasNext())
			{
				Association a = iter.next();
				// Only stale associations whose relSide handle is this entry's model are removed.
				// Those seen from the other end are kept.
				if (relSide == Side.LEFT_SIDE)
				{
					if (a.getLeftMH().equals(mh))
					{
						removeAssociation(a, excludeListeners);
					}
				}
				else
				{
					if (a.getRightMH().equals(mh))
					{
						removeAssociation(a, excludeListeners);
					}
				}
			}
		}
	}

	protected void removeAssociations(Association[] associations,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners)
	{
		for (int i = 0; i < associations.length; i++)
		{
			removeAssociation(associations[i], excludeListeners);
		}
	}

	private void removeAssociation(int mreRelID, Association association,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners)
	{
		ModelRelationEntry leftMRE, rightMRE;
		synchronized (modelRelationMap)
		{
			searchMRE.setRelationID(mreRelID);
			searchMRE.setMH(association.getLeftMH());
			leftMRE = modelRelationMap.get(searchMRE);

			searchMRE.setMH(association.getRightMH());
			rightMRE = modelRelationMap.get(searchMRE);
		}		
		
		if (leftMRE != null)
		{
			RelationListener[] listeners = null;			
			synchronized (leftMRE)
			{
				if (leftMRE.removeAssociation(association))
				{
					listeners = leftMRE.getListeners(Side.LEFT_SIDE);
				}
			}
			for (int j = 0; listeners != null && j < listeners.length; j++)
			{
				try
				{
					RelationListener l = listeners[j];
					CsModelHandle mh = association.getLeftMH();
					Side side = Side.LEFT_SIDE;

					if ((excludeListeners == null || excludeListeners.get(l) == null)
							&& l.areYouInterestedInRelation(mreRelID, mh, side)
							&& canNotifyListener(mreRelID, mh, side, association, REMOVE, l))
					{
						if (debugOn())
						{
							log("Notifying left relation listener " + l.getClass().getName() + "@"
									+ Integer.toHexString(System.identityHashCode(l)) + " of remove assoc: "
									+ association);
						}
						l.associationRemoved(association);
					}
				}
				catch (Throwable e)
				{
					ErrorLog.logException("", e, true);
				}
			}
		}
		if (rightMRE != null)
		{
			RelationListener[] listeners = null;
			
			synchronized (rightMRE)
			{
				if (rightMRE.removeAssociation(association))
				{
					listeners = rightMRE.getListeners(Side.RIGHT_SIDE);
				}
			}
			for (int j = 0; listeners != null && j < listeners.length; j++)
			{
				try
				{
					RelationListener l = listeners[j];
					CsModelHandle mh = association.getRightMH();
					Side side = Side.RIGHT_SIDE;
					if ((excludeListeners == null || excludeListeners.get(l) == null)
							&& l.areYouInterestedInRelation(mreRelID, mh, side)
							&& canNotifyListener(mreRelID, mh, side, association, REMOVE, l))
					{
						if (debugOn())
						{
							log("Notifying right relation listener " + l.getClass().getName() + "@"
									+ Integer.toHexString(System.identityHashCode(l)) + " of remove assoc: "
									+ association);
						}
						l.associationRemoved(association);
					}
				}
				catch (Throwable e)
				{
					ErrorLog.logException("", e, true);
				}
			}
		}
	}

	protected void removeAssociation(Association association,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners)
	{
		int relID = association.getRelationID();
		// 0x3ffffff is the relation ID covering all CI relations
		if (relID == 67108863)
		{
			// An association carrying 0x3ffffff is removed as each of relations 1 to 6, from the
			// entries of that relation and from the aggregate entries. The one remAssoc instance
			// is reused, with its relation ID set before each pair of calls.
			Association remAssoc = new Association(0, association.getLeftMH(), association.getRightMH());
			remAssoc.setServiceCIID(association.getServiceCIID());
			for (int i = 1; i < 7; i++)
			{
				remAssoc.setRelationID(i);
				removeAssociation(i, remAssoc, excludeListeners);
				// also perform removal on behalf of the CI relation rep
				removeAssociation(67108863, remAssoc, excludeListeners);
			}
		}
		else
		{
			removeAssociation(relID, association, excludeListeners);
			if (isCIRelation(relID))
			{
				// also perform removal on behalf of the CI relation rep
				removeAssociation(67108863, association, excludeListeners);
			}
		}
	}

	protected void updateAssociations(Association[] associations,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners, Integer updateField,
			NOTIFY_MODE notifyMode)
	{
		for (int i = 0; i < associations.length; i++)
		{
			updateAssociation(associations[i], excludeListeners, updateField, notifyMode);
		}
	}

	private boolean updateAssociation(int mreRelID, Association association, Integer updateField,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners, boolean bNotifyOnly)
	{
		boolean bUpdated = false;
		ModelRelationEntry leftMRE, rightMRE;
		synchronized (modelRelationMap)
		{
			searchMRE.setRelationID(mreRelID);
			searchMRE.setMH(association.getLeftMH());
			leftMRE = modelRelationMap.get(searchMRE);

			searchMRE.setMH(association.getRightMH());
			rightMRE = modelRelationMap.get(searchMRE);
		}		

		if (leftMRE != null)
		{
			Side side = Side.LEFT_SIDE;
			RelationListener[] listeners = null;
			synchronized (leftMRE)
			{
				// In notify-only mode the entry is left unchanged, and listeners are always
				// notified.
				if (bNotifyOnly)
				{
					//... no update processing !
				}
				else if (updateField == null)
				{
					bUpdated = leftMRE.updateAssociation(association);
				}
				else
				{
					bUpdated = leftMRE.updateAssociation(association, updateField.intValue());
				}

				if (bUpdated || bNotifyOnly)
				{
					listeners = leftMRE.getListeners(side);
				}
				else if (debugOn())
				{
					log("Skipped UPD-LEFT notification for: "+ association);
				}
			}
			for (int j = 0; listeners != null && j < listeners.length; j++)
			{
				try
				{
					RelationListener l = listeners[j];
					CsModelHandle mh = association.getLeftMH();
					// only update listeners are notified of updates
					if ((l instanceof RelationUpdateListener) && (excludeListeners == null || excludeListeners.get(l) == null)
							&& l.areYouInterestedInRelation(mreRelID, mh, side)
							&& canNotifyListener(mreRelID, mh, side, association, WRITE, l))
					{
						notifyListenerOfAction(l, association, WRITE, "upd", side);
					}
				}
				catch (Throwable e)
				{
					ErrorLog.logException("", e, true);
				}
			}
		}
		if (rightMRE != null)
		{
			Side side = Side.RIGHT_SIDE;
			RelationListener[] listeners = null;
			synchronized (rightMRE)
			{
				if (bNotifyOnly)
				{
					//... no update processing !
				}
				else if (updateField == null)
				{
					bUpdated = rightMRE.updateAssociation(association) || bUpdated;
				}
				else
				{
					bUpdated = rightMRE.updateAssociation(association, updateField.intValue()) || bUpdated;
				}

				if (bUpdated || bNotifyOnly)
				{
					listeners = rightMRE.getListeners(side);
				}
				else if (debugOn())
				{
					log("Skipped UPD-RIGHT notification for: " + association);
				}
			}
			for (int j = 0; listeners != null && j < listeners.length; j++)
			{
				try
				{
					RelationListener l = listeners[j];
					CsModelHandle mh = association.getRightMH();
					if ((l instanceof RelationUpdateListener) && (excludeListeners == null || excludeListeners.get(l) == null)
							&& l.areYouInterestedInRelation(mreRelID, mh, side)
							&& canNotifyListener(mreRelID, mh, side, association, WRITE, l))
					{
						notifyListenerOfAction(l, association, WRITE, "upd", side);
					}
				}
				catch (Throwable e)
				{
					ErrorLog.logException("", e, true);
				}
			}
		}
		return bUpdated;
	}

	protected void updateAssociation(Association association,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners, Integer updateField)
	{
		updateAssociation(association, excludeListeners, updateField, NOTIFY_MODE.NORMAL);
	}

	protected void updateAssociation(Association association,
			IdentityHashMap<RelationListener, RelationListener> excludeListeners, Integer updateField,
			NOTIFY_MODE notifyMode)
	{
		if (debugOn())
		{
			log("updateAssociation called with: " + association);
		}

		boolean bNotifyOnly = (NOTIFY_MODE.NO_MOD == notifyMode);
		boolean bUpdated = updateAssociation(association.getRelationID(), association, updateField, excludeListeners,
				bNotifyOnly);
		// For relations 1 to 6 the aggregate entries are handled too. Once the specific entry has
		// changed, they are only notified, not modified again. bUpdated is then replaced by the
		// aggregate call's result, and that is what the debug log shows.
		if (isCIRelation(association.getRelationID()))
		{
			// also perform the update on behalf of the CI relation rep (0x3ffffff)
			bUpdated = updateAssociation(67108863, association, updateField, excludeListeners, 
					(bNotifyOnly || bUpdated));	// force notify to CI relation listeners
		}

		if (debugOn())
		{
			log("updateAssociation call result: " + bUpdated);
		}
	}

	//
	// end updateAssociations
	//

	//
	// inactive/disabled listener support methods
	//

	private boolean canNotifyListener(int relID, CsModelHandle mh, Side side, Association association, int action,
			RelationListener l)
	{
		// Returns false, and caches the update, when the listener may not be notified now. That
		// happens first if the listener is inactive, and otherwise if the model's domain is in
		// reconnectDomainMap. An update is cached in one place only. A null association stands for
		// a no-association notice.
		boolean canNotify = true;

		// step 1 - check simple inactive listener map
		//                        =======================  
		synchronized (inactiveListenerMap)
		{
			// Is l in the inactive listener map?
			inactiveKey.l = l;
			InactiveListenerEntry entry = inactiveListenerMap.get(inactiveKey);
			if (entry != null)
			{
				canNotify = false;
				CachedAssociationUpdate update = new CachedAssociationUpdate(relID, mh, side, association, action);
				entry.add(update);

				if (debugOn())
				{
					log("Cached update for listener " + l + " : " + update);
				}
			}
			// Clearing the shared key keeps it from holding on to the listener after the lookup.
			inactiveKey.l = null;
		}

		// step 2 - check client-reconnect domain failure list
		//                        ===========================
		if (canNotify)
		{
			CachedUpdateMap reconnectUpdateMap = null;

			synchronized (reconnectDomainMap)
			{
				domKey.setValue(mh.getModelDomainID());
				reconnectUpdateMap = reconnectDomainMap.get(domKey);
			}

			if (reconnectUpdateMap != null)
			{
				canNotify = false;

				// Add l to the list of listeners to notify when client reconnects
				synchronized (reconnectUpdateMap)
				{
					InactiveListenerEntry key = new InactiveListenerEntry(l);
					InactiveListenerEntry entry = reconnectUpdateMap.get(key);
					if (entry == null)
					{
						entry = new InactiveListenerEntry(l);
						// The first held-back update for a listener in a reconnecting domain
						// creates that listener's entry in the domain's map.
						reconnectUpdateMap.put(entry, entry);
					}

					CachedAssociationUpdate update = new CachedAssociationUpdate(relID, mh, side, association, action);
					entry.add(update);

					if (debugOn())
					{
						log("Cached update due to reconnect for listener " + l.getClass().getName() + " :\n" + update);
					}
				}
			}
		}
		return canNotify;
	}

	private static class CachedAssociationUpdate
	{
		int relID;
		CsModelHandle mh;
		Side side;
		Association association;
		int action;

		CachedAssociationUpdate(int relID, CsModelHandle mh, Side side, Association a, int action)
		{
			this.relID = relID;
			this.mh = mh;
			this.side = side;
			this.association = a;
			this.action = action;
		}

		public String toString()
		{
			return ((action == ADD ? "Added " : (action == REMOVE ? "Removed " : "Udated")) + "Association: "
					+ association + " for listener on model " + mh + " for side: " + side);
		}
	}

	protected boolean isListenerInactive(RelationListener l)
	{
		boolean inactive = false;
		synchronized (inactiveListenerMap)
		{
			inactiveKey.l = l;
			if (inactiveListenerMap.get(inactiveKey) != null)
			{
				inactive = true;
			}
			inactiveKey.l = null;
		}
		return inactive;
	}

	protected void addInactiveListener(RelationListener l)
	{
		synchronized (inactiveListenerMap)
		{
			inactiveKey.l = l;
			if (inactiveListenerMap.get(inactiveKey) == null)
			{
				InactiveListenerEntry ile = new InactiveListenerEntry(l);
				inactiveListenerMap.put(ile, ile);
				if (debugOn())
				{
					log("Adding inactive listener: " + ile);
				}
			}
			inactiveKey.l = null;
		}
	}

	public void enableListener(RelationListener l)
	{
		if (l == null)
			return;

		InactiveListenerEntry entry = null;
		synchronized (inactiveListenerMap)
		{
			inactiveKey.l = l;
			// The entry is removed first, so new notifications go straight to the listener while
			// the cached ones are replayed.
			entry = inactiveListenerMap.remove(inactiveKey);
			inactiveKey.l = null;
		}

		if (entry != null)
		{
			// look through reconnect failure map to see if there
			// are pending updates for this listener
			//
			List<MutableLong> doms = null;
			synchronized (reconnectDomainMap)
			{
				if (!reconnectDomainMap.isEmpty())
				{
					doms = new ArrayList<MutableLong>(reconnectDomainMap.keySet());
				}
			}
			
			if (doms != null)
			{
				Iterator<MutableLong> it = doms.iterator();
				while (it.hasNext())
				{
					MutableLong dom = it.next();
					// Cached updates for domains in reconnectDomainMap are split out per domain.
					// If the domain's client has already been updated, they are delivered now;
					// otherwise they move into the domain's map to wait. If the domain vanished
					// between the two lookups, they are delivered now.
					InactiveListenerEntry ent = entry.separateDomain(dom);
					if (ent != null)
					{
						CachedUpdateMap reconnectUpdateMap = null;
						synchronized (reconnectDomainMap)
						{
							reconnectUpdateMap = reconnectDomainMap.get(dom);
						}
						
						if (reconnectUpdateMap != null)
						{
							synchronized (reconnectUpdateMap)
							{
								if (reconnectUpdateMap.clientUpdated)
								{
									initiateUpdate(ent);
								}
								else
								{
									InactiveListenerEntry existing = reconnectUpdateMap.get(ent);
									if (existing != null)
									{
										existing.addAll(ent);
									}
									else
									{
										reconnectUpdateMap.put(ent, ent);
									}
								}
							}
						}
						else
						{
							initiateUpdate(ent);
						}
					}
				}
			}

			// deliver the updates still left in the entry
			//
			if (!entry.isEmpty())
			{
				initiateUpdate(entry);
			}
		}
	}

	protected void initiateUpdate(InactiveListenerEntry entry)
	{
		if (entry != null)
		{
			RelationListener l = entry.l;
			int j;

			for (j = 0; j < entry.size(); j++)
			{
				Object objUpdate = entry.get(j);
				if (objUpdate instanceof CachedAssociationUpdate)
				{
					CachedAssociationUpdate update = (CachedAssociationUpdate) objUpdate;
					try
					{
						if (debugOn())
						{
							log("Notifying listener " + l.getClass().getName() + "@"
									+ Integer.toHexString(System.identityHashCode(l)) + " of cached association update: "
									+ update);
						}
						// An ADD with a null association is a cached no-association notice and
						// reaches only RelationListenerEx. Other actions reach only
						// RelationUpdateListener, and other listeners drop them. Listener errors
						// are logged only when debugging is on.
						if (update.action == ADD)
						{
							if (update.association != null)
							{
								l.associationAdded(update.association);
							}
							else
							{
								if (l instanceof RelationListenerEx)
								{
									((RelationListenerEx) l).noAssociationsFound(update.relID, update.mh, update.side);
								}
							}
						}
						else if (update.action == REMOVE)
						{
							l.associationRemoved(update.association);
						}
						else if (l instanceof RelationUpdateListener)
						{
							((RelationUpdateListener) l).associationUpdated(update.association, null);
						}
					}
					catch (Throwable e)
					{
						if (debugOn())
						{
							ErrorLog.logException("", e, true);
						}
					}
				}
				else if (debugOn())
				{
					log("AbstractRelationRepository.enableListener ERROR: unknown udpate type: "
							+ objUpdate.getClass());
				}
			}
		}
	}

	private void stopListening(ModelRelationEntry mre, RelationListener l)
	{
		if (mre != null)
		{
			if (debugOn())
			{
				log("In stopListening for " + mre + " by listener " + l.getClass().getName() + "@"
						+ Integer.toHexString(System.identityHashCode(l)));
			}
			synchronized (mre)
			{
				try
				{
					if (mre.removeRelationListener(l))
					{
						if (!mre.anyListeners())
						{
							addPurgeableEntry(mre);
						}
					}
				}
				catch (Exception e)
				{
					ErrorLog.logException("", e, true);
				}
			}
			if (debugOn())
			{
				log("Out stopListening for " + mre + " by listener " + l.getClass().getName() + "@"
						+ Integer.toHexString(System.identityHashCode(l)));
			}
		}
	}

	public void stopListening(int relationID, CsModelHandle mh, RelationListener l)
	{
		if (l == null || mh == null)
		{
			return;
		}

		ModelRelationEntry mre = null;
		synchronized (modelRelationMap)
		{
			searchMRE.setRelationID(relationID);			
			searchMRE.setMH(mh);
			mre =  modelRelationMap.get(searchMRE);	
		}
		stopListening (mre, l);		

		// make sure there are no updates coming out of the inactive listener map
		synchronized(inactiveListenerMap)
		{
			// This drops the listener's whole inactive entry, including cached updates for other
			// relations and handles.
			inactiveKey.l = l;
			inactiveListenerMap.remove(inactiveKey);
			inactiveKey.l = null;
		}
		
		CachedUpdateMap cachedUpdateMap = null;
		// make sure there are no updates coming out of the reconnect failure map
		synchronized (reconnectDomainMap)
		{
			domKey.setValue(mh.getModelDomainID());
			cachedUpdateMap = reconnectDomainMap.get(domKey);
		}

		if (cachedUpdateMap != null)
		{
			synchronized (cachedUpdateMap)
			{
				InactiveListenerEntry entry = cachedUpdateMap.get(new InactiveListenerEntry(l));
				if (entry != null)
				{
					// Only the updates for this relation and handle are dropped from the reconnect
					// cache.
					entry.removeUpdates(mre != null ? mre : new ModelRelationEntry(relationID, mh, null));
				}
			}
		}
	}

	public void stopListening(RelationListener l)
	{
		if (l == null)
		{
			return;
		}
		ArrayList<ModelRelationEntry> mreList=null;
		synchronized (modelRelationMap)
		{
			// The entries are copied so that each can be locked without holding modelRelationMap.
			mreList = new ArrayList<ModelRelationEntry>(modelRelationMap.values());
		}

		for (int i=0 ; i < mreList.size(); i++)
		{
			ModelRelationEntry mre = mreList.get(i);
			stopListening(mre,l);
		}
	
			// make sure there are no updates coming out of the inactive listener map
		synchronized(inactiveListenerMap)
		{
			inactiveKey.l = l;
			inactiveListenerMap.remove(inactiveKey);
			inactiveKey.l = null;
		}
	
		List<CachedUpdateMap> domains = null;

		// make sure there are no updates coming out of the reconnect failure map
		synchronized (reconnectDomainMap)
		{
			domains = new ArrayList<CachedUpdateMap>(reconnectDomainMap.values());
		}
		
		if (domains != null)
		{
			for(CachedUpdateMap reconnectUpdateMap : domains)
			{
				synchronized (reconnectUpdateMap)
				{
					reconnectUpdateMap.remove(new InactiveListenerEntry(l));
				}
			}
		}
	}

	public AssociationActionResult createAssociation(Association request, UserSecurityManager userSec, Locale locale,
			String privAppScope,String privName)
	{
		return createAssociation(request, userSec, privAppScope, privName);
	}

	public abstract AssociationActionResult createAssociation(Association request, UserSecurityManager userSec,
			String privAppScope,String privName);

	public AssociationActionResult createAssociations(List<Association> requestList, UserSecurityManager userSec,
			Locale locale,String privAppScope,
			String privName)
	{
		return createAssociations(requestList, userSec,privAppScope,privName);
	}

	public abstract AssociationActionResult createAssociations(List<Association> requestList, UserSecurityManager userSec,
			String privAppScope,String privName);

	public AssociationActionResult destroyAssociation(Association assoc, UserSecurityManager userSec, Locale locale,
			String privAppScope,String privName)
	{
		return destroyAssociation(assoc, userSec,privAppScope,
				privName);
	}

	public abstract AssociationActionResult destroyAssociation(Association assoc, UserSecurityManager userSec,
			String privAppScope,String privName);

	public AssociationActionResult destroyAssociations(List<Association> assocList,  UserSecurityManager userSec,
			Locale locale,String privAppScope,
			String privName)
	{
		return destroyAssociations(assocList, userSec, privAppScope,
				privName);
	}

	public abstract AssociationActionResult destroyAssociations(List<Association> assocList,
			UserSecurityManager userSec,String privAppScope,
			String privName);

	public AssociationActionResult writeAssociation(Association assoc, UserSecurityManager userSec, Locale locale,
			String privAppScope,String privName)
	{
		AssociationActionResult totalResults = writeAssociations(Collections.singletonList(assoc), userSec, locale,
				privAppScope, privName);
		// Returns the first element of the batch result's errorList, which is the result for the
		// single association.
		return (AssociationActionResult) totalResults.errorList.get(0);
	}

	public abstract AssociationActionResult writeAssociations(List<Association> assocList, UserSecurityManager userSec,
			Locale locale,String privAppScope,
			String privName);


	private class PurgeTask extends TimerTaskEx
	{
		public void run()
		{
			try
			{
				purgeModelRelations();
			}
			catch (Throwable e)
			{
				ErrorLog.logException("RelationRepository: error purging model relations: ", e, true);
			}
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer("RelationRepository - Purge Association Task");
			ContextCleanUpManager.generateRepeatTimeString(purgeTimerPeriod, sb);
			return sb.toString();
		}
	}

	protected void addPurgeableEntry(ModelRelationEntry mre)
	{
		synchronized (purgeMRESet)
		{
			purgeMRESet.add(mre);
		}
	}

	//
	// Purge scheduled ModelRelationEntries as appropriate.
	// All purgeable entries are first collected together and handed to
	// entriesPurged() before they are removed from the map.
	//
	private void purgeModelRelations()
	{
		//
		// Copy the scheduled MREs out and clear the purgeMRESet so that
		// new purge requests accumulate for the next cycle.
		//
		if (debugOn())
		{
			log("In purgeModelRelations: " + purgeMRESet.size());
		}

		ArrayList<ModelRelationEntry> mreList = null;

		synchronized (purgeMRESet)
		{
			if (purgeMRESet.size() > 0)
			{
				mreList = new ArrayList<ModelRelationEntry>(purgeMRESet);
				if (debugOn())
				{
					log("Checking " + purgeMRESet.size() + " MREs");
				}
				purgeMRESet.clear();
			}
		}
		if (mreList != null)
		{
			// purgingSet is shared with readers in waitForPurgeComplete and holds only the entries
			// of the current run.
			purgingSet.clear();

			for(int i=0;i<mreList.size() ;i++)
			{
				ModelRelationEntry mre = mreList.get(i);
				synchronized(mre)
				{
					// An entry is taken only if it is still purgeable. One queued earlier may have
					// regained listeners since it was queued.
					if (mre.isPurgeable())
					{
						if (debugOn())
						{
							log("Purging entry: " + mre);
						}
						purgingSet.add(mre);
					}
				}
			}
			if (purgingSet.size() > 0)
			{
				List<ModelRelationEntry> list = new ArrayList<ModelRelationEntry>(purgingSet);
				try
				{
					//
					// Allow subclasses to react to the purge of these entries.
					//				
					entriesPurged(list);
				}
				catch (Exception e)
				{
					ErrorLog.logException("", e, true);
				}
				//
				// Now, get rid of all of them, waking up readers waiting for the purge
				//
				for (int i = 0; i < list.size(); i++)
				{
					ModelRelationEntry mre = list.get(i);
					// The entry must leave purgingSet before notifyAll, so that woken readers exit
					// waitForPurgeComplete instead of waiting again.
					purgingSet.remove(mre);
					synchronized (mre)
					{
						mre.notifyAll();
					}
					// removeMRE checks isPurgeable again under mreMapLock. A reader may have
					// checked the entry out, or added a listener, after it was collected.
					removeMRE(mre);
				}
			}
		}
		if (debugOn())
		{
			log("Out purgeModelRelations");
		}
	}

	private boolean removeMRE(ModelRelationEntry mre)
	{
		// Returns true only when the entry was still purgeable and was present in the map.
		boolean removed = false;
		if (mre != null)
		{
			synchronized (mreMapLock)
			{
				boolean rem = false;
				synchronized(mre)
				{
					rem= mre.isPurgeable();
				}
				if (rem)
				{
					synchronized (modelRelationMap)
					{
						if (debugOn())
						{
							log("Removing entry: " + mre);
						}
						removed = (modelRelationMap.remove(mre) != null);
					}				
				}
			}
		}
		return removed;
	}

	protected void entriesPurged(List<ModelRelationEntry> mreList)
	{
	}

	public String toString()
	{
		StringWriter writer = new StringWriter();
		try
		{
			print(writer);
		}
		catch (Exception ex)
		{
			writer.write(ex.toString());
		}
		return writer.toString();
	}

	public void print(Writer out) throws IOException
	{

		// modelRelationMap stays locked while writing and while taking the inactive-listener and
		// purge-set locks, so a slow Writer delays every lookup.
		synchronized (modelRelationMap)
		{
			out.write("RELATION REPOSITORY: " + modelRelationMap.size() + " model relation entries:\n\n");

			ModelRelationEntry mre;
			int index = 1;
			Iterator<ModelRelationEntry> mreIter = modelRelationMap.values().iterator();
			while (mreIter.hasNext())
			{
				mre = mreIter.next();
				out.write(String.valueOf(index));
				out.write(") ");
				out.write(mre.toString("    "));
				out.write('\n');
				out.write('\n');
				index++;
			}
			out.write('\n');
			out.write("++ Inactive Listeners: ++++++++++++++++++++++++\n");
			synchronized (inactiveListenerMap)
			{
				for (InactiveListenerEntry ile : inactiveListenerMap.values())
				{
					out.write("    ");
					out.write(ile.toString());
				}
			}
			out.write('\n');

			synchronized (purgeMRESet)
			{
				out.write("++ Model Relation Entries scheduled to be purged: " + purgeMRESet.size()
						+ " ++++++++++++++++++++++++\n");
				Iterator<ModelRelationEntry> purgeIter = purgeMRESet.iterator();
				while (purgeIter.hasNext())
				{
					mre = purgeIter.next();
					out.write("    Relation ID 0x");
					out.write(Long.toHexString((mre.getRelationID() & 0xffffffffL)));
					out.write(" mh = ");
					out.write(mre.getMH().toString());
					out.write(" side = ");
					out.write(mre.getSide().toString());
					out.write('\n');
				}
			}
		}
	}
}
