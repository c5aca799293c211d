/*
 * Keeps a client-side cache of alert queue models, drives the wizard that creates or edits a
 * queue, and grants or withdraws user-group access to queues. The first getAllQueues call fills
 * queueMap and queueMHMap through readAllQueues and registers a QueueModelTypeListener, whose
 * callbacks keep both maps current and fan events out to the registered AlertQueueListeners. When
 * the wizard finishes, finish builds an AlertQueue from the settings and runs saveQueue or
 * createQueue on the global thread pool, and either path writes an audit record and updates group
 * access strings. Once no listeners remain, a delayed purge stops watching and empties the cache.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.ArrayUtils;
import com.rendato.util.IdentitySet;
import com.rendato.util.TimerTaskEx;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.escalation.PolicyAssignmentPanel;
import com.ca.sam.common.audit.FrontEndAuditManager;
import com.ca.sam.common.queue.AlertQueue;

import java.awt.Component;
import java.awt.Rectangle;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.omg.CORBA.BooleanHolder;

/**
 * Manages the creation, deletion and modification of SAM Alert Queues via a
 * wizard panel.
 */
public class QueueManager implements WizardPage.WizardResultProducer, ContextObject {

    /**
     * Queue attributes read and watched. The order sets the columns of QUEUE_ACM, which every
     * queue Model is given before values are read from it.
     */
    private static final int[] QUEUE_ATTRIDS = new int[] { AttributeID.MODEL_NAME, AttributeID.MODEL_DESCRIPTION, AttributeID.CREATED_TIME, AttributeID.CREATED_BY, AttributeID.MODIFIED_TIME, AttributeID.MODIFIED_BY, AttributeID.QUEUE_COMPILED_TIME, AttributeID.QUEUE_PRIORITY,
            AttributeID.QUEUE_CRITERIA_XML };

    /**
     * Besides column lookup, this map decides which attribute changes count: areYouInterested
     * accepts only the IDs listed here.
     */
    private final AttributeColumnMap QUEUE_ACM = new AttributeColumnMap(ArrayUtils.asList(QUEUE_ATTRIDS), null);

    private final ModelRepository modelRep;
    private final RelationRepository relationRep;
    private final UserSecurityManager userSec;
    private final ClientGlobalSecurityManager gSecMan;

    /**
     * Writes one audit record for each create, update and delete done through this manager.
     */
    private FrontEndAuditManager auditManager = null;

    /**
     * Obtained in start and used by checkQueueCleanup, so start must run before the first
     * getAllQueues call that finds no listeners.
     */
    private ContextCleanUpManager cleanupMgr;

    /**
     * Rebuilt by each createNewQueue or editQueue call.
     */
    private Wizard wizard;
    /**
     * Domain passed to saveQueue and createQueue from finish. At 0L, createQueue makes one model
     * in every landscape.
     */
    private long domainID;

    private Component parent;

    /**
     * Shared between the wizard and the save step. editQueue puts it into the settings,
     * populateQueue reads it back, and saveQueue and createQueue call save on it for each new or
     * written handle.
     */
    private PolicyAssignmentPanel pa;
    /**
     * Group names parsed from the wizard's "QUEUE_USER_GROUPS" setting. Access to the queue is
     * granted to these groups.
     */
    private ArrayList<String> queueUserGroups = null;
    /**
     * Group names from "QUEUE_USER_GROUPS_NOTASSIGNED". saveQueue withdraws queue access from
     * these groups.
     */
    private ArrayList<String> queueUserGroupsNotAssigned = null;

    private final List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();

    /**
     * Pending delayed purge, or null. Only read or written while holding queueLock.
     */
    private QueuePurgeTask queuePurgeTask;
    /**
     * Non-null exactly while the cache is being watched. The model callbacks check it so they do
     * nothing once purgeQueues has cleared it.
     */
    private QueueModelTypeListener queueMTListener;

    /**
     * Identity-based, so listeners that are equal but distinct objects are kept separately.
     * Guarded by queueLock.
     */
    private final Set<AlertQueueListener> queueListeners = new IdentitySet<AlertQueueListener>();
    /**
     * Cached queues keyed by the decimal string of their queue ID. Several model handles, one per
     * landscape, can share a single entry.
     */
    private final Map<String, AlertQueue> queueMap = new HashMap<String, AlertQueue>();
    /**
     * Maps each watched model handle to its key in queueMap. Both maps are guarded by the queueMap
     * monitor.
     */
    private final Map<CsModelHandle, String> queueMHMap = new HashMap<CsModelHandle, String>();

    /**
     * Outer lock. Code that needs both locks takes this one first and then queueMap, as
     * getAllQueues, getQueueMHList and purgeQueues do.
     */
    private final Object queueLock = new Object();

    public static final String ATTRIBUTE_NAME = QueueManager.class.getName();
    public static final String SUPER_USERS = "Super Users";
    public static final String ADMIN = "ADMIN";
    public static final String ATTRIBUTE_SCOPE = "global";

    ApplicationContext appContext = null;

    /**
     * Stays "localhost" when the constructor cannot resolve the local host. It appears in the
     * location text of audit records.
     */
    private String hostName = "localhost";

    /**
     * 300000 ms, which is five minutes between the last listener going away and the cache being
     * dropped.
     */
    private static long PURGE_DELAY = 300000L; // in ms.

    /**
     * Event kinds for notifyQueueListeners. Any value other than CREATED or DESTROYED is delivered
     * as a change.
     */
    private static final int CREATED = 1;
    private static final int DESTROYED = 2;
    private static final int CHANGED = 3;

    /**
     * Null means the wizard creates a new queue. Otherwise it holds the queue being edited, whose
     * ID finish copies onto the saved queue.
     */
    private AlertQueue queueToEdit;

    /**
     * Creates a QueueManager using the specified Context.
     * 
     * @param context the ApplicationContext
     * @throws ContextException
     */
    public QueueManager(ApplicationContext context, String userID) throws ContextException {
        // Each collaborator is looked up by name in the "global" scope of the given context.
        modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
                "global", context);
        relationRep = (RelationRepository) ContextFactory.getContextObject("com.rendato.topo.RelationRepository",
                "global", context);
        userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                "global", context);
        gSecMan = (ClientGlobalSecurityManager) ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager",
                "global", context);
        auditManager = new FrontEndAuditManager();
        appContext = context;
        // Canonical name is used here, while createQueue records the plain host name in the
        // created-by value.
        try {
            hostName = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException ex) {
        }

    }

    /**
     * Sets the parent Component to use as a container for the wizard window.
     * 
     * @param parentComponent the parent Component
     */
    public void setParentComponent(Component parentComponent) {
        this.parent = parentComponent;
    }

    /**
     * Bridges repository events for the watched queue type into the cache update methods.
     */
    private class QueueModelTypeListener implements ModelTypeListener {

        /**
         * Each added handle is handled on its own, with one pool task per handle.
         */
        public void modelsAdded(int mtypeID, List<CsModelHandle> mhList) {
            for (CsModelHandle mh : mhList) {
                queueCreated(mh);
            }
        }

        /**
         * Runs synchronously on the caller's thread, unlike modelsAdded.
         */
        public void modelsRemoved(int mtypeID, List<CsModelHandle> mhList) {
            for (CsModelHandle mh : mhList) {
                queueDestroyed(mh);
            }
        }

        /**
         * Accepts only the one type number that readAllQueues watches and createQueue creates.
         */
        public boolean areYouInterestedInModelType(int mtypeID) {
            return mtypeID == 872415232;
        }

        /**
         * The attribute and its values are ignored. The whole queue is re-read from the
         * repository.
         */
        public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
            queueChanged(mh);
        }

        /**
         * Returns false for any attribute outside QUEUE_ATTRIDS, because getColumnIndex then gives
         * a negative index.
         */
        public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
            return QUEUE_ACM.getColumnIndex(attrID) >= 0;
        }
    }

    /**
     * Gets an AttributeColumnMap of the supported queue model Attributes.
     * 
     * @return The supported attributes
     */
    public AttributeColumnMap getAttrColumnMap() {
        return QUEUE_ACM;
    }

    /**
     * Creates and displays the WizardPages for adding a new queue.
     */
    public void createNewQueue() {
        // Clearing the edit target makes finish take the create path.
        queueToEdit = null;
        // Pages run in this order and share one settings map. Their keys, such as QUEUE_NAME and
        // QUEUE_USER_GROUPS, are what populateQueue reads.
        Class[] pages = { QueueCriteria.class, AssignPolicies.class, AssignUserGroups.class, CreateSummary.class };
        wizard = WizardPage.createWizard(getString("NewQueueTitle"), pages, this);
        WizardDisplayer.showWizard(wizard, new Rectangle(100, 100, 1000, 600));
    }

    /**
     * Creates and displays the WizardPages for editing an existing queue.
     * 
     * @param queueToEdit The queue to edit
     */
    public void editQueue(AlertQueue queueToEdit) {
        // Must be set before initWizardData, which reads it.
        this.queueToEdit = queueToEdit;
        // Pre-fills the pages from the existing queue. In the create path no settings map is
        // passed.
        Map<String, Object> settings = initWizardData();
        Class[] pages = { QueueCriteria.class, AssignPolicies.class, AssignUserGroups.class, CreateSummary.class };
        wizard = WizardPage.createWizard(getString("EditQueueTitle"), pages, this);
        WizardDisplayer.showWizard(wizard, new Rectangle(100, 100, 1000, 600), null, settings);
    }

    /**
     * Copies the queue's fields into wizard settings. The ID is stored as a hex string, so a queue
     * ID of 255 becomes "ff".
     */
    protected Map<String, Object> initWizardData() {
        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("QUEUE_NAME", queueToEdit.getQueueName());
        settings.put("QUEUE_ID", Long.toHexString(queueToEdit.getQueueID()));
        settings.put("QUEUE_CRITERIA_XML", queueToEdit.getCriteriaXML());
        settings.put("QUEUE_PRIORITY", queueToEdit.getPriority());
        // The policy panel is bound to the edited queue's handle so its existing assignments can
        // be shown and saved.
        pa = new PolicyAssignmentPanel(appContext, 872415232, new CsModelHandle(queueToEdit.getQueueID()));
        settings.put("POLICY_ASSIGNMENT_PANEL", pa);

        return settings;
    }

    /**
     * Rebuilds a queue from the finished wizard settings and also sets pa and the two group lists
     * as a side effect, which saveQueue and createQueue then depend on.
     */
    private AlertQueue populateQueue(Map settings) {
        AlertQueue queue = new AlertQueue();
        queue.setQueueName((String) settings.get("QUEUE_NAME"));
        queue.setCriteriaXML((String) settings.get("QUEUE_CRITERIA_XML"));
        // Unboxing fails if the wizard left no QUEUE_PRIORITY value.
        queue.setPriority((Integer) settings.get("QUEUE_PRIORITY"));
        pa = (PolicyAssignmentPanel) settings.get("POLICY_ASSIGNMENT_PANEL");
        // The group settings arrive as bracketed, comma-separated text, which createUserGroupList
        // turns into a list.
        queueUserGroups = createUserGroupList((String) settings.get("QUEUE_USER_GROUPS"));
        queueUserGroupsNotAssigned = createUserGroupList((String) settings.get("QUEUE_USER_GROUPS_NOTASSIGNED"));
        return queue;
    }

    /**
     * Writes the queue's attributes to every model handle of the queue, audits the change, saves
     * policies, and then grants or withdraws group access. Returns the combined error text, or
     * null if nothing failed.
     */
    private String saveQueue(AlertQueue queue, long theDomainID) {
        queue.setModifiedTime(new Date());

        // One handle per landscape copy of the queue. It comes from the cache while watching, and
        // from a full repository read otherwise.
        List<CsModelHandle> mhList = getQueueMHList(queue);
        ModelActionResults mar = modelRep.writeModelsSync(mhList, queue.toAttributeList(), "sam", "manage-alertqueues");
        // The first handle stands for the whole queue in the audit record.
        CsModelHandle mh = mhList.get(0);

        // Location text is built as "OneClick Console : <user>@<host>".
        String location = "OneClick Console : " + userSec.getUserName() + "@" + hostName;
        String updateDetails = "";

        // Only the first 240 characters of the attribute list's text are kept. A 300-character
        // list is cut to 240 and then prefixed with "Queue update - ".
        if (queue.toAttributeList().toString().length() > 240) {
            updateDetails = "Queue update - " + queue.toAttributeList().toString().substring(0, 240);
        } else {
            updateDetails = "Queue update - " + queue.toAttributeList().toString();
        }

        // The value 2 is passed in the position where createQueue passes 0 and deleteQueue passes
        // 1.
        auditManager.clientWriteAuditRecord(10, queue.getQueueName(), mh.getModelID(), 0L,
                2, updateDetails, location, userSec.getUserName(), mh.getModelDomainID(),
                appContext);

        // Only handles the write reported as successful get policies saved and group access
        // updated.
        List<CsModelHandle> mhUpdateAccessForList = new ArrayList<CsModelHandle>();
        for (int i = 0; i < mar.size(); i++) {
            ModelActionResults r = (ModelActionResults) mar.get(i);
            if (r.getMH() != null) {
                pa.save(r.getMH());
                mhUpdateAccessForList.add(r.getMH());
            }
        }

        List<String> errors = new ArrayList<String>();

        // Grant first and withdraw second. Each call re-reads the group's access string through
        // gSecMan, so the order decides which change is applied on top of the other.
        if (queueUserGroups != null && !queueUserGroups.isEmpty()) {
            errors.addAll(updateAlertQueueFromUserGroups(mhUpdateAccessForList, queueUserGroups, false));
        }

        if (queueUserGroupsNotAssigned != null && !queueUserGroupsNotAssigned.isEmpty()) {
            errors.addAll(updateAlertQueueFromUserGroups(mhUpdateAccessForList, queueUserGroupsNotAssigned, true));
        }

        // Null means both the write and the access updates reported no errors.
        return makeErrorMsg(mar, errors);
    }

    /**
     * Creates the queue model in one domain, or in every landscape when theDomainID is 0L. It then
     * records the new handle as the queue's ID and grants access to the chosen groups. Returns
     * error text, or null.
     */
    private String createQueue(AlertQueue queue, long theDomainID) {
        queue.setCreatedTime(new Date());
        // Creator is the context's user name plus "@" and the local host name. If the host lookup
        // fails, only the user name is kept.
        String user = DefaultApplicationContext.getGlobalParameter("user.name");
        try {
            user = user + "@" + InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
        }
        queue.setCreatedBy(user);
        long[] domainIDs = null;
        if (theDomainID != 0L) {
            domainIDs = new long[1];
            domainIDs[0] = theDomainID;
        } else {
            // With 0L, one create request is built for each landscape, so three landscapes give
            // three models that share the same attributes.
            domainIDs = LandscapeUtils.getAllLandscapes();
        }

        List createReqList = new ArrayList(domainIDs.length);
        for (long domainID : domainIDs)
            createReqList.add(new ModelCreateRequest(872415232, domainID, queue.toAttributeList()));

        // Requests are sent in a single batch. The results hold one entry per request.
        ModelActionResults mar = modelRep.createModels(createReqList, userSec, "sam", "manage-alertqueues");

        List<CsModelHandle> mhUpdateAccessForList = new ArrayList<CsModelHandle>();
        // Stops at the first successful result, so the queue ID, the saved policies, the audit
        // record and the access grant all use that single handle.
        for (int i = 0; i < mar.size(); i++) {
            ModelActionResults r = (ModelActionResults) mar.get(i);
            // A null handle marks a failed request. Its error still reaches makeErrorMsg.
            if (r.getMH() == null) {
                continue;
            }
            queue.setQueueID(r.getMH().getModelHandle());
            pa.save(r.getMH());
            mhUpdateAccessForList.add(r.getMH());
            String location = "OneClick Console : " + userSec.getUserName() + "@" + hostName;
            auditManager.clientWriteAuditRecord(10, queue.getQueueName(), r.getMH().getModelID(), 0L,
                    0, "Queue created", location, userSec.getUserName(), r.getMH().getModelDomainID(),
                    appContext);
            break;
        }
        List<String> errorList = new ArrayList<String>();
        // populateQueue always assigns a list, possibly empty, so this check skips the update when
        // no groups were chosen.
        if (queueUserGroups.size() > 0) {
            errorList.addAll(updateAlertQueueFromUserGroups(mhUpdateAccessForList, queueUserGroups, false));
        }

        return makeErrorMsg(mar, errorList);
    }

    /**
     * Joins the batch error, each per-model error and any extra messages into one text, one per
     * line. For example, a batch error "E1" and a group error "G2" give "E1\nG2\n". Returns null
     * when there is nothing to report.
     */
    private static String makeErrorMsg(ModelActionResults mar, List<String> errors) {
        StringBuilder sb = new StringBuilder();

        if (mar != null) {
            String error = mar.errorMsg;
            if (error != null) {
                sb.append(error + "\n");
            }

            // Each entry of a ModelActionResults is itself a ModelActionResults holding one
            // model's outcome.
            for (int i = 0; i < mar.size(); i++) {
                ModelActionResults r = (ModelActionResults) mar.get(i);
                if (r.errorMsg != null) {
                    sb.append(r.errorMsg + "\n");
                }
            }
        }

        if (errors != null) {
            for (String error : errors) {
                sb.append(error + "\n");
            }
        }

        if (sb.length() > 0) {
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Wizard completion callback. It returns the settings at once, while the save or create runs
     * later on the global thread pool.
     */
    public Object finish(Map settings) throws WizardException {
        Set keys = settings.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            it.next();
        }
        // Also sets pa and the group lists that the background task relies on.
        final AlertQueue queue = populateQueue(settings);
        final BooleanHolder created = new BooleanHolder();
        created.value = false;
        // The title is always the new-queue title, including when editing.
        new ProgressDialog(parent, getString("NewQueueTitle"));
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                String error = null;
                // Edit mode copies the edited queue's ID so the save goes to the existing models.
                // Otherwise new models are created.
                if (queue != null && queueToEdit != null) {
                    queue.setQueueID(queueToEdit.getQueueID());
                    error = saveQueue(queue, domainID);
                } else {
                    error = createQueue(queue, domainID);
                }
                final String errorMsg = error;
                // Failures are only logged here. The wizard has already finished by this point.
                if (errorMsg == null) {
                    created.value = true;
                } else {
                    ErrorLog.log("Error while saving a queue:" + queue + " Error:" + errorMsg);
                }
            }

            public String getName() {
                return "QueueManager";
            }
        });

        // The settings map is returned as the wizard's result object.
        return settings;
    }

    /**
     * Copies the listener set under queueLock and calls the listeners outside it. This way a
     * listener can add or remove listeners without deadlock, and the set is not changed while
     * being iterated.
     */
    private void notifyQueueListeners(AlertQueue q, int type) {

        AlertQueueListener[] l = null;
        // Array sized to the set, so toArray fills it in place.
        synchronized (queueLock) {
            l = new AlertQueueListener[queueListeners.size()];
            l = queueListeners.toArray(l);
        }

        for (int i = 0; i < l.length; i++) {
            try {
                if (type == CREATED) {
                    l[i].queueCreated(q);
                } else if (type == DESTROYED) {
                    l[i].queueDestroyed(q);
                } else {
                    l[i].queueChanged(q);
                }
            } catch (Throwable e) {
                // An exception from one listener is logged and the remaining listeners are still
                // called.
                ErrorLog.logException("", e, true);
            }
        }
    }

    /**
     * Fetches the new queue model on a pool thread and registers queueMTListener on it. The cache
     * update and notification then happen on the Swing event thread.
     */
    private void queueCreated(final CsModelHandle mh) {
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                // Passing queueMTListener makes the repository report later attribute changes on
                // this model.
                final AlertQueue q = getQueue(mh, queueMTListener);

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Checked on the event thread because purgeQueues may have cleared the
                        // listener after this task was queued. In that case the cache is left
                        // empty.
                        if (queueMTListener != null) {
                            boolean notify = false;
                            synchronized (queueMap) {
                                // The cache key is the queue ID, so copies of one queue in
                                // different landscapes share one entry.
                                String keyQueueID = String.valueOf(q.getQueueID());
                                // Listeners hear CREATED only for the first handle carrying a
                                // given queue ID. Later copies only add a handle mapping.
                                if (!queueMap.containsKey(keyQueueID)) { // only add if not already existing (with the same
                                                                         // id)
                                    queueMap.put(keyQueueID, q);
                                    notify = true;
                                }
                                // Every handle is still recorded, so queueDestroyed and
                                // getQueueMHList can find all copies.
                                queueMHMap.put(mh, keyQueueID); // put (or overwrite, if existing) -> queueID
                            }
                            if (notify) {
                                notifyQueueListeners(q, CREATED);
                            }

                            // Re-enabled after each addition.
                            modelRep.enableListener(queueMTListener);
                        }
                    }
                });
            }

            public String getName() {
                return "queueAdded";
            }
        });
    }

    /**
     * Drops the handle's mapping. The cached queue is removed and DESTROYED sent only when no
     * other handle still maps to the same queue ID.
     */
    private void queueDestroyed(CsModelHandle mh) {
        if (queueMTListener != null) {
            AlertQueue removed = null;
            synchronized (queueMap) {
                // A handle that was never cached returns null and leaves the cache unchanged.
                String uid = queueMHMap.remove(mh);
                if (uid != null) {
                    // A linear scan over all remaining handles. For example, a queue with copies
                    // in two landscapes survives the first removal and is removed on the second.
                    boolean remove = true;
                    for (String id : queueMHMap.values()) {
                        if (id.equals(uid)) {
                            remove = false;
                            break;
                        }
                    }
                    if (remove) {
                        removed = queueMap.remove(uid);
                    }
                }
            }
            if (removed != null) {
                notifyQueueListeners(removed, DESTROYED);
            }
            // Watching stops for this handle whether or not a queue entry was removed.
            modelRep.stopListening(mh, queueMTListener);
        }
    }

    /**
     * Re-reads the changed model and replaces the cached queue under its ID key. CHANGED is sent
     * for every reported change, even when the values match what was cached.
     */
    private void queueChanged(CsModelHandle mh) {
        if (queueMTListener != null) {
            // Reads without a listener, since the model is already being watched.
            AlertQueue q = getQueue(mh.getModelHandle());
            synchronized (queueMap) {
                queueMap.put(q.getQueueID() + "", q);
            }
            notifyQueueListeners(q, CHANGED);
        }
    }

    /**
     * All cached queues across domains, without registering a listener.
     */
    public List<AlertQueue> getAllQueues() {
        return getAllQueues(0L, null);
    }

    public List<AlertQueue> getAllQueues(AlertQueueListener l) {
        return getAllQueues(0L, l);
    }

    public List<AlertQueue> getAllQueues(long domainID) {
        return getAllQueues(domainID, null);
    }

    /**
     * Registering a listener after a purge has been scheduled does not cancel it. Only the next
     * checkQueueCleanup call, made from getAllQueues, cancels the purge.
     */
    public void addQueueListener(AlertQueueListener l) {
        synchronized (queueLock) {
            queueListeners.add(l);
        }
    }

    public void removeQueueListener(AlertQueueListener l) {
        synchronized (queueLock) {
            queueListeners.remove(l);
        }
    }

    /**
     * Single path for all getAllQueues variants. It optionally registers a listener, loads the
     * cache if it is not being watched, schedules or cancels the purge, and returns a snapshot.
     */
    private List<AlertQueue> getAllQueues(long domainID, AlertQueueListener l) {
        synchronized (queueLock) {
            if (l != null) {
                queueListeners.add(l);
            }

            // A null listener means there is no cache, either on first use or after a purge, so
            // everything is read and watched again.
            if (queueMTListener == null) {
                readAllQueues();
            }

            // Called after registering l, so a caller that supplies a listener cancels any pending
            // purge.
            checkQueueCleanup();

            synchronized (queueMap) {
                // For a given domain, each matching handle gets its own clone whose ID is that
                // handle. This differs from the shared queue in the map, which carries a single ID
                // for all copies.
                if (domainID != 0L) {
                    List<AlertQueue> list = new ArrayList<AlertQueue>(queueMap.size());
                    // Queues with no handle in the domain are left out. An unknown domain gives an
                    // empty list.
                    for (Map.Entry<CsModelHandle, String> e : queueMHMap.entrySet()) {
                        if (e.getKey().getModelDomainID() == domainID) {
                            AlertQueue q = (AlertQueue) queueMap.get(e.getValue()).clone();
                            q.setQueueID(e.getKey().getModelHandle());
                            list.add(q);
                        }
                    }
                    return list;
                } else {
                    // Without a domain, one entry per distinct queue ID is returned. The list is
                    // new, but its queues are the cached objects themselves.
                    return new ArrayList<AlertQueue>(queueMap.values());
                }
            }
        }
    }

    /**
     * Called only under queueLock. Replaces the cache with a fresh snapshot and watches the queue
     * type with a new listener.
     */
    private void readAllQueues() {
        queueMHMap.clear();
        queueMap.clear();

        // Assigned before watching starts, so the callbacks already see a non-null listener.
        queueMTListener = new QueueModelTypeListener();
        // Returns the current models and registers the listener in one call.
        Model[] models = modelRep.watchModelsOfType(872415232, QUEUE_ATTRIDS, queueMTListener);
        for (Model m : models) {

            m.setAttrColumnMap(QUEUE_ACM);
            // String concatenation gives the text form of the value, and "null" when the attribute
            // is absent.
            String uniqueID = m.getValueByAttrID(AttributeID.QUEUE_ID) + "";
            String name = m.getValueByAttrID(AttributeID.MODEL_NAME) + "";

            if (uniqueID != null) {
                // Models with the same ID share the first AlertQueue built for that ID. Only their
                // handles are added separately.
                AlertQueue cachedQueue = queueMap.get(uniqueID);
                if (cachedQueue == null) {
                    cachedQueue = new AlertQueue(m);
                    queueMap.put(cachedQueue.getQueueID() + "", cachedQueue);
                }
                queueMHMap.put(m.getMH(), cachedQueue.getQueueID() + "");
            }

        }
        // The listener is enabled only after both maps are filled, so events arriving while they
        // are being built do not act on a half-built cache.
        modelRep.enableListener(queueMTListener);
    }

    /**
     * Gets the AlertQueue object from the queue model specified by the queueID.
     * 
     * @param queueID The queue model handle.
     * @return The new AlertQueue
     */
    public AlertQueue getQueue(long queueID) {
        // Always reads from the repository without registering a listener. The cache is not
        // consulted.
        return getQueue(new CsModelHandle(queueID), null);
    }

    /**
     * The column map must be set before AlertQueue reads the model's values.
     */
    private AlertQueue getQueue(CsModelHandle mh, ModelListener l) {
        Model m = modelRep.getModel(mh, QUEUE_ATTRIDS, l);
        m.setAttrColumnMap(QUEUE_ACM);
        return new AlertQueue(m);
    }

    /**
     * Destroys every copy of the queue, withdraws group access only when the destroy reported no
     * errors, and writes an audit record in every case. Returns the error text or null.
     */
    public String deleteQueue(AlertQueue queue) {
        List<CsModelHandle> mhList = getQueueMHList(queue);
        // Cache entries are not removed here. They go when the repository reports the removals to
        // queueDestroyed.
        ModelActionResults mar = modelRep.destroyModels(mhList, userSec, "sam", "manage-alertqueues");
        String errMsg = makeErrorMsg(mar, null);

        // On failure the groups keep their access entries.
        if (errMsg == null) {
            removeAlertQueueFromUserGroups(mhList, queue);
        }
        // The first handle stands for the queue in the audit record.
        CsModelHandle mh = mhList.get(0);
        String location = "OneClick Console : " + userSec.getUserName() + "@" + hostName;
        auditManager.clientWriteAuditRecord(10, queue.getQueueName(), mh.getModelID(), 0L,
                1, "Queue deleted", location, userSec.getUserName(), mh.getModelDomainID(),
                appContext);
        return errMsg;
    }

    /**
     * Finds every model handle that carries this queue's ID. It uses the cache while watching and
     * otherwise reads from the repository.
     */
    public List<CsModelHandle> getQueueMHList(AlertQueue queue) {
        List<CsModelHandle> mhList = null;
        synchronized (queueLock) {
            // A null list marks that no cache exists. An empty list from the cache is returned as
            // it is, with no repository read.
            if (queueMTListener != null) {
                mhList = new ArrayList<CsModelHandle>();
                synchronized (queueMap) {
                    for (Map.Entry<CsModelHandle, String> e : queueMHMap.entrySet()) {
                        AlertQueue q = queueMap.get(e.getValue());
                        if (q != null && q.getQueueID() == queue.getQueueID()) {
                            mhList.add(e.getKey());
                        }
                    }
                }
            }
        }
        // Read outside queueLock, so the repository call does not hold the lock.
        if (mhList == null) {
            mhList = readQueueMHList(queue);
        }
        return mhList;
    }

    /**
     * Reads the ID attribute of every queue model in all domains (0L) and keeps those whose ID,
     * parsed as a decimal long, equals the queue's ID.
     */
    private List<CsModelHandle> readQueueMHList(AlertQueue queue) {
        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        int[] attrIDs = { AttributeID.QUEUE_ID };
        AttributeColumnMap acm = new AttributeColumnMap(ArrayUtils.asList(attrIDs), null);
        // The 0L domain is passed where createQueue would use a single domain ID.
        Model[] models = modelRep.readModelsOfType(0L, 872415232, attrIDs);
        for (Model m : models) {
            m.setAttrColumnMap(acm);
            // Models without an ID value are skipped. A non-numeric value makes the Long
            // constructor throw.
            String queueID = (String) m.getValueByAttrID(AttributeID.QUEUE_ID);
            if (queueID != null && queue.getQueueID() == (new Long(queueID).longValue())) {
                mhList.add(m.getMH());
            }
        }
        return mhList;
    }

    /**
     * Cancelling the wizard is always allowed.
     */
    public boolean cancel(Map settings) {
        return true;
    }

    /**
     * Text is looked up relative to AlertQueueTabPanel.
     */
    private static String getString(String tag) {
        return ResourceManager.getString(AlertQueueTabPanel.class, tag);
    }

    /**
     * Access means the handle's hex form, for example "1a2b", is one of the ','-separated entries
     * of the access string. Failing that, any non-empty "|"-separated security group entry
     * occurring there also grants access.
     */
    private boolean hasAccess(String accessAlertQueueXML, CsModelHandle mh, String securityStr) {
        // The handle in lowercase hex without leading zeros. For example, 0x2f00 gives "2f00".
        String commStr = Long.toHexString(mh.getModelHandle());
        // Wrapping both sides in commas matches whole entries only. With access "2f0,2f00", the
        // text ",2f0,2f00," contains ",2f00,", but it would not contain ",2f,".
        boolean result = (("," + accessAlertQueueXML + ",").indexOf("," + commStr + ",") >= 0);
        // Group entries are matched as substrings of the access string, not as whole
        // comma-separated entries.
        if (!result && securityStr != null) { // check all securityGroup handles from the current domain
            // split removes trailing empty strings. The length check skips empty entries from
            // leading or doubled '|' characters.
            String[] secGrps = securityStr.split("\\|");
            for (int i = 0; !result && i < secGrps.length; i++) {
                if (secGrps[i].length() > 0 && accessAlertQueueXML.indexOf(secGrps[i]) >= 0)
                    result = true;
            }
        }
        return result;
    }

    /**
     * Turns list text such as "[Ops, Net]" into ["Ops", "Net"]. Null gives an empty list. Empty
     * text gives a list holding one empty name, because split returns one empty element.
     */
    private ArrayList<String> createUserGroupList(String qUserGrpsStr) {
        ArrayList<String> queueUserGroupsList = new ArrayList<String>();
        if (qUserGrpsStr != null) {
            // Removes every bracket, not only the outer pair.
            qUserGrpsStr = qUserGrpsStr.replace("[", "");
            qUserGrpsStr = qUserGrpsStr.replace("]", "");
            String[] queueUserGroupsAll = qUserGrpsStr.split(",");

            // Each name is trimmed, because list text places a space after each comma.
            for (int i = 0; i < queueUserGroupsAll.length; i++) {
                queueUserGroupsList.add(queueUserGroupsAll[i].trim());
            }
        }
        return queueUserGroupsList;
    }

    /**
     * Starts using the resources of the context.
     * 
     * @param context this context
     * @throws ContextException if objects are missing from the context
     */
    public void start(ApplicationContext context) throws ContextException {
        // Only the cleanup manager is taken from the context. Other collaborators were obtained in
        // the constructor.
        cleanupMgr = (ContextCleanUpManager) ContextFactory.getContextObject(ContextCleanUpManager.ATTRIBUTE_NAME,
                ContextCleanUpManager.ATTRIBUTE_SCOPE, context);
    }

    /**
     * Determines if this manager is still started.
     * 
     * @return true if this manager is still started false otherwise
     */
    public boolean isStarted() {
        // Always reports started. stop does nothing.
        return true;
    }

    /**
     * Stops this manager.
     */
    public void stop() {

    }

    /**
     * Called under queueLock by getAllQueues. With no listeners it schedules a single purge. With
     * listeners it cancels a pending one.
     */
    private void checkQueueCleanup() {
        synchronized (queueLock) {
            if (queueListeners.size() == 0) {
                // An existing task is left alone, so repeated calls do not push the five-minute
                // deadline back.
                if (queuePurgeTask == null) {
                    queuePurgeTask = new QueuePurgeTask();
                    // The false argument is passed through to scheduleCleanUp.
                    cleanupMgr.scheduleCleanUp(queuePurgeTask, PURGE_DELAY, false);
                }
            } else {
                // Cancelling and clearing the field lets a later call schedule a fresh purge.
                if (queuePurgeTask != null) {
                    queuePurgeTask.cancel();
                    queuePurgeTask = null;
                }
            }
        }
    }

    /**
     * Timer task that runs purgeQueues when the delay elapses.
     */
    private class QueuePurgeTask extends TimerTaskEx {
        public void run() {
            purgeQueues();
        }
    }

    /**
     * Drops the cache and stops watching, but only if no listener has been registered since the
     * purge was scheduled.
     */
    private void purgeQueues() {
        synchronized (queueLock) {
            // Cleared first so checkQueueCleanup can schedule again, whether or not this run
            // purges.
            queuePurgeTask = null;
            // A listener added through addQueueListener after scheduling keeps the cache alive
            // here even without a cancel.
            if (queueListeners.size() == 0) {
                if (queueMTListener != null) {
                    modelRep.stopListening(queueMTListener);
                }

                // Setting this to null makes the model callbacks ignore events and makes the next
                // getAllQueues reload.
                queueMTListener = null;

                // Takes queueMap while already holding queueLock, the same order used everywhere
                // else.
                synchronized (queueMap) {
                    queueMap.clear();
                    queueMHMap.clear();
                }
            }
        }
    }

    /**
     * Looks up which groups currently list this queue and withdraws their access entries for each
     * given handle.
     */
    private void removeAlertQueueFromUserGroups(List<CsModelHandle> mhListToRemove, AlertQueue queue) {
        ArrayList<String> selectedUserGroupsList = new ArrayList<String>();
        AlertQueueUserGroups alertQueueUserGroups = new AlertQueueUserGroups();
        // Groups are looked up by the queue ID in hex, the same form used in the wizard settings.
        alertQueueUserGroups.initialize(appContext, Long.toHexString(queue.getQueueID()));

        if (!alertQueueUserGroups.getSelectedUserGroupsList().isEmpty()) {
            for (int i = 0; i < alertQueueUserGroups.getSelectedUserGroupsList().size(); i++) {
                selectedUserGroupsList.add(alertQueueUserGroups.getSelectedUserGroupsList().get(i).toString());
            }
        }

        // Nothing is written when no group lists the queue.
        if (!selectedUserGroupsList.isEmpty()) {
            updateAlertQueueFromUserGroups(mhListToRemove, selectedUserGroupsList, true);
        }

    }

    /**
     * Returns accXML without any entry exactly equal to commStr. For example, removing "b2" from
     * "a1,b2,c3" gives "a1,c3", and removing the only entry gives "".
     */
    private String removeAccess(String commStr, String accXML) {
        // Entries are compared as they stand, untrimmed, so "a1, b2" does not match "b2".
        String[] s = accXML.split(",");
        StringBuffer buf = new StringBuffer();
        int rc = 0;
        for (int i = 0; i < s.length; i++) {
            // rc counts the kept entries, so a comma goes only between them.
            if (!s[i].equals(commStr)) {
                if (rc != 0)
                    buf.append(",");
                buf.append(s[i]);
                rc++;
            }
        }
        return buf.length() > 0 ? buf.toString().trim() : "";
    }

    /**
     * For each named group, adds or removes each handle's hex form in that group's queue access
     * string and pushes each change through gSecMan. When granting, it also turns the security
     * flag on for handles where it was off. Returns the error messages collected.
     */
    private List<String> updateAlertQueueFromUserGroups(List<CsModelHandle> mhListToUpdate,
            ArrayList<String> availableUserGroupsList, boolean removeAccess) {
        // Index 0 holds the security flag and index 1 the security string. The getAt calls below
        // depend on this order.
        int[] attrIDs = { AttributeID.SECURITY_GROUP_FLAG, AttributeID.SECURITY_STRING };
        // Read by handle so each handle's security values can be looked up in the map below.
        Model[] models = modelRep.getModels(mhListToUpdate, attrIDs, (ModelListener) null);

        Map<CsModelHandle, Model> modelMap = new HashMap<CsModelHandle, Model>();
        for (int i = 0; i < models.length; i++) {
            modelMap.put(models[i].getMH(), models[i]);
        }

        List<CsModelHandle> mhListToWrite = new ArrayList<CsModelHandle>();
        List<String> errorList = new ArrayList<String>();
        for (String name : availableUserGroupsList) {
            // The super-user group and names starting with "*" are never changed.
            if (name.equalsIgnoreCase(SUPER_USERS) || name.indexOf("*") == 0) {
                continue;
            }

            // The group is looked up by exact name.
            Model userGroup = gSecMan.getGroups().get(name);
            String accessAlertQueuesXML = (String) userGroup.getValueByAttrID(AttributeID.ACCESS_ALERTQUEUES_XML);

            // A group whose access string is exactly "ADMIN" is left unchanged.
            if (ADMIN.equals(accessAlertQueuesXML)) {
                continue;
            }

            // Changes build up in the local string, so each update call carries the changes from
            // earlier handles too. For example, granting handles 0x2f and 0x30 to an empty string
            // sends "2f" and then "2f,30".
            for (int j = 0; j < mhListToUpdate.size(); j++) {
                boolean changed = false;
                CsModelHandle mh = mhListToUpdate.get(j);
                // The model's security string lets hasAccess count access already granted through
                // a security group.
                Model m = modelMap.get(mh);

                // hasAccess also counts access through a security group. In that case, removal
                // still calls removeAccess, and a grant adds nothing.
                if (removeAccess) {
                    if (hasAccess(accessAlertQueuesXML, mh, (String) m.getAt(1))) { // need to remove access
                        changed = true;
                        accessAlertQueuesXML = removeAccess(Long.toHexString(mh.getModelHandle()), accessAlertQueuesXML);
                    }
                } else {
                    if (!hasAccess(accessAlertQueuesXML, mh, (String) m.getAt(1))) { // need to add access
                        changed = true;

                        // No leading comma is added when the string starts empty.
                        if (accessAlertQueuesXML.length() > 0) {
                            accessAlertQueuesXML += ","; // add delimiter first
                        }
                        accessAlertQueuesXML += Long.toHexString(mh.getModelHandle());
                    }
                }

                if (changed) {
                    Boolean secFlag = (Boolean) m.getAt(0);
                    // A null flag is treated as enabled. Only an explicit false queues the handle
                    // for the flag write.
                    if (secFlag != null && !secFlag.booleanValue()) {
                        mhListToWrite.add(mh);
                    }
                    // Each changed handle is sent separately. A returned message is collected and
                    // processing goes on.
                    String error = gSecMan.updateUserOrGroupAccess(mh, removeAccess, name, accessAlertQueuesXML, false,
                            AttributeID.ACCESS_ALERTQUEUES_XML);
                    if (error != null) {
                        errorList.add(error);
                    }
                }
            }
        }

        // Flags are turned on only when granting. When removing access, handles are collected but
        // nothing is written.
        if (!mhListToWrite.isEmpty() && !removeAccess) { // enable the security settings of queues that were
                                                         // granted access but had them disabled
            List attrValList = Collections.singletonList(new Attribute(AttributeID.SECURITY_GROUP_FLAG, Boolean.TRUE));
            modelRep.writeModels(mhListToWrite, attrValList, null, null, null);
        }
        return errorList;
    }

    /**
     * Decides whether the context user may access the given queue handle. Super-user members and
     * groups whose access string is "ADMIN" always pass. A missing group or an empty access string
     * fails. Any other group needs the handle's hex form listed as a whole entry.
     */
    public boolean isNodeAccessiable(CsModelHandle mh) {
        Model userGroup = null;
        // Users are matched on their model name, ignoring case.
        String userName = DefaultApplicationContext.getGlobalParameter("user.name");
        Map<String, Model> allUsers = gSecMan.getUsers();
        Iterator iter = allUsers.values().iterator();
        String name = null;
        // A linear scan over all users. The first match wins.
        while (iter.hasNext()) {
            Model nextModel = (Model) iter.next();
            name = (String) nextModel.getValueByAttrID(AttributeID.MODEL_NAME);
            if (name.equalsIgnoreCase(userName)) {
                userGroup = nextModel;
                break;
            }
        }

        // An unknown user is logged and refused.
        if (userGroup == null) {
            ErrorLog.log("isNodeAccessiable: failed to find user Group for context user " + userName);
            return false;
        }

        // The user's group comes from a group-name attribute on the user model.
        String grpName = (String) userGroup.getValueByAttrID(AttributeID.USERGROUP_NAME_PSEUDOATTR);
        if (grpName.equalsIgnoreCase(SUPER_USERS)) {
            return true;
        }

        // A group name with no group model keeps the access string empty, so access is refused.
        Model userGroupModel = gSecMan.getGroups().get(grpName);
        String accessAlertQueuesXML = "";
        if (userGroupModel != null) {
            accessAlertQueuesXML = (String) userGroupModel.getValueByAttrID(AttributeID.ACCESS_ALERTQUEUES_XML);
        }
        // An empty string is refused before the "ADMIN" check.
        if (accessAlertQueuesXML.isEmpty()) {
            return false;
        }

        if (ADMIN.equals(accessAlertQueuesXML)) {
            return true;
        }

        // With no security string, only explicit handle entries count. Group-based matching is not
        // used here.
        return hasAccess(accessAlertQueuesXML, mh, null);

    }

}
