package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.topo.common.Privileges;
import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.IntegerPool;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.common.ModelActionResultsList;
import com.rendato.spectrum.app.util.common.ModelClassID;
import com.rendato.spectrum.app.util.common.ModelReader;
import com.rendato.spectrum.app.util.common.ModelType;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.ArrayUtils;
import com.rendato.util.IdentitySet;
import com.rendato.util.MutableInt;
import com.rendato.util.MutableLong;
import com.rendato.util.ReferenceMap;
import com.rendato.util.TimerEx;
import com.rendato.util.TimerTaskEx;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.CIData;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Abstract base class of model repositories; caches models and model types and
 * notifies listeners of their changes.
 */
public abstract class AbstractModelRepository implements ModelReader {

    /** Name of the application parameter holding the purge timer period in seconds */
    public final static String PURGE_TIMER_PERIOD_PARAMETER_NAME = "com.rendato.topo.ModelRepository.PurgeTimerPeriod";

    public static String DEBUG_MODULE_NAME = "ModelRepository";
    public static String MTYPE_DEBUG_MODULE_NAME = "MTypeRepository";
    protected static final long DEFAULT_PURGE_TIMER_PERIOD = 2 * 60; // 2 minutes
    /**
     * Milliseconds; the default of 120 s gives 120000. The field is static, so each repository
     * constructed overwrites it, and the last value set is used by any later start.
     */
    protected static long  purgeTimerPeriod = DEFAULT_PURGE_TIMER_PERIOD * 1000L;

    /** Common pool of Integers for the entire application */
    protected static IntegerPool attrIDPool = new IntegerPool(100);

    /** Common pool of Integers for the entire application, just for mtype IDs */
    protected static IntegerPool mtypeIDPool = new IntegerPool(100);

    private Object mapLock = new Object();

    static {
        // Only the model module is registered here; the mtype debug module name is not.
        if (!DebugLog.isRegisteredModule(DEBUG_MODULE_NAME)) {
            DebugLog.addModule(DEBUG_MODULE_NAME, "MODELREPO", "Model Repository", false);
        }
    }

    /** task periodically purges unused models and model attributes */
    private class PurgeTask extends TimerTaskEx {

        public void run() {
            // Both purges share one try block, so an exception in purgeModels skips
            // purgeModelTypeEntries for that run. The exception is logged instead of escaping the
            // timer thread.
            try {
                purgeModels();
                purgeModelTypeEntries();
            } catch (Throwable e) {
                ErrorLog.logException("ModelRepository: error purging models: ", e, true);
            }
        }

        @Deprecated
        public final String toString() {
            StringBuffer sb = new StringBuffer("ModelRepository - Purge Model Task");
            ContextCleanUpManager.generateRepeatTimeString(purgeTimerPeriod, sb);
            return sb.toString();
        }
    }

    /** Nested class to hold entries for unique model registrations */
    protected static class UniqueModelEntry {
        public long domainID;
        public int mtypeID;
        public CsModelHandle mh;
        public AbstractModel model;
        public IdentitySet<UniqueModelListener> uniqueListenerSet = new IdentitySet<UniqueModelListener>();

        UniqueModelEntry() { }

        UniqueModelEntry(long domainID, int mtypeID) {
            this.domainID = domainID;
            this.mtypeID = mtypeID;
        }

        /** Notify any listeners registered for unique model changes for this model */
        public void notifyUniqueModelListeners() {
            UniqueModelListener[] list = null;
            // The listener set is copied under the entry lock and the listeners are called outside
            // it. An exception from one listener is logged and does not stop the others.
            synchronized(this) {
                list = new UniqueModelListener[uniqueListenerSet.size()];
                list = uniqueListenerSet.toArray(list);
            }
            for (UniqueModelListener l : list) {
                try {
                    l.uniqueModelAdded(mh, mtypeID);
                } catch (Throwable e) {
                    ErrorLog.logException("", e, true);
                }
            }
        }

        public int hashCode() {
            // Hashes the low 32 bits of domainID with the mtype ID. For domain 0x100000002 and
            // mtype 3 this gives 2 ^ 3 = 1. Only the two ID fields take part in equals and
            // hashCode, so mh, model and the listener set may change while the entry is in
            // uniqueModelMap, but the IDs must not.
            return (int)domainID ^ mtypeID;
        }

        public boolean equals(Object obj) {
            if (false == obj instanceof UniqueModelEntry) {
                return false;
            }
            UniqueModelEntry other = (UniqueModelEntry)obj;
            return (domainID == other.domainID && mtypeID == other.mtypeID);
        }

        public String toString() {
            // The mtype is masked to an unsigned value before formatting, so -1 prints as
            // ffffffff.
            return "Domain: 0x" + Long.toHexString(domainID) + ", mtype ID 0x" +
                Long.toHexString((long)mtypeID & 0xFFFFFFFFL) + ", MH: " + mh;
        }
    }

    /**
     * class to cache data intended for a listener
     */
    protected static class InactiveListenerEntry extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;
        ModelListener l;

        InactiveListenerEntry() {
        }

        InactiveListenerEntry(ModelListener l) {
            this.l = l;
        }

        /**
         * Equality and hashing go by the listener's identity and ignore the queued updates,
         * replacing ArrayList's content-based versions. An entry can therefore gain and lose
         * updates while it is a key in inactiveListenerMap or a CachedUpdateMap without getting
         * lost in the hash table.
         */
        public int hashCode() {
            return System.identityHashCode(l);
        }

        public boolean equals(Object obj) {
            if (false == obj instanceof InactiveListenerEntry) {
                return false;
            }
            InactiveListenerEntry other = (InactiveListenerEntry)obj;
            return (l == other.l);
        }

        public String toString() {
            return l.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(l)) +
                ", listSize=" + this.size();
        }

        public void removeModel(CsModelHandle mh) {
            Iterator it = iterator();
            while (it.hasNext()) {
                Object update = it.next();
                if (update instanceof CachedAttrUpdate) {
                    if (((CachedAttrUpdate)update).mh.equals(mh)) {
                        it.remove();
                    }
                }
            }
        }

        public void removeMType(int mtypeID) {
            Iterator it = iterator();
            while (it.hasNext()) {
                Object update = it.next();
                if (update instanceof CachedMTypeUpdate) {
                    if (((CachedMTypeUpdate)update).mtypeID == mtypeID) {
                        it.remove();
                    }
                }
            }
        }

        /**
         * Moves into a new entry every update whose domain matches dom and leaves the others here.
         * Returns null when nothing matched. Every update that is not an attribute update is
         * treated as an mtype update, whose domain comes from its first handle; updates with a
         * null or empty handle list stay behind.
         */
        public InactiveListenerEntry separateDomain(MutableLong dom) {
            InactiveListenerEntry entry = null;
            Iterator it = iterator();
            while (it.hasNext()) {
                Object update = it.next();
                if (update instanceof CachedAttrUpdate) {
                    if (dom.longValue() == ((CachedAttrUpdate)update).mh.getModelDomainID()) {
                        it.remove();
                        if (entry == null) {
                            entry = new InactiveListenerEntry(l);
                        }
                        entry.add(update);
                    }
                } else {
                    // Any update that is not an attribute update is cast as an mtype update, and
                    // only those two kinds are ever queued.
                    List<CsModelHandle> mhList = ((CachedMTypeUpdate)update).mhList;
                    if (mhList != null && mhList.size() > 0) {
                        if (dom.longValue() == mhList.get(0).getModelDomainID()) {
                            it.remove();
                            if (entry == null) {
                                entry = new InactiveListenerEntry(l);
                            }
                            entry.add(update);
                        }
                    }
                }
            }
            return entry;
        }
    }

    /**
     * class to cache map of InactiveListenerEntry values indexed by listener for a particular domain
     * during reconnect.
     */
    protected static class CachedUpdateMap extends HashMap<InactiveListenerEntry, InactiveListenerEntry> {
        private static final long serialVersionUID = 1L;

        /**
         * Read and written under this map's own lock. When true, updates split off in
         * enableListener are delivered instead of being parked.
         */
        public boolean clientUpdated = false;

        public CachedUpdateMap() {}
    }

    /**
     * Class to cache model attribute updates for a model listener
     */
    private static class CachedAttrUpdate {
        CsModelHandle mh;
        int attrID;
        Object prevValue, newValue;

        CachedAttrUpdate(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
            this.mh = mh;
            this.attrID = attrID;
            this.prevValue = prevValue;
            this.newValue = newValue;
        }

        public String toString() {
            return "Model " + mh + " Attr " + Attribute.toString(attrID) + ", oldValue = "
                + prevValue + ", newValue = " + newValue;
        }
    }

    /**
     * Class to cache model type updates before a listener is changed from the inactive state
     */
    private static class CachedMTypeUpdate {
        int mtypeID;
        List<CsModelHandle> mhList;
        boolean modelsAdded;

        /**
         * The handle list is stored as given and shared with the notification, not copied.
         */
        CachedMTypeUpdate(int mtypeID, List<CsModelHandle> mhList, boolean modelsAdded) {
            this.mtypeID = mtypeID;
            this.mhList = mhList;
            this.modelsAdded = modelsAdded;
        }

        public String toString() {
            return "Model Type 0x" + Long.toHexString((long)mtypeID & 0xFFFFFFFFL)
                + ", mhs = " + mhList + ", added = " + modelsAdded;
        }
    }

    protected boolean started = false;
    protected AttributeColumnMap attrColumnMap;
    protected HashMap<CsModelHandle, AbstractModel> modelMap = new HashMap<CsModelHandle, AbstractModel>(1000);
    private Object modelMapLock = new Object();
    private Map<MutableInt, ModelType> mTypeAttrMap = new ReferenceMap<MutableInt, ModelType>(1, 1);
    /**
     * Lookup key for mTypeAttrMap, used under that map's lock. Stored keys are always fresh
     * MutableInt objects, so changing this key never alters a key already in the map.
     */
    private MutableInt mTypeAttrMapKey = new MutableInt(0);

    // purgeModelSet holds the models to check on each timer task so that not all models
    // have to be scanned
    private HashSet<AbstractModel> purgeModelSet = new HashSet<AbstractModel>();

    // purgeMTESet is an optimization on the list of ModelTypeEntries to prevent scanning all on
    // each timer task; will not hold same entry multiple times
    private HashSet<ModelTypeEntry> purgeMTESet = new HashSet<ModelTypeEntry>();

    private PurgeTask purgeTask = new PurgeTask();
    private HashMap<InactiveListenerEntry, InactiveListenerEntry> inactiveListenerMap = new HashMap<InactiveListenerEntry, InactiveListenerEntry>();
    /**
     * Reusable lookup key for inactiveListenerMap. Its l field is set only while holding that
     * map's lock and reset to null straight after, so lookups allocate nothing and the key does
     * not keep a listener reachable.
     */
    private InactiveListenerEntry inactiveKey = new InactiveListenerEntry();
    protected HashMap<MutableLong, CachedUpdateMap> reconnectDomainMap = new HashMap<MutableLong, CachedUpdateMap>();
    /**
     * Lookup key for reconnectDomainMap. It is set only while holding that map's lock.
     */
    private MutableLong domKey = new MutableLong(0);
    protected HashMap<UniqueModelEntry, UniqueModelEntry> uniqueModelMap = new HashMap<UniqueModelEntry, UniqueModelEntry>();
    /**
     * Lookup key for uniqueModelMap. Its domainID and mtypeID are set only while holding that
     * map's lock.
     */
    protected UniqueModelEntry umKey = new UniqueModelEntry();
    protected HashMap<ModelTypeEntry, ModelTypeEntry> modelTypeMap = new HashMap<ModelTypeEntry, ModelTypeEntry>();
    /**
     * Lookup key for modelTypeMap. Its mtypeID is set only while holding that map's lock.
     */
    protected ModelTypeEntry mtKey = new ModelTypeEntry();
    private Set<AbstractModel> purgingSet = Collections.synchronizedSet(new IdentitySet<AbstractModel>());
    protected Set<Integer> permAttrSet = new HashSet<Integer>();

    /**
     * cachedSystemHandles - map of domain handle and handle type to a system handle.
     * This map is used by getSystemHandle function so that once a SYSTEM handle is
     * determined, it should not need to be fetched again.
     */
    protected Map<String, CsModelHandle> cachedSystemHandles = new HashMap<String, CsModelHandle>(ModelClassID.SYSTEM_HANDLE.values().length);

    /**
     * The parameter is in seconds, so a value of 30 gives 30000 ms. A missing or non-numeric value
     * falls back to 120 s.
     */
    public AbstractModelRepository(ApplicationContext context, String id) throws ContextException {
        // set Model repository purge timer period.
        purgeTimerPeriod = parseIntParam(context, "application", PURGE_TIMER_PERIOD_PARAMETER_NAME, (int)DEFAULT_PURGE_TIMER_PERIOD) * 1000L;
    }

    /**
     * Initialize the repository in a derived-class implementation
     * @param context context to initialize with
     * @exception ContextException error occurred
     */
    protected abstract void init(ApplicationContext context) throws ContextException;

    /**
     * Destroy the repository in a derived-class implementation
     */
    protected abstract void destroy();

    /**
     * Update attribute values of a given model in a derived-class implementation
     * @param model model to update
     * @param attrIDs attributes to return
     * @param l If non-null, indicates that the specified values for the
     * model should be retrieved on a persistent basis and the listener
     * notified whenever attribute values change
     * @param forceUpdate if true, force update of the specified attributes
     * @param doAsync set to true to indicate option of making update asynchronous
     * @param backgroundExtAttrs boolean flag to request that extended attributes
     * are loaded in the background instead of at the time of method invocation.
     */
    protected abstract void updateModel(AbstractModel model, int[] attrIDs, ModelListener l,
            boolean forceUpdate, boolean doAsync, boolean backgroundExtAttrs);

    /**
     * Update attribute values of a list of models in a derived-class implementation
     * @param modelList models to update
     * @param attrIDs attributes to return
     * @param listenerList list of listeners of same length as modelList
     * @param forceUpdate if true, force update of the specified attributes
     * @param doAsync set to true to indicate option of making update asynchronous
     * @param backgroundExtAttrs boolean flag to request that extended attributes
     * are loaded in the background instead of at the time of method invocation.
     */
    protected abstract void updateModels(List<Model> modelList, int[] attrIDs,
            List<ModelListener> listenerList, boolean forceUpdate, boolean doAsync,
            boolean backgroundExtAttrs);

    /**
     * Models have been purged. Take appropriate action in a derived-class implementation
     * @param models models that were purged
     */
    protected abstract void modelsPurged(List<AbstractModel> models);

    /**
     * Unregister model attributes in the derived-class implementation
     * @param model model to be updated
     * @param attrIDs attributes to be purged
     * @return false to prevent further purging of this model, true otherwise
     */
    protected abstract boolean purgeModelAttrs(AbstractModel model, List<Integer> attrIDs);

    /**
     * Get a unique model for an entry in the derived-class implementation
     * @param entry entry to retrieve unique model for
     * @param attrIDs attributes to retrieve
     * @param l listener to notify whenever the unique model changes
     * @param added true if the entry was newly added to the unique model map
     * @param doAsync set to true to indicate option of making update asynchronous
     * @return unique model corresponding to the entry, or null if none was found
     */
    protected abstract Model getUniqueModel(UniqueModelEntry entry, int[] attrIDs,
            ModelListener l, boolean added, boolean doAsync);

    /**
     * Retrieve all model handles for a list of model types in the native
     * implementation.
     * @param mteList list of model type entries to match handles for
     * @param listenerList list of listeners for each model type
     * @param doAsync set to true to indicate option of making update asynchronous
     * @return list of lists of model handles, one per model type.  Array size must
     * match requested model type array size
     */
    protected abstract List<List<CsModelHandle>> getModelsOfTypes(List<ModelTypeEntry> mteList,
            List<ModelTypeListener> listenerList, boolean doAsync);

    /**
     * Return system handle of specified type.
     * @param domainMH handle in the domain to get the system handle for, or null for any domain
     * @param handleType SYSTEM_HANDLE from ModelClassID
     * @return the requested system handle
     */
    public CsModelHandle getSystemHandle(CsModelHandle domainMH, ModelClassID.SYSTEM_HANDLE handleType) {
        if (null == handleType) {
            return null;
        }

        // The key joins the domain handle's text and the handle type's ordinal, for example
        // "<mh>/2". A null domain gives the key "null/<ordinal>".
        String key = String.valueOf(domainMH) + "/" + Integer.toString(handleType.ordinal());
        CsModelHandle handle = cachedSystemHandles.get(key);
        if (null != handle) {
            return handle;
        }

        switch (handleType) {
            case TOP_LEVEL_SERVICE:
            case UNMANAGED_CI:
            case TOP_LEVEL_CUSTOMER:
            {
                List<CsModelHandle> handles = getModelsOfType(handleType.getClassID(), null, false);
                if (null == domainMH) {
                    // With no domain, the first handle of the type in any domain is taken.
                    if (handles.size() > 0) {
                        handle = handles.get(0);
                    }
                } else {
                    for (CsModelHandle h : handles) {
                        if (h.getModelDomainID() == domainMH.getModelDomainID()) {
                            handle = h;
                            break;
                        }
                    }
                }
                break;
            }

            default:
                ErrorLog.log("Not handled: SYSTEM_HANDLE=" + handleType.name());
        }
        // Null results are stored too. HashMap.get cannot tell a stored null from a missing key,
        // so a lookup that found nothing is repeated on the next call.
        cachedSystemHandles.put(key, handle);

        return handle;
    }

    /**
     * is mh a handle of type?
     * @param mh the handle to test
     * @return true if mh is SYSTEM_HANDLE <type>.
     */
    public boolean isSystemHandle(ModelClassID.SYSTEM_HANDLE systemType, CsModelHandle mh) {
        // Always false before start or after stop, and for a null handle.
        if (null != mh && isStarted()) {
            CsModelHandle sysMH = getSystemHandle(mh, systemType);
            return mh.equals(sysMH);
        }
        return false;
    }

    /**
     * Create a new model for the specified handle in the derived-class implementation
     * @param mh new model's model handle
     * @return model object
     */
    @Nonnull
    protected abstract AbstractModel createModel(CsModelHandle mh);

    /**
     * @param attrID attribute ID
     * @return true if the specified attribute is volatile in the derived-class
     * implementation.  A volatile attribute is not purged from the model even if
     * it is not of interest to any listener
     */
    public abstract boolean isVolatileAttr(int attrID);

    /**
     * @param attrID attribute ID
     * @return true if the specified attribute is watchable in the derived-class
     * implementation.  A watchable attribute causes a model registered for that
     * attribute to be update if the attribute receives a change of value event
     */
    public boolean isWatchable(int attrID) {
        return true;
    }

    /**
     * Start repository
     * @param context application context
     * @exception ContextException error occurred
     */
    public void start(ApplicationContext context) throws ContextException {
        // start is idempotent while started. started is set before init runs.
        if (started) {
            return;
        }
        started = true;

        // start the persistent timer running the purge task
        TimerEx timer = new TimerEx(this.getClass(), true);
        timer.schedule(purgeTask, purgeTimerPeriod, purgeTimerPeriod);
        init(context);
    }

    /**
     * @return true if repository was started and not stopped
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Stop repository
     */
    public void stop() {
        if (minDebugOn()) {
            log("ModelRepository stopping...");
        }
        started = false;
        // A failure to cancel is ignored so destroy and the map clearing still happen.
        try {
            purgeTask.cancel();
        } catch (Throwable e) {
        }
        destroy();
        modelTypeMap.clear();
        if (minDebugOn()) {
            log("ModelRepository stopped");
        }
    }

    /**
     * parse an integer initialization parameter from an application context
     * @param context ApplicationContext to retrieve parameter from
     * @param scope scope to retrieve parameter from
     * @param paramName parameter to parse
     * @param defaultValue default value if parameter is missing
     * @return parsed integer value
     */
    protected int parseIntParam(ApplicationContext context, String scope,
            String paramName, int defaultValue) {
        int value = defaultValue;
        String param = context.getParameter(paramName,
                scope);
        try {
            if (param != null) {
                // A parse failure is logged and the default is returned, and a missing parameter
                // returns the default silently.
                value = Integer.parseInt(param);
            }
        } catch (Throwable e) {
            ErrorLog.logException("ModelRepository: invalid value " + param +
                    " for init parameter " + paramName + ": ", e, false);
        }
        return value;
    }

    protected boolean minDebugOn() {
        return (DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }

    protected boolean modDebugOn() {
        return (DebugLog.DEBUG_MOD && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }

    protected boolean maxDebugOn() {
        return (DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }

    protected void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, text);
    }

    protected boolean mtypeDebugOn() {
        return ((DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX)
                && DebugLog.debugOn(MTYPE_DEBUG_MODULE_NAME));
    }

    protected boolean mtypeMaxDebugOn() {
        return (DebugLog.DEBUG_MAX && DebugLog.debugOn(MTYPE_DEBUG_MODULE_NAME));
    }

    protected void mtypeLog(String text) {
        DebugLog.log(MTYPE_DEBUG_MODULE_NAME, text);
    }

    /**
     * Translate an attribute ID into one supported by the data source in a
     * derived-class implementation
     * @param attrID attribute ID to translate
     * @return translated attribute ID
     */
    protected int xlateAttrID(int attrID) {
        return attrID;
    }

    /**
     * Convert array of ints as List to int array
     * @param list List of Integer objects
     * @return int[] array of Integer objects converted to integers
     */
    protected int[] makeIntArray(List list) {
        // A null list gives an empty array. A null element throws when it is unboxed.
        int count = list != null ? list.size() : 0;
        int[] intArray = new int[count];
        for (int i = 0; i < count; i++) {
            intArray[i] = (Integer)list.get(i);
        }
        return intArray;
    }

    /**
     * set null values for attributes that were not set
     * @param model model to set values on
     * @param attrIDs attributes to set
     */
    protected void setNullValues(AbstractModel model, int[] attrIDs) {
        if (minDebugOn()) {
            log("Setting null values for model " + model.getRowIdentifier());
        }
        for (int i = 0; i < attrIDs.length; i++) {
            int index = getColumnIndex(attrIDs[i]);
            // Only columns the model lacks get a null value, and existing values are kept.
            if (!model.hasAttrValue(index)) {
                model.setAt(index, null);
            }
        }
    }

    /**
     * get index of column for attribute
     * @param attrID attribute to get index for
     * @return index of column for attribute, -1 if not found
     */
    protected int getColumnIndex(int attrID) {
        int columnIndex;
        // This locks whichever map object attrColumnMap refers to at this moment.
        // mergeAttrColumnMap may replace that reference.
        synchronized (attrColumnMap) {
            columnIndex = attrColumnMap.getColumnIndex(attrID);
        }
        return columnIndex;
    }

    /**
     * get normalized attribute id for specified attributes
     * @param attrID attribute ID
     * @return normalized attribute ID
     */
    protected int getNormalizedAttrID(int attrID) {
        return -1;
    }

    /**
     * Notify a listener of an attribute update.
     * @param l model listener to notify
     * @param mh handle of model that had attribute update
     * @param attrID attribute that was updated
     * @param newValue new value of attribute
     * @param prevValue old vale of attribute
     */
    protected void notifyListener(ModelListener l, CsModelHandle mh, int attrID,
            Object newValue, Object prevValue) {
        l.attributeChanged(mh, attrID, prevValue, newValue);
   }

    /**
     * Notify any listeners that an attribute value has been added or changed
     * @param model model being updated
     * @param attrID attribute being updated
     * @param prevValue previous value of attribute
     * @param newValue new value of attribute
     * @param excludeListeners listeners to exclude from being notified
     */
    protected void notifyUpdateAttribute(AbstractModel model, int attrID,
            Object newValue, Object prevValue, IdentityHashMap excludeListeners) {
        Integer attrIDInt = null;
        // don't hold lock blocking during the calls to listeners
        ModelListener[] listeners = null;
        // The listeners are copied under the model lock and called outside it, so a listener may
        // call back into the repository without deadlocking on this model.
        synchronized (model) {
            // copy the listeners under the model lock
            listeners = model.getListeners();
        }
        for (int j = 0; listeners != null && j < listeners.length; j++) {
            try {
                ModelListener l = listeners[j];
                if (!isExcluded(excludeListeners, l)) {
                    // only pay for the Integer creation if any listeners are registered
                    if (attrIDInt == null) {
                        attrIDInt = attrIDPool.getInteger(attrID);
                    }
                    CsModelHandle mh = (CsModelHandle)model.getRowIdentifier();
                    if (l.areYouInterested(mh, attrIDInt) && canNotifyListener(mh, attrID, prevValue, newValue, l)) {
                        if (maxDebugOn()) {
                            log("Notifying listener " + l.getClass().getName() + "@" +
                                Integer.toHexString(System.identityHashCode(l)));
                        }
                        notifyListener(l, mh, attrID, newValue, prevValue);
                    }
                }
            } catch (Throwable e) {
                ErrorLog.logException("", e, true);
            }
        }
    }

    /**
     * Does <tt>excludeListeners</tt> contain the specified <tt>ModelListener</tt>?
     *
     * @param excludeListeners Set of <tt>ModelListener</tt>s to check.
     * @param l The <tt>ModlListener</tt> to check.
     * @return <tt>true</tt> if <tt>excludeListeners</tt> is not <tt>null</tt> and
     *      contains <tt>l</tt>.
     */
    private boolean isExcluded(IdentityHashMap excludeListeners, ModelListener l) {
        boolean result = false;
        if (excludeListeners != null) {
            synchronized (excludeListeners) {
                result = excludeListeners.get(l) != null;
            }
        }
        return result;
    }

    /**
     * Update an attribute in a model
     * @param model model to update
     * @param attrID attribute to update
     * @param newValue new value of attribute
     * @param excludeListeners listeners to exclude from being notified
     * @param notify true to notify listeners if the value changed
     * @return true if attribute existed in model, false if it didn't
     */
    protected boolean updateAttribute(AbstractModel model, int attrID, Object newValue,
            IdentityHashMap excludeListeners, boolean notify) {
        int normalizedAttrID = getNormalizedAttrID(attrID);
        int index = getColumnIndex(attrID);
        int normalizedIndex = getColumnIndex(normalizedAttrID);
        if ((index < 0) && (normalizedIndex < 0)) {
            if (minDebugOn()) {
                log("updateAttribute: no column index for " +
                        Attribute.toString(attrID));
            }
            return false;
        }

        boolean changed = false;
        // Both the raw column and the normalized column are compared, and a change in either one
        // writes both.
        if ((index >= 0) && model.valueChanged(index, newValue)) {
            changed = true;
        }
        if ((normalizedIndex >= 0) && model.valueChanged(normalizedIndex, newValue)) {
            changed = true;
        }
        if (minDebugOn()) {
            log("Model " + model.getRowIdentifier() + " Attr " + Attribute.toString(attrID) +
                    ", oldValue = " + model.getAt(index) + ", newValue = " + newValue +
                    ", changed: " + changed);
        }
        // The method returns true even when the value did not change; false only means no column
        // exists for either ID.
        if (changed) {
            if (index >= 0) {
                // set value under lock; don't want interference with checkInModel from thread
                // updating this model
                Object prevValue = null;
                synchronized (model) {
                    prevValue = model.getActualObj(index);
                    model.setAt(index, newValue);
                    // newValue is replaced by the model's stored form, so listeners and the
                    // normalized column below both get what the model actually holds.
                    newValue = model.getActualObj(index);
                }
                // Listeners are told only when the stored value is non-null, so setting an
                // attribute to null never notifies.
                if (newValue != null && notify) {
                    notifyUpdateAttribute(model, attrID, newValue, prevValue, excludeListeners);
                }
            }
            if (normalizedIndex >= 0) {
                // set value under lock; don't want interference with checkInModel from thread
                // updating this model
                Object prevValue = null;
                synchronized (model) {
                    prevValue = model.getActualObj(normalizedIndex);
                    model.setAt(normalizedIndex, newValue);
                    newValue = model.getActualObj(normalizedIndex);
                }
                // notify listeners immediately since we calc'd actual value immediately
                if (newValue != null && notify) {
                    notifyUpdateAttribute(model, normalizedAttrID, newValue, prevValue, excludeListeners);
                }
            }
        }
        return true;
    }

    /**
     * change model attribute immediately
     * @param model model to update
     * @param attrID attribute ID of attribute to update
     * @param newValue new value of attribute
     * @return true if the attribute value changed, false if not
     */
    protected boolean updateAttributeImmediate(AbstractModel model, int attrID, Object newValue) {
        int normalizedAttrID = getNormalizedAttrID(attrID);
        int index = getColumnIndex(attrID);
        int normalizedIndex = getColumnIndex(normalizedAttrID);
        if ((index < 0) && (normalizedIndex < 0)) {
            if (minDebugOn()) {
                log("updateAttribute: no column index for " +
                        Attribute.toString(attrID));
            }
            return false;
        }

        boolean changed = false;
        if ((index >= 0) && model.valueChanged(index, newValue)) {
            changed = true;
        }
        if ((normalizedIndex >= 0) && model.valueChanged(normalizedIndex, newValue)) {
            changed = true;
        }
        if (minDebugOn()) {
            log("Model " + model.getRowIdentifier() + " Attr " + Attribute.toString(attrID) +
                    ", oldValue = " + model.getAt(index) + ", newValue = " + newValue +
                    ", changed: " + changed);
        }
        // Same write as updateAttribute, but listeners are never notified. The return value
        // reports whether anything changed.
        if (changed) {
            if (index >= 0) {
                // set value under lock; don't want interference with checkInModel from thread
                // updating this model
                synchronized (model) {
                    model.setAt(index, newValue);
                    newValue = model.getActualObj(index);
                }
            }
            if (normalizedIndex >= 0) {
                // set value under lock; don't want interference with checkInModel from thread
                // updating this model
                synchronized (model) {
                    model.setAt(normalizedIndex, newValue);
                    newValue = model.getActualObj(normalizedIndex);
                }
            }
        }
        return changed;
    }

    /**
     * force notification of attribute update
     * @param model model to update
     * @param attrID attribute ID of attribute to update
     * @param prevValue old value of attribute
     * @param newValue new value of attribute
     * @param excludeListeners listeners to exclude from being notified
     * @return true if the attribute has a column in the model, false if not
     */
    protected boolean notifyOfUpdateAttribute(AbstractModel model, int attrID,
            Object prevValue, Object newValue, IdentityHashMap excludeListeners) {
        int normalizedAttrID = getNormalizedAttrID(attrID);
        int index = getColumnIndex(attrID);
        int normalizedIndex = getColumnIndex(normalizedAttrID);
        if ((index < 0) && (normalizedIndex < 0)) {
            if (minDebugOn()) {
                log("updateAttribute: no column index for " +
                        Attribute.toString(attrID));
            }
            return false;
        }

        // Listeners are notified without the model being changed. A null new value suppresses the
        // notification.
        if ((index >= 0) && (newValue != null)) {
            notifyUpdateAttribute(model, attrID, newValue, prevValue, excludeListeners);
        }

        if ((normalizedIndex >= 0) && (newValue != null)) {
            notifyUpdateAttribute(model, normalizedAttrID, newValue, prevValue, excludeListeners);
        }
        return true;
    }

    /**
     * Update an attribute in a model and notify listeners if the value changed.
     * @param model model to update
     * @param attrID attribute to update
     * @param newValue new value of attribute
     * @param excludeListeners listeners to exclude from being notified
     * @return true if attribute existed in model, false if it didn't
     */            
    protected boolean updateAttribute(AbstractModel model, int attrID, Object newValue,
            IdentityHashMap excludeListeners) {
        return updateAttribute(model, attrID, newValue, excludeListeners, true);
    }

    /**
     * Notify listeners that a model error has changed. This notfies all listeners whether
     * they are interested in the MH or not
     * @param model model that had error change
     * @param newError the new error of the model
     * @param prevError the previous error of the model
     * @param excludeListeners set of listeners to exclude from notification
     */
    protected void notifyModelErrorChange(AbstractModel model, int newError, int prevError,
            IdentityHashMap excludeListeners) {
        // don't hold lock blocking during the calls to listeners
        ModelListener[] listeners = null;
        synchronized (model) {
            // copy the listeners under the model lock
            listeners = model.getListeners();
        }
        for (int j = 0; listeners != null && j < listeners.length; j++) {
            try {
                ModelListener l = listeners[j];
                // Only ModelErrorListener instances are told. areYouInterested and
                // canNotifyListener are not consulted, so error changes are never cached for
                // inactive or reconnecting listeners.
                if ((l instanceof ModelErrorListener) && !isExcluded(excludeListeners, l)) {
                    CsModelHandle mh = (CsModelHandle)model.getRowIdentifier();
                    if (maxDebugOn()) {
                        log("Notifying model error listener " + l.getClass().getName() + "@" +
                                Integer.toHexString(System.identityHashCode(l)));
                    }
                    ((ModelErrorListener)l).modelErrorChanged(mh, prevError, newError);
                }
            } catch (Throwable e) {
                ErrorLog.logException("", e, true);
            }
        }
    }

    /**
     * update a models error. if the new error indicates that the model has been destroyed,
     * then add the model as purgeable
     * @param model model that to set error on
     * @param newError new model error
     * @param excludeListeners set of listeners to exclude from notification
     */
    protected void updateModelError(AbstractModel model, int newError,
            IdentityHashMap excludeListeners) {
        // Nothing happens when the error is unchanged.
        if (newError != model.getError()) {
            int prevError = model.getError();
            model.setError(newError);
            notifyModelErrorChange(model, newError, prevError, excludeListeners);
            // If the model appears to be destroyed then add it to the purge list
            if (model.getError() == 1) {
                synchronized (model) {
                    // Clear the model, so that no old values are returned for the
                    // cached attrIDs.
                    model.clear();
                    addPurgeableModel(model);
                }
            }
        }
    }

    /**
     * Derive a Model object from an AbstractModel
     * @param model Model to derive from
     * @param attrIDs attributes to place in derived Model
     * @param remNoInterestAttrs true to delete attributes that have no specific interest, false if not
     */
    protected Model makeModel(AbstractModel model, int[] attrIDs, boolean remNoInterestAttrs) {
        Model retModel = new Model((CsModelHandle)model.getRowIdentifier());
        retModel.setError(model.getError());
        for (int i = 0; attrIDs != null && i < attrIDs.length; i++) {
            int attrID = xlateAttrID(attrIDs[i]);
            int index = getColumnIndex(attrID);
            // Slot i of the returned model matches attrIDs[i], not the column index in the
            // repository map.
            retModel.setAt(i, model.getActualObj(index));
            Integer intAttrID = attrIDPool.getInteger(attrID);
            // check for noninterest here so that we guarantee that if a listener
            // is registered for an attribute when get is called, that the attribute
            // is cached and updated.  If the attribute isn't being watched but this
            // operation is persistent, keeping the column in the model will keep the
            // attribute looked up; the purge process will remove the obsolete attributes.
            if (remNoInterestAttrs && !permAttrSet.contains(intAttrID) &&
                    !model.hasInterest(intAttrID)) {
                // assuming that every interesting attribute would be in the column map
                model.removeAttribute(Integer.valueOf(attrID), index);
            }
        }
        return retModel;
    }

    /**
     * Merge the specified attributes into the attribute column map, replacing the map
     * with an extended copy if any attribute is missing
     * @param attrIDs attributes to merge
     */
    protected void mergeAttrColumnMap(int[] attrIDs) {
        synchronized (mapLock) {
            AttributeColumnMap copyOfMap = null;
            // For each attribute in the request see if that attribute exists in the
            // map.  If not, clone the map (if not already cloned) and add the new
            // attribute ID an appropriate class type.
            for (int i = 0; (attrIDs != null) && (i < attrIDs.length); i++) {
                int attrID = xlateAttrID(attrIDs[i]);  // this may convert a virtual
                                                        // attrID to real one
                if (attrColumnMap.getColumnIndex(attrID) < 0) {
                    if (copyOfMap == null) {
                        // Copy-on-write: the map is cloned at most once per call and swapped in
                        // only at the end, so readers holding the old reference keep a map that
                        // does not change under them.
                        copyOfMap = (AttributeColumnMap)attrColumnMap.clone();
                    }
                    // Pseudo IDs get the Object class. Other IDs are added with a null class.
                    Class clazz = (AbstractAttributeConfig.isPseudoID(attrID))
                            ? Object.class : null;
                    copyOfMap.add(attrID, clazz);
                }
            }
            if (copyOfMap != null) {
                attrColumnMap = copyOfMap;
            }
        }
    }

    /**
     * get model for specified handle
     * @param mh handle of model to retrieve
     * @param create true to create the model if it doesn't exist
     * @return model object
     */
    protected AbstractModel getModel(CsModelHandle mh, boolean create) {
        AbstractModel model;
        // synchronize model map from this point all the way out, in order to synch with
        // purgeModels
        synchronized (modelMap) {
            model = modelMap.get(mh);
            if (model == null && create) {
                model = createModel(mh);
                // The map key is the model's own handle object, and getModelHandle returns that
                // instance.
                modelMap.put((CsModelHandle)model.getRowIdentifier(), model);
            }
        }
        return model;
    }

    /**
     * Reserve the model from being purged while it is being updated
     * @param mh handle of model to reserve
     * @return AbstractModel reserved
     */
    protected AbstractModel checkOutModel(CsModelHandle mh) {
        AbstractModel model;
        // modelMapLock must be taken before attempting to get the model so that the correct
        // model is being updated in cases where purging is occuring simultaneously.
        synchronized (modelMapLock) {
            // Lock order here is modelMapLock, then modelMap (inside getModel), then the model.
            // removeModel also takes modelMapLock first.
            model = getModel(mh, true);
            // every model MUST be newly created inside the modelMapLock.  If not, then
            // later overwriting it in modelMap will cause it to be purged (way back in
            // purgeModels) while other places still hold the model.
            synchronized (model) {
                // The use count is raised before modelMapLock is released. removeModel checks
                // isPurgeable under the same lock, so it can never run between the lookup and the
                // increment.
                model.incUseCount();
            }
        }
        return model;
    }

    /**
     * Checks a model back in that was previously reserved with a call to checkOutModel.
     * If the error indicates destroyed, the model is cleared. If the checked out model has
     * no listeners then it is added to the purgeable models.
     * @param model model to check in
     */
    protected void checkInModel(AbstractModel model) {
        synchronized (model) {
            // Decrementing the use count does not stop the model from being queued. A model
            // without listeners is queued even while other callers still have it checked out, and
            // the purge task decides later.
            model.decUseCount();
            // If the model appears to be destroyed and it has been checked out,
            // then clear it.
            if (model.getError() == 1) {
                model.clear();
            }
            // Queuing happens inside the model lock, so the listener check and the queuing see the
            // same state.
            if (!model.anyListeners()) {
                addPurgeableModel(model);
            }
        }
    }

    /**
     * This method can be implemented to take action on a model being added to the purge list.
     * It is called from {@link #addPurgeableModel(com.rendato.spectrum.app.topo.common.repository.AbstractModel)}
     * @param model the model being added to the purge list
     */
    protected void purgeableModelAdded(AbstractModel model) {
        // Do-nothing by default; sub-classes can override for specific behavior.
    }

    /**
     * Set this model as purgeable if the model is in modelMap
     * @param model model to set as purgeable
     */
    protected void addPurgeableModel(AbstractModel model) {
        if (model != null && model.getMH() != null) {
            boolean exists = false;
            // check under modelMap lock to make sure everything is in sync with purgeModels.
            synchronized (modelMap) {
                // The model is queued only if the map still holds this very instance. A model
                // object that was removed from the map, or replaced there, is never queued.
                exists = (modelMap.get(model.getMH()) == model);
            }
            if (exists) {
                synchronized (purgeModelSet) {
                    purgeModelSet.add(model);
                }
                this.purgeableModelAdded(model);
            }
        }
    }

    /**
     * Check if a listener is in the inactive listener map
     * @param l listener to check
     * @return true if listener is in the inactive listener map
     */
    protected boolean isListenerInactive(ModelListener l) {
        boolean inactive = false;
        synchronized (inactiveListenerMap) {
            inactiveKey.l = l;
            if (inactiveListenerMap.get(inactiveKey) != null) {
                inactive = true;
            }
            inactiveKey.l = null;
        }
        return inactive;
    }

    /**
     * Add a listener to the inactive list if it isn't yet in there
     * @param l listener to add
     */
    protected void addInactiveListener(ModelListener l ) {
        synchronized (inactiveListenerMap) {
            inactiveKey.l = l;
            // Adding a listener that is already inactive keeps the existing entry and its queued
            // updates.
            if (inactiveListenerMap.get(inactiveKey) == null) {
                InactiveListenerEntry ile = new InactiveListenerEntry(l);
                inactiveListenerMap.put(ile, ile);
                if (maxDebugOn()) {
                    log("Adding inactive listener: " + ile);
                }
            }
            inactiveKey.l = null;
        }
    }
    public String getModelReadPrivScope() {
        return "topo";
    }

    public String getModelReadPrivName() {
        return "model";
    }

    protected boolean isWritable(int attrID, String securityString,
            UserSecurityManager userSec, String privAppScope, String privName) {
        return Privileges.hasPrivilegeForAttrID(attrID, securityString,
                userSec, privAppScope, privName);
    }

    /**
     * returns true if listener should be notified. This function returns false and
     * adds the update to the list of cached updates if the listener is inactive or
     * the domain of the model is reconnecting.
     * @param mh MH of model that had attr change
     * @param attrID attribute that changed
     * @param prevValue previous value of attribute
     * @param newValue new value of attribute
     * @param l listener that wants to be notified
     * @return true if listener can be notified
     */
    protected boolean canNotifyListener(CsModelHandle mh, int attrID,
            Object prevValue, Object newValue, ModelListener l) {
        boolean canNotify = true;
        // check single listener registration
        synchronized (inactiveListenerMap) {
            inactiveKey.l = l;
            InactiveListenerEntry entry = inactiveListenerMap.get(inactiveKey);
            if (entry != null) {
                canNotify = false;
                CachedAttrUpdate update = new CachedAttrUpdate(mh, attrID, prevValue, newValue);
                entry.add(update);
                // Updates stay queued on the entry until enableListener, stopListening or
                // removeInactiveListenerEntries removes them.
                if (maxDebugOn()) {
                    log("Cached update for listener " + l + " : " + update);
                }
            }
            inactiveKey.l = null;
        }
        // check whether the model's domain is reconnecting
        if (canNotify) {
            CachedUpdateMap reconnectUpdateMap = null;
            // reconnectDomainMap's lock is released before the per-domain map is locked, so the
            // two locks are never held together.
            synchronized(reconnectDomainMap) {
                if (!reconnectDomainMap.isEmpty()) {
                    domKey.setValue(mh.getModelDomainID());
                    reconnectUpdateMap = reconnectDomainMap.get(domKey);
                }
            }
            // The update is cached per listener inside the domain's map and is not delivered now.
            if (reconnectUpdateMap != null) {
                canNotify = false;
                synchronized(reconnectUpdateMap) {
                    InactiveListenerEntry entry = reconnectUpdateMap.get(new InactiveListenerEntry(l));
                    if (entry == null) {
                        entry = new InactiveListenerEntry(l);
                        reconnectUpdateMap.put(entry, entry);
                    }
                    CachedAttrUpdate update = new CachedAttrUpdate(mh, attrID, prevValue, newValue);
                    entry.add(update);
                    if (maxDebugOn()) {
                        log("Cached update due to reconnect for listener " + l + " : " + update);
                    }
                }
            }
        }
        return canNotify;
    }

    /**
     * returns true if listener should be notified. This function returns false and
     * adds the update to the list of cached updates if the listener is inactive or
     * the domain of the models is reconnecting.
     * @param mtypeID the MTypeID to cache update for
     * @param mhList the models added or removed
     * @param addModels true if models were added, false if removed
     * @param l listener that wants to be notified
     * @return true if listener can be notified
     */
    private boolean canNotifyListener(int mtypeID, List<CsModelHandle> mhList,
            boolean addModels, ModelTypeListener l) {
        boolean canNotify = true;
        // check single listener registration
        synchronized (inactiveListenerMap) {
            inactiveKey.l = l;
            InactiveListenerEntry entry = inactiveListenerMap.get(inactiveKey);
            if (entry != null) {
                canNotify = false;
                CachedMTypeUpdate update = new CachedMTypeUpdate(mtypeID, mhList, addModels);
                entry.add(update);
                if (mtypeMaxDebugOn()) {
                    log("Cached mtype update for listener " + l + " : " + update);
                }
            }
            inactiveKey.l = null;
        }
        // check whether the models' domain is reconnecting
        if (canNotify && mhList != null && mhList.size() > 0) {
            CachedUpdateMap reconnectUpdateMap = null;
            synchronized(reconnectDomainMap) {
                if (!reconnectDomainMap.isEmpty()) {
                    // The reconnecting domain is judged by the first handle alone. All handles in
                    // one update are taken to share that domain.
                    domKey.setValue(mhList.get(0).getModelDomainID());
                    reconnectUpdateMap = reconnectDomainMap.get(domKey);
                }
            }
            if (reconnectUpdateMap != null) {
                canNotify = false;
                synchronized(reconnectUpdateMap) {
                    InactiveListenerEntry entry = reconnectUpdateMap.get(new InactiveListenerEntry(l));
                    if (entry == null) {
                        entry = new InactiveListenerEntry(l);
                        reconnectUpdateMap.put(entry, entry);
                    }
                    CachedMTypeUpdate update = new CachedMTypeUpdate(mtypeID, mhList, addModels);
                    entry.add(update);
                    if (maxDebugOn()) {
                        log("Cached mtype update due to reconnect for listener " + l + " : " + update);
                    }
                }
            }
        }
        return canNotify;
    }

    /**
     * update a model type object
     * @param modelType model type to update
     * @param attrIDs attributes to return
     */
    protected abstract void updateModelType(ModelType modelType, int[] attrIDs);

    public ModelType readModelType(int mtypeID, int[] attrIDs) {
        return readModelType(mtypeID, attrIDs, false, false);
    }
    public ModelType readModelType(int mtypeID, int[] attrIDs, boolean returnErrors) {
        return readModelType(mtypeID, attrIDs, returnErrors, false);
    }
    public ModelType readModelType(int mtypeID, int[] attrIDs, boolean returnErrors, boolean refresh) {
        if (minDebugOn()) {
            log("In readModelType for 0x" + Long.toHexString((long)mtypeID & 0xFFFFFFFFL) +
                    ", attrs: " + ArrayUtils.toHexString(attrIDs));
        }
        List<Integer> attrList = null;
        ModelType modelType = null;
        synchronized (mTypeAttrMap) {
            mTypeAttrMapKey.setValue(mtypeID);
            modelType = mTypeAttrMap.get(mTypeAttrMapKey);
            // Each mtype gets one cached ModelType with its own column map. Its columns are
            // fetched lazily and kept across calls.
            if (modelType == null) {
                modelType = new ModelType(mtypeID);
                modelType.setAttrColumnMap(
                        new AttributeColumnMap(attrColumnMap.getAttrConfig()));
                mTypeAttrMap.put(new MutableInt(mtypeID), modelType);
            }
            AttributeColumnMap acm = modelType.getAttrColumnMap();
            for (int i = 0; i < attrIDs.length; i++) {
                // An attribute is fetched again when refresh is set, when it has no column yet, or
                // when its cached value is the ERROR marker.
                if (refresh || acm.getColumnIndex(attrIDs[i]) < 0 ||
                        modelType.getValueByAttrID(attrIDs[i]) == AbstractModel.ERROR) {
                    acm.add(attrIDs[i]);
                    if (attrList == null) {
                        attrList = new ArrayList<Integer>();
                    }
                    attrList.add(new Integer(attrIDs[i]));
                }
            }
        }
        // The fetch runs outside the mTypeAttrMap lock. attrIDs must not be null.
        if (attrList != null) {
            updateModelType(modelType, ArrayUtils.asIntArray(attrList));
        }
        // The caller gets a fresh ModelType whose slot i matches attrIDs[i], never the cached
        // object itself.
        ModelType retMType = new ModelType(mtypeID);
        AttributeColumnMap acm = new AttributeColumnMap(attrColumnMap.getAttrConfig());
        for (int i = 0; i < attrIDs.length; i++) {
            acm.add(attrIDs[i]);
            Object value = modelType.getValueByAttrID(attrIDs[i]);
            // return ERROR as null to caller if !returnErrors to reduce confusion
            retMType.setAt(i, value == AbstractModel.ERROR && !returnErrors ? null : value);
        }
        retMType.setAttrColumnMap(acm);
        if (minDebugOn()) {
            log("Out readModelType: " + retMType);
        }
        return retMType;
    }

    /**
     * write model types
     * @param writeReq write requests
     * @return ModelActionResults for each write request
     */
    protected abstract ModelActionResults writeModelTypesInt(MTypeWriteRequest[] writeReq,
            Locale locale);
    public ModelActionResults writeModelTypes(MTypeWriteRequest[] writeReq, Locale locale) {
        ModelActionResults totalResults = writeModelTypesInt(writeReq, locale);
        // Results line up by index with writeReq and with each request's attribute list. The cache
        // is updated only for attributes whose message is null, and only if the type is cached and
        // neither the overall result nor the request failed.
        if (totalResults.errorMsg == null){
            synchronized (mTypeAttrMap) {
                for (int i = 0; i < totalResults.size(); i++) {
                    ModelActionResults results = (ModelActionResults)totalResults.get(i);
                    mTypeAttrMapKey.setValue(writeReq[i].mtypeID);
                    ModelType modelType = mTypeAttrMap.get(mTypeAttrMapKey);
                    if (modelType != null && results.errorMsg == null) {
                        for(int j = 0; j < results.size(); j++) {
                            String errMsg = (String)results.get(j);
                            Attribute attr = (Attribute)writeReq[i].attributeList.get(j);
                            if (errMsg == null) {
                                modelType.setValueByAttrID(attr.getAttrID(), attr.getValue());
                            }
                        }
                    }
                }
            }
        }
        return totalResults;
    }

    /**
     * get model for specified handle
     * @param mh model handle of model to retrieve
     * @param attrIDs request attributes to retrieve
     * @param l If non-null, indicates that the specified values for the
     * model should be retrieved on a persistent basis and the listener
     * notified whenever attribute values change
     * @param forceUpdate set to true to force update of specified attributes; if false
     * then attributes that are already cached will be returned without causing
     * an update to occur
     * @param doAsync set to true to indicate option of making update asynchronous
     * @return model with requested attributes
     */
    protected Model getModel(CsModelHandle mh, int[] attrIDs, ModelListener l,
            boolean forceUpdate, boolean doAsync) {
        if (minDebugOn()) {
            log("In getModel for " + mh + ", attrs: " + ArrayUtils.toHexString(attrIDs));
        }
        if (mh == null) {
            return null;
        }
        AbstractModel model = null;
        boolean checkedOut = false;
        // With a listener, the model is checked out so it cannot be purged during the update.
        // Without one, a cached model is used, or a new one that is not added to modelMap.
        if (l != null) {
            model = checkOutModel(mh);
            checkedOut = true;
        } else {
            model = getModel(mh, false);
            if (model == null) {
                model = createModel(mh);
            }
        }
        mergeAttrColumnMap(attrIDs);
        if (maxDebugOn()) {
            log("New " + attrColumnMap);
        }
        try {
            updateModel(model, attrIDs, l, forceUpdate, doAsync, false);
            if (modDebugOn()) {
                log("Updated " + model.toString(attrColumnMap));
            }
        } catch (Throwable e) {
            ErrorLog.logException("ModelRepository error: ", e, true);
        }

        Model retModel = makeModel(model, attrIDs, !checkedOut);
        // Check-in comes after makeModel, so the model stays reserved while its values are copied.
        if (checkedOut) {
            checkInModel(model);
        }
        if (minDebugOn()) {
            log("Out getModel for " + mh);
        }
        return retModel;
    }

    /**
     * Retrieve attributes of a model
     * @param mh model handle to retrieve
     * @param attrIDs attributes to retrieve
     * @param l If non-null, indicates that the specified values for the
     * model should be retrieved on a persistent basis and the listener
     * notified whenever attribute values change
     * @return model with requested attributes
     */
    public Model getModel(CsModelHandle mh, int[] attrIDs, ModelListener l) {
        return getModel(mh, attrIDs,  l, false, false);
    }

    /**
     * get attributes for a list of models
     * @param mhList model handles to retrieve
     * @param attrIDs read attributes
     * @return array of models with requested attributes
     */
    public Model[] getModels(List<CsModelHandle> mhList, int[] attrIDs) {
        return getModels(mhList, attrIDs, Collections.nCopies(mhList.size(), (ModelListener)null));
    }

    /**
     * Retrieve attributes for a list of models, all watched by the same listener
     *
     * @param mhList model handles to retrieve
     * @param attrIDs attributes to retrieve
     * @param l ModelListener for watching (per model)
     * @return array of models with requested attributes
     */
    public Model[] getModels(List<CsModelHandle> mhList, int[] attrIDs, ModelListener l) {
        return getModels(mhList, attrIDs, Collections.nCopies(mhList.size(), l));
    }

    /**
     * Retrieve attributes for a list of models, all watched by the same listener
     *
     * @param mhList model handles to retrieve
     * @param attrIDs attributes to retrieve
     * @param l ModelListener for watching (per model)
     * @return array of models with requested attributes
     */
    public Model[] getCachedModels(List<CsModelHandle> mhList, int[] attrIDs, ModelListener l) {
        return getModels(mhList, attrIDs, Collections.nCopies(mhList.size(), l), false, false, false);
    }

    /**
     * get attributes for a list of models
     * @param mhList model handles to retrieve
     * @param attrIDs attributes to retrieve
     * @param l ModelListener for wathcing (per model)
     * @param backgroundExtAttrs boolean flag to request that extended attributes
     * are loaded in the background instead of at the time of method invocation.
     * @return array of models with requested attributes
     */
    public Model[] getModels(List<CsModelHandle> mhList, int[] attrIDs,
            ModelListener l, boolean backgroundExtAttrs) {
        return getModels(mhList, attrIDs, Collections.nCopies(mhList.size(), l), false, false, backgroundExtAttrs);
    }

    /**
     * Retrieve attributes for a list of Models
     * @param mhList model handles to retrieve
     * @param attrIDs read attributes
     * @param listenerList corresponding list of listeners in same order as mhList
     * @param forceUpdate set to true to force update of specified attributes; if false
     * then attributes that are already cached will be returned without causing
     * an update to occur
     * @param doAsync set to true to indicate option of making update asynchronous
     * @param backgroundExtAttrs boolean flag to request that extended attributes
     * are loaded in the background instead of at the time of method invocation.
     * @return array of models with requested attributes
     */
    protected Model[] getModels(List<CsModelHandle> mhList, int[] attrIDs,
                                List<ModelListener> listenerList, boolean forceUpdate,
                                boolean doAsync, boolean backgroundExtAttrs) {
        if (minDebugOn()) {
            log("In getModels for " + mhList + ", attrs: " + ArrayUtils.toHexString(attrIDs));
        }
        if (mhList == null) {
            return new Model[0];
        }
        // if a listener list of null is received, a listener
        // list of the correct size with null values needs to be created.
        if (listenerList == null) {
            listenerList = Collections.nCopies(mhList.size(), (ModelListener)null);
        }
        // Handles and listeners are paired by index, so a length mismatch is rejected before any
        // model is checked out.
        if (mhList.size() != listenerList.size()) {
            throw new IllegalArgumentException("getModels: mhList.size () != listenerList.size ()");
        }
        // micro-optimization: try to avoid junk creation and extra loops in default case
        // where no MH is null and readModelList and modelList are the same object.
        List<Model> modelList = new ArrayList<Model>(mhList.size());
        boolean[] checkedOut = null;
        List<Model> readModelList = null;

        for (int i = 0; i < mhList.size(); i++) {
            CsModelHandle mh = mhList.get(i);
            // null MHs are possible in this request; they get a placeholder model
            // that is not read.
            if (mh != null) {
                ModelListener l = listenerList.get(i);
                AbstractModel model = null;
                if (l != null) {
                    model = checkOutModel(mh);
                    // The checkedOut flags are allocated only when some listener is non-null. A
                    // null array means no model was checked out.
                    if (checkedOut == null) {
                        checkedOut = new boolean[mhList.size()];
                    }
                    checkedOut[i] = true;
                } else {
                    model = getModel(mh, false);
                    if (model == null) {
                        model = createModel(mh);
                    }
                }

                if (readModelList != null) {
                    readModelList.add(model);
                }
                modelList.add(model);
            } else {
                // if the MH is null, the models to read are kept in a separate list
                // that leaves out the placeholder.
                if (readModelList == null) {
                    // The separate read list is created only at the first null handle and seeded
                    // with the models collected so far. Without a null handle, readModelList is
                    // modelList itself.
                    readModelList = new ArrayList<Model>(mhList.size());
                    readModelList.addAll(modelList);
                }
                // A null handle gets a placeholder model that is returned but never read. For
                // mhList [a, null, b], modelList is [A, P, B] and readModelList is [A, B].
                modelList.add(createModel(null));
            }
        }

        if (readModelList == null) {
            readModelList = modelList;
        }

        mergeAttrColumnMap(attrIDs);
        if (maxDebugOn()) {
            log("New " + attrColumnMap);
        }

        Model[] retModels = new Model[modelList.size()];
        try {
            updateModels(readModelList, attrIDs, listenerList, forceUpdate, doAsync, backgroundExtAttrs);
        } catch (Throwable e) {
            ErrorLog.logException("ModelRepository error: ", e, true);
        }
        for (int i = 0; i < modelList.size(); i++) {
            AbstractModel model = (AbstractModel)modelList.get(i);
            if (modDebugOn()) {
                log("Updated " + model.toString(attrColumnMap));
            }
            // Models held by a listener keep all their columns. Models read without a listener
            // drop the columns nobody is interested in.
            retModels[i] = makeModel(model, attrIDs, (checkedOut == null || !checkedOut[i]));
            if (checkedOut != null && checkedOut[i]) {
                checkInModel(model);
            }
        }
        if (minDebugOn()) {
            log("Out getModels for " + mhList);
        }
        return retModels;
    }

    /**
     * Retrieve attributes for a list of models
     * @param mhList model handles to retrieve
     * @param attrIDs read attributes
     * @param listenerList corresponding listeners in same order as mhList
     * @return array of models with requested attributes
     */
    public Model[] getModels(List<CsModelHandle> mhList, int[] attrIDs,
            List<ModelListener> listenerList) {
        return getModels(mhList, attrIDs, listenerList, false, false, false);
    }

    /**
     * Make an existing listener active and apply any cached updates
     * @param l listener to reactivate
     */
    public void enableListener(ModelListener l) {
        if (l == null) {
            return;
        }
        // remove the inactive listener entry
        InactiveListenerEntry entry = null;
        // The inactive entry is removed before any cached update is delivered, so updates arriving
        // during delivery go straight to the listener.
        synchronized (inactiveListenerMap) {
            inactiveKey.l = l;
            entry = inactiveListenerMap.remove(inactiveKey);
            inactiveKey.l = null;
        }
        if (entry != null) {
            // split off the updates of reconnecting domains; they stay cached until
            // the domain's client has been updated
            List<MutableLong> doms = null;
            synchronized(reconnectDomainMap) {
                if (!reconnectDomainMap.isEmpty()) {
                    doms = new ArrayList<MutableLong>(reconnectDomainMap.keySet());
                }
            }
            if (doms != null) {
                Iterator<MutableLong> it = doms.iterator();
                while (it.hasNext()) {
                    MutableLong dom = it.next();
                    // remove all updates for that domain so they aren't initiated.
                    InactiveListenerEntry ent = entry.separateDomain(dom);
                    if (ent != null) {
                        CachedUpdateMap reconnectUpdateMap = null;
                        synchronized (reconnectDomainMap) {
                            reconnectUpdateMap = reconnectDomainMap.get(dom);
                        }
                        // The domain finished reconnecting between the snapshot and this lookup,
                        // so its updates are delivered now.
                        if (reconnectUpdateMap != null) {
                            synchronized(reconnectUpdateMap) {
                                if (reconnectUpdateMap.clientUpdated) {
                                    initiateUpdate(ent);
                                } else {
                                    // cached for later
                                    InactiveListenerEntry existing = reconnectUpdateMap.get(ent);
                                    if (existing != null) {
                                        existing.addAll(ent);
                                    } else {
                                        reconnectUpdateMap.put(ent,ent);
                                    }
                                }
                            }
                        } else {
                            // we can initiate
                            initiateUpdate(ent);
                        }
                    }
                }
            }
            // The remaining updates are delivered in the order they were queued.
            if (!entry.isEmpty()) {
                initiateUpdate(entry);
            }
        }
    }

    /**
     * Set listener active and initiate update
     * @param entry entry containing listener and queued updates
     */
    protected void initiateUpdate(InactiveListenerEntry entry) {
        if (entry != null) {
            ModelListener l = entry.l;
            // Cached updates do not go back through canNotifyListener or areYouInterested. They
            // are delivered as queued, and each listener exception is logged without stopping the
            // rest.
            for (int j = 0; j < entry.size(); j++) {
                Object objUpdate = entry.get(j);
                if (objUpdate instanceof CachedAttrUpdate) {
                    CachedAttrUpdate update = (CachedAttrUpdate)objUpdate;
                    try {
                        if (maxDebugOn()) {
                            log("Notifying listener " + l.getClass().getName() + "@"
                                + Integer.toHexString(System.identityHashCode(l)) +
                                " of cached attr update: " + update);
                        }
                        l.attributeChanged(update.mh, update.attrID, update.prevValue,
                                update.newValue);
                    } catch (Throwable e) {
                        ErrorLog.logException("", e, true);
                    }
                } else {
                    CachedMTypeUpdate update = (CachedMTypeUpdate)objUpdate;
                    try {
                        if (mtypeDebugOn()) {
                            mtypeLog("Notifying listener " + l.getClass().getName() + "@"
                                + Integer.toHexString(System.identityHashCode(l)) +
                                " of cached mtype update: " + update);
                        }
                        if (update.modelsAdded) {
                            // A queued "added" update with a null list is a "no models found"
                            // event. Extended listeners get noModelsOfTypeFound, and other
                            // listeners get modelsAdded with a null list.
                            if (l instanceof ModelTypeListenerEx && update.mhList == null) {
                                ((ModelTypeListenerEx)l).noModelsOfTypeFound(update.mtypeID);
                            }
                            else {
                                ((ModelTypeListener)l).modelsAdded(update.mtypeID, update.mhList);
                            }
                        } else {
                            ((ModelTypeListener)l).modelsRemoved(update.mtypeID, update.mhList);
                        }
                    } catch (Throwable e) {
                        ErrorLog.logException("", e, true);
                    }
                }
            }
        }
    }

    /**
     * Enable active listeners in a list
     * @param listenerList list of listeners to enable
     */
    public void enableListeners(List listenerList) {
        if (listenerList == null) {
            return;
        }
        for (int i = 0; i < listenerList.size(); i++) {
            ModelListener l = (ModelListener)listenerList.get(i);
            enableListener(l);
        }
    }

    /**
     * Remove model from this.modelMap, only if it is purgeable.
     * @param model model to remove
     * @return true if the model was removed.
     */
    private boolean removeModel(AbstractModel model) {
        boolean result = false;
        if (model != null) {
            // lock the modelMapLock so that we protect against a creation in
            // checkOutModel in between the time, this removal should happen.
            synchronized(modelMapLock) {
                // isPurgeable is checked again at removal time, after modelsPurged has run, so a
                // model whose state changed since the scan is judged afresh. Holding modelMapLock
                // keeps checkOutModel from reaching this model in between.
                boolean rem = false;
                synchronized(model) {
                    rem = model.isPurgeable();
                }
                if (rem) {
                    synchronized(modelMap) {
                        // WARNING, THIS results FLAG SAYING TRUE is dependent
                        // on the fact that there really can only be one reference to any given model.
                        result = (modelMap.remove(model.getRowIdentifier()) != null);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Schedule a model for purging
     * @param mh handle of model to schedule
     */
    public void scheduleModelForPurging(CsModelHandle mh) {
        // add it to the purgeable only if it currently exists in the modelMap
        AbstractModel model = null;
        // synchronize model map from this point all the way out, in order to synch with
        // purgeModels
        synchronized (modelMap) {
            model = modelMap.get(mh);
        }
        if (model != null) {
            addPurgeableModel(model);
        }
    }

	/**
	 * find the model handle matching the one passed
	 * @param mh model handle to find that has been cached
	 * @return cached CsModelHandle instance that matches the one passed in
	 */
	public CsModelHandle getModelHandle(CsModelHandle mh) {
		CsModelHandle handle = null;
		synchronized (modelMap) {
			AbstractModel model = modelMap.get(mh);
			handle = (model != null) ? (CsModelHandle)model.getRowIdentifier() : null;
		}
		return handle;
	}

    /**
     * Wait while a model is in the purging set; purgeModels notifies the model's
     * waiters when its purge is complete.
     * @param model model to wait for
     */
    protected void waitForPurgeComplete(AbstractModel model) {
        // A model with no row identifier is never waited for.
        if (model != null && model.getRowIdentifier() != null) {
            try {
                while (purgingSet.contains(model)) {
                    // Object.wait requires the caller to already hold this model's monitor;
                    // without it an IllegalMonitorStateException is thrown and logged here. An
                    // interrupt also ends the wait through the catch.
                    model.wait();
                }
            } catch (Throwable e) {
                ErrorLog.logException("In waitForPurgeComplete loop", e, minDebugOn());
            }
        }
    }

    /**
     * purge models for the native implementation.  Called before attribute purges take place
     */
    protected void purgeModelAttrsStarting() {
    }

    /**
     * purge models for the native implementation.  Called after attribute purges take place
     */
    protected void purgeModelAttrsEnding() {
    }

    /**
     * check if a model can be purged. By default this method checks for permanent attributes.
     * @param m the model to check for purgability
     * @return returns true if the model can be purged, else false.
     */
    protected boolean canPurgeModel(AbstractModel m) {
        boolean result = true;
        // Any permanent attribute on the model blocks purging. With an empty permAttrSet every
        // model passes.
        for(Integer attrID : this.permAttrSet) {
            if (m.hasAttribute(attrID)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /** purge models and model attributes scheduled for purging; periodically called by PurgeTask */
    private void purgeModels() {
        if (maxDebugOn()) {
            log("In purgeModels: " + purgeModelSet.size());
        }
        ArrayList<AbstractModel> modelList = null;
        synchronized(purgeModelSet) {
            if (purgeModelSet.size() > 0) {
                // The set is copied and its lock released before scanning, so addPurgeableModel is
                // not blocked during the scan. Models stay in the set unless the scan removes
                // them.
                modelList = new ArrayList<AbstractModel>(purgeModelSet);
                if (maxDebugOn()) {
                    log("Checking " + purgeModelSet.size() + " models");
                }
            }
        }
        if (modelList != null) {
            purgeModelAttrsStarting();

            // purgingSet holds only this run's candidates. Waiters in waitForPurgeComplete block
            // while their model is in it.
            purgingSet.clear();

            // it is safe to share the attribute ID List, the derived class should not retain it.
            List<Integer> attrList = new ArrayList<Integer>(20);
            for (int i = 0; i < modelList.size(); i++) {
                AbstractModel model = modelList.get(i);
                boolean removeFromSet = false;
                // The whole check runs under the model's lock, so checkOutModel's increment and
                // listener changes cannot interleave with the decision. The getModel call below
                // takes modelMap inside this lock.
                synchronized (model) {
                    try {
                        // read the model class; purging is skipped for models of class 65533
                        Model m = getModel(model.getMH(), new int[]{AttributeID.MODEL_CLASS}, null);
                        Integer modelClass = (Integer) m.getAt(0);

                        // A model with no listeners and no permanent attributes is dropped from
                        // purgeModelSet even when isPurgeable is false. It comes back only when
                        // addPurgeableModel is called again, as checkInModel and stopListening do.
                        if (!model.anyListeners() && canPurgeModel(model)) {
                            removeFromSet = true;
                            if (model.isPurgeable()) {
                                // Models of class 65533 are never put into purgingSet. In this
                                // branch they still leave purgeModelSet.
                                if (modelClass != null && modelClass.intValue() == 65533) {
                                    if (minDebugOn()) {
                                        log("Skipping purge for MH " + model.getMH());
                                    }
                                } else {
                                    purgingSet.add(model);
                                    if (minDebugOn()) {
                                        log("Purging model " + model.getMH());
                                    }
                                }
                            }
                        } else if (!model.getPurgeableAttributes(attrList)) {
                            if (modelClass != null && modelClass.intValue() == 65533) {
                                if (minDebugOn()) {
                                    log("Skipping attribute purge for MH " + model.getMH());
                                }
                            } else {
                                removeFromSet = true;
                                if (maxDebugOn()) {
                                    log("Model " + model.getRowIdentifier() + " has no purgeable attributes");
                                }
                            }
                        } else if (attrList.size() > 0) {
                            if (modelClass != null && modelClass.intValue() == 65533) {
                                if (minDebugOn()) {
                                    log("Skipping attribute purge for MH " + model.getMH());
                                }
                            } else if (model.isPurgeable()){
                                if (minDebugOn()) {
                                    log("Purging attrs " + ArrayUtils.toHexString(attrList) +
                                            " for model " + model.getMH());
                                }
                                if (false == purgeModelAttrs(model, attrList)) {
                                    // the derived class asked to stop purging this model
                                    removeFromSet = true;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        ErrorLog.logException("ModelRepository error: ", e, true);
                    }
                }
                // synch to purgeModelSet outside of model lock
                if (removeFromSet) {
                    synchronized (purgeModelSet) {
                        purgeModelSet.remove(model);
                    }
                }
            }
            purgeModelAttrsEnding();

            // for all models in purgingSet, the map entry is still there.
            if (purgingSet.size() > 0) {
                // notify derived implementation that models are about to be purged so
                // it can take any necessary action
                ArrayList<AbstractModel> list = new ArrayList<AbstractModel>(purgingSet);
                // modelsPurged sees the models while they are still in modelMap. Removal happens
                // only afterwards, one model at a time.
                modelsPurged(list);

                for (int i = 0; i < list.size(); i++) {
                    AbstractModel model = list.get(i);
                    // The model leaves purgingSet before notifyAll, so a woken waiter's loop
                    // condition is false and it returns.
                    purgingSet.remove(model);
                    // wake anyone waiting in waitForPurgeComplete for this model
                    synchronized (model) {
                        model.notifyAll();
                    }
                    // remove from modelMap
                    removeModel(model);
                }
            }
        }
        if (maxDebugOn()) {
            log("Out purgeModels");
        }
    }

    /**
     * Remove cached updates of a model from an inactive listener
     * @param mh MH whose updates are to be removed
     * @param l inactive listener
     */
    private void removeInactiveListenerEntries(CsModelHandle mh, ModelListener l) {
        removeInactiveListenerEntries(mh, 0, l);
    }

    /**
     * Remove cached updates of a model type from an inactive listener
     * @param mtypeID mtype whose updates are to be removed
     * @param l inactive listener
     */
    private void removeInactiveListenerEntries(int mtypeID, ModelTypeListener l) {
        removeInactiveListenerEntries(null, mtypeID, l);
    }

    /**
     * Remove cached updates of a model or model type from an inactive listener; the listener
     * is removed from the inactive map once it has no cached updates left
     * @param mh MH whose updates are to be removed, or null
     * @param mtypeID mtype whose updates are to be removed, or 0
     * @param l inactive listener
     */
    private void removeInactiveListenerEntries(CsModelHandle mh, int mtypeID, ModelListener l) {
        if (l == null) {
            return;
        }
        // remove the inactive listener(s)
        synchronized (inactiveListenerMap) {
            inactiveKey.l = l;
            InactiveListenerEntry entry = inactiveListenerMap.get(inactiveKey);
            if (entry != null) {
                Iterator iter = entry.iterator();
                while (iter.hasNext()) {
                    Object o = iter.next();
                    // A null handle and an mtype ID of 0 each mean "match nothing of that kind",
                    // so updates for mtype 0 cannot be targeted here.
                    if (mh != null && o instanceof CachedAttrUpdate) {
                        CachedAttrUpdate cau = (CachedAttrUpdate)o;
                        if (cau.mh.equals(mh)) {
                            iter.remove();
                            if (maxDebugOn()) {
                                log("Removing CachedAttrUpdate: " + cau);
                            }
                        }
                    } else if (mtypeID != 0 && o instanceof CachedMTypeUpdate) {
                        CachedMTypeUpdate cmu = (CachedMTypeUpdate)o;
                        if (cmu.mtypeID == mtypeID) {
                            iter.remove();
                            if (maxDebugOn()) {
                                log("Removing CachedMTypeUpdate: " + cmu);
                            }
                        }
                    }
                }
                // Once its last cached update is gone, the listener is dropped from the inactive
                // map and counts as active again.
                if (entry.size() == 0) {
                    inactiveListenerMap.remove(inactiveKey);
                }
            }
            inactiveKey.l = null;
        }
    }
    
    /**
     * Stop listening to a model handle
     * @param model model to stop interest in
     * @param l listener to stop notifications to
     */
    protected void stopListening(AbstractModel model, ModelListener l) {
        if (model != null) {
            if (maxDebugOn()) {
                log("In stopListening for " + model.getRowIdentifier() +
                        " by listener " + l.getClass().getName() + "@" +
                        Integer.toHexString(System.identityHashCode(l)));
            }
            synchronized(model) {
                // Losing a listener queues the model for a purge check, and cached updates for
                // this model are discarded for the listener.
                if (model.removeListener(l)) {
                    addPurgeableModel(model);
                }
            }
            removeInactiveListenerEntries(model.getMH(), l);
            purgeCachedUpdate(model.getMH(), l);
            if (maxDebugOn()) {
                log("Out stopListening for " + model.getRowIdentifier() +
                        " by listener " + l.getClass().getName() + "@" +
                        Integer.toHexString(System.identityHashCode(l)));
            }
        }        
    }

    /**
     * Stop listening to a model handle
     * @param mh model handle to stop interest in
     * @param l listener to stop notifications to
     */
    public void stopListening(CsModelHandle mh, ModelListener l) {
        if (l == null || mh == null) {
            return;
        }
        AbstractModel model = null;
        // synchronize model map from this point all the way out, in order to synch with
        // purgeModels
        synchronized (modelMap) {
            model = modelMap.get(mh);
        }

        stopListening(model, l);
    }

    /**
     * Stop listening to all models for a particular listener
     * @param l listener to stop notifications to
     */
    public void stopListening(ModelListener l) {
        if (l == null) {
            return;
        }
        // decrement interest in all items

        // synch with purge models
        ArrayList<AbstractModel> modelList = null;
        synchronized (modelMap) {
            modelList = new ArrayList<AbstractModel>(modelMap.values());
        }

        for (int i = 0; i < modelList.size(); i++) {
            AbstractModel model = modelList.get(i);
            synchronized (model) {
                if (model.removeListener(l)) {
                    addPurgeableModel(model);
                }
            }
        }
        // The listener's whole inactive entry is dropped, along with its cached updates in every
        // reconnecting domain, and none of them is delivered.
        synchronized (inactiveListenerMap) {
            inactiveKey.l = l;
            inactiveListenerMap.remove(inactiveKey);
            inactiveKey.l = null;
        }
        List<CachedUpdateMap> domains = null;
        synchronized (reconnectDomainMap) {
            domains = new ArrayList<CachedUpdateMap>(reconnectDomainMap.values());
        }
        if (domains != null) {
            for (Iterator<CachedUpdateMap> it = domains.iterator(); it.hasNext(); ) {
                CachedUpdateMap reconnectUpdateMap = it.next();
                synchronized(reconnectUpdateMap) {
                    reconnectUpdateMap.remove(new InactiveListenerEntry(l));
                }
            }
        }
        
        // do the same for model type listeners
        if (l instanceof ModelTypeListener) {
            ArrayList<ModelTypeEntry> mtypeEntryList = null;
            synchronized (modelTypeMap) {
                mtypeEntryList = new ArrayList<ModelTypeEntry>(modelTypeMap.values());
            }
            for (int i = 0; i < mtypeEntryList.size(); i++) {
                ModelTypeEntry entry =  mtypeEntryList.get(i);
                stopListening(entry.getModelTypeID(), (ModelTypeListener)l);
            }
        }
        
    }
    
    /**
     * Stop listening to all models for a given handle list and listener
     * @param mhList list of model handles to stop notifications for
     * @param l listener to stop notifications to
     */
    public void stopListening(List<CsModelHandle> mhList, ModelListener l) {
        if (l == null || mhList == null) {
            return;
        }
        for (int i = 0; i < mhList.size(); i++) {
            CsModelHandle mh = mhList.get(i);
            stopListening(mh, l);
        }
    }

    /**
     * Stop listening to all models for a lists of model handles and listeners
     * @param mhList list of MHs to stop notifications for
     * @param listenerList corresponding list of listeners to stop notifications for
     */
    public void stopListening(List<CsModelHandle> mhList, List listenerList) {
        if (listenerList == null || mhList == null) {
            return;
        }
        if (mhList.size() != listenerList.size()) {
            throw new IllegalArgumentException("stopListening: mhList.size () " +
                    "!= listenerList.size ()");
        }
        for (int i = 0; i < mhList.size(); i++) {
            CsModelHandle mh = mhList.get(i);
            ModelListener l = (ModelListener)listenerList.get(i);
            stopListening(mh, l);
        }
    }

    /**
     * remove a unique model listener watcher
     * @param domainID domain ID of model to stop notifications for
     * @param mtypeID mtype ID of model to stop notification for
     * @param l unique model listener that wants no more notifications for specified mtype/domain
     */
    public void stopListening(long domainID, int mtypeID, ModelListener l) {
        if (l == null) {
            return;
        }
        // lock uniqueModelMap to prevent the entry from changing while stopping
        synchronized(uniqueModelMap) {
            umKey.domainID = domainID;
            umKey.mtypeID = mtypeID;
            UniqueModelEntry entry = uniqueModelMap.get(umKey);
            if (entry != null && entry.mh != null) {
                stopListening(entry.mh, l);
            } else if (entry != null && entry.model != null) {
                entry.model.removeListener(l);
                removeInactiveListenerEntries(entry.model.getMH(), l);
                purgeCachedUpdate(entry.model.getMH(), l);
            }
        }
    }

    /**
     * remove a model type listener watcher
     * @param mtypeID mtype ID of models to stop notification for
     * @param l model type listener that wants no more notifications for specified mtype
     */
    public void stopListening(int mtypeID, ModelTypeListener l) {
        if (l == null) {
            return;
        }
        ModelTypeEntry entry = null;
        synchronized(modelTypeMap) {
            mtKey.mtypeID = mtypeID;
            entry = modelTypeMap.get(mtKey);
        }
        if (entry != null && entry.removeModelTypeListener(l)) {
            if (mtypeMaxDebugOn()) {
                mtypeLog("Stopping MType listener: " + l.getClass().getName() + "@" +
                    Integer.toHexString(System.identityHashCode(l)));
            }
            entry.removeModelTypeListener(l);
            removeInactiveListenerEntries(mtypeID, l);
            // The entry is queued for purging once its last listener is gone.
            if (entry.getListenerCount() == 0) {
                addPurgeableEntry(entry);
            }
            purgeCachedUpdate(mtypeID, l);
        }
    }

    private void purgeCachedUpdate(int mtypeID, ModelTypeListener l) {
        List<CachedUpdateMap> domains = null;
        synchronized (reconnectDomainMap) {
            domains = new ArrayList<CachedUpdateMap>(reconnectDomainMap.values());
        }
        if (domains != null && !domains.isEmpty()) {
            for (Iterator<CachedUpdateMap> it = domains.iterator(); it.hasNext(); ) {
                CachedUpdateMap cachedUpdateMap = it.next();
                synchronized(cachedUpdateMap) {
                    InactiveListenerEntry entry = cachedUpdateMap.get(new InactiveListenerEntry(l));
                    if (entry != null) {
                        // Every reconnecting domain is searched, since an mtype is not tied to one
                        // domain.
                        entry.removeMType(mtypeID);
                    }
                }
            }
        }
    }

    private void purgeCachedUpdate(CsModelHandle mh, ModelListener l) {
        CachedUpdateMap cachedUpdateMap = null;
        synchronized(reconnectDomainMap) {
            domKey.setValue(mh.getModelDomainID());
            cachedUpdateMap = reconnectDomainMap.get(domKey);
        }
        if (cachedUpdateMap != null) {
            synchronized(cachedUpdateMap) {
                InactiveListenerEntry entry = cachedUpdateMap.get(new InactiveListenerEntry(l));
                if (entry != null) {
                    // Only the cached map of the handle's own domain is searched.
                    entry.removeModel(mh);
                }
            }
        }
    }

    /**
     * schedule a model type entry for purging
     * @param mte model type entry to schedule
     */
    protected void addPurgeableEntry(ModelTypeEntry mte) {
        synchronized(purgeMTESet) {
            purgeMTESet.add(mte);
        }
    }

    /** purge model type entries scheduled for purging; periodically called by PurgeTask */
    private void purgeModelTypeEntries() {
        if (mtypeDebugOn()) {
            log("In purgeModelTypeEntries");
        }
        List<ModelTypeEntry> mteList = null;
        synchronized (purgeMTESet) {
            if (purgeMTESet.size() > 0) {
                mteList = new ArrayList<ModelTypeEntry>(purgeMTESet);
                if (mtypeDebugOn()) {
                    log("Checking " + purgeMTESet.size() + " model types");
                }
                // The set is cleared under its lock, so entries added during this run are checked
                // on the next run.
                purgeMTESet.clear();
            }
        }
        if (mteList != null) {
            for (int i = 0; i < mteList.size(); i++) {
                ModelTypeEntry mte = mteList.get(i);
                // Entries for mtype 65533 are dropped from the set without purging and are not
                // checked again unless re-added.
                if (mte.getModelTypeID() == 65533) {
                    log("Skipping purge for Model Type ID 65533");
                } else if (mte.clear()) {
                    purgeModelTypeEntry(mte);
                }
            }
        }
        if (mtypeDebugOn()) {
            log("Out purgeModelTypeEntries");
        }
    }

    /**
     * purge model entries for the native implementation.
     * @param mte model type entry to purge
     */
    protected abstract void purgeModelTypeEntry(ModelTypeEntry mte);

    /**
     * Get unique model for the unique model ID specified
     * @param domainID domain ID to get unique model for specified model type in specified domain
     * @param mtypeID mtype ID of domain to get unique model in
     * @param attrIDs attributes to get from unique model
     * @param l listener to notify whenever unique model changes
     * @param doAsync set to true to indicate option of making update asynchronous
     */
    public Model getUniqueModel(long domainID, int mtypeID, int[] attrIDs, ModelListener l,
            boolean doAsync) {
        UniqueModelEntry entry = null;
        boolean added = false;
        synchronized (uniqueModelMap) {
            umKey.domainID = domainID;
            umKey.mtypeID = mtypeID;
            entry = uniqueModelMap.get(umKey);
            if (entry == null) {
                // One entry exists per domain and mtype pair, and it is never removed here. added
                // is true only for the caller that created it.
                entry = new UniqueModelEntry(domainID, mtypeID);
                uniqueModelMap.put(entry, entry);
                added = true;
            }
        }

        Model uniqueModel;
        // lock for the entire duration to make sure no unique model is
        // found more than once
        synchronized (entry) {
            uniqueModel = getUniqueModel(entry, attrIDs, l, added, doAsync);
        }

        return uniqueModel;
    }

    /**
     * Get unique model for the unique model ID specified
     * @param domainID domain ID to get unique model for specified model type in specified domain
     * @param mtypeID mtype ID of domain to get unique model in
     * @param attrIDs attributes to get from unique model
     * @param l listener to notify whenever unique model changes
     */
    public Model getUniqueModel(long domainID, int mtypeID, int[] attrIDs, ModelListener l) {
        return getUniqueModel(domainID, mtypeID, attrIDs, l, false);
    }

    /**
     * get cached attribute ID integer
     * @param attrID attribute ID to get Integer object for
     * @return Integer for specified attribute ID
     */
    public Integer getAttrIDInt(int attrID) {
        return attrIDPool.getInteger(attrID);
    }

    /**
     * get cached mtype ID integer
     * @param mtypeID mtype to get Integer object for
     * @return Integer for specified mtype ID
     */
    public Integer getMTypeIDInt(int mtypeID) {
        return mtypeIDPool.getInteger(mtypeID);
    }

    /**
     * Get all model types of a particular mtype
     * @param mtypeID mtype ID to find instances of
     * @return list of handles of mtype specified in all domains
     */
    public List<CsModelHandle> getModelsOfType(int mtypeID, ModelTypeListener l) {
        return getModelsOfType(mtypeID, l, false);
    }

    /**
     * Get all model types of a particular mtype
     * @param mtypeID mtype ID to find instances of
     * @param l listener for the mtype, may be null
     * @param doAsync set to true to indicate option of making update asynchronous
     * @return list of handles of mtype specified in all domains
     */
    public List<CsModelHandle> getModelsOfType(int mtypeID, ModelTypeListener l, boolean doAsync) {
        List<List<CsModelHandle>> mhListList = getModelsOfTypes(
                new int[]{mtypeID}, Collections.singletonList(l), doAsync);
        List<CsModelHandle> retList = mhListList.get(0);
        if (retList == null) {
            // A null list for the type becomes an empty list that cannot be modified, so callers
            // must not add to it.
            retList = Collections.emptyList();
        }
        return retList;
    }

    /**
     * Get all model types of a list of mtypes
     * @param mtypeIDs mtype ID array to find instances of
     * @param listenerList list of listeners for each mtype
     * @return list of list of handles of mtype specified in all domains
     */
    public List<List<CsModelHandle>> getModelsOfTypes(int[] mtypeIDs,
            List<ModelTypeListener> listenerList) {
        return getModelsOfTypes(mtypeIDs, listenerList, false);
    }

    /**
     * Get all model types of a list of mtypes
     * @param mtypeIDs mtype ID array to find instances of
     * @param listenerList list of listeners for each mtype
     * @param doAsync set to true to indicate option of making update asynchronous
     * @return list of list of handles of mtype specified in all domains
     */
    public List<List<CsModelHandle>> getModelsOfTypes(int[] mtypeIDs,
            List<ModelTypeListener> listenerList, boolean doAsync) {
        List<ModelTypeEntry> mteList = new ArrayList<ModelTypeEntry>(mtypeIDs.length);
        synchronized(modelTypeMap) {
            for (int i = 0; i < mtypeIDs.length; i++) {
                ModelTypeEntry entry = null;
                mtKey.mtypeID = mtypeIDs[i];
                entry = modelTypeMap.get(mtKey);
                if (entry == null) {
                    entry = new ModelTypeEntry(mtypeIDs[i]);
                    modelTypeMap.put(entry, entry);
                } else {
                    // an existing entry asked for with listeners watches all domains
                    if (listenerList != null && listenerList.size() > i && listenerList.get(i) != null) {
                        entry.setWatchAllDomains(true);
                    }
                }
                mteList.add(entry);
                // When listenerList is shorter than mtypeIDs, the remaining types get no listener.
                if (listenerList != null && listenerList.size() > i) {
                    ModelTypeListener l = listenerList.get(i);
                    if (l != null) {
                        entry.addModelTypeListener(l);
                        if (mtypeMaxDebugOn()) {
                            mtypeLog("Adding MType listener: " + l.getClass().getName() + "@" +
                                Integer.toHexString(System.identityHashCode(l)));
                        }
                    }
                }
            }
        }
        return getModelsOfTypes(mteList, listenerList, doAsync);
    }

    /**
     * Notify all of the extended model type listeners for an entry that there aren't any
     * models of the type.
     * @param entry ModelTypeEntry on which theren't any models of its type
     */
    protected void notifyNoModelsFound(ModelTypeEntry entry) {
        int mtypeID = entry.getModelTypeID();
        ModelTypeListener[] listeners = entry.getListeners();
        for (int j = 0; listeners != null && j < listeners.length; j++) {
            try {
                if (listeners[j] instanceof ModelTypeListenerEx) {
                    ModelTypeListenerEx l = (ModelTypeListenerEx)listeners[j];
                    // A null handle list means this is never cached for a reconnecting domain,
                    // only for an inactive listener.
                    if (l.areYouInterestedInModelType(mtypeID) && canNotifyListener(mtypeID, null, true, l)) {
                        if (mtypeDebugOn()) {
                            mtypeLog("Notifying MType listener of no models " +
                                    l.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(l)));
                        }
                        l.noModelsOfTypeFound(mtypeID);
                    }
                }
            } catch (Throwable e) {
                ErrorLog.logException("", e, true);
            }
        }
    }

    /**
     * add a set of models as of the specified model type
     * @param entry model type to add models for
     * @param mhList models to add for the mtype
     * @param excludeListeners listeners to exclude from notification
     */
    protected void addModelsOfType(ModelTypeEntry entry, List<CsModelHandle> mhList,
            IdentityHashMap excludeListeners) {
        List<CsModelHandle> mhNotifyList = null;
        if (mtypeDebugOn()) {
            mtypeLog("Trying to add models of type: 0x" +
                    Long.toHexString(entry.getModelTypeID() & 0xFFFFFFFFL) + " list = " + mhList);
        }
        for (int i = 0; i < mhList.size(); i++) {
            // Only handles the entry newly accepts are reported. If the entry holds {a} and mhList
            // is [a, b], listeners hear about [b], and nothing is sent when no handle is new.
            if (entry.addModel(mhList.get(i))) {
                if (mhNotifyList == null) {
                    mhNotifyList = new ArrayList<CsModelHandle>(mhList.size());
                }
                mhNotifyList.add(mhList.get(i));
                if (mtypeDebugOn()) {
                    mtypeLog("    Adding model: " + mhList.get(i));
                }
            }
        }

        if (mhNotifyList != null) {
            notifyModelsOfTypeAdded(entry, mhNotifyList, excludeListeners);
        }
    }

    /**
     * Notify listeners that models of the specified type have been added.
     * @param entry model type entry to notify
     * @param mhNotifyList CsModelHandles to notify that they were added
     * @param excludeListeners listeners to exclude from notification
     */
    protected void notifyModelsOfTypeAdded(ModelTypeEntry entry,
            List<CsModelHandle> mhNotifyList, IdentityHashMap excludeListeners) {
        int mtypeID = entry.getModelTypeID();
        ModelTypeListener[] listeners = entry.getListeners();
        for (int j = 0; listeners != null && j < listeners.length; j++) {
            try {
                ModelTypeListener l = listeners[j];
                if ((excludeListeners == null || excludeListeners.get(l) == null) &&
                        l.areYouInterestedInModelType(mtypeID) &&
                        canNotifyListener(mtypeID, mhNotifyList, true, l)) {
                    if (mtypeDebugOn()) {
                        mtypeLog("Notifying MType listener " + l.getClass().getName() + "@" +
                            Integer.toHexString(System.identityHashCode(l)));
                    }
                    l.modelsAdded(mtypeID, mhNotifyList);
                }
            } catch (Throwable e) {
                ErrorLog.logException("", e, true);
            }
        }
    }

    /**
     * remove a set of models as of the specified model type
     * @param entry model type to remove models for
     * @param mhList models to remove for the mtype
     * @param excludeListeners listeners to exclude from removal notification
     */
    protected void removeModelsOfType(ModelTypeEntry entry, List<CsModelHandle> mhList,
            IdentityHashMap excludeListeners) {
        List<CsModelHandle> mhNotifyList = null;
        if (mtypeDebugOn()) {
            mtypeLog("Trying to remove models of type: 0x" +
                    Long.toHexString(entry.getModelTypeID() & 0xFFFFFFFFL) + " list = " + mhList);
        }
        for (int i = 0; i < mhList.size(); i++) {
            // Only handles the entry actually held are reported as removed.
            if (entry.removeModel(mhList.get(i))) {
                if (mhNotifyList == null) {
                    mhNotifyList = new ArrayList<CsModelHandle>(mhList.size());
                }
                mhNotifyList.add(mhList.get(i));
                if (mtypeDebugOn()) {
                    mtypeLog("    Removing model: " + mhList.get(i));
                }
            }
        }

        if (mhNotifyList != null) {
            notifyModelsOfTypeRemoved(entry, mhNotifyList, excludeListeners);
        }
    }   

    /**
     * Notify listeners that models of the specified type have been removed
     * @param entry model type entry to notify
     * @param mhNotifyList CsModelHandles to notify that they were removed
     * @param excludeListeners listeners to exclude from notification
     */
    protected void notifyModelsOfTypeRemoved(ModelTypeEntry entry,
            List<CsModelHandle> mhNotifyList, IdentityHashMap excludeListeners) {
        int mtypeID = entry.getModelTypeID();
        ModelTypeListener[] listeners = entry.getListeners();
        for (int j = 0; listeners != null && j < listeners.length; j++) {
            try {
                ModelTypeListener l = listeners[j];
                if ((excludeListeners == null || excludeListeners.get(l) == null) &&
                        l.areYouInterestedInModelType(mtypeID) &&
                        canNotifyListener(mtypeID, mhNotifyList, false, l)) {
                    if (mtypeDebugOn()) {
                        mtypeLog("Notifying MType listener " + l.getClass().getName() + "@" +
                            Integer.toHexString(System.identityHashCode(l)));
                    }
                    l.modelsRemoved(mtypeID, mhNotifyList);
                }
            } catch (Throwable e) {
                ErrorLog.logException("", e, true);
            }
        }
    }

    /**
     * Call print(Writer out) with full information
     * @return string with complete model attribute data
     */
    @Deprecated
    public final String toString() {
        try {
            // Any error while printing is returned as the text, so toString never throws.
            StringWriter out = new StringWriter();
            print(out);
            out.close();
            return out.toString();
        } catch (Error e) {
            return e.toString();
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * print buffer with full information
     * @param out Writer to place data in
     * @throws IOException error occurred during write
     */
    public void print(Writer out) throws IOException {
        print(out, true, false);
    }
    
    /** get a sorted copy of the attribute column map */
    private AttributeColumnMap getSortedAcm() {
        AttributeColumnMap sortedMap;
        synchronized (attrColumnMap) {
            sortedMap = attrColumnMap.getSortedMap();
        }
        return sortedMap;
    }

    /**
     * to string for specified model handle
     * @param mh MH to represent as a string
     * @returns model string
     */
    public String toString(CsModelHandle mh) {
        String s;
        // synchronize model map from this point all the way out, in order to synch with
        // purgeModels
        synchronized (modelMap) {
            AbstractModel m = modelMap.get(mh);
            s = m != null ? m.toString(attrColumnMap, getSortedAcm()) : "";
        }
        return s;
    }

    /**
     * Call print(Writer out, boolean full) with merged model and purge information
     * @param full true to print full model details, false to print summary information
     * @param html if formatted for html; has no effect for full print
     * @return string with complete model attribute data
     */
    @Deprecated
    public final String toString(boolean full, boolean html) throws IOException {
        try {
            StringWriter out = new StringWriter();
            print(out, full, html);
            out.close();
            return out.toString();
        } catch (Error e) {
            return e.toString();
        } catch (Exception e) {
            return e.toString();
        }
    }
    
    /**
     * print buffer with merged model and purge information
     * @param out Writer to place data in
     * @param full true to print full model details, false to print summary information
     * @param html if formatted for html; has no effect for full print
     * @throws IOException error occurred during write
     */
    public void print(Writer out, boolean full, boolean html) throws IOException {
        Iterator<?> iter = null;

        AbstractModel[] models = null;
        // synchronize model map from this point all the way out, in order to synch with
        // purgeModels
        synchronized (modelMap) {
            models = new AbstractModel[modelMap.size()];
            models = modelMap.values().toArray(models);
        }
        
        // sort model Array by domain, model type and model ID
        Arrays.sort(models, new Comparator<AbstractModel>() {
            // Explicit comparisons avoid the overflow that subtracting two long IDs could cause.
            // Order is domain ID, then mtype ID, then model ID, and equal handles return 0.
            public int compare(AbstractModel o1, AbstractModel o2) {
                CsModelHandle h1 = o1.getMH();
                CsModelHandle h2 = o2.getMH();
                long l1 = h1.getModelDomainID();
                long l2 = h2.getModelDomainID();
                if (l1 != l2) {
                    return l1 < l2 ? -1 : 1;
                }
                int t1 = h1.getMTypeID();
                int t2 = h2.getMTypeID();
                if (t1 != t2) {
                    return (t1 < t2) ? -1 : 1;
                } else {
                    l1 = h1.getModelID();
                    l2 = h2.getModelID();
                    if (l1 != l2) {
                        return l1 < l2 ? -1 : 1;
                    }
                }
                return 0;
            };
        });
        
        if (html && full) {
            out.write("<pre>");
        } else if (html) {
            out.write("<p>");
        }
        AttributeColumnMap sortedAcm = getSortedAcm();
        out.write("MODEL REPOSITORY: " + models.length + " models");
        out.write( (!full && html) ? "<br>" : "\n\n" );

        int index = 1;
        int iLastType = -1;
        for (int i = 0; i < models.length; i++) {
            AbstractModel model = models[i];
            int iModelType = model.getMH().getMTypeID();
            if (iModelType != iLastType) {
                // A heading is written whenever the model type differs from the previous model,
                // and the count restarts at 1. Since the sort is by domain first, type A in domain
                // 1, type B in domain 1 and type A in domain 2 give three headings.
                out.write( (!full && html) ? "<br>" : "\n\n" );
                out.write("Model Type :");
                out.write(ModelClassID.MCID_ENUM.fromID(iModelType).name());
                out.write(":");
                out.write( (!full && html) ? "<br>" : "\n\n" );
                iLastType = iModelType;
                index = 1;
            }
            out.write( String.valueOf(index) );
            out.write(") ");
            if (full) {
                out.write(model.toString(attrColumnMap, sortedAcm));
                out.write('\n');
                out.write('\n');
            } else {
                out.write("Model ");
                if (html) {
                    out.write( "<a href='topo/modelrep.jsp?mh=" + model.getMH()
                               + "'>" + model.getMH() + "</a>");
                } else {
                    out.write(String.valueOf(model.getMH()));
                }

                // if available, place model name in there too for developer's sake
                int mi = attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME);
                if (mi >= 0){
                    Object mn = model.getActualObj(mi);
                    if (mn != null) {
                        out.write(" (");
                        out.write(String.valueOf(mn));
                        out.write(')');
                    }
                }
                out.write((!full && html) ? "<br>" : "\n");
            }
            index++;
        }

        if (html && !full) {
            out.write("</p>");
            out.write("<pre>");
        }
        out.write( '\n');
        out.write("Unique models:\n");
        synchronized (uniqueModelMap) {
            iter = uniqueModelMap.values().iterator();
            while (iter.hasNext()) {
                UniqueModelEntry entry = (UniqueModelEntry)iter.next();
                out.write("  " + entry + "\n");
                if (entry.model != null) {
                    out.write("    " + entry.model.toString(attrColumnMap, sortedAcm) + "\n");
                }
            }
        }
        // get a full dump of model type entries
        out.write( '\n');
        out.write("Model Type Map:\n");
        synchronized (modelTypeMap) {
            iter = modelTypeMap.values().iterator();
            while (iter.hasNext()) {
                ModelTypeEntry entry = (ModelTypeEntry)iter.next();
                out.write(entry.toString("  "));
                out.write("\n");
            }
        }

        out.write( '\n');
        out.write("Inactive Listeners:\n");
        synchronized (inactiveListenerMap) {
            iter = inactiveListenerMap.keySet().iterator();
            while (iter.hasNext()) {
                out.write("  " + iter.next() + "\n");
            }
        }
        
        out.write( '\n');
        synchronized (purgeModelSet) {
            out.write( "Models scheduled to be purged: " + purgeModelSet.size() + '\n');
            iter = purgeModelSet.iterator();
            while (iter.hasNext()) {
                AbstractModel model = (AbstractModel)iter.next();
                out.write( "  " + model.getRowIdentifier() + '\n');
            }
        }

        if (html) {
            out.write("</pre>");
        }
    }
    
    public abstract CsOIDValueList readAttrTable(CsModelHandle mh, int tableID,
            CsObjectID start, CsObjectID end, int maxRows);
    
    public abstract CsOIDValueList[] readAttrTable(CsModelHandle mh, int[] tableIDs,
            CsObjectID start, CsObjectID end, int maxRows);                        

    /**
     * write attributes for multiple models
     * @param writeReqs requests to write
     * @param userSec security manager of the user performing the write
     * @param locale Locale to translate error messages to
     * @param appScope privilege scope to check write privileges against
     * @param privName privilege name to check write privileges against
     * @return write results for each corresponding writeReqs
     */
    public abstract ModelActionResults writeModels(ModelWriteRequest[] writeReqs,
            UserSecurityManager userSec, Locale locale, String appScope, String privName);
    
    /**
     * write attributes of models
     * @param mhList MHs of models to modify, must be same size as values
     * @param values write values corresponding to each model
     * @param userSec security manager of the user performing the write
     * @param locale Locale to translate error messages to
     * @param appScope privilege scope to check write privileges against
     * @param privName privilege name to check write privileges against
     * @return write results for each model
     */
    public abstract ModelActionResults writeModels(List<CsModelHandle> mhList,
            List values, UserSecurityManager userSec, Locale locale, String appScope,
            String privName);

    /**
     * Change values in the model's attribute table.
     * @param mh model to get attribute table from
     * @param attrTableTypes attribute table IDs to modify
     * @param values values to set
     * @param userSec security manager of the user performing the write
     * @param locale Locale to translate error messages to
     * @param appScope privilege scope to check write privileges against
     * @param privName privilege name to check write privileges against
     * @return results of the write
     */
    public abstract ModelActionResults writeAttrTable(CsModelHandle mh,
            List attrTableTypes, List values, UserSecurityManager userSec, Locale locale,
            String appScope, String privName);

    /**
     * create new models of the specified types in the specified domains
     * @param createRequests requests to create
     * @param userSec security manager of the user performing the create
     * @param locale Locale to translate error messages to
     * @param appScope privilege scope to check write privileges against
     * @param privName privilege name to check write privileges against
     * @return results for each request
     */
    public abstract ModelActionResults createModels(List createRequests,
            UserSecurityManager userSec, Locale locale, String appScope, String privName);

    /**
     * Destroy model handles specified
     * @param mhList handles to remove
     * @param userSec security manager of the user executing the operation
     * @param locale Locale to translate error messages to
     * @param appScope privilege scope to check write privileges against
     * @param privName privilege name to check write privileges against
     * @return results of the operation
     */
    public abstract ModelActionResults destroyModels(List<CsModelHandle> mhList,
            UserSecurityManager userSec, Locale locale, String appScope, String privName);

    /**
     * access remote domain for list of top-level CIs
     * @param domainID id of domain to get top level CIs for. Zero for all domains
     * @param securityString security string to restrict CIs
     * @param assignedOnly true to return only assigned CIs
     * @param appScope privilege scope to restrict CIs by
     * @return CIData array
     */
    public abstract CIData[] getTopLevelCIs(long domainID, String securityString,
            boolean assignedOnly, String appScope);

    /**
     * access remote domain for component CI objects
     * @param domainID id of domain to get CIs for
     * @param filterCrit filter for component CIs
     * @param securityString security string to restrict CIs
     * @param appScope privilege scope to restrict CIs by
     */
    public abstract CIData[] getComponentCIs(long domainID, String filterCrit,
            String securityString, String appScope);

    /**
     * access remote domain for available CINs.
     * @param domainID domain to get available CINs from
     * @param securityString security string for privileges
     */
    public abstract HashSet<Integer> getAvailCls(long domainID, String securityString);

    /**
     * Create new service CIs
     * @param domainID ID of domain to create CIs in
     * @param ciData ciData to create
     * @param locale locale to generate errors with
     */
    public abstract ModelActionResults createCIs(long domainID, CIData[] ciData, Locale locale);
    
    /**
     * Create a new service CI
     * @param domainID ID of domain to create CI in
     * @param ciName name to assign to CI
     * @param locale locale to generate errors with
     */
    public abstract ModelActionResults createCI(long domainID, String ciName, Locale locale);

    /**
     * Return the models that match the specified mtypeID and
     * return model data for the specified attributes
     * @param domainID domain to read models from. Used in some implementations
     * @param mtypeID mtype ID to find
     * @param attrIDs attributes to read
     */
    public abstract Model[] readModelsOfType(long domainID, int mtypeID, int[] attrIDs);

    /**
     * Change a user group security assignment of a model
     * @param handle mh of object to assign security to
     * @param loginName the user name
     * @param writable false if assignment is to be removed, true if added
     * @return results for reporting errors for each operation
     */
    public abstract ModelActionResults<String> writeUserGroupSecurityAssignment( CsModelHandle handle,
            String loginName, boolean writable);

    /**
     * Change a user's group assignment
     * @param  loginName user's name
     * @param  groupName group name
     * @param  writable   false if deletion, true if addition
     * @return  results for reporting errors for each operation
     */
    public abstract ModelActionResults<String> writeUserSecurityAssignment( String loginName,
            String groupName, boolean writable);

    /**
     * Change the privileges of a user group.
     * @param groupName group to modify
     * @param canRead read privilege
     * @param canWrite write privilege
     * @param canCreate create privilege
     * @param canDestroy destroy privilege
     * @return results for reporting errors for each operation
     */
    public abstract ModelActionResults<String> writeUserGroupSecurity(String groupName, boolean canRead,
            boolean canWrite, boolean canCreate, boolean canDestroy);

    /**
     * Watch models of the specified type. The listener is notified when models of the
     * type are added or removed. If the listener is null, the models are only read.
     * @param mType   model type to be watched
     * @param attrIDs	list of attributes to be returned
     * @param mtl model type listener to be notified when a matching model is added or removed
     * @return returns models that are already present at the time of the request.
     */
    public Model[] watchModelsOfType(int mType, int[] attrIDs, ModelTypeListener mtl) {
        if (minDebugOn()) {
            log("In watchModelsOfType for " + Attribute.toString(mType) +
                    ", attrIDs: " + ArrayUtils.toHexString(attrIDs));
        }
        // A null listener only reads the models, with domain 0 and no entry registered.
        if (mtl == null) {
            return readModelsOfType(0, mType, attrIDs);
        }
        Model[] models = null;
        ModelTypeEntry mte = null;
        boolean read = false;
        synchronized(modelTypeMap) {
            mtKey.mtypeID = mType;
            mte = modelTypeMap.get(mtKey);
            if (mte == null) {
                if (minDebugOn()) {
                    log("Adding new ModelTypeEntry");
                }
                read = true;
                mte = new ModelTypeEntry(mType);
                modelTypeMap.put(mte, mte);
            }
        }

        synchronized(mte) {
            // Models are read when the entry is new or had no listeners. Otherwise the cached
            // handle list is trusted.
            if (mte.getListenerCount() == 0) {
                read = true;
            }
            mte.setWatchAllDomains(true);
            // The listener is registered before reading, so models announced during the read are
            // not missed.
            mte.addModelTypeListener(mtl);
        }

        if (read) {
            if (minDebugOn()) {
                log("Reading models...");
            }
            mergeAttrColumnMap(attrIDs);
            models = retrieveModelsOfType(mte, attrIDs, mtl);
            if (models == null) {
                models = new Model[0];
            }
            List<CsModelHandle> mhList = new ArrayList<CsModelHandle>(models.length);
            for(Model m : models) {
                mhList.add(m.getMH());
            }
            IdentityHashMap<ModelTypeListener, ModelTypeListener> excludeListeners = new IdentityHashMap<ModelTypeListener, ModelTypeListener>();
            // The caller's listener receives the models as the return value, so it is excluded
            // from the added notification. Other listeners of the entry hear about the newly found
            // handles.
            excludeListeners.put(mtl, mtl);
            addModelsOfType(mte, mhList, excludeListeners);
        } else {
            if (minDebugOn()) {
                log("Models of type already cached");
            }
            // Passing mtl here also registers it as a model listener on each returned model.
            models = getModels(mte.getMHList(), attrIDs, mtl);
        }

        if (minDebugOn()) {
            log("Out watchModelsOfType for " + Attribute.toString(mType) + ", # models: " + models.length);
        }
        return models;
    }
    
    /**
     * retrieve all models of the specified type
     * @param mte model type entry to retrieve
     * @param attrIDs attributes to retrieve
     * @return array of matching models
     */
    protected abstract Model[] retrieveModelsOfType(ModelTypeEntry mte, int[] attrIDs, ModelListener l);

    /**
     * execute a specified action on an existing model
     * @param mh model to execute action on
     * @param actionID action to execute
     * @param parameters parameters for specified action
     * @return ModelActionResults result of operation
     */
    public ModelActionResults doAction(CsModelHandle mh, int actionID, List<Attribute> parameters) {
        ModelActionResultsList results = doAction(Collections.singletonList(mh), actionID, parameters);
        ModelActionResults ret = null;
        // A list-level error becomes a single results object carrying that message. Otherwise the
        // first and only element is returned.
        if (results.errorMsg != null) {
            ret = new ModelActionResults<Object>();
            ret.errorMsg = results.errorMsg;
        } else {
            ret = results.get(0);
        }
        return ret;
    }

    /**
     * execute a specified action on a list of existing models
     * @param mhList models to execute action on
     * @param actionID action to execute
     * @param parameters parameters for specified action
     * @return ModelActionResults result of operation
     */
    public abstract ModelActionResultsList doAction(List<CsModelHandle> mhList, int actionID,
            List<Attribute> parameters);

    public static String getElapsedTime(long startTime) {
        long endTime = System.currentTimeMillis();
        // Examples: 0 ms gives "less than 1ms", 999 gives "999 ms", 1500 gives "1 sec"
        // (truncated), and 125000 gives "2 min 5 sec".
        long elapsedTime = endTime - startTime;
        String etStr = null;
        if (elapsedTime == 0L) {
            etStr = "less than 1ms" ;
        }
        // less than a second | 0 - 999 ms
        else if ((elapsedTime/1000L == 0L)){
            etStr = elapsedTime + " ms";
        }
        // less than a minute | > 1 second
        else if (elapsedTime/60000L == 0L){
            etStr = (elapsedTime/1000L) + " sec";
        }
        // minutes and more
        else {
            long m = (elapsedTime/60000L);
            etStr = m + " min " + (elapsedTime % 60000L)/1000L + " sec";
        }
        return etStr;
    }


    /**
     * Get a model with its cached attribute values, without reading it.
     * 
     * @param mh the model that will be retrieved
     * @param attrIDs the attributes to be returned
     * @param create true if the model should be created when not cached.
     * @return the model, or null if it is not cached and not created.
     */
    public Model getModel( CsModelHandle mh, int[] attrIDs, boolean create) {
        AbstractModel model = getModel(mh, create);
        Model retModel = null;
        if (model != null) {
            retModel = makeModel(model, attrIDs, false);
        }
        return retModel;
    }
}
