/*
 * Server stand-in: the server-side configuration of one client's data model on the poll feed
 * (one subclass per data model name the console registers). It keeps what the client asked for
 * and picks, from each store change, what goes into that client's pending update.
 */
package standin.server;

import com.ca.sam.common.ServiceProperties;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.ClientAlarmConfiguration;
import com.rendato.spectrum.app.alarm.common.ClientAlarmIDListConfiguration;
import com.rendato.spectrum.app.alarm.common.ClientAlarmUpdate;
import com.rendato.spectrum.app.topo.common.collections.ClientCollectionConfiguration;
import com.rendato.spectrum.app.topo.common.collections.ClientCollectionUpdate;
import com.rendato.spectrum.app.topo.common.hierarchy.ClientHierarchyUpdate;
import com.rendato.spectrum.app.topo.common.hierarchy.FolderNodeData;
import com.rendato.spectrum.app.topo.common.hierarchy.HierarchyDomain;
import com.rendato.spectrum.app.topo.common.hierarchy.HierarchyNode;
import com.rendato.spectrum.app.topo.common.lock.ClientLockUpdate;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.ClientAssociationUpdate;
import com.rendato.spectrum.app.topo.common.relation.ClientRelationConfig;
import com.rendato.spectrum.app.topo.common.relation.NoAssociation;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ClientModelConfiguration;
import com.rendato.spectrum.app.topo.common.repository.ClientModelUpdate;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeRequest;
import com.rendato.spectrum.app.topo.common.typehierarchy.EnumType;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeHierarchyClientConfiguration;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMTypeHierarchyUpdate;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.ClientDomainStatus;
import com.rendato.spectrum.app.util.common.ClientDomainUpdate;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.ClientMessageUpdate;
import com.rendato.spectrum.app.util.common.ClientUserSecurityUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.PathHashNode;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.security.Privilege;
import com.rendato.spectrum.app.web.model.BackEndDataModel;
import com.rendato.spectrum.app.web.model.FrontEndClientDataModel;
import com.rendato.spectrum.app.web.model.ServerClientConfiguration;
import com.rendato.util.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

abstract class Feed extends ServerClientConfiguration
{
    /** The type hierarchy's data model name. */
    static final String TYPE_HIERARCHY = "com.rendato.topo.TypeHierarchyClientDataModel";

    /** Model error the client is told for a model the store does not hold. */
    static final int NO_SUCH_MODEL = 1;

    final Store store;
    final String user;
    /** the configuration the client registered with, answered with the first snapshot */
    private final ClientConfiguration initialConfig;

    Feed(ClientConfiguration config, ApplicationContext ac, Store store, String user)
    {
        super(config, ac);
        this.store = store;
        this.user = user;
        this.initialConfig = config;
    }

    /** The feed of a registered data model name, or null for a name the stand-in does not serve. */
    static Feed create(String name, ClientConfiguration config, ApplicationContext ac, Store store, String user)
    {
        if (name.equals(ClientDomainUpdate.DOMAIN_DATA_MODEL_NAME))
            return new Domains(config, ac, store, user);
        if (name.equals(ClientMessageUpdate.DATA_MODEL_NAME))
            return new Messages(config, ac, store, user);
        if (name.startsWith(ClientUserSecurityUpdate.DATA_MODEL_PREFIX + "@"))
            return new UserSecurity(config, ac, store, name.substring(name.lastIndexOf('@') + 1));
        if (name.equals(ClientGlobalSecurityUpdate.DATA_MODEL_PREFIX))
            return new GlobalSecurity(config, ac, store, user);
        if (name.equals(ClientModelConfiguration.DATA_MODEL_NAME))
            return new Repository(config, ac, store, user);
        if (name.equals(ClientRelationConfig.RELATION_DATA_MODEL_NAME))
            return new Relations(config, ac, store, user);
        if (name.equals(ClientLockUpdate.DATA_MODEL_NAME))
            return new Locks(config, ac, store, user);
        if (name.equals(TYPE_HIERARCHY))
            return new TypeHierarchy(config, ac, store, user);
        if (name.equals(ClientHierarchyUpdate.DATA_MODEL_NAME))
            return new Hierarchy(config, ac, store, user);
        if (name.equals(ClientAlarmConfiguration.ALARM_DATA_MODEL_NAME))
            return new Alarms(config, ac, store, user);
        if (name.equals(ClientAlarmIDListConfiguration.ALARM_DATA_MODEL_NAME))
            return new AlarmIDListFeed(config, ac, store, user);
        if (name.equals(ClientCollectionUpdate.COLL_DATA_MODEL_NAME))
            return new Collections(config, ac, store, user);
        return null;
    }

    /** The names create() serves. */
    static final String[] NAMES = {ClientDomainUpdate.DOMAIN_DATA_MODEL_NAME, ClientMessageUpdate.DATA_MODEL_NAME,
        ClientGlobalSecurityUpdate.DATA_MODEL_PREFIX, ClientModelConfiguration.DATA_MODEL_NAME,
        ClientRelationConfig.RELATION_DATA_MODEL_NAME, ClientLockUpdate.DATA_MODEL_NAME, TYPE_HIERARCHY,
        ClientHierarchyUpdate.DATA_MODEL_NAME, ClientAlarmConfiguration.ALARM_DATA_MODEL_NAME,
        ClientCollectionUpdate.COLL_DATA_MODEL_NAME,
        ClientAlarmIDListConfiguration.ALARM_DATA_MODEL_NAME};

    /** A fresh, empty update of the client's kind (given the name alone: called before any feed exists). */
    static ClientDataUpdate newUpdate(String name)
    {
        if (name.equals(ClientDomainUpdate.DOMAIN_DATA_MODEL_NAME))
            return new ClientDomainUpdate();
        if (name.equals(ClientMessageUpdate.DATA_MODEL_NAME))
            return new ClientMessages.Pending();
        if (name.startsWith(ClientUserSecurityUpdate.DATA_MODEL_PREFIX + "@"))
            return new ClientUserSecurityUpdate();
        if (name.equals(ClientGlobalSecurityUpdate.DATA_MODEL_PREFIX))
            return new ClientGlobalSecurityUpdate();
        if (name.equals(ClientModelConfiguration.DATA_MODEL_NAME))
            return new ClientModelUpdate();
        if (name.equals(ClientRelationConfig.RELATION_DATA_MODEL_NAME))
            return new ClientAssociationUpdate();
        if (name.equals(ClientLockUpdate.DATA_MODEL_NAME))
            return new ClientLockUpdate();
        if (name.equals(TYPE_HIERARCHY))
            return new USMTypeHierarchyUpdate();
        if (name.equals(ClientHierarchyUpdate.DATA_MODEL_NAME))
            return new ClientHierarchyUpdate();
        if (name.equals(ClientAlarmConfiguration.ALARM_DATA_MODEL_NAME))
            return new ClientAlarmUpdate();
        if (name.equals(ClientAlarmIDListConfiguration.ALARM_DATA_MODEL_NAME))
            return new com.rendato.spectrum.app.alarm.common.ClientAlarmIDListUpdate();
        if (name.equals(ClientCollectionUpdate.COLL_DATA_MODEL_NAME))
            return new ClientCollectionUpdate();
        throw new IllegalArgumentException("No data model " + name + " in the server stand-in");
    }

    void consolidate(StoreChange change, ClientDataUpdate update)
    {
        if (change.kind == StoreChange.Kind.SNAPSHOT)
        {
            snapshot(update);
            if (initialConfig != null && initialConfig.getRequest() > ClientConfiguration.SET_FILTER)
                request(initialConfig, update);
        }
        else if (change.kind == StoreChange.Kind.REQUEST)
            request(change.config, update);
        else
            changed(change, update);
    }

    @Override
    public void updateConfig(ClientConfiguration config, BackEndDataModel dataModel, FrontEndClientDataModel clientModel,
        ApplicationContext clientAC)
    {
        super.updateConfig(config, dataModel, clientModel, clientAC);
        if (config.getRequest() > ClientConfiguration.SET_FILTER)
            clientModel.dataUpdated(StoreChange.request(config));
    }

    /** What a new client is told. */
    abstract void snapshot(ClientDataUpdate update);

    /** A request code beyond INITIAL_DATA and SET_FILTER, answered into the pending update. */
    void request(ClientConfiguration config, ClientDataUpdate update)
    {
    }

    /** A change of the store, as far as this client is concerned. */
    void changed(StoreChange change, ClientDataUpdate update)
    {
    }

    // ------------------------------------------------------------------ the feeds

    /** com.rendato.DomainClientDataModel: the landscapes, all connected. */
    static class Domains extends Feed
    {
        Domains(ClientConfiguration c, ApplicationContext ac, Store s, String u)
        {
            super(c, ac, s, u);
        }

        void snapshot(ClientDataUpdate update)
        {
            for (Store.Domain d : store.getDomains())
                ((ClientDomainUpdate)update).addNewDomain(new ClientDomainStatus(d.name, d.id, landscapeServiceTag(), "",
                    d.primary, ClientDomainStatus.CONNECTION_OK, StandInServer.VERSION));
        }

        /** The landscape service tag of the console's application parameters. */
        private static String landscapeServiceTag()
        {
            try
            {
                return (String)CommonServlet.getSubApps()[1].get("com.ca.oneclick.domain.serviceName.landscape");
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        }
    }

    /** com.rendato.ClientMessageDataModel: the store's messages for clients, then each one sent. */
    static class Messages extends Feed
    {
        Messages(ClientConfiguration c, ApplicationContext ac, Store s, String u)
        {
            super(c, ac, s, u);
        }

        void snapshot(ClientDataUpdate update)
        {
            for (ClientMessageUpdate.Message m : store.clientMessages)
                ((ClientMessages.Pending)update).add(m);
        }

        void changed(StoreChange change, ClientDataUpdate update)
        {
            if (change.kind == StoreChange.Kind.CLIENT_MESSAGE)
                ((ClientMessages.Pending)update).add((ClientMessageUpdate.Message)change.value);
        }
    }

    /**
     * FrontEndUserSecurityDataModel@type@user: the privileges of the user's group and the user's own,
     * given as "scope:privilege", and those defined by the groups and licence sets (privilege sets).
     * Sent again when the user's privileges change. No product licences: the stand-in grants none.
     */
    static class UserSecurity extends Feed
    {
        private Set<String> sent;

        UserSecurity(ClientConfiguration c, ApplicationContext ac, Store s, String u)
        {
            super(c, ac, s, u);
        }

        void snapshot(ClientDataUpdate update)
        {
            sent = store.admin.getPrivileges(user);
            Map<String, Map<String, String>> held = new HashMap<>();
            for (String p : sent)
                held.computeIfAbsent(scope(p), k -> new HashMap<>()).put(name(p), null);
            Map<String, Set<String>> defined = new HashMap<>();
            for (Set<String> privs : store.getGroupPrivileges().values())
                for (String p : privs)
                    defined.computeIfAbsent(scope(p), k -> new LinkedHashSet<>()).add(name(p));
            for (Map<String, Privilege> privs : store.admin.privilegesByLicence().values())
                for (Privilege p : privs.values())
                    defined.computeIfAbsent(p.getScope(), k -> new LinkedHashSet<>()).add(p.getName());
            ClientUserSecurityUpdate u = (ClientUserSecurityUpdate)update;
            u.setDataModel(held);
            u.setPrivs(defined);
            u.setLicenses(new ArrayList<Model>());
        }

        @Override
        void changed(StoreChange change, ClientDataUpdate update)
        {
            if (change.kind == StoreChange.Kind.SECURITY && !store.admin.getPrivileges(user).equals(sent))
                snapshot(update);
        }
    }

    static String scope(String privilege)
    {
        int colon = privilege.indexOf(':');
        return colon < 0 ? "common" : privilege.substring(0, colon);
    }

    static String name(String privilege)
    {
        return privilege.substring(privilege.indexOf(':') + 1);
    }

    /**
     * FrontEndGlobalSecurityDataModel: the users and groups of the store as models holding the user
     * attributes (UserAdmin), the licence sets (privilege sets) with their privileges and the licence
     * set of each group and user. After a change, the users and groups again with those added,
     * removed and changed since the last update. No product licences: the stand-in grants none.
     */
    static class GlobalSecurity extends Feed
    {
        /** the users and groups last sent, by type and name */
        private final Map<String, Model> sent = new HashMap<>();

        GlobalSecurity(ClientConfiguration c, ApplicationContext ac, Store s, String u)
        {
            super(c, ac, s, u);
        }

        void snapshot(ClientDataUpdate update)
        {
            ClientGlobalSecurityUpdate u = (ClientGlobalSecurityUpdate)update;
            Map<String, Model> users = store.admin.models(true);
            Map<String, Model> groups = store.admin.models(false);
            u.setUsers(users);
            u.setGroups(groups);
            u.setPrivs(store.admin.privilegesByLicence());
            u.setImpliedLicenses(store.admin.impliedLicences());
            u.setLicenses(store.admin.licenceModels());
            u.setAllAcessAndPrivs(store.admin.licencesOf());
            Map<String, Model> now = new HashMap<>();
            for (Model m : users.values())
                now.put("User:" + m.getValueByAttrID(AttributeID.MODEL_NAME), m);
            for (Model m : groups.values())
                now.put("Group:" + m.getValueByAttrID(AttributeID.MODEL_NAME), m);
            if (change)
            {
                for (Map.Entry<String, Model> e : sent.entrySet())
                    if (!now.containsKey(e.getKey()))
                        u.addRemovedUser(e.getValue());
                for (Map.Entry<String, Model> e : now.entrySet())
                    if (!sent.containsKey(e.getKey()))
                        u.addNewUser(e.getValue());
                    else if (!values(e.getValue()).equals(values(sent.get(e.getKey()))))
                        u.addChangedUser(e.getValue());
            }
            sent.clear();
            sent.putAll(now);
        }

        private boolean change;

        @Override
        void changed(StoreChange c, ClientDataUpdate update)
        {
            if (c.kind != StoreChange.Kind.SECURITY)
                return;
            change = true;
            // an update: the client applies the users added, removed and changed (INITIAL_DATA rebuilds its tree)
            update.setStatus(ClientDataUpdate.UPDATE);
            snapshot(update);
            change = false;
        }

        private static List<Object> values(Model m)
        {
            List<Object> values = new ArrayList<>();
            for (int i = 0; i < UserAdmin.COLUMNS.size(); i++)
                values.add(m.getValueByAttrID(UserAdmin.COLUMNS.get(i).getAttrID()));
            return values;
        }
    }

    /**
     * RepositoryClientDataModel: attribute values of the models the client reads or watches, and
     * the models of the types it watches.
     */
    static class Repository extends Feed
    {
        /** model handle to the attribute ids the client has read (empty: all) */
        private final Map<CsModelHandle, Set<Integer>> watched = new HashMap<>();
        /** model type to the domain watched (0: all) */
        private final Map<Integer, Long> watchedTypes = new HashMap<>();

        Repository(ClientConfiguration c, ApplicationContext ac, Store s, String u)
        {
            super(c, ac, s, u);
        }

        void snapshot(ClientDataUpdate update)
        {
            ((ClientModelUpdate)update).setAttrIDsWithReaders(new int[0]);
            ((ClientModelUpdate)update).setVolatileAttrIDs(new int[0]);
        }

        @Override
        void request(ClientConfiguration config, ClientDataUpdate update)
        {
            ClientModelConfiguration c = (ClientModelConfiguration)config;
            ClientModelUpdate u = (ClientModelUpdate)update;
            switch (c.getRequest())
            {
                case ClientModelConfiguration.READ_MODEL_ATTRS:
                case ClientModelConfiguration.READ_CACHED_MODEL_ATTRS:
                case ClientModelConfiguration.WATCH_MODEL_ATTRS:
                    Map<CsModelHandle, int[]> reads = new LinkedHashMap<>();
                    if (c.getModelAttrsMap() != null)
                        for (Object o : c.getModelAttrsMap().entrySet())
                        {
                            Map.Entry<?, ?> e = (Map.Entry<?, ?>)o;
                            reads.put((CsModelHandle)e.getKey(), (int[])e.getValue());
                        }
                    if (c.getMHList() != null)
                        for (Object mh : c.getMHList())
                            reads.put((CsModelHandle)mh, c.getRequestedAttrIDs());
                    for (Map.Entry<CsModelHandle, int[]> e : reads.entrySet())
                        read(e.getKey(), e.getValue(), u);
                    break;
                case ClientModelConfiguration.STOP_LISTENING_FOR_MODELS:
                    synchronized (watched)
                    {
                        if (c.getMHList() != null)
                            watched.keySet().removeAll(c.getMHList());
                    }
                    break;
                case ClientModelConfiguration.READ_MODELS_OF_TYPE:
                case ClientModelConfiguration.WATCH_MODELS_OF_TYPE:
                case ClientModelConfiguration.GET_MODELS_OF_TYPE:
                    for (ModelTypeRequest r : types(c))
                    {
                        List<CsModelHandle> found = store.getModelsOfType(r.getDomainID(), r.getModelTypeID());
                        for (CsModelHandle mh : found)
                            u.addNewModelOfType(r.getModelTypeID(), mh);
                        if (found.isEmpty())
                            u.addNoModelsOfType(r.getModelTypeID());
                        if (c.getRequest() != ClientModelConfiguration.READ_MODELS_OF_TYPE)
                            synchronized (watchedTypes)
                            {
                                watchedTypes.put(r.getModelTypeID(), r.getDomainID());
                            }
                        if (c.getRequestedAttrIDs() != null)
                            for (CsModelHandle mh : found)
                                read(mh, c.getRequestedAttrIDs(), u);
                        // the client reads the models of a type from the changed model list
                        for (CsModelHandle mh : found)
                            u.addChangedModel(loaded(mh, c.getRequestedAttrIDs()));
                    }
                    break;
                case ClientModelConfiguration.STOP_LISTENING_FOR_MODELS_OF_TYPE:
                    synchronized (watchedTypes)
                    {
                        for (ModelTypeRequest r : types(c))
                            watchedTypes.remove(r.getModelTypeID());
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * A model's value; the CI handle of a model row (76374, as the console reads a selection's models) is its own;
         * a service's layout, when it has none stored, the one built from its associations; its service properties
         * (65550), unless stored, one per service whose topology holds it (itself, a service; the services of its
         * associations), managed as its maintenance mode (0x1295e, none: 0, operational) says, the others 0.
         */
        private Object value(CsModelHandle mh, int id)
        {
            if (id == TopoLayouts.LAYOUT_ATTR && null == store.getValue(mh, id) && Integer.valueOf(5).equals(store.getValue(mh, AttributeID.MODEL_CLASS)))
                return TopoLayouts.built(store, mh);
            if (id == AttributeID.SERVICE_PROPERTIES && null == store.getValue(mh, id))
            {
                Set<Long> services = new TreeSet<>();
                if (Integer.valueOf(5).equals(store.getValue(mh, AttributeID.MODEL_CLASS)))
                    services.add(mh.getModelHandle());
                for (Association a : store.getAssociations(mh, 0))
                    if (a.getServiceCIID() != 0)
                        services.add(a.getServiceCIID());
                Object mode = store.getValue(mh, AttributeID.OFFLINE);
                int managed = mode instanceof Number ? ((Number)mode).intValue() : 0;
                ArrayList<ServiceProperties> list = new ArrayList<>();
                for (long service : services)
                {
                    ServiceProperties properties = new ServiceProperties(service);
                    properties.setManaged(managed);
                    list.add(properties);
                }
                return list;
            }
            return id == AttributeID.SIGNIFICANT_MH ? mh : store.getValue(mh, id);
        }

        private static ModelTypeRequest[] types(ClientModelConfiguration c)
        {
            return c.getMTypeReqArray() == null ? new ModelTypeRequest[0] : c.getMTypeReqArray();
        }

        /** Answers the values of a model and remembers that the client watches them. */
        /** A model with the values of the asked attributes, in their order. */
        private Model loaded(CsModelHandle mh, int[] attrIDs)
        {
            int[] ids = attrIDs != null ? attrIDs : new int[0];
            Model m = new Model(mh, new AttributeColumnMap(ArrayUtils.asList(ids), null));
            for (int id : ids)
                m.append(value(mh, id));
            return m;
        }

        private void read(CsModelHandle mh, int[] attrIDs, ClientModelUpdate u)
        {
            if (!store.modelExists(mh))
            {
                u.addChangedModelError(mh, NO_SUCH_MODEL);
                return;
            }
            Set<Integer> ids;
            synchronized (watched)
            {
                ids = watched.computeIfAbsent(mh, k -> new HashSet<>());
            }
            if (attrIDs != null)
                for (int id : attrIDs)
                {
                    synchronized (watched)
                    {
                        ids.add(id);
                    }
                    u.addChangedAttr(new RowAttribute<CsModelHandle>(mh, new Attribute<Object>(id, value(mh, id))));
                }
        }

        @Override
        void changed(StoreChange change, ClientDataUpdate update)
        {
            ClientModelUpdate u = (ClientModelUpdate)update;
            if (change.kind == StoreChange.Kind.MODEL_WRITTEN || change.kind == StoreChange.Kind.MODEL_CREATED)
            {
                Set<Integer> ids;
                synchronized (watched)
                {
                    ids = watched.containsKey(change.mh) ? new HashSet<>(watched.get(change.mh)) : null;
                }
                if (ids != null)
                    for (Map.Entry<Integer, Object> e : change.attrs.entrySet())
                        if (ids.isEmpty() || ids.contains(e.getKey()))
                            u.addChangedAttr(new RowAttribute<CsModelHandle>(change.mh, new Attribute<Object>(e.getKey(), e.getValue())));
            }
            if (change.kind == StoreChange.Kind.MODEL_CREATED && watchesType(change))
                u.addNewModelOfType(change.type, change.mh);
            if (change.kind == StoreChange.Kind.MODEL_DESTROYED)
            {
                boolean watching;
                synchronized (watched)
                {
                    watching = watched.remove(change.mh) != null;
                }
                if (watching)
                    u.addChangedModelError(change.mh, NO_SUCH_MODEL);
                if (watchesType(change))
                    u.addRemovedModelOfType(change.type, change.mh);
            }
        }

        private boolean watchesType(StoreChange change)
        {
            synchronized (watchedTypes)
            {
                Long domain = watchedTypes.get(change.type);
                return domain != null && (domain == 0 || domain == change.mh.getModelDomainID());
            }
        }
    }

    /** RelationClientDataModel: the associations of the models the client reads or watches. */
    static class Relations extends Feed
    {
        /** model handle to the relation ids watched */
        private final Map<CsModelHandle, Set<Integer>> watched = new HashMap<>();

        Relations(ClientConfiguration c, ApplicationContext ac, Store s, String u)
        {
            super(c, ac, s, u);
        }

        void snapshot(ClientDataUpdate update)
        {
        }

        @Override
        void request(ClientConfiguration config, ClientDataUpdate update)
        {
            ClientRelationConfig c = (ClientRelationConfig)config;
            ClientAssociationUpdate u = (ClientAssociationUpdate)update;
            List<?> mhList = c.getMHList() == null ? new ArrayList<Object>() : c.getMHList();
            for (Object o : mhList)
            {
                CsModelHandle mh = (CsModelHandle)o;
                if (c.getRequest() == ClientRelationConfig.STOP_LISTENING_FOR_RELATIONS)
                {
                    synchronized (watched)
                    {
                        watched.remove(mh);
                    }
                    continue;
                }
                List<Association> found = new ArrayList<>();
                for (Association a : store.getAssociations(mh, c.getRelationID()))
                    if (onSide(a, mh, c.getSide()))
                        found.add(a);
                for (Association a : found)
                    u.addNewAssociation(a);
                if (found.isEmpty())
                    u.addNoAssociation(new NoAssociation(c.getRelationID(), mh, c.getSide()));
                if (c.getRequest() == ClientRelationConfig.WATCH_RELATIONS_OF_MODEL)
                    synchronized (watched)
                    {
                        watched.computeIfAbsent(mh, k -> new HashSet<>()).add(c.getRelationID());
                    }
            }
        }

        private static boolean onSide(Association a, CsModelHandle mh, Side side)
        {
            if (side == null || side.getSide() == Side._EITHER_SIDE)
                return true;
            return side.getSide() == Side._LEFT_SIDE ? mh.equals(a.getLeftMH()) : mh.equals(a.getRightMH());
        }

        @Override
        void changed(StoreChange change, ClientDataUpdate update)
        {
            if (change.associations == null)
                return;
            ClientAssociationUpdate u = (ClientAssociationUpdate)update;
            for (Association a : change.associations)
            {
                if (!watches(a))
                    continue;
                if (change.kind == StoreChange.Kind.ASSOC_ADDED)
                    u.addNewAssociation(a);
                else if (change.kind == StoreChange.Kind.ASSOC_REMOVED)
                    u.addRemovedAssociation(a);
                else
                    u.addUpdatedAssociation(a);
            }
        }

        private boolean watches(Association a)
        {
            synchronized (watched)
            {
                for (CsModelHandle mh : new CsModelHandle[] {a.getLeftMH(), a.getRightMH()})
                {
                    Set<Integer> rels = watched.get(mh);
                    if (rels != null)
                        for (int rel : rels)
                            if (rel == 0 || (a.getRelationID() & rel) == a.getRelationID())
                                return true;
                }
                return false;
            }
        }
    }

    /** FrontEndLockDataModel: the locks of this user that were released by the server. */
    static class Locks extends Feed
    {
        Locks(ClientConfiguration c, ApplicationContext ac, Store s, String u)
        {
            super(c, ac, s, u);
        }

        void snapshot(ClientDataUpdate update)
        {
        }

        @Override
        void changed(StoreChange change, ClientDataUpdate update)
        {
            if (change.kind == StoreChange.Kind.LOCK_LOST && change.user.equals(user))
                ((ClientLockUpdate)update).addLostModelLock(change.mh);
        }
    }

    /** FrontEndCollectionDataModel: the store's global collections and their hierarchy (TopoCollections). */
    static class Collections extends Feed
    {
        Collections(ClientConfiguration c, ApplicationContext ac, Store s, String u)
        {
            super(c, ac, s, u);
        }

        void snapshot(ClientDataUpdate update)
        {
            store.collections.snapshot(store, (ClientCollectionUpdate)update);
        }

        @Override
        void request(ClientConfiguration config, ClientDataUpdate update)
        {
            if (config.getRequest() == ClientCollectionConfiguration.UPDATE_HIER_REQ)
                store.collections.update(((ClientCollectionConfiguration)config).getUpdate(), (ClientCollectionUpdate)update);
        }

        @Override
        void changed(StoreChange change, ClientDataUpdate update)
        {
            if (change.associations != null)
                store.collections.changed(store, change, (ClientCollectionUpdate)update);
        }
    }

    /**
     * TypeHierarchyClientDataModel: the classes, relationship types and enumerations of the store's type hierarchy,
     * with the resources that name them (in the locale the client asked for) computed from their
     * names.
     */
    static class TypeHierarchy extends Feed
    {
        private final Locale locale;

        TypeHierarchy(ClientConfiguration c, ApplicationContext ac, Store s, String u)
        {
            super(c, ac, s, u);
            Set<Locale> locales = c instanceof TypeHierarchyClientConfiguration ? ((TypeHierarchyClientConfiguration)c).getLocaleSet() : null;
            locale = locales == null || locales.isEmpty() ? Locale.getDefault() : locales.iterator().next();
        }

        void snapshot(ClientDataUpdate update)
        {
            USMTypeHierarchyUpdate u = (USMTypeHierarchyUpdate)update;
            Properties names = new Properties();
            for (USMType type : store.getClasses())
            {
                u.addType(type);
                names.setProperty(type.getI18nKeySSAType(), type.getTypeTag());
                names.setProperty(type.getI18nKeySSAName(), type.getTypeTag());
                for (PropertyInfo p : type.getProperties())
                    names.setProperty(p.getI18nKeySSA(), p.getName());
            }
            for (USMRelationshipType r : store.getRelationshipTypes())
            {
                u.addRelType(r);
                names.setProperty(r.getI18nKeySSA(), r.getName());
            }
            for (EnumType e : store.getEnums())
            {
                u.addEnumType(e);
                for (String value : e.getValues())
                    names.setProperty(e.getI18nKeySSA() + value, value);
            }
            u.addPropagationDefaults(store.propagationDefaults);
            u.addResProperties(locale, names);
            u.setDefaultLocale(locale);
        }
    }

    /**
     * HierarchyClientDataModel: the landscapes at the top of the explorer tree and beneath each the
     * models of a top-level class (model class attribute) it holds that no model contains; beneath a model, the right models of its
     * associations of a containment relation. Parents come before their children, the children
     * of one parent together. A change of the store's models or associations sends the nodes it
     * removes and adds.
     */
    static class Hierarchy extends Feed
    {
        Hierarchy(ClientConfiguration c, ApplicationContext ac, Store s, String u)
        {
            super(c, ac, s, u);
        }

        void snapshot(ClientDataUpdate update)
        {
            ClientHierarchyUpdate u = (ClientHierarchyUpdate)update;
            u.setObjTranslator((attrID, node) -> node);
            Map<CsModelHandle, List<CsModelHandle>> contents = new LinkedHashMap<>();
            Set<CsModelHandle> contained = new HashSet<>();
            for (Store.Relation r : store.getRelations())
                if (r.containment)
                    for (Association a : store.getAssociations(null, r.id))
                    {
                        contents.computeIfAbsent(a.getLeftMH(), k -> new ArrayList<>()).add(a.getRightMH());
                        contained.add(a.getRightMH());
                    }
            Set<Object> topLevel = new HashSet<>();
            for (USMType t : store.getClasses())
                if (t.isTopLevel())
                    topLevel.add(t.getTypeID());
            for (Store.Domain d : store.getDomains())
            {
                u.addNewDomain(new HierarchyDomain(d.id, d.name));
                List<HierarchyNode> level = new ArrayList<>();
                // the landscape's top-level services node (class 0xffff): a folder beneath the root
                HierarchyNode services = null;
                for (CsModelHandle mh : store.getModelHandles())
                    if (mh.getModelDomainID() == d.id && Integer.valueOf(0xffff).equals(store.getValue(mh, AttributeID.MODEL_CLASS)))
                    {
                        level.add(services = node(mh, null, new Path(mh, ROOT), PathHashNode.Calculate.pathHash(ROOT)));
                        services.folderData = new FolderNodeData(String.valueOf(store.getValue(mh, AttributeID.MODEL_NAME)), null, null, true, 0xffff, true, 0, true);
                        services.folderData.domainName = d.name;
                        // the landscape's top-level service: the service of the nodes beneath it
                        services.serviceID = mh.getModelHandle();
                    }
                // the landscape's node, whose path the client hashes from the landscape's handle
                Path landscape = new Path(new CsModelHandle(d.id), null);
                for (CsModelHandle mh : store.getModelHandles())
                    if (mh.getModelDomainID() == d.id && !contained.contains(mh) && topLevel.contains(store.getValue(mh, AttributeID.MODEL_CLASS)))
                        // a service beneath the services node; the others beneath the landscape's node
                        level.add(services != null && Integer.valueOf(5).equals(store.getValue(mh, AttributeID.MODEL_CLASS))
                                  ? node(mh, services.mh, new Path(mh, paths.get(services)), services.pathHash)
                                  : node(mh, null, new Path(mh, landscape), PathHashNode.Calculate.pathHash(landscape)));
                while (!level.isEmpty())
                {
                    List<HierarchyNode> next = new ArrayList<>();
                    for (HierarchyNode n : level)
                    {
                        u.addNewModel(n);
                        Path path = paths.get(n);
                        for (CsModelHandle child : contents.getOrDefault(n.mh, new ArrayList<CsModelHandle>()))
                            if (!path.holds(child))
                                next.add(node(child, n.mh, new Path(child, path), n.pathHash));
                    }
                    level = next;
                }
                paths.clear();
            }
            sent = new ArrayList<HierarchyNode>(u.getNewModelList());
        }

        /** The whole tree, as another user's or group's explorer reads it (topo/getContHier). */
        static ClientHierarchyUpdate tree(Store store)
        {
            ClientHierarchyUpdate u = new ClientHierarchyUpdate();
            new Hierarchy(null, null, store, null).snapshot(u);
            return u;
        }

        /** The tree after a change of models or associations: the nodes gone and the new ones. */
        @Override
        void changed(StoreChange change, ClientDataUpdate update)
        {
            if (change.kind.compareTo(StoreChange.Kind.ASSOC_UPDATED) > 0)
                return;
            List<HierarchyNode> before = sent;
            snapshot(new ClientHierarchyUpdate());
            ClientHierarchyUpdate u = (ClientHierarchyUpdate)update;
            u.setObjTranslator((attrID, node) -> node);
            // a node still pending as new is taken back rather than removed before it is added
            for (HierarchyNode n : before)
                if (!sent.contains(n) && !u.removeNewModel(n))
                    u.addRemovedModel(n);
            for (HierarchyNode n : sent)
                if (!before.contains(n))
                    u.addNewModel(n);
        }

        /** The nodes of the tree last sent. */
        private List<HierarchyNode> sent = new ArrayList<>();

        private final Map<HierarchyNode, Path> paths = new HashMap<>();

        /** The client's root, whose path hash it registers for the nodes beneath it. */
        private static final Path ROOT = new Path(new CsModelHandle(0L), null);

        private HierarchyNode node(CsModelHandle mh, CsModelHandle parent, Path path, long parentHash)
        {
            HierarchyNode n = new HierarchyNode(mh, parent);
            Object modelClass = store.getValue(mh, AttributeID.MODEL_CLASS);
            n.mtype = modelClass instanceof Number ? ((Number)modelClass).intValue() : 0;
            n.serviceID = parent == null ? 0 : parent.getModelHandle();
            n.parentHash = parentHash;
            n.pathHash = PathHashNode.Calculate.pathHash(path);
            paths.put(n, path);
            return n;
        }

        /** A model's path in the tree, up to its landscape, hashed as the client hashes its nodes. */
        private static class Path implements PathHashNode
        {
            final CsModelHandle mh;
            final Path parent;

            Path(CsModelHandle mh, Path parent)
            {
                this.mh = mh;
                this.parent = parent;
            }

            public CsModelHandle getModelHandle()
            {
                return mh;
            }

            public PathHashNode getParentNode()
            {
                return parent;
            }

            boolean holds(CsModelHandle handle)
            {
                return mh.equals(handle) || (parent != null && parent.holds(handle));
            }
        }
    }

    /**
     * AlarmClientDataModel: the alarms of the store that pass the client's alarm filter (its id sent as
     * a Long, as the client keys alarms) with the attributes the client asked for and those its filters
     * read, then the clears and attribute writes. The values are taken from the store as the update is
     * written. A new filter (SET_FILTER) sends the alarms that pass it again and the others as filtered;
     * a write of an attribute the filter reads sends the alarm again or as filtered.
     */
    static class Alarms extends Feed
    {
        /** The alarmed model's handle, sent when asked for. */
        static final int MODEL_HANDLE_ATTR = 73555;
        /** The trouble ticket ID: an empty text for an alarm without a ticket, as the server sends it. */
        static final int TICKET_ID = 0x12022;

        private final Set<Integer> attrIDs = new LinkedHashSet<>();
        private boolean wantsColumnMap;

        Alarms(ClientConfiguration c, ApplicationContext ac, Store s, String u)
        {
            super(c, ac, s, u);
            if (c instanceof ClientAlarmConfiguration)
            {
                for (Object id : ((ClientAlarmConfiguration)c).getRequestedAttrIDs())
                    attrIDs.add(((Number)id).intValue());
                wantsColumnMap = ((ClientAlarmConfiguration)c).getWantsClientAttrColMap();
            }
            if (filterAttrIDSet != null)
                attrIDs.addAll(filterAttrIDSet);
        }

        void snapshot(ClientDataUpdate update)
        {
            ClientAlarmUpdate u = prepare(update);
            u.setAlarmSpecAttrs(store.getAlarmAttributes());
            for (Store.StoredAlarm a : store.getAlarms())
            {
                Alarm alarm = alarm(a.id);
                if (passes(alarm))
                    u.addNewAlarm(alarm);
            }
        }

        /** The alarm of the id, as the client keys alarms (a Long). */
        static Alarm alarm(String id)
        {
            Alarm alarm = new Alarm();
            alarm.setAlarmID(Long.decode(id));
            return alarm;
        }

        /** Whether the alarm passes the client's alarm filter, on its values in the store. */
        private boolean passes(Alarm alarm)
        {
            return passesExpFilter(new AttributeFilterEvaluationContext()
            {
                @Override
                public Object getAttrValue(int attrID)
                {
                    Object value = value(attrID, alarm);
                    if (value == null)
                        throw new IllegalArgumentException("No such attr " + Attribute.toString(attrID));
                    return value;
                }
            });
        }

        /** The alarm again if it passes the client's alarm filter, else as filtered. */
        private void send(ClientAlarmUpdate u, Alarm alarm)
        {
            if (passes(alarm))
            {
                u.removeFilteredAlarm(alarm.getAlarmID());
                u.addNewAlarm(alarm);
            }
            else
            {
                u.removeNewAlarm(alarm);
                u.addFilteredAlarm(alarm.getAlarmID());
            }
        }

        /** Sets the columns the update is written with and the translator that reads the values. */
        private ClientAlarmUpdate prepare(ClientDataUpdate update)
        {
            ClientAlarmUpdate u = (ClientAlarmUpdate)update;
            AttributeColumnMap columns = new AttributeColumnMap(ClientModelUpdate.staticAttrConfig);
            synchronized (attrIDs)
            {
                for (int id : attrIDs)
                    columns.add(id);
            }
            u.setAttrColumnMap(columns);
            if (wantsColumnMap)
            {
                u.setClientAttrColumnMap(new AttributeColumnMap(columns));
                wantsColumnMap = false;
            }
            u.setObjTranslator(this::value);
            return u;
        }

        /** The value of an alarm's attribute in the store (one it lacks: its model's; its ticket ID: empty), or of a changed attribute. */
        Object value(int attrID, Object row)
        {
            if (row instanceof RowAttribute)
                return ((RowAttribute<?>)row).getAttribute().getValue();
            if (QueueCustomerHandler.alarmValue(store, attrID, row) != null)
                return QueueCustomerHandler.alarmValue(store, attrID, row);
            for (Store.StoredAlarm a : store.getAlarms())
                if (a.id.equals(String.valueOf(((Alarm)row).getAlarmID())))
                    return a.attrs.containsKey(attrID) ? a.attrs.get(attrID)
                        : attrID == MODEL_HANDLE_ATTR || attrID == AlarmCauses.FILTER_MH ? a.mh : attrID == AlarmImpact.IMPACTS ? AlarmImpact.of(store, a)
                        : attrID == TICKET_ID ? "" : store.getValue(a.mh, attrID);
            return null;
        }

        @Override
        void request(ClientConfiguration config, ClientDataUpdate update)
        {
            ClientAlarmConfiguration c = (ClientAlarmConfiguration)config;
            synchronized (attrIDs)
            {
                for (Object id : c.getRequestedAttrIDs())
                    if (c.getRequest() == ClientAlarmConfiguration.ADD_REQUESTED_ATTRS)
                        attrIDs.add(((Number)id).intValue());
                    else if (c.getRequest() == ClientAlarmConfiguration.REM_REQUESTED_ATTRS)
                        attrIDs.remove(((Number)id).intValue());
            }
            if (c.getRequest() == ClientAlarmConfiguration.ADD_REQUESTED_ATTRS)
            {
                // the alarms again, with the added columns
                wantsColumnMap = c.getWantsClientAttrColMap();
                snapshot(update);
            }
            else if (c.getRequest() == ClientAlarmConfiguration.CLEAR_ATTR_COL_MAP_REQ)
                ((ClientAlarmUpdate)update).clearClientAttrColumnMap(c.getAttrColMapID());
            else if (c.getRequest() == ClientConfiguration.SET_FILTER)
            {
                // the columns grow by the attributes the new filter reads, of which the client is told
                synchronized (attrIDs)
                {
                    if (filterAttrIDSet != null && attrIDs.addAll(filterAttrIDSet))
                        wantsColumnMap = true;
                }
                ClientAlarmUpdate u = prepare(update);
                for (Store.StoredAlarm a : store.getAlarms())
                    send(u, alarm(a.id));
            }
        }

        /** A new filter is answered too (the base class answers the requests beyond SET_FILTER). */
        @Override
        public void updateConfig(ClientConfiguration config, BackEndDataModel dataModel, FrontEndClientDataModel clientModel,
            ApplicationContext clientAC)
        {
            super.updateConfig(config, dataModel, clientModel, clientAC);
            if (config.getRequest() == ClientConfiguration.SET_FILTER)
                clientModel.dataUpdated(StoreChange.request(config));
        }

        @Override
        void changed(StoreChange change, ClientDataUpdate update)
        {
            if (change.kind == StoreChange.Kind.ALARM_CLEARED)
                prepare(update).addRemovedAlarm(Long.decode(change.alarmID));
            else if (change.kind == StoreChange.Kind.ALARM_WRITTEN && filterAttrIDSet != null && filterAttrIDSet.contains(change.attrID))
                send(prepare(update), alarm(change.alarmID));
            else if (change.kind == StoreChange.Kind.ALARM_WRITTEN)
                prepare(update).addChangedAttr(new RowAttribute<Long>(Long.decode(change.alarmID), new Attribute<Object>(change.attrID, change.value)));
            else if (change.kind == StoreChange.Kind.ALARM_RAISED)
            {
                Alarm alarm = alarm(change.alarmID);
                if (passes(alarm))
                    prepare(update).addNewAlarm(alarm);
            }
        }
    }
}
