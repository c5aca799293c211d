/*
 * Keeps client-side caches of escalation policy models, escalation action models and service model
 * names. Each cache is loaded from the model repository on first request and kept current by a
 * model-type listener. A policy or action can exist as one model per domain, so each cache keys
 * objects by their unique ID and maps every model handle to that ID; one cached object then stands
 * for all its per-domain copies. Registered policy and action listeners hear of creations,
 * removals and changes, and once none remain, a cleanup task drops the cache after a delay.
 * Create, save and delete calls write to every domain copy and add an audit record, and further
 * methods read and edit the associations that link services, alert queues and other models to
 * policies.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.AssociationActionResult;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeListener;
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
import com.rendato.util.MutableInt;
import com.rendato.util.TimerTaskEx;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.alarm.console.QueueManager;
import com.ca.sam.common.escalation.ActionHistoryRecord;
import com.ca.sam.common.escalation.ActionHistoryRequest;
import com.ca.sam.common.escalation.EscalationAction;
import com.ca.sam.common.escalation.EscalationActionLink;
import com.ca.sam.common.escalation.EscalationPolicy;
import com.ca.sam.common.escalation.ServicePolicyAssociation;
import com.ca.sam.common.queue.AlertQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.SwingUtilities;

import org.omg.CORBA.StringHolder;

public class EscalationPolicyManager implements ContextObject
{
    /**
     * Attributes fetched for every policy model; the same array is passed to each read and watch
     * call, and the column map below is built from it, so the order here fixes the column
     * positions.
     */
    private static final int[]      POLICY_ATTRIDS    = { AttributeID.MODEL_NAME, AttributeID.MODEL_DESCRIPTION, AttributeID.ESC_UNIQUEID, AttributeID.ESC_SCHEDULE_TYPE, AttributeID.ESC_IS_GLOBAL, AttributeID.ESC_CLASS_ID, AttributeID.ESC_DRL_RULE_STRING, AttributeID.ESC_XML_RULE_STRING, AttributeID.ESC_POLICY_ENABLED,
            AttributeID.ESC_ROOT_CAUSE_ALARM, AttributeID.ESC_SYMPTOM_ALARM, AttributeID.ESC_SERVICE_ALARM, AttributeID.ESC_INFRASTUCT_ALARM, AttributeID.ESC_MAINTENANCE_MODE, AttributeID.ESC_ADVANCED_TYPE, AttributeID.ESC_COMPILED_TIME, AttributeID.CREATED_TIME, AttributeID.CREATED_BY, AttributeID.ESC_ACTION_LINKS, AttributeID.ESC_SERVICE_M_MODE };
    /**
     * Built from POLICY_ATTRIDS and attached to each fetched policy Model, so values can be looked
     * up by attribute ID; the policy listener also uses it to ignore changes to attributes outside
     * this list.
     */
    private AttributeColumnMap      POLICY_ACM        = new AttributeColumnMap(ArrayUtils.asList(POLICY_ATTRIDS), null);

    /**
     * Attributes fetched for every action model; ACTION_ACM is built from the same array, so
     * adding an attribute here also makes the action listener react to it.
     */
    private static final int[]      ACTION_ATTRIDS    = { AttributeID.MODEL_NAME, AttributeID.MODEL_DESCRIPTION, AttributeID.ESC_UNIQUEID, AttributeID.ESC_ACTION_TYPE, AttributeID.ESC_ACTION_DATA, AttributeID.ESC_ACTION_EMAILFROM, AttributeID.ESC_ACTION_SUBJECT, AttributeID.ESC_ACTION_MSG, AttributeID.ESC_ACTION_LINKS,
            AttributeID.CREATED_TIME, AttributeID.CREATED_BY, AttributeID.MODIFIED_TIME, AttributeID.MODIFIED_BY, AttributeID.ESC_ACTION_ENABLED, AttributeID.ESC_ACTION_PROPERTY_SETS, AttributeID.ESC_ACTION_DEFAULT };
    private AttributeColumnMap      ACTION_ACM        = new AttributeColumnMap(ArrayUtils.asList(ACTION_ATTRIDS), null);

    /**
     * Only the name is read for service models, so a service is known to this class by its name
     * alone.
     */
    private static final int[]      SERVICE_ATTRIDS   = { AttributeID.MODEL_NAME };
    private AttributeColumnMap      SERVICE_ACM       = new AttributeColumnMap(ArrayUtils.asList(SERVICE_ATTRIDS), null);

    /**
     * Name and scope under which this object is looked up as a context object, in the same way the
     * constructor looks up the repositories.
     */
    public static final String      ATTRIBUTE_NAME    = "com.ca.sam.client.escalation.EscalationPolicyManager";
    public static final String      ATTRIBUTE_SCOPE   = "global";

    /**
     * Delay in milliseconds before an unused cache is purged: 300000 ms is five minutes after the
     * last listener goes away.
     */
    private static long             PURGE_DELAY       = 300000L;
    /**
     * Event codes passed to notifyPolicyListeners and notifyActionListeners; any value other than
     * CREATED or DESTROYED is delivered as a change.
     */
    private static final int        CREATED           = 1;
    private static final int        DESTROYED         = 2;
    private static final int        CHANGED           = 3;

    private ModelRepository         modelRep;
    private RelationRepository      relationRep;
    private UserSecurityManager     userSec;
    private ContextCleanUpManager   cleanupMgr;
    private PolicyModelTypeListener policyMTListener;
    private PolicyPurgeTask         policyPurgeTask;

    /**
     * Routes repository events for policy models into policyCreated, policyDestroyed and
     * policyChanged. One instance exists while the policy cache is live; purging sets the field to
     * null, and the handlers use that null as the sign to drop late events.
     */
    private class PolicyModelTypeListener implements ModelTypeListener
    {
        public void modelsAdded(int mtypeID, List<CsModelHandle> mhList)
        {
            Iterator<CsModelHandle> it = mhList.iterator();
            while (it.hasNext())
                policyCreated(it.next());
        }

        public void modelsRemoved(int mtypeID, List<CsModelHandle> mhList)
        {
            Iterator<CsModelHandle> it = mhList.iterator();
            while (it.hasNext())
                policyDestroyed(it.next());
        }

        /**
         * Only model type 67108864 is accepted, the same type id passed to watchModelsOfType and
         * readModelsOfType for policies.
         */
        public boolean areYouInterestedInModelType(int mtypeID)
        {
            return mtypeID == 67108864;
        }

        /**
         * Whatever attribute changed, the whole policy is read again, so the cached object always
         * reflects a full fresh read.
         */
        public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue)
        {
            policyChanged(mh);
        }

        /**
         * Filters attribute events to those in POLICY_ATTRIDS; getColumnIndex yields a negative
         * index for attributes the map does not hold.
         */
        public boolean areYouInterested(CsModelHandle mh, Integer attrID)
        {
            return POLICY_ACM.getColumnIndex(attrID) >= 0;
        }
    }

    /**
     * Scheduled by checkPolicyCleanup and run by the cleanup manager after PURGE_DELAY, unless it
     * is cancelled first because a listener registered.
     */
    private class PolicyPurgeTask extends TimerTaskEx
    {
        public void run()
        {
            purgePolices();
        }
    }

    /**
     * Guards the policy listener set, the policy purge task and the creation or dropping of
     * policyMTListener. When both locks are taken it is taken before policyMap's monitor, as in
     * getAllPolicies and getPolicyMHList.
     */
    private Object                   policyLock        = new Object();
    /**
     * Policies by unique ID, one entry however many domains hold a copy; its own monitor guards
     * both this map and policyMHMap.
     */
    private Map<String, EscalationPolicy> policyMap    = new HashMap<String, EscalationPolicy>();
    /**
     * Every watched policy model handle mapped to its policy's unique ID; several handles can
     * point at one ID, one per domain copy.
     */
    private Map<CsModelHandle, String>    policyMHMap  = new HashMap<CsModelHandle, String>();
    /**
     * Identity-based, so two listeners that are equal but distinct objects both stay registered;
     * while this set is non-empty the policy cache is not purged.
     */
    private Set<EscalationPolicyListener> policyListeners = new IdentitySet<EscalationPolicyListener>();

    /**
     * Action-side counterparts of the policy fields, used in the same way and under the same lock
     * order (actionLock before actionMap).
     */
    private ActionModelTypeListener  actionMTListener;
    private ActionPurgeTask          actionPurgeTask;
    private Object                   actionLock        = new Object();
    private Map<String, EscalationAction> actionMap    = new HashMap<String, EscalationAction>();
    private Map<CsModelHandle, String>    actionMHMap  = new HashMap<CsModelHandle, String>();
    private Set                      actionListeners   = new IdentitySet<EscalationActionListener>();

    private ServiceModelTypeListener serviceMTListener;
    private ActionPurgeTask          servicePurgeTask;
    private Object                   serviceLock       = new Object();
    /**
     * Service name to model handle; names are the keys, so two services with the same name share
     * one entry.
     */
    private Map<String, CsModelHandle>    serviceMap   = new HashMap<String, CsModelHandle>();
    private Map<String, CsModelHandle>    alertQueueMap = new HashMap<String, CsModelHandle>();
    /**
     * Every watched service handle mapped to its name; serviceDestroyed counts names here to
     * decide when a name leaves serviceMap.
     */
    private Map<CsModelHandle, String>    serviceMHMap  = new HashMap<CsModelHandle, String>();
    private Hashtable<Long, String>          services   = null;
    private Set                      serviceListeners  = new IdentitySet<EscalationActionListener>();
    /**
     * Stays null if the lookup in the constructor failed; createOrUpdateAlertQueueAssociations
     * calls it directly.
     */
    private QueueManager             alertQueueManager = null;

    private com.ca.sam.common.audit.FrontEndAuditManager auditManager = null;    
    private ApplicationContext       appContext        = null;
    private String                   hostname = null;
    
    /**
     * Resolves the repositories and the security manager from the given context; a failure there
     * throws ContextException out of the constructor. The id argument is not read.
     */
    public EscalationPolicyManager( ApplicationContext context, String id ) throws ContextException
    {
        modelRep = (ModelRepository) ContextFactory.getContextObject( "com.rendato.topo.ModelRepository", "global", context );
        relationRep = (RelationRepository) ContextFactory.getContextObject( "com.rendato.topo.RelationRepository", "global", context );
        userSec = (UserSecurityManager) ContextFactory.getContextObject( "com.rendato.UserSecurityManager", "global", context );
        try
        {
            // A missing queue manager is logged with its stack and does not stop construction, so
            // the object can still work with policies, actions and services.
            alertQueueManager = (QueueManager) ContextFactory.getContextObject( "com.ca.sam.client.alarm.console.QueueManager", "global", context );
        }
        catch( Throwable x )
        {
        	ErrorLog.logExceptionWithStack( x );
        }
        auditManager = new com.ca.sam.common.audit.FrontEndAuditManager();
        this.appContext = context;
        
        try
        {
            // The canonical local host name goes into the location text of every audit record; if
            // the lookup fails it stays null and the text ends in "@null".
            this.hostname = java.net.InetAddress.getLocalHost().getCanonicalHostName();
        }
        catch (Exception e)
        {
            ErrorLog.logException("Error = " + e, e, true);
        }
    }

    /**
     * Start the object's internal state
     * 
     * @param context the context to start the object in
     * @throws ContextException if an error occurs
     */
    public void start( ApplicationContext context ) throws ContextException
    {
        // The cleanup manager is only set here, and checkPolicyCleanup and checkActionCleanup
        // schedule through it, so start must run before any getAllPolicies or getAllActions call.
        cleanupMgr = (ContextCleanUpManager) ContextFactory.getContextObject( ContextCleanUpManager.ATTRIBUTE_NAME, ContextCleanUpManager.ATTRIBUTE_SCOPE, context );
    }

    public boolean isStarted()
    {
        return true;
    }

    public void stop()
    {
    }

    /**
     * Keeps at most one purge task pending: with no listeners one is scheduled if none is waiting,
     * and once a listener exists any waiting task is cancelled. Callers already hold policyLock;
     * taking it again here is allowed because Java monitors are re-entrant.
     */
    private void checkPolicyCleanup() {
		synchronized (this.policyLock) {
			if (this.policyListeners.size() == 0) {
				if (this.policyPurgeTask == null) {
					this.policyPurgeTask = new PolicyPurgeTask();
					// The last argument is passed as false; the task runs purgePolices once the
					// delay has passed.
					this.cleanupMgr.scheduleCleanUp(this.policyPurgeTask, PURGE_DELAY, false);
				}
			} else if (this.policyPurgeTask != null) {
				// Clearing the field after cancelling lets a later call schedule a fresh task when
				// the listener set empties again.
				this.policyPurgeTask.cancel();
				this.policyPurgeTask = null;
			}
		}
	}    
    
    /**
     * Stops the policy watch and empties both maps so that the next getAllPolicies reloads
     * everything. The name is kept as is because PolicyPurgeTask calls it.
     */
    private void purgePolices()
    {
        synchronized( policyLock )
        {
            // The count is checked again under the lock because a listener may have registered
            // between scheduling and running; in that case the cache is left intact.
            if( policyListeners.size() == 0 )
            {
                if( policyMTListener != null )
                    modelRep.stopListening( policyMTListener );
                policyMTListener = null;
                synchronized( policyMap )
                {
                    policyMap.clear();
                    policyMHMap.clear();
                }
            }
        }
    }

    /**
     * Turns repository results into one message, or null when nothing failed; every save, create
     * and delete method returns this value. A top-level error wins outright; otherwise the child
     * errors are joined with newlines, so children "a", none, "b" give "a\nb".
     */
    public static String makeErrorMsg( ModelActionResults mar )
    {
        String error = mar.errorMsg;
        if( error == null )
        {
            // Each element of the results is itself a ModelActionResults, one per model acted on.
            for( int i = 0; i < mar.size(); i++ )
            {
                ModelActionResults r = (ModelActionResults) mar.get( i );
                if( r.errorMsg != null )
                {
                    if( error == null )
                        error = r.errorMsg;
                    else
                        error = error + "\n" + r.errorMsg;
                }
            }
        }
        return error;
    }

    /**
     * Copies the listeners to an array under policyLock and calls them after releasing it, so a
     * listener can add or remove itself during the callback without changing the set being
     * iterated.
     */
    private void notifyPolicyListeners( final EscalationPolicy p, final int type )
    {
        EscalationPolicyListener[] l = null;
        synchronized( policyLock )
        {
            l = new EscalationPolicyListener[policyListeners.size()];
            l = policyListeners.toArray( l );
        }
        for( int i = 0; i < l.length; i++ )
        {
            // Each call is wrapped separately, so an exception from one listener is logged and the
            // rest still get the event.
            try
            {
                if( type == CREATED )
                    l[i].policyCreated( p );
                else if( type == DESTROYED )
                    l[i].policyDestroyed( p );
                else
                    l[i].policyChanged( p );
            }
            catch( Throwable e )
            {
                ErrorLog.logException( "", e, true );
            }
        }
    }

    /**
     * The model read happens on a global pool thread so the listener callback does not block. The
     * cache update and notification then run on the Swing event thread, so listeners receive
     * CREATED there.
     */
    private void policyCreated( final CsModelHandle mh )
    {
        ThreadPool.addToGlobalQueue( new ThreadTask()
        {
            public void performTask()
            {
                // Passing policyMTListener to the read also registers that listener on this model
                // handle, which policyDestroyed undoes with stopListening.
                final EscalationPolicy p = getPolicy( mh, policyMTListener );
                SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        // Checked again on the event thread because the cache may have been purged
                        // while the read was running; in that case the result is dropped.
                        if( policyMTListener != null )
                        {
                            boolean notify = false;
                            synchronized( policyMap )
                            {
                                // When another domain copy with the same unique ID is already
                                // cached, only the handle mapping is added and no CREATED event is
                                // sent, so listeners see one creation per policy, not per domain.
                                if( !policyMap.containsKey( p.getUniqueID() ) )
                                {
                                    policyMap.put( p.getUniqueID(), p );
                                    notify = true;
                                }
                                policyMHMap.put( mh, p.getUniqueID() );
                            }
                            if( notify )
                                notifyPolicyListeners( p, CREATED );

                            // Called after every handled creation, whether or not a new policy
                            // entered the map.
                            modelRep.enableListener( policyMTListener );
                        }
                    }
                } );
            }

            public String getName()
            {
                return "policyAdded";
            }
        } );
    }

    /**
     * Removes the handle's mapping; the policy itself leaves the cache and DESTROYED is sent only
     * when no other handle still maps to its unique ID. Example: policy U in domains A and B;
     * deleting A's model leaves B's mapping, so nothing is sent, and deleting B's then removes U.
     */
    private void policyDestroyed( CsModelHandle mh )
    {
        if( policyMTListener != null )
        {
            EscalationPolicy removed = null;
            synchronized( policyMap )
            {
                String uid = policyMHMap.remove( mh );
                if( uid != null )
                {
                    boolean remove = true;
                    // Linear scan of all remaining handles, so the cost grows with the number of
                    // cached domain copies.
                    Iterator it = policyMHMap.values().iterator();
                    while( it.hasNext() )
                    {
                        String id = (String) it.next();
                        if( id.equals( uid ) )
                        {
                            remove = false;
                            break;
                        }
                    }
                    if( remove )
                        removed = policyMap.remove( uid );
                }
            }
            if( removed != null )
                notifyPolicyListeners( removed, DESTROYED );
            // Drops the per-model registration made when the model was read, even if the handle
            // was not in the map.
            modelRep.stopListening( mh, policyMTListener );
        }
    }

    /**
     * Reads the model again by its handle number and replaces the cached entry for its unique ID.
     * CHANGED is sent on the thread that delivered the event, unlike creations, which are sent on
     * the Swing event thread.
     */
    private void policyChanged( CsModelHandle mh )
    {
        if( policyMTListener != null )
        {
            EscalationPolicy p = getPolicy( mh.getModelHandle() );
            synchronized( policyMap )
            {
                policyMap.put( p.getUniqueID(), p );
            }
            notifyPolicyListeners( p, CHANGED );
        }
    }

    /**
     * Removing the last listener schedules the purge task; a null listener is ignored.
     */
    public void removeEscalationPolicyListener( EscalationPolicyListener l )
    {
        if( l != null )
        {
            synchronized( policyLock )
            {
                policyListeners.remove( l );
                checkPolicyCleanup();
            }
        }
    }

    /**
     * Calls without a listener still load the cache, but with no listener registered a purge is
     * scheduled, so the data is kept for about PURGE_DELAY and then reloaded on the next call.
     */
    public List<EscalationPolicy> getAllPolicies()
    {
        return getAllPolicies( 0, null );
    }

    public List<EscalationPolicy> getAllPolicies( EscalationPolicyListener l )
    {
        return getAllPolicies( 0, l );
    }

    public List<EscalationPolicy> getAllPolicies( long domainID )
    {
        return getAllPolicies( domainID, null );
    }

    /**
     * Registers the optional listener, loads the cache when it is not live, and then sets the
     * purge state to match the listener count. Domain 0 returns every cached policy once per
     * unique ID; any other domain returns one copy per handle in that domain.
     */
    private List<EscalationPolicy> getAllPolicies( long domainID, EscalationPolicyListener l )
    {
        synchronized( policyLock )
        {
            if( l != null )
                policyListeners.add( l );
            // A null policyMTListener means the cache was never loaded or has been purged; the
            // whole load runs under policyLock, so concurrent callers wait for it instead of
            // loading twice.
            if( policyMTListener == null )
                readAllPolicies();
            // Runs after the listener is added, so the registering call itself cancels any pending
            // purge.
            checkPolicyCleanup();
            synchronized( policyMap )
            {
                // For a given domain, the handle map is walked instead of the policy map, because
                // only the handles carry the domain ID.
                if( domainID != 0 )
                {
                    List<EscalationPolicy> list = new ArrayList<EscalationPolicy>( policyMap.size() );
                    EscalationPolicy p = null;
                    for( Map.Entry<CsModelHandle, String> e : policyMHMap.entrySet() )
                    {
                        if( e.getKey().getModelDomainID() == domainID )
                        {
                            // The shared cached policy is cloned before its escalation ID is set
                            // to this domain's handle, so callers get domain-specific IDs without
                            // the cache object being changed.
                            p = (EscalationPolicy) policyMap.get( e.getValue() ).clone();
                            p.setEscalationID( e.getKey().getModelHandle() );//set model handle for individual SAM domain
                            list.add( p );
                        }
                    }
                    return list;
                }
                else
                    return new ArrayList<EscalationPolicy>( policyMap.values() );
            }
        }
    }

    /**
     * Called under policyLock with a null policyMTListener; it clears both maps, creates a new
     * listener, and fetches all policy models while starting the watch with that listener.
     */
    private void readAllPolicies()
    {
        policyMHMap.clear();
        policyMap.clear();
        policyMTListener = new PolicyModelTypeListener();
        Model[] models = modelRep.watchModelsOfType( 67108864, POLICY_ATTRIDS, policyMTListener );
        Model m = null;
        EscalationPolicy cachedPolicy = null;
        for( int i = 0; i < models.length; i++ )
        {
            m = models[i];
            m.setAttrColumnMap( POLICY_ACM );
            String uniqueID = (String) m.getValueByAttrID( AttributeID.ESC_UNIQUEID );
            // Models without a unique ID are skipped and enter neither map, so they never appear
            // in getAllPolicies.
            if( uniqueID != null )
            {
                // The first model read for a unique ID supplies the cached object; later domain
                // copies only add their handle mapping.
                cachedPolicy = policyMap.get( uniqueID );
                if( cachedPolicy == null )
                {
                    cachedPolicy = new EscalationPolicy( m );
                    policyMap.put( cachedPolicy.getUniqueID(), cachedPolicy );
                }
                policyMHMap.put( m.getMH(), cachedPolicy.getUniqueID() );
            }
        }
        // The listener is enabled only after both maps are filled, so it is switched on once the
        // initial load is complete.
        modelRep.enableListener( policyMTListener );
    }

    /**
     * Reads the policy attributes for one handle; a non-null listener also registers for changes
     * on that model. The column map must be attached before EscalationPolicy reads values by
     * attribute ID.
     */
    private EscalationPolicy getPolicy( CsModelHandle mh, ModelListener l )
    {
        Model m = modelRep.getModel( mh, POLICY_ATTRIDS, l );
        m.setAttrColumnMap( POLICY_ACM );
        return new EscalationPolicy( m );
    }

    /**
     * Reads the policy directly from the repository without touching the cache or registering any
     * listener.
     */
    public EscalationPolicy getPolicy( long escalationID )
    {
        return getPolicy( new CsModelHandle( escalationID ), null );
    }

    /**
     * Finds every domain copy of a policy by unique ID. With a live cache the handle map is
     * scanned; otherwise the repository is queried, so the result is the same either way but the
     * uncached path costs a full read.
     */
    public List<CsModelHandle> getPolicyMHList( EscalationPolicy policy )
    {
        List<CsModelHandle> mhList = null;
        synchronized( policyLock )
        {
            if( policyMTListener != null )
            {
                mhList = new ArrayList<CsModelHandle>();
                EscalationPolicy p = null;
                synchronized( policyMap )
                {
                    for( Iterator<Map.Entry<CsModelHandle, String>> it = policyMHMap.entrySet().iterator(); it.hasNext(); )
                    {
                        Map.Entry<CsModelHandle, String> e = it.next();
                        p = policyMap.get( e.getValue() );
                        // Matching is by unique ID, not by object identity, so a clone or a policy
                        // edited in a dialog still finds its handles.
                        if( p != null && p.getUniqueID().equals( policy.getUniqueID() ) )
                            mhList.add( e.getKey() );
                    }
                }
            }
        }
        // mhList stays null only when the cache was not live, so an empty list from the cached
        // path is returned as it is and does not trigger a read.
        if( mhList == null )
            mhList = readPolicyMHList( policy );
        return mhList;
    }
    
    /**
     * Returns the left-side handles of the associations whose right side is this policy and whose
     * type equals assocType; type 0 yields services and type 1 alert queues in the callers below.
     */
    public List<CsModelHandle> getAssocMHList( long policyId, int assocType )
    {
        // A policy ID of 0 returns null instead of an empty list.
        if (policyId == 0 )
        {
            return null;
        }
        CsModelHandle policyMh = new CsModelHandle (policyId);
        
        List<ServicePolicyAssociation> assocs = getAssociationsByPolicyType (policyMh, assocType);
        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>( assocs.size() );
        ServicePolicyAssociation policyAssoc = null;
        Iterator<ServicePolicyAssociation> it = assocs.iterator();
        while (it.hasNext())
        {
            policyAssoc = it.next();
            mhList.add( policyAssoc.getLeftMH() );
        }
        
        return mhList;
    }

    /**
     * Uncached lookup: reads every policy model with domain argument 0 and keeps the handles whose
     * unique ID matches.
     */
    private List<CsModelHandle> readPolicyMHList( EscalationPolicy policy )
    {
        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        Model[] models = modelRep.readModelsOfType( 0, 67108864, POLICY_ATTRIDS );
        Model m = null;
        for( int i = 0; i < models.length; i++ )
        {
            m = models[i];
            m.setAttrColumnMap( POLICY_ACM );
            String uniqueID = (String) m.getValueByAttrID( AttributeID.ESC_UNIQUEID );
            if( uniqueID != null && policy.getUniqueID().equals( uniqueID ) )
                mhList.add( m.getMH() );
        }
        return mhList;
    }

    /**
     * Action counterpart of readPolicyMHList, reading model type 134217728 with domain argument 0.
     */
    private List<CsModelHandle> readActionMHList( EscalationAction action )
    {
        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        Model[] models = modelRep.readModelsOfType( 0, 134217728, ACTION_ATTRIDS );
        Model m = null;
        for( int i = 0; i < models.length; i++ )
        {
            m = models[i];
            m.setAttrColumnMap( ACTION_ACM );
            String uniqueID = (String) m.getValueByAttrID( AttributeID.ESC_UNIQUEID );
            if( uniqueID != null && action.getUniqueID().equals( uniqueID ) )
                mhList.add( m.getMH() );
        }
        return mhList;
    }

    /**
     * Stamps the modified time, then writes the full attribute list to every domain copy in one
     * synchronous call. Returns null on success or the joined error text; the audit record is
     * written whatever the outcome.
     */
    public String savePolicy( EscalationPolicy policy )
    {
        policy.setModifiedTime( new Date() );
        List<CsModelHandle> mhList = getPolicyMHList( policy );
        // The attribute list is built from the policy after the time stamp, so the new modified
        // time is part of what is written.
        ModelActionResults mar = modelRep.writeModelsSync( mhList, policy.toAttributeList(), "sam", "manage-policies" );
        
        CsModelHandle mh = mhList.get(0);// the audit record is written for the first MH only
        String location = "OneClick Console : " + this.userSec.getUserName() + "@" + hostname;
        String attrs = policy.toAttributeList().toString();
        // The audit text is cut to at most 240 characters of the attribute list: a 500-character
        // list keeps its first 240, and a 100-character list is kept whole.
        auditManager.clientWriteAuditRecord(12, policy.getName(), mh.getModelID(), 0L,
                                    2, "Policy update - "
                                            + attrs.substring(0, Math.min(240, attrs.length())), // limit
                                                                                                 // the
                                                                                                 // length
                                            location, this.userSec.getUserName(), mh.getModelDomainID(), this.appContext);        
        
        return makeErrorMsg( mar );
    }

    /**
     * Creates one policy model per target domain, 0 meaning every landscape. Any linked actions a
     * domain lacks are created there in the same batch. Returns null on success or the joined
     * error text, and sets the policy's escalation ID from the first model created.
     */
    public String createPolicy( EscalationPolicy policy, long theDomainID )
    {
        // An existing unique ID is kept, so the same policy can be created in further domains
        // under one identity.
        if( policy.getUniqueID() == null )
            policy.setUniqueID( UUID.randomUUID().toString() );

        policy.setCreatedTime( new Date() );

        // The creator is the user.name global parameter plus "@" and the local host name; if the
        // host is unknown the bare user name is used.
        String user = DefaultApplicationContext.getGlobalParameter( "user.name" );
        try
        {
            user = user + "@" + java.net.InetAddress.getLocalHost().getHostName();
        }
        catch( java.net.UnknownHostException e )
        {
        }
        policy.setCreatedBy( user );

        // actionDomainMap tells whether an action exists in a given domain; actionMap, which
        // shadows the field of the same name, only tells whether it exists at all and supplies its
        // attributes for copying.
        Map<String, EscalationAction> actionDomainMap = new HashMap<String, EscalationAction>();
        Map<String, EscalationAction> actionMap = new HashMap<String, EscalationAction>();

        // If any of the actions are not created for a particular sam-server we
        // need to create them before creating associations
        Model[] models = modelRep.readModelsOfType( theDomainID, 134217728, ACTION_ATTRIDS );
        Model m = null;
        EscalationAction a = null;
        for( int i = 0; i < models.length; i++ )
        {
            m = models[i];
            m.setAttrColumnMap( ACTION_ACM );
            a = new EscalationAction( m );
            // The key is the unique ID with the domain ID appended as text, so action "abc" in
            // domain 7 is stored under "abc7" and found again below as al.getActionUID() +
            // domainID.
            actionDomainMap.put( a.getUniqueID() + m.getMH().getModelDomainID(), a );
            actionMap.put( a.getUniqueID(), a ); // use this just to check if
                                                 // the action exists,
                                                 // don't use MH
        }

        // Domain 0 expands to all landscapes; any other value targets that one domain.
        long[] domainIDs = null;
        if( theDomainID != 0 )
            domainIDs = new long[] { theDomainID };
        else
            domainIDs = LandscapeUtils.getAllLandscapes();

        // Requests go into one list in order, and for each domain the action creates come before
        // the policy create.
        List createReqList = new ArrayList( domainIDs.length );

        for( int j = 0; j < domainIDs.length; j++ )
        {
            long domainID = domainIDs[j];

            // If any of the actions are not created for a particular
            // sam-server we need to create them before creating associations
            Set<EscalationActionLink> actionLinks = policy.getActionLinks();
            String key = null;
            if( actionLinks != null )
            {
                for( EscalationActionLink al : actionLinks )
                {
                    key = al.getActionUID() + domainID;
                    a = actionDomainMap.get( key );
                    // The action is missing in this domain; if it is known in another domain, a
                    // copy of it is queued with a fresh created time and creator. An unknown
                    // action UID is skipped.
                    if( a == null )
                    { // if a==null then the action was not created on domainID
                        a = actionMap.get( al.getActionUID() );
                        if( a != null )
                        {
                            a.setCreatedTime( new Date() );
                            a.setCreatedBy( user );
                            createReqList.add( new ModelCreateRequest( 134217728, domainID, a.toAttributeList() ) );
                        }
                    }
                }
            }

            // The same attribute list is used for every domain, so all copies share the policy's
            // unique ID.
            createReqList.add( new ModelCreateRequest( 67108864, domainID, policy.toAttributeList() ) );
        }

        // All actions and policies for all domains are sent in one request.
        ModelActionResults mar = modelRep.createModels( createReqList, userSec, "sam", "manage-policies" );
        ModelActionResults r = null;
        // The first result that carries a handle sets the escalation ID and gets the one audit
        // record; the break stops there, so a policy created in several domains is audited once.
        // That first handle can belong to an action created in this batch rather than the policy.
        for( int i = 0; i < mar.size(); i++ )
        {
            r = (ModelActionResults) mar.get( i );
            if( r.getMH() != null )
            {
                policy.setEscalationID( r.getMH().getModelHandle() );

                String location = "OneClick Console : " + this.userSec.getUserName() + "@" + this.hostname;
                auditManager.clientWriteAuditRecord(12, policy.getName(), r.getMH().getModelID(), 0L,
                                            0, "Policy created", location,
                                            this.userSec.getUserName(), r.getMH().getModelDomainID(), this.appContext);                

                break;
            }
        }
        return makeErrorMsg( mar );
    }
    
    /**
     * Scans every cached policy's action links for the action's unique ID. This loads the policy
     * cache if it is not live and, since no listener is registered, leaves a purge scheduled.
     */
    public boolean hasAssociatedPolicy( EscalationAction escAction )
    {
        List<EscalationPolicy> policyList = getAllPolicies();
        Set<EscalationActionLink> actionLinks = null;
        EscalationPolicy p = null;
        EscalationActionLink al = null;
        for( Iterator it = policyList.iterator(); it.hasNext(); )
        {
            p = (EscalationPolicy) it.next();
            actionLinks = p.getActionLinks();
            if( actionLinks != null )
            {
                // Iterates over a copy of the link set, so the policy's own set is not traversed
                // directly.
                List<EscalationActionLink> list = new ArrayList<EscalationActionLink>( actionLinks );
                for( Iterator io = list.iterator(); io.hasNext(); )
                {
                    al = (EscalationActionLink) io.next();
                    if( al.getActionUID().equals( escAction.getUniqueID() ) )
                        return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Destroys every domain copy found for the policy in one call, then audits against the first
     * handle. Returns null on success or the joined error text.
     */
    public String deletePolicy( EscalationPolicy policy )
    {
        List<CsModelHandle> mhList = getPolicyMHList( policy );
        ModelActionResults mar = modelRep.destroyModels( mhList, userSec, "sam", "manage-policies" );
        
        CsModelHandle mh = mhList.get(0);// the audit record is written for the first MH only
        String location = "OneClick Console : " + this.userSec.getUserName() + "@" + hostname;
        auditManager.clientWriteAuditRecord(12, 
                policy.getName(), 
                mh.getModelID(), 
                0L, 
                1, 
                "Policy deleted", 
                location, 
                this.userSec.getUserName(), 
                mh.getModelDomainID(),
                this.appContext);

        return makeErrorMsg( mar );
    }

    /**************************************** Action Management **************************************************/

    private class ActionModelTypeListener implements ModelTypeListener
    {
        /**
         * Action-side listener with the same routing as PolicyModelTypeListener: adds, removals
         * and attribute changes go to actionCreated, actionDestroyed and actionChanged.
         */
        public void modelsAdded(int mtypeID, List<CsModelHandle> mhList)
        {
            Iterator<CsModelHandle> it = mhList.iterator();
            while (it.hasNext())
                actionCreated(it.next());
        }

        public void modelsRemoved(int mtypeID, List<CsModelHandle> mhList)
        {
            Iterator<CsModelHandle> it = mhList.iterator();
            while (it.hasNext())
                actionDestroyed(it.next());
        }

        /**
         * Accepts model type 134217728, the type id used for every action read, watch and create
         * in this class.
         */
        public boolean areYouInterestedInModelType(int mtypeID)
        {
            return mtypeID == 134217728;
        }

        public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue)
        {
            actionChanged(mh);
        }

        public boolean areYouInterested(CsModelHandle mh, Integer attrID)
        {
            return ACTION_ACM.getColumnIndex(attrID) >= 0;
        }
    }

    /**
     * Scheduled by checkActionCleanup and cancelled there when an action listener registers; when
     * it runs, purgeActions drops the action cache.
     */
    private class ActionPurgeTask extends TimerTaskEx
    {
        public void run()
        {
            purgeActions();
        }
    }

    /**
     * Keeps at most one action purge pending, following the same rules as checkPolicyCleanup,
     * under actionLock.
     */
    private void checkActionCleanup() {
		synchronized (this.actionLock) {
			if (this.actionListeners.size() == 0) {
				if (this.actionPurgeTask == null) {
					this.actionPurgeTask = new ActionPurgeTask();
					this.cleanupMgr.scheduleCleanUp(this.actionPurgeTask, PURGE_DELAY, false);
				}
			} else if (this.actionPurgeTask != null) {
				this.actionPurgeTask.cancel();
				this.actionPurgeTask = null;
			}
		}
	}
    
    /**
     * Rechecks the listener count under actionLock, then stops the action watch and empties both
     * action maps so that the next getAllActions reloads them.
     */
    private void purgeActions()
    {
        synchronized( actionLock )
        {
            if( actionListeners.size() == 0 )
            {
                if( actionMTListener != null )
                    modelRep.stopListening( actionMTListener );
                actionMTListener = null;
                synchronized( actionMap )
                {
                    actionMap.clear();
                    actionMHMap.clear();
                }
            }
        }
    }

    /**
     * Same snapshot-then-call pattern as notifyPolicyListeners; the raw set needs the array cast.
     */
    private void notifyActionListeners( final EscalationAction a, final int type )
    {
        EscalationActionListener[] l = null;
        synchronized( actionLock )
        {
            l = new EscalationActionListener[actionListeners.size()];
            l = (EscalationActionListener[]) actionListeners.toArray( l );
        }
        for( int i = 0; i < l.length; i++ )
        {
            try
            {
                if( type == CREATED )
                    l[i].actionCreated( a );
                else if( type == DESTROYED )
                    l[i].actionDestroyed( a );
                else
                    l[i].actionChanged( a );
            }
            catch( Throwable e )
            {
                ErrorLog.logException( "", e, true );
            }
        }
    }

    /**
     * Reads the new action on a pool thread and updates the cache on the Swing event thread. A
     * second domain copy with a known unique ID only adds its handle, so CREATED is sent once per
     * action.
     */
    private void actionCreated( final CsModelHandle mh )
    {
        ThreadPool.addToGlobalQueue( new ThreadTask()
        {
            public void performTask()
            {
                final EscalationAction a = getAction( mh, actionMTListener );
                SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        if( actionMTListener != null )
                        {
                            boolean notify = false;
                            synchronized( actionMap )
                            {
                                if( !actionMap.containsKey( a.getUniqueID() ) )
                                {
                                    actionMap.put( a.getUniqueID(), a );
                                    notify = true;
                                }
                                actionMHMap.put( mh, a.getUniqueID() );
                            }
                            if( notify )
                                notifyActionListeners( a, CREATED );

                            modelRep.enableListener( actionMTListener );
                        }
                    }
                } );
            }

            public String getName()
            {
                return "actionCreated";
            }
        } );
    }

    /**
     * The action leaves the cache, and DESTROYED is sent, only when its last handle is removed;
     * the handle's model registration is dropped in every case.
     */
    private void actionDestroyed( CsModelHandle mh )
    {
        if( actionMTListener != null )
        {
            EscalationAction removed = null;
            synchronized( actionMap )
            {
                String uid = actionMHMap.remove( mh );
                if( uid != null )
                {
                    boolean remove = true;
                    Iterator it = actionMHMap.values().iterator();
                    while( it.hasNext() )
                    {
                        String id = (String) it.next();
                        if( id.equals( uid ) )
                        {
                            remove = false;
                            break;
                        }
                    }
                    if( remove )
                        removed = actionMap.remove( uid );
                }
            }
            if( removed != null )
                notifyActionListeners( removed, DESTROYED );
            modelRep.stopListening( mh, actionMTListener );
        }
    }

    /**
     * Rereads the action by handle number and replaces the cached entry for its unique ID, then
     * sends CHANGED on the event's own thread.
     */
    private void actionChanged( CsModelHandle mh )
    {
        if( actionMTListener != null )
        {
            EscalationAction a = getAction( mh.getModelHandle() );
            synchronized( actionMap )
            {
                actionMap.put( a.getUniqueID(), a );
            }
            notifyActionListeners( a, CHANGED );
        }
    }

    /**
     * Removing the last action listener schedules the action purge; null is ignored.
     */
    public void removeEscalationActionListener( EscalationActionListener l )
    {
        if( l != null )
        {
            synchronized( actionLock )
            {
                actionListeners.remove( l );
                checkActionCleanup();
            }
        }
    }

    /**
     * Loads the service cache on first use and returns a copy of the known names. Unlike the
     * policy and action caches, it has no purge path, so once loaded the watch stays active.
     */
    public List<String> getAllServices()
    {
        synchronized( serviceLock )
        {
            if( serviceMTListener == null )
                readAllServices();
            synchronized( serviceMap )
            {
                return new ArrayList<String>( serviceMap.keySet() );
            }
        }
    }

    /**
     * Uses raw List parameters and casts each element to CsModelHandle; events go to
     * serviceCreated, serviceDestroyed and serviceChanged.
     */
    private class ServiceModelTypeListener implements ModelTypeListener
    {
        public void modelsAdded( int mtypeID, List mhList )
        {
            Iterator it = mhList.iterator();
            while( it.hasNext() )
                serviceCreated( (CsModelHandle) it.next() );
        }

        public void modelsRemoved( int mtypeID, List mhList )
        {
            Iterator it = mhList.iterator();
            while( it.hasNext() )
                serviceDestroyed( (CsModelHandle) it.next() );
        }

        public boolean areYouInterestedInModelType( int mtypeID )
        {
            // Only model type 5 is accepted, the same type passed to watchModelsOfType in
            // readAllServices.
            return mtypeID == 5;
        }

        public void attributeChanged( CsModelHandle mh, int attrID, Object prevValue, Object newValue )
        {
            serviceChanged( mh );
        }

        public boolean areYouInterested( CsModelHandle mh, Integer attrID )
        {
            return SERVICE_ACM.getColumnIndex( attrID ) >= 0;
        }
    }

    /**
     * Called under serviceLock with a null serviceMTListener; it fills both maps from all type-5
     * models and only then enables the listener.
     */
    private void readAllServices()
    {
        serviceMHMap.clear();
        serviceMap.clear();
        serviceMTListener = new ServiceModelTypeListener();
        Model[] models = modelRep.watchModelsOfType( 5, SERVICE_ATTRIDS, serviceMTListener );
        Model m = null;
        for( int i = 0; i < models.length; i++ )
        {
            m = models[i];
            m.setAttrColumnMap( SERVICE_ACM );
            String name = (String) m.getValueByAttrID( AttributeID.MODEL_NAME );
            // When two services share a name, the one read later overwrites the serviceMap entry,
            // while both handles stay in serviceMHMap.
            serviceMap.put( name, m.getMH() );
            serviceMHMap.put( m.getMH(), name );
        }
        modelRep.enableListener( serviceMTListener );
    }

    /**
     * Reads only the model name; a non-null listener also registers for that model's changes, as
     * serviceCreated does.
     */
    private String getService( CsModelHandle mh, ModelListener l )
    {
        Model m = modelRep.getModel( mh, SERVICE_ATTRIDS, l );
        m.setAttrColumnMap( SERVICE_ACM );
        String name = (String) m.getValueByAttrID( AttributeID.MODEL_NAME );

        return name;
    }

    public String getService( CsModelHandle mh )
    {
        return getService( mh, null );
    }

    /**
     * Without a listener, the call loads the action cache and schedules a purge, so the cache
     * lives about PURGE_DELAY after the last listener-free call.
     */
    public List<EscalationAction> getAllActions()
    {
        return getAllActions( null );
    }

    /**
     * Same flow as the private getAllPolicies with domain 0: register the listener, load lazily,
     * adjust the purge state, and return one action per unique ID.
     */
    public List<EscalationAction> getAllActions( EscalationActionListener l )
    {
        synchronized( actionLock )
        {
            if( l != null )
                actionListeners.add( l );
            if( actionMTListener == null )
                readAllActions();
            checkActionCleanup();
            synchronized( actionMap )
            {
                return new ArrayList<EscalationAction>( actionMap.values() );
            }
        }
    }

    /**
     * Fills the action cache from all action models, keyed by unique ID; unlike readAllPolicies,
     * it does not skip models with a null ID. The last model read for an ID becomes the cached
     * object.
     */
    private void readAllActions()
    {
        actionMHMap.clear();
        actionMap.clear();
        actionMTListener = new ActionModelTypeListener();
        Model[] models = modelRep.watchModelsOfType( 134217728, ACTION_ATTRIDS, actionMTListener );
        Model m = null;
        EscalationAction a = null;
        for( int i = 0; i < models.length; i++ )
        {
            m = models[i];
            m.setAttrColumnMap( ACTION_ACM );
            a = new EscalationAction( m );
            actionMap.put( a.getUniqueID(), a );
            actionMHMap.put( m.getMH(), a.getUniqueID() );
        }
        modelRep.enableListener( actionMTListener );
    }

    /**
     * Column map is attached before EscalationAction reads values; a non-null listener registers
     * for the model's changes.
     */
    private EscalationAction getAction( CsModelHandle mh, ModelListener l )
    {
        Model m = modelRep.getModel( mh, ACTION_ATTRIDS, l );
        m.setAttrColumnMap( ACTION_ACM );
        return new EscalationAction( m );
    }

    /**
     * Direct repository read by handle number, bypassing the cache and with no listener.
     */
    public EscalationAction getAction( long actionID )
    {
        return getAction( new CsModelHandle( actionID ), null );
    }

    /**
     * Every domain copy of the action, taken from the cache when it is live, otherwise read from
     * the repository; an empty cached result is returned without a fallback read.
     */
    private List<CsModelHandle> getActionMHList( EscalationAction action )
    {
        List<CsModelHandle> mhList = null;
        synchronized( actionLock )
        {
            if( actionMTListener != null )
            {
                mhList = new ArrayList<CsModelHandle>();
                EscalationAction p = null;
                synchronized( actionMap )
                {
                    for( Iterator<Map.Entry<CsModelHandle, String>> it = actionMHMap.entrySet().iterator(); it.hasNext(); )
                    {
                        Map.Entry<CsModelHandle, String> e = it.next();
                        p = actionMap.get( e.getValue() );
                        if( p != null && p.getUniqueID().equals( action.getUniqueID() ) )
                            mhList.add( e.getKey() );
                    }
                }
            }
        }
        if( mhList == null )
            mhList = readActionMHList( action );
        return mhList;
    }

    /**
     * Writes the action to all its domain copies after stamping the modified time, then audits
     * against the first handle with text cut to 240 characters. Returns null on success or the
     * joined error text.
     */
    public String saveAction( EscalationAction action )
    {
        action.setModifiedTime( new Date() );
        List<CsModelHandle> mhList = getActionMHList( action );
        ModelActionResults mar = modelRep.writeModelsSync( mhList, action.toAttributeList(), "sam", "manage-policies" );
        
        CsModelHandle mh = mhList.get(0); // the audit record is written for the first MH only
        String location = "OneClick Console : " + this.userSec.getUserName() + "@" + hostname; 
        String attrs = action.toAttributeList().toString();
        auditManager.clientWriteAuditRecord(13, 
                action.getName(), 
                mh.getModelID(), 
                0L, 
                2, 
                "Policy update - " + attrs.substring( 0, Math.min( 240, attrs.length() ) ), // limit
                                                                                            // the
                                                                                            // length
                location,
                this.userSec.getUserName(),
                mh.getModelDomainID(),
                this.appContext);
        
        return makeErrorMsg( mar );
    }

    /**
     * Creates the action in theDomainID, or in every landscape when it is 0, using one shared
     * attribute list so that all copies carry the same unique ID. The escalation ID is set from
     * the first created handle.
     */
    public String createAction( EscalationAction action, long theDomainID )
    {
        if( action.getUniqueID() == null )
            action.setUniqueID( UUID.randomUUID().toString() );

        action.setCreatedTime( new Date() );

        String user = DefaultApplicationContext.getGlobalParameter( "user.name" );
        try
        {
            user = user + "@" + java.net.InetAddress.getLocalHost().getHostName();
        }
        catch( java.net.UnknownHostException e )
        {
        }
        action.setCreatedBy( user );

        long[] domainIDs = null;
        if( theDomainID != 0 )
            domainIDs = new long[] { theDomainID };
        else
            domainIDs = LandscapeUtils.getAllLandscapes();

        // One create request per domain, all sent in one batch below.
        List createReqList = new ArrayList( domainIDs.length );
        long domainID;
        for( int i = 0; i < domainIDs.length; i++ )
        {
            domainID = domainIDs[i];
            createReqList.add( new ModelCreateRequest( 134217728, domainID, action.toAttributeList() ) );
        }

        ModelActionResults mar = modelRep.createModels( createReqList, userSec, "sam", "manage-policies" );
        ModelActionResults r = null;
        // Only the first result with a handle sets the action ID and writes the audit record.
        for( int i = 0; i < mar.size(); i++ )
        {
            r = (ModelActionResults) mar.get( i );
            if( r.getMH() != null )
            {
                action.setActionID( r.getMH().getModelHandle() );
                
                String location = "OneClick Console : " + this.userSec.getUserName() + "@" + this.hostname;
                auditManager.clientWriteAuditRecord(13, 
                        action.getName(), 
                        r.getMH().getModelID(), 
                        0L, 
                        0, 
                        "Action created", 
                        location, 
                        this.userSec.getUserName(), 
                        r.getMH().getModelDomainID(),
                        this.appContext);
                
                break;
            }
        }
        return makeErrorMsg( mar );
    }

    /**
     * Destroys all domain copies of the action and writes one audit record against the first
     * handle.
     */
    public String deleteAction( EscalationAction action )
    {
        List<CsModelHandle> mhList = getActionMHList( action );
        ModelActionResults mar = modelRep.destroyModels( mhList, userSec, "sam", "manage-policies" );
        
        CsModelHandle mh = mhList.get(0);// the audit record is written for the first MH only
        String location = "OneClick Console : " + this.userSec.getUserName() + "@" + hostname;
        auditManager.clientWriteAuditRecord(13, 
                action.getName(), 
                mh.getModelID(), 
                0L,
                1,
                "Action deleted",
                location,
                this.userSec.getUserName(),
                mh.getModelDomainID(),
                this.appContext);
        
        
        return makeErrorMsg( mar );
    }
    
    /**
     * Moves the default flag to the given action. If there is no current default, the new one is
     * only flagged; if it already is the default, nothing is written. Otherwise the old default is
     * cleared and saved before the new one is flagged and saved, so there is a brief window with
     * no default.
     */
    public void setDefaultAction(long actionId)
    {
        EscalationAction currentDefault = getDefaultAction();
        EscalationAction newDefault = getAction(actionId);
        
        if(currentDefault == null)
        {
            newDefault.setIsDefaultAction(true);
            this.saveAction(newDefault);
        }
        else
        { //we have a current default action
            // Compared by action ID, so the same action held as a different object still counts as
            // unchanged.
            if(actionId == currentDefault.getActionID())
                return; //nothing has changed, exit quickly
            else
            {
                currentDefault.setIsDefaultAction(false);
                this.saveAction(currentDefault);
                newDefault.setIsDefaultAction(true);
                this.saveAction(newDefault);
            }
        }
    }
    
    /**
     * Returns the first flagged action in cache order; since the cache is a hash map, which one is
     * found is not fixed if several carry the flag.
     */
    public EscalationAction getDefaultAction()
    {
        List<EscalationAction> allActions = this.getAllActions();
        
        for(int i=0; i<allActions.size(); i++)
        {
            EscalationAction a = allActions.get(i);
            
            if(a.getIsDefaultAction() == true)
                return a;
        }
        
        return null;
    }
    
    /**
     * Same steps as setDefaultAction(long), but the current default is looked up within the given
     * action type, so each type can have its own default.
     */
    public void setDefaultAction(EscalationAction.ActionType actionType, long actionId)
    {
        EscalationAction currentDefault = getDefaultAction(actionType);
        EscalationAction newDefault = getAction(actionId);
        
        if(currentDefault == null)
        {
            newDefault.setIsDefaultAction(true);
            this.saveAction(newDefault);
            // The new default is also written into the cache at once, so a following
            // getDefaultAction sees the flag without waiting for the repository's change event.
            actionMap.put(newDefault.getUniqueID(), newDefault);
        }
        else
        { //we have a current default action
            if(actionId == currentDefault.getActionID())
                return; //nothing has changed, exit quickly
            else
            {
                currentDefault.setIsDefaultAction(false);
                this.saveAction(currentDefault);
                newDefault.setIsDefaultAction(true);
                this.saveAction(newDefault);
                actionMap.put(newDefault.getUniqueID(), newDefault);
            }
        }
    }
    
    /**
     * The first cached action of the given type whose default flag is set; null when there is
     * none.
     */
    public EscalationAction getDefaultAction(EscalationAction.ActionType actionType)
    {
        List<EscalationAction> allActions = this.getAllActions();
        
        for(int i=0; i<allActions.size(); i++)
        {
            EscalationAction a  = allActions.get(i);
            
            if(a.getActionType().equals(actionType) && a.getIsDefaultAction() == true)
                return a;                
        }
        
        return null;
    }

    /**
     * Fetches history records over HTTP with the request object. On failure it returns null and,
     * when a holder is given, puts the error text into it.
     */
    public List<ActionHistoryRecord> getActionHistory(ActionHistoryRequest req, StringHolder error)
    {
        List<ActionHistoryRecord> retList = null;
        try {
            MutableInt status = new MutableInt(0);
            String request = "common/getActionHistory";
            // The status receives the outcome; a null result means the call did not return a list.
            retList = (List<ActionHistoryRecord>) HttpUtils.getObject(request, req, status, true);
            // Error text is derived from the status only when no list came back; a caller passing
            // a null holder gets no text.
            if (retList == null && error != null)
                error.value = HttpUtils.getErrorText(status);
        } catch (Throwable e) {
            // Any throwable, including a failed cast of the result, is turned into text instead of
            // propagating.
            if (error != null)
                error.value = HttpUtils.getExceptionText(e);
        }
        return retList;
    }
    /**************************************** Service Management **************************************************/

    private void serviceCreated( final CsModelHandle mh )
    {
        // Reads the service name on a pool thread and updates the maps on the Swing event thread.
        // An existing entry for the name is kept, so a second service with the same name only adds
        // its handle mapping. No service listeners are notified.
        ThreadPool.addToGlobalQueue( new ThreadTask()
        {
            public void performTask()
            {
                final String serviceName = getService( mh, serviceMTListener );
                SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        if( serviceMTListener != null )
                        {
                            synchronized( serviceMap )
                            {
                                if( !serviceMap.containsKey( serviceName ) )
                                {
                                    serviceMap.put( serviceName, mh );
                                }
                                serviceMHMap.put( mh, serviceName );
                            }

                            modelRep.enableListener( serviceMTListener );
                        }
                    }
                } );
            }

            public String getName()
            {
                return "serviceCreated";
            }
        } );
    }

    /**
     * Removes the handle and drops the name from serviceMap only when no other handle still
     * carries it, then removes the model's listener registration.
     */
    private void serviceDestroyed( CsModelHandle mh )
    {
        if( serviceMTListener != null )
        {
            CsModelHandle removed = null;
            synchronized( serviceMap )
            {
                // uid here holds a service name, since serviceMHMap maps handles to names.
                String uid = serviceMHMap.remove( mh );
                if( uid != null )
                {
                    boolean remove = true;
                    Iterator it = serviceMHMap.values().iterator();
                    while( it.hasNext() )
                    {
                        String id = (String) it.next();
                        if( id.equals( uid ) )
                        {
                            remove = false;
                            break;
                        }
                    }
                    if( remove )
                        removed = serviceMap.remove( uid );
                }
            }
            modelRep.stopListening( mh, serviceMTListener );
        }
    }

    /**
     * Rereads the name and points it at this handle; the entry under the service's previous name
     * is not removed here.
     */
    private void serviceChanged( CsModelHandle mh )
    {
        if( serviceMTListener != null )
        {
            String serviceName = getService( mh );
            synchronized( serviceMap )
            {
                serviceMap.put( serviceName, mh );
            }
        }
    }

    /**
     * Associations where mh is the right side (the policy), keeping only those of the given type
     * whose right model ID is not 0.
     */
    public List<ServicePolicyAssociation> getAssociationsByPolicyType( CsModelHandle mh, int assocType )
    {

        Association[] assocs = relationRep.getAssociations( Association.SERVICE_ESC_POLICY_REL_ID, mh, Side.RIGHT_SIDE, null );
        List<ServicePolicyAssociation> assocList = new ArrayList<ServicePolicyAssociation>();
        for( int i = 0; i < assocs.length; i++ )
        {
            ServicePolicyAssociation policyAssoc = (ServicePolicyAssociation) assocs[i];
            // Right model ID 0 marks the global association written by
            // createOrUpdateGlobalAssociation, so it is excluded here.
            if( policyAssoc.getRightMH().getModelID() != 0 && policyAssoc.getType() == assocType )
                assocList.add( (ServicePolicyAssociation) assocs[i] );
        }
        return assocList;
    }

    /**
     * Associations where mh is the left side, filtered to the given type and to a non-zero left
     * model ID.
     */
    public List<ServicePolicyAssociation> getAssociationsByModelType( CsModelHandle mh, int assocType )
    {

        Association[] assocs = relationRep.getAssociations( Association.SERVICE_ESC_POLICY_REL_ID, mh, Side.LEFT_SIDE, null );
        List<ServicePolicyAssociation> assocList = new ArrayList<ServicePolicyAssociation>();
        for( int i = 0; i < assocs.length; i++ )
        {
            ServicePolicyAssociation policyAssoc = (ServicePolicyAssociation) assocs[i];
            if( policyAssoc.getLeftMH().getModelID() != 0 && policyAssoc.getType() == assocType )
                assocList.add( (ServicePolicyAssociation) assocs[i] );
        }
        return assocList;
    }

    /**
     * All real policy associations of a left-side model: every association except the global one,
     * whose right model ID is 0, regardless of type.
     */
    public List<ServicePolicyAssociation> getAssociatedPolicies( CsModelHandle mh )
    {

        Association[] assocs = relationRep.getAssociations( Association.SERVICE_ESC_POLICY_REL_ID, mh, Side.LEFT_SIDE, null );
        List<ServicePolicyAssociation> assocList = new ArrayList<ServicePolicyAssociation>();
        for( int i = 0; i < assocs.length; i++ )
        {
            ServicePolicyAssociation policyAssoc = (ServicePolicyAssociation) assocs[i];
            if( policyAssoc.getRightMH().getModelID() != 0 )
                assocList.add( (ServicePolicyAssociation) assocs[i] );
        }
        return assocList;
    }

    /**
     * Reads the apply-global flag from the model's global association, the one whose right model
     * ID is 0. A null handle, or a model with no such association, yields true.
     */
    public boolean getGlobalFlag( CsModelHandle mh )
    {
    	if( mh == null )
    		return( true );
    	
        // the mh might be null in some cases, then get out quickly
        Association[] assocs = relationRep.getAssociations( Association.SERVICE_ESC_POLICY_REL_ID, mh, Side.LEFT_SIDE, null );
        for( int i = 0; i < assocs.length; i++ )
        {
            ServicePolicyAssociation policyAssoc = (ServicePolicyAssociation) assocs[i];
            // Only the first global association found is read.
            if( policyAssoc.getRightMH().getModelID() == 0 )
                return policyAssoc.getApplyGlobalPolicy();
        }
        return true;
    }

    /**
     * Sets the apply-global flag by destroying any existing global association and then creating a
     * new one with the new flag, even when none existed before. Returns destroy errors followed by
     * create errors; the list is empty when both succeed.
     */
    public List<String> createOrUpdateGlobalAssociation( CsModelHandle mh, boolean applyGlobal )
    {
    	List<String> errorList = new ArrayList<String>();
        List<String> errorList2 = new ArrayList<String>();

        // Model ID 0 with the policy model type stands for the global policy marker on the right
        // side of the association.
        CsModelHandle policyMH = new CsModelHandle( 0 );
        policyMH.setMTypeID( 67108864 );

        List<ServicePolicyAssociation> assocList = new ArrayList<ServicePolicyAssociation>( 1 );

        Association[] assocs = relationRep.getAssociations( Association.SERVICE_ESC_POLICY_REL_ID, mh, Side.LEFT_SIDE, null );

        ServicePolicyAssociation policyAssoc = null;
        boolean found = false;
        // Skips every real policy association and acts only on the first one pointing at model 0.
        for( Association a : assocs )
        {
            policyAssoc = (ServicePolicyAssociation) a;
            if( policyAssoc.getRightMH().getModelID() != 0 )
                continue;
            found = true;
            // we need to remove the assoc
            policyAssoc.setApplyGlobalPolicy( applyGlobal );
            assocList.add( policyAssoc );
            // The destroy results are matched against assocList by parseAssociationActionResult to
            // collect error texts.
            AssociationActionResult aar = relationRep.destroyAssociation( policyAssoc, userSec, null, "sam", "manage-policies" );
            ActionUtils.parseAssociationActionResult( aar, assocList, errorList, Side.RIGHT_SIDE );
            break;
        }

        // A fresh list is used, so the create results are parsed against the new association only.
        assocList = new ArrayList<ServicePolicyAssociation>( 1 );
        policyAssoc = new ServicePolicyAssociation( Association.SERVICE_ESC_POLICY_REL_ID, mh, policyMH );
        policyAssoc.setApplyGlobalPolicy( applyGlobal );
        assocList.add( policyAssoc );
        // The create always runs, whether or not the destroy step found or removed anything.
        AssociationActionResult aar = relationRep.createAssociations( assocList, userSec, "sam", "manage-policies" );
        ActionUtils.parseAssociationActionResult( aar, assocList, errorList2, Side.RIGHT_SIDE );

        // add the two lists
        errorList.addAll(errorList2);
        
        // Callers get one list, with destroy errors first.
        return( errorList );
    }
    
    /**
     * Brings a policy's service associations in line with the given service names. Each known
     * service is checked: an associated service that is not wanted is unlinked, and a wanted one
     * not yet linked is linked. Example: current {S1, S2}, new {S2, S3}: S1 is destroyed, S3
     * created, S2 left alone. Names that are not known services are ignored.
     */
    public List<String> createOrUpdateServiceAssociations( List<String> newServices, CsModelHandle policyMh )
    {
        List<String> errorList = new ArrayList<String>();
        
        // Type 0 selects service associations in getAssocMHList; queue associations use 1.
        int assocType = 0;  //AssociationTypeID for Policy-Service association.
        
        //Check if ANY current Services
        List<CsModelHandle> currentServices = getAssocMHList( policyMh.getModelHandle(), assocType );
        //Get All Services
        List<String> allServices = getAllServices();
        
        if ((allServices.size() == 0) || (policyMh == null))
            return(errorList);
        
        //Check to see if ServicePolicyAssociation should be created or deleted
        Iterator allIt = allServices.iterator();
        while( allIt.hasNext() )
        {
            String aService = (String) allIt.next();
            CsModelHandle serviceId = serviceMap.get( aService );
            // Membership is tested by handle equality against the current list and by name against
            // the requested list; services in both, or in neither, need no call.
            if( currentServices.contains( serviceId ) && (!newServices.contains(aService)) )
            {
                //DELETE POLICY ASSOCIATION
                ServicePolicyAssociation a = new ServicePolicyAssociation( Association.SERVICE_ESC_POLICY_REL_ID, serviceId, policyMh );
                AssociationActionResult aar = relationRep.destroyAssociation( a, userSec, "sam", "manage-policies" );
                if( aar.errorList != null )
                    errorList.addAll( aar.errorList );
            }
            else if( (!currentServices.contains(serviceId)) && newServices.contains(aService) )
            {
                //CREATE POLICY ASSOCIATION
                ServicePolicyAssociation a = new ServicePolicyAssociation( Association.SERVICE_ESC_POLICY_REL_ID, serviceId, policyMh );
                AssociationActionResult aar = relationRep.createAssociation( a, userSec, "sam", "manage-policies" );
                if( aar.errorList != null )
                    errorList.addAll( aar.errorList );
            }
        }
        
        
        
        return( errorList );
    }
    
    /**
     * Same reconciliation as for services, over all alert queues from the queue manager and with
     * association type 1; queues are compared by handle built from the queue ID and requested by
     * queue name.
     */
    public List<String> createOrUpdateAlertQueueAssociations( List<String> newQueues, CsModelHandle policyMh )
    {
        List<String> errorList = new ArrayList<String>();
        
        int assocType = 1;  //AssociationTypeID for Policy-Queue association
        
        //Check if ANY current queues
        List<CsModelHandle> currentQueues = getAssocMHList( policyMh.getModelHandle(), assocType );
        //Get All Queues
        List<AlertQueue> allQueues = alertQueueManager.getAllQueues();

        if ((allQueues.size() == 0) || (policyMh == null))
            return(errorList);
        
        //Check to see if ServicePolicyAssociation should be created or deleted
        Iterator allIt = allQueues.iterator();
        while( allIt.hasNext() )
        {
            AlertQueue aAlertQueue = (AlertQueue) allIt.next();
            // The queue ID is wrapped as a model handle so it can be compared with the left-side
            // handles returned by getAssocMHList.
            CsModelHandle queueId = new CsModelHandle( aAlertQueue.getQueueID() );
            if( currentQueues.contains(queueId) && (!newQueues.contains(aAlertQueue.getQueueName())) )
            {
                //DELETE POLICY ASSOCIATION
                ServicePolicyAssociation a = new ServicePolicyAssociation( Association.SERVICE_ESC_POLICY_REL_ID, queueId, policyMh );
                AssociationActionResult aar = relationRep.destroyAssociation( a, userSec, "sam", "manage-policies" );
                if( aar.errorList != null )
                    errorList.addAll( aar.errorList );
            }
            else if( (!currentQueues.contains(queueId)) && newQueues.contains(aAlertQueue.getQueueName()) )
            {
                //CREATE POLICY ASSOCIATION
                ServicePolicyAssociation a = new ServicePolicyAssociation( Association.SERVICE_ESC_POLICY_REL_ID, queueId, policyMh );
                AssociationActionResult aar = relationRep.createAssociation( a, userSec, "sam", "manage-policies" );
                if( aar.errorList != null )
                    errorList.addAll( aar.errorList );
            }
        }
        
        
        return( errorList );
    }

    /**
     * Links one model on the left to each listed policy with the given apply-global flag in a
     * single create call; an empty list returns no errors without calling the repository.
     */
    public List<String> createPolicyAssociations( CsModelHandle mh, List<CsModelHandle> policyMHList, boolean applyGlobal )
    {
        List<String> errorList = new ArrayList<String>();
        if( policyMHList.size() == 0 )
            return( errorList );

        List<ServicePolicyAssociation> assocList = new ArrayList<ServicePolicyAssociation>( policyMHList.size() );
        ServicePolicyAssociation a = null;

        Iterator<CsModelHandle> it = policyMHList.iterator();
        while( it.hasNext() )
        {
            CsModelHandle pmh = it.next();
            a = new ServicePolicyAssociation( Association.SERVICE_ESC_POLICY_REL_ID, mh, pmh );
            a.setApplyGlobalPolicy( applyGlobal );
            assocList.add( a );
        }

        // Errors are gathered per association by matching the results against assocList.
        AssociationActionResult aar = relationRep.createAssociations( assocList, userSec, "sam", "manage-policies" );
        ActionUtils.parseAssociationActionResult( aar, assocList, errorList, Side.RIGHT_SIDE );
        return( errorList );
    }

    /**
     * Unlinks the model from each listed policy in one destroy call; an empty list returns at once
     * with no errors.
     */
    public List<String> deletePolicyAssociations( CsModelHandle mh, List<CsModelHandle> policyMHList )
    {
        List<String> errorList = new ArrayList<String>();
        if( policyMHList.size() == 0 )
            return( errorList );
        
        List<ServicePolicyAssociation> assocList = new ArrayList<ServicePolicyAssociation>( policyMHList.size() );
        ServicePolicyAssociation a = null;

        Iterator<CsModelHandle> it = policyMHList.iterator();
        while( it.hasNext()  )
        {
            CsModelHandle pmh = it.next();
            a = new ServicePolicyAssociation( Association.SERVICE_ESC_POLICY_REL_ID, mh, pmh );
            assocList.add( a );
        }

        AssociationActionResult aar = relationRep.destroyAssociations( assocList, userSec, "sam", "manage-policies" );
        ActionUtils.parseAssociationActionResult( aar, assocList, errorList, Side.RIGHT_SIDE );
        return( errorList );
    }

    /**
     * Like createPolicyAssociations but sent through writeAssociations, carrying the apply-global
     * flag for every listed policy in one call.
     */
    public List<String> writePolicyAssociations( CsModelHandle mh, List<CsModelHandle> policyMHList, boolean applyGlobal )
    {
        List<String> errorList = new ArrayList<String>();
        if( policyMHList.size() == 0 )
            return( errorList );

        List<Association> assocList = new ArrayList<Association>( policyMHList.size() );
        ServicePolicyAssociation a = null;

        Iterator<CsModelHandle> it = policyMHList.iterator();
        while (it.hasNext())
        {
            CsModelHandle pmh = it.next();
            a = new ServicePolicyAssociation( Association.SERVICE_ESC_POLICY_REL_ID, mh, pmh );
            a.setApplyGlobalPolicy( applyGlobal );
            assocList.add( a );
        }

        AssociationActionResult aar = relationRep.writeAssociations( assocList, userSec, null, "sam", "manage-policies" );
        ActionUtils.parseAssociationActionResult( aar, assocList, errorList, Side.RIGHT_SIDE );
        return( errorList );
    }

    /**
     * Dumps both caches and their listener sets for diagnosis; each section is built under that
     * cache map's monitor.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder( 500 );
        // The policy section also lists the policy listeners, one line each with class name and
        // identity hash.
        synchronized( policyMap )
        {
            buf.append( "Policies: " + policyMap.size() + "\n-------------\n\n" );
            for( Iterator<Map.Entry<String, EscalationPolicy>> it = policyMap.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<String, EscalationPolicy> e = it.next();
                EscalationPolicy p = e.getValue();
                buf.append( p.getName() + ":\n" );
                buf.append( "  Desc: " + p.getDescription() + "\n" );
                buf.append( "  Unique ID: " + p.getUniqueID() + "\n" );
                buf.append( "  Class ID: " + p.getClassID() + "\n" );
                buf.append( "  Enabled: " + p.getEnabled() + "\n" );
                buf.append( "  RootCause: " + p.getRootCause() + "\n" );
                buf.append( "  Symptom: " + p.getSymptom() + "\n" );
                buf.append( "  ServiceAlarm: " + p.getServiceAlarm() + "\n" );
                buf.append( "  InfrastructureAlarm: " + p.getInfrastructureAlarm() + "\n" );
                buf.append( "  MaintenanceMode: " + p.getMaintenanceMode() + "\n" );
                buf.append( "  XmlPolicyString: " + p.getXmlPolicyString() + "\n" );
                buf.append( "  DrlPolicyString: " + p.getDrlPolicyString() + "\n" );
                buf.append( "\n\n" );
            }
            buf.append( "Policies By MH\n-------------\n\n" );
            for( Iterator<Map.Entry<CsModelHandle, String>> it = policyMHMap.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<CsModelHandle, String> e = it.next();
                buf.append( e.getKey() + ": " + e.getValue() + "\n" );
            }
            buf.append( "\nPolicy Listeners\n-------------\n\n" );
            for( Iterator it = policyListeners.iterator(); it.hasNext(); )
            {
                Object l = it.next();
                buf.append( l.getClass().getName() + "@" + System.identityHashCode( l ) + "\n" );
            }
        }

        // The action section follows the same layout: the actions, their handle mappings, then the
        // registered action listeners.
        synchronized( actionMap )
        {
            buf.append( "\nActions: " + actionMap.size() + "\n-------------\n\n" );
            for( Iterator<Map.Entry<String, EscalationAction>> it = actionMap.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<String, EscalationAction> e = it.next();
                EscalationAction a = e.getValue();
                buf.append( a.getName() + ":\n" );
                buf.append( "  Desc: " + a.getDescription() + "\n" );
                buf.append( "  Unique ID: " + a.getUniqueID() + "\n" );
                buf.append( "  Action Type: " + a.getActionType() + "\n" );
                buf.append( "  Action Data: " + a.getActionData() + "\n" );
                buf.append( "  Action Message: " + a.getActionMessage() + "\n" );
                buf.append( "\n\n" );
            }
            buf.append( "Actions By MH\n-------------\n\n" );
            for( Iterator<Map.Entry<CsModelHandle, String>> it = actionMHMap.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<CsModelHandle, String> e = it.next();
                buf.append( e.getKey() + ": " + e.getValue() + "\n" );
            }
            buf.append( "\nAction Listeners\n-------------\n\n" );
            for( Iterator it = actionListeners.iterator(); it.hasNext(); )
            {
                Object l = it.next();
                buf.append( l.getClass().getName() + "@" + System.identityHashCode( l ) + "\n" );
            }
        }
        
        return buf.toString();
    }

}
