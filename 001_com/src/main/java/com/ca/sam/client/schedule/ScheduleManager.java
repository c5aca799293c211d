/*
 * Keeps an in-memory cache of schedule records keyed by model handle, fills it on demand from the
 * model repository and keeps it current through a model-type listener. Callers of getAllSchedules
 * may register a ScheduleListener. A full read happens when no type listener exists, and the
 * caller gets back a list built from the cache. Repository create, remove and attribute-change
 * events update the cache and fan out to the registered listeners. Once no listeners remain, a
 * delayed cleanup task drops the type listener and clears the cache, so the next request reads
 * everything again. It also queries schedule associations and deletes or archives schedules.
 */
package com.ca.sam.client.schedule;

import com.rendato.spectrum.app.client.util.ScheduleAPI;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.ArrayUtils;
import com.rendato.util.IdentitySet;
import com.rendato.util.TimerTaskEx;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.escalation.EscalationPolicyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * This class is responsible for reading and caching maintenance schedule information.
 * 
 */
public class ScheduleManager implements ContextObject {
    /**
     * Attribute IDs requested for every schedule model that is read or watched; the same list
     * backs scheduleACM, so change events are filtered to exactly these attributes.
     */
    private static final int[] SCHEDULE_ATTRIDS = ScheduleDefs.ALL_ATTRS;

    // The following AttributeColumnMap is used provide simple model change events for notifications.
    private final AttributeColumnMap scheduleACM = new AttributeColumnMap(ArrayUtils.asList(SCHEDULE_ATTRIDS), null);

    /**
     * Name and scope pair identifying this context object, in the same form as the name/scope
     * pairs passed to ContextFactory in the constructor.
     */
    public static final String ATTRIBUTE_NAME = "com.ca.sam.client.schedule.ScheduleManager";
    public static final String ATTRIBUTE_SCOPE = "global";

    /**
     * Delay before the purge runs after the last listener leaves: 1000 × 60 × 5 = 300000 ms.
     */
    private static long PURGE_DELAY = 1000 * 60 * 5; // Five minutes

    /**
     * Event kinds passed to notifyScheduleListeners; any value other than CREATED or DESTROYED is
     * dispatched as a change.
     */
    private static final int CREATED = 1;
    private static final int DESTROYED = 2;
    private static final int CHANGED = 3;

    /**
     * Collaborators looked up in the constructor; cleanupMgr is set only in start, so
     * checkScheduleCleanup depends on start having run.
     */
    private ModelRepository modelRep;
    private RelationRepository relationRep;
    private UserSecurityManager userSec;
    private ContextCleanUpManager cleanupMgr;

    /**
     * Non-null while the cache is filled and watched; the event handlers test it so that events
     * arriving after a purge are ignored.
     */
    private ScheduleModelTypeListener scheduleMTListener;
    /**
     * Pending purge task, non-null from when checkScheduleCleanup schedules it until it is
     * cancelled there or cleared by purgeSchedules.
     */
    private SchedulePurgeTask schedulePurgeTask;

    /**
     * Snapshot of one schedule's displayed values, built by getSchedule from a model read; the
     * constructor assigns all five fields, replacing the initializer defaults, and nothing shown
     * changes them afterwards.
     */
    public static class ScheduleRecord implements Cloneable {
        private CsModelHandle keyMH;
        private String scheduleName = "";
        private String scheduleDescription = "";
        private Integer scheduleType = 0;
        private Integer scheduleStatus = ScheduleDefs.SCHEDULE_STATUS.ENABLED.ordinal();

        ScheduleRecord(CsModelHandle mh, String name, String description, Integer type, Integer status) {
            keyMH = mh;
            scheduleName = name;
            scheduleDescription = description;
            scheduleType = type;
            scheduleStatus = status;
        }

        protected String getName() {
            return scheduleName;
        }

        protected String getDescription() {
            return scheduleDescription;
        }

        protected Integer getScheduleType() {
            return scheduleType;
        }

        protected Integer getScheduleStatus() {
            return scheduleStatus;
        }

        protected CsModelHandle getMH() {
            return keyMH;
        }

        /**
         * Shallow copy via Object.clone; the catch branch is not reached because the class
         * implements Cloneable.
         */
        @Override
        public Object clone() {
            try {
                return (ScheduleRecord) super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        /**
         * The hash depends on the name only, so records with the same name hash alike whatever
         * their handle.
         */
        @Override
        public int hashCode() {
            return this.scheduleName.hashCode();
        }

        /**
         * Prints just the name, which is what the by-handle section of ScheduleManager.toString
         * shows for each record.
         */
        @Override
        public String toString() {
            return scheduleName;
        }
    }

    /**
     * Receives repository callbacks for schedule models and routes them into scheduleCreated,
     * scheduleDestroyed and scheduleChanged; readAllSchedules creates and registers it.
     */
    private class ScheduleModelTypeListener implements ModelTypeListener {
        @Override
        public void modelsAdded(int mtypeID, List<CsModelHandle> mhList) {
            for (Object mh : mhList) {
                scheduleCreated((CsModelHandle) mh);
            }
        }

        @Override
        public void modelsRemoved(int mtypeID, List<CsModelHandle> mhList) {
            for (Object mh : mhList) {
                scheduleDestroyed((CsModelHandle) mh);
            }
        }

        /**
         * Accepts only the type ID that readAllSchedules also passes to watchModelsOfType.
         */
        @Override
        public boolean areYouInterestedInModelType(int mtypeID) {
            // Service schedule model type
            return (mtypeID == 268435456);
        }

        @Override
        public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
            scheduleChanged(mh, attrID, newValue);
        }

        /**
         * An index of zero or more means the attribute is one of SCHEDULE_ATTRIDS; only those
         * attributes lead to attributeChanged calls.
         */
        @Override
        public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
            return (scheduleACM.getColumnIndex(attrID) >= 0);
        }
    }

    /**
     * Timer task handed to the cleanup manager; when it runs, purgeSchedules first rechecks that
     * no listeners remain.
     */
    private class SchedulePurgeTask extends TimerTaskEx {
        @Override
        public void run() {
            purgeSchedules();
        }
    }

    /**
     * scheduleLock guards the listener set and the purge and listener state; scheduleMHMap is also
     * synchronized on itself because event callbacks and toString touch it without holding
     * scheduleLock.
     */
    private Object scheduleLock = new Object();
    private Map<CsModelHandle, ScheduleRecord> scheduleMHMap = new HashMap<CsModelHandle, ScheduleRecord>();
    private IdentitySet<ScheduleListener> scheduleListeners = new IdentitySet<ScheduleListener>();

    /**
     * Constructor.
     * 
     * @param context The context to find other context objects in.
     * @param id The id of this context object. Should be the same as ATTRIBUTE_NAME.
     * @throws ContextException
     */
    public ScheduleManager(ApplicationContext context, String id) throws ContextException {
        this.modelRep =
                (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
                        "global", context);

        this.relationRep =
                (RelationRepository) ContextFactory.getContextObject("com.rendato.topo.RelationRepository",
                        "global", context);

        this.userSec =
                (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                        "global", context);
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void start(ApplicationContext context) throws ContextException {
        // The cleanup manager is looked up here rather than in the constructor, so purge
        // scheduling works only after start.
        this.cleanupMgr =
                (ContextCleanUpManager) ContextFactory.getContextObject(ContextCleanUpManager.ATTRIBUTE_NAME,
                        ContextCleanUpManager.ATTRIBUTE_SCOPE, context);
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean isStarted() {
        // Reports started unconditionally, even before start has fetched the cleanup manager.
        return true;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void stop() {
    }

    /**
     * Keeps one purge pending while nobody listens and cancels it once someone does. Example:
     * removing the last listener schedules a task for five minutes; if getAllSchedules registers a
     * listener within that time, the task is cancelled and the cache survives.
     */
    private void checkScheduleCleanup() {
        synchronized (scheduleLock) {
            if (scheduleListeners.size() == 0) {
                if (schedulePurgeTask == null) {
                    schedulePurgeTask = new SchedulePurgeTask();
                    cleanupMgr.scheduleCleanUp(schedulePurgeTask, PURGE_DELAY, false);
                }
            } else {
                if (schedulePurgeTask != null) {
                    schedulePurgeTask.cancel();
                    schedulePurgeTask = null;
                }
            }
        }
    }

    /**
     * The listener count is rechecked because a listener may have been added after the task was
     * scheduled. The purge stops the type listener and empties the cache, so the next
     * getAllSchedules rereads from the server.
     */
    private void purgeSchedules() {
        synchronized (scheduleLock) {
            // Should we really purge?
            if (scheduleListeners.size() == 0) {
                if (scheduleMTListener != null) {
                    modelRep.stopListening(scheduleMTListener);
                }

                // Nulling the type listener makes pending event handlers drop their work and
                // forces readAllSchedules on the next request.
                scheduleMTListener = null;
                schedulePurgeTask = null;

                synchronized (scheduleMHMap) {
                    scheduleMHMap.clear();
                }
            }
        }
    }

    /**
     * Copies the listeners under the lock and calls them without holding scheduleLock, so a
     * listener can add or remove listeners during the callback. Each call is wrapped so that one
     * throwing listener does not stop the rest.
     */
    private void notifyScheduleListeners(ScheduleRecord p, int type) {
        ScheduleListener[] l = null;

        synchronized (scheduleLock) {
            l = new ScheduleListener[scheduleListeners.size()];
            l = scheduleListeners.toArray(l);
        }

        for (int i = 0; i < l.length; i++) {
            try {
                if (type == CREATED) {
                    l[i].scheduleCreated(p);
                } else if (type == DESTROYED) {
                    l[i].scheduleDestroyed(p);
                } else {
                    l[i].scheduleChanged(p);
                }
            } catch (Throwable e) {
                ErrorLog.logException("", e, true);
            }
        }
    }

    /**
     * Reads the new model on a pool thread, then updates the cache and notifies on the Swing event
     * thread. The listener check is repeated there because a purge may have run in between; in
     * that case the record is discarded.
     */
    private void scheduleCreated(final CsModelHandle mh) {
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            @Override
            public void performTask() {
                final ScheduleRecord p = getSchedule(mh, scheduleMTListener);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (scheduleMTListener != null) {
                            synchronized (scheduleMHMap) {
                                scheduleMHMap.put(mh, p);
                            }

                            notifyScheduleListeners(p, CREATED);
                            // Enabled only after the record is cached and listeners are told.
                            modelRep.enableListener(scheduleMTListener);
                        }
                    }
                });
            }

            @Override
            public String getName() {
                return "scheduleCreated";
            }
        });
    }

    /**
     * Removes the cached record and notifies only if one existed, so a handle that was never
     * cached, such as one archived at read time, produces no DESTROYED event; the per-model
     * listener is stopped either way.
     */
    private void scheduleDestroyed(CsModelHandle mh) {
        if (scheduleMTListener != null) {
            ScheduleRecord removed = null;

            synchronized (scheduleMHMap) {
                removed = scheduleMHMap.remove(mh);
            }

            if (removed != null) {
                notifyScheduleListeners(removed, DESTROYED);
            }

            modelRep.stopListening(mh, scheduleMTListener);
        }
    }

    /**
     * Looks up the cached record first. When SCHEDULE_DISABLED changes to an archived status, the
     * schedule is handled as destroyed before the change notification, which then carries the
     * record looked up earlier.
     */
    private void scheduleChanged(CsModelHandle mh, int attrID, Object newVal) {
        if (scheduleMTListener != null) {
            ScheduleRecord p;

            synchronized (scheduleMHMap) {
                p = this.scheduleMHMap.get(mh);
            }

            switch (attrID) {
            case AttributeID.SCHEDULE_DISABLED: // schedule state
                boolean archived = ScheduleDefs.SCHEDULE_STATUS.isArchived(((Integer) newVal).intValue());
                if (archived) {
                    scheduleDestroyed(mh);
                }
            default:
                break;
            }
            notifyScheduleListeners(p, CHANGED);
        }
    }

    /**
     * Method to remove a listener to schedule events.
     * 
     * @param l
     */
    public void removeScheduleListener(ScheduleListener l) {
        // A null listener is ignored; removing the last listener schedules the purge through
        // checkScheduleCleanup.
        if (l != null) {
            synchronized (scheduleLock) {
                scheduleListeners.remove(l);
                checkScheduleCleanup();
            }
        }
    }

    /**
     * Returns every cached schedule without registering a listener; domain ID 0 selects all
     * domains.
     */
    public List<ScheduleRecord> getAllSchedules() {
        return getAllSchedules(0, null);
    }

    /**
     * Also registers l for events, which keeps the cache alive until removeScheduleListener is
     * called.
     */
    public List<ScheduleRecord> getAllSchedules(ScheduleListener l) {
        return getAllSchedules(0, l);
    }

    public List<ScheduleRecord> getAllSchedules(long domainID) {
        return getAllSchedules(domainID, null);
    }

    /**
     * Registers the listener first so that checkScheduleCleanup sees it and cancels any pending
     * purge, and fills the cache if no type listener exists. For domain 0 the list shares the
     * cached record objects; otherwise it holds clones of the records whose handle's domain
     * matches.
     */
    private List<ScheduleRecord> getAllSchedules(long domainID, ScheduleListener l) {
        synchronized (scheduleLock) {
            if (l != null) {
                scheduleListeners.add(l);
            }

            if (scheduleMTListener == null) {
                readAllSchedules();
            }

            // With no listeners this schedules a purge, so a read by an unregistered caller stays
            // cached for about PURGE_DELAY.
            checkScheduleCleanup();

            if (domainID != 0) {
                synchronized (scheduleMHMap) {
                    List<ScheduleRecord> list = new ArrayList<ScheduleRecord>(scheduleMHMap.size());

                    Iterator<Map.Entry<CsModelHandle, ScheduleRecord>> it = scheduleMHMap.entrySet().iterator();
                    Map.Entry<CsModelHandle, ScheduleRecord> e;
                    while (it.hasNext()) {
                        e = it.next();
                        if (e.getKey().getModelDomainID() == domainID) {
                            ScheduleRecord p = (ScheduleRecord) scheduleMHMap.get(e.getKey()).clone();
                            list.add(p);
                        }
                    }
                    return list;
                }
            } else {
                synchronized (scheduleMHMap) {
                    return new ArrayList<ScheduleRecord>(scheduleMHMap.values());
                }
            }
        }
    }

    // Reads all of the schedules that are not archived.
    private void readAllSchedules() {
        // The type listener is created before the watch so the repository can deliver events
        // through it. Archived models are skipped, and enableListener is called only after the
        // cache is filled.
        synchronized (scheduleMHMap) {
            scheduleMHMap.clear();
        }
        scheduleMTListener = new ScheduleModelTypeListener();

        Model m, models[] = modelRep.watchModelsOfType(268435456, SCHEDULE_ATTRIDS, scheduleMTListener);
        int modelScheduleStatus = 0;

        for (int i = 0; i < models.length; i++) {
            m = models[i];

            // A model whose status counts as archived is left out of the cache.
            modelScheduleStatus =
                    ((Integer) m.getAt(ScheduleDefs.SCHEDULE_ATTRS.SCHEDULE_DISABLED.ordinal())).intValue();
            if (!ScheduleDefs.SCHEDULE_STATUS.isArchived(modelScheduleStatus)) {
                // Each kept model is read again through getSchedule, which fetches the same
                // attribute set by handle.
                ScheduleRecord r = getSchedule(m.getMH(), null);
                synchronized (scheduleMHMap) {
                    scheduleMHMap.put(m.getMH(), r);
                }
            }
        }

        modelRep.enableListener(scheduleMTListener);
    }

    // Reads the schedule information from the server.
    private ScheduleRecord getSchedule(CsModelHandle mh, ModelListener l) {
        // Fetches the model with SCHEDULE_ATTRIDS, passing l along, and copies the description,
        // type and state columns; the name comes from ScheduleAPI.generateScheduleName rather than
        // from a raw attribute.
        Model m = modelRep.getModel(mh, SCHEDULE_ATTRIDS, l);

        String name = ScheduleAPI.generateScheduleName(m, false);
        String description = (String) m.getAt(ScheduleDefs.SCHEDULE_ATTRS.DESCRIPTION.ordinal());
        Integer type = (Integer) m.getAt(ScheduleDefs.SCHEDULE_ATTRS.SCHEDULE_TYPE.ordinal());
        Integer status = (Integer) m.getAt(ScheduleDefs.SCHEDULE_ATTRS.SCHEDULE_STATE.ordinal());

        return new ScheduleRecord(mh, name, description, type, status);
    }

    /**
     * Gets a list of model handles for all elements that are associated with the specified service schedule.
     * 
     * @param scheduleMH
     * @return A list of element model handles.
     */
    protected List<CsModelHandle> getAssociatedCIs(CsModelHandle scheduleMH) {
        // Associations of the service-schedule relation with the schedule on the right side; each
        // left-hand handle is returned in association order.
        Association[] assocs =
                relationRep.getAssociations(Association.REL_TYPE.getID(Association.REL_TYPE.SVC_SCH), scheduleMH, Side.RIGHT_SIDE,
                        null);
        List<CsModelHandle> assocList = new ArrayList<CsModelHandle>(assocs.length);

        for (Association a : assocs) {
            assocList.add(a.getLeftMH());
        }

        return assocList;
    }

    /**
     * Gets a list of model handles for all escalation policies that are associated with the specified service schedule.
     * 
     * @param scheduleMH
     * @return A list of escalation policy model handles.
     */
    protected List<CsModelHandle> getAssociatedEscPolicies(CsModelHandle scheduleMH) {
        // Same lookup as getAssociatedCIs, but over the escalation-schedule relation.
        Association[] assocs =
                relationRep.getAssociations(Association.REL_TYPE.getID(Association.REL_TYPE.ESC_SCH), scheduleMH, Side.RIGHT_SIDE,
                        null);
        List<CsModelHandle> assocList = new ArrayList<CsModelHandle>(assocs.length);

        for (Association a : assocs) {
            assocList.add(a.getLeftMH());
        }

        return assocList;
    }

    /**
     * Gets a list of model handles for all CIs associated with the service level objectives that reference the
     * specified service schedule.
     * 
     * @param scheduleMH
     * @return A list of CI model handles.
     */
    protected List<CsModelHandle> getSLOServices(CsModelHandle scheduleMH) {
        // Each SLO is queried once because they come from a set, but a CI shared by several SLOs
        // is added once per SLO, so the result can hold duplicates.
        HashSet<CsModelHandle> sloMHSet = getSLOsForSchedule(scheduleMH);
        List<CsModelHandle> serviceList = new ArrayList<CsModelHandle>();

        for (CsModelHandle mh : sloMHSet) {
            getCIsForSLO(serviceList, mh);
        }
        return serviceList;
    }

    /**
     * Returns the set of SLOs that reference the schedule.
     * 
     * @param scheduleMH
     * @return A set of SLO model handles.
     */
    public HashSet<CsModelHandle> getSLOsForSchedule(CsModelHandle scheduleMH) {
        // The set drops repeated SLO handles that come from multiple associations.
        Association[] sloAssocs =
                relationRep.getAssociations(Association.SLO_SCHEDULE_REL_ID, scheduleMH, Side.RIGHT_SIDE, null);
        HashSet<CsModelHandle> sloMHSet = new HashSet<CsModelHandle>();

        for (Association a : sloAssocs) {
            sloMHSet.add(a.getLeftMH());
        }

        return sloMHSet;
    }

    /**
     * Gets the CIs for the specified SLO.
     * 
     * @param serviceList The list to add CI model handles to.
     * @param mh The SLO model handle.
     */
    private void getCIsForSLO(List<CsModelHandle> serviceList, CsModelHandle mh) {
        // Appends to the caller's list rather than returning a new one.
        Association[] assocs =
                relationRep.getAssociations(Association.CI_SLO_REL_ID, mh, Side.RIGHT_SIDE,
                        null);

        for (Association a : assocs) {
            serviceList.add(a.getLeftMH());
        }
    }

    /**
     * Deletes the specified Service Schedule. If the schedule is referenced by any SLOs it is archived instead.
     * 
     * @param handle The model handle of the schedule to be deleted.
     * @return The error message for the operation.
     */
    protected String deleteSchedule(CsModelHandle handle) {
        // Writes the archived status when any SLO references the schedule, keeping the model for
        // those SLOs; otherwise destroys it using the user security manager. Either result is
        // turned into a message by EscalationPolicyManager.makeErrorMsg.
        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>(1);
        mhList.add(handle);
        ModelActionResults<?> mar;

        if (getSLOsForSchedule(handle).size() > 0) {
            // With SLOs, just archive it.

            List<Attribute<Integer>> attrValList = Collections
                    .singletonList(new Attribute<Integer>(AttributeID.SCHEDULE_DISABLED,
                            new Integer(ScheduleDefs.SCHEDULE_STATUS.ARCHIVED.ordinal())));

            // Archiving changes SCHEDULE_DISABLED, which the type listener turns into
            // scheduleDestroyed for the cached record.
            mar = modelRep.writeModelsSync(mhList, attrValList, "sam", "manage-schedules");
        } else {
            // No SLOs to worry about so just delete it.

            mar = modelRep.destroyModels(mhList, userSec, "sam", null);
        }

        return EscalationPolicyManager.makeErrorMsg(mar);
    }

    @Override
    public String toString() {
        // Dumps the cache and the listener set under the map lock for diagnostics; listeners are
        // identified by class name and identity hash.
        StringBuilder buf = new StringBuilder(500);

        synchronized (scheduleMHMap) {
            buf.append("Schedules: " + scheduleMHMap.size() + "\n-------------\n\n");

            Iterator<Map.Entry<CsModelHandle, ScheduleRecord>> it = scheduleMHMap.entrySet().iterator();
            Map.Entry<CsModelHandle, ScheduleRecord> e;
            ScheduleRecord p;

            while (it.hasNext()) {
                e = it.next();
                p = e.getValue();

                buf.append(p.getName() + ":\n");

                buf.append("  Name: " + p.getName() + "\n");
                buf.append("  Desc: " + p.getDescription() + "\n");

                buf.append("\n\n");
            }

            buf.append("Schedule By MH\n-------------\n\n");

            it = scheduleMHMap.entrySet().iterator();

            while (it.hasNext()) {
                e = it.next();
                buf.append(e.getKey() + ": " + e.getValue() + "\n");
            }

            buf.append("\nSchedule Listeners\n-------------\n\n");

            for (Object l : scheduleListeners) {
                buf.append(l.getClass().getName() + "@" + System.identityHashCode(l) + "\n");
            }
        }
        return buf.toString();
    }
}
