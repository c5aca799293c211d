/*
 * Server stand-in: the in-memory store behind every reply of the stand-in server, loaded from a
 * data file: users, their groups and the groups' privileges, attribute, model type and relation
 * definitions, the classes, relationship types and enumerations of the type hierarchy, landscapes
 * (domains), models with handle, type and attributes, associations, alarms, event connectors,
 * preference documents and (DiscoveryRules) service discovery rules and MDR keys.
 * Every change is handed to the registered sinks (the back-end data models of the poll feed).
 */
package standin.server;

import com.ca.sam.common.escalation.ServicePolicyAssociation;
import com.ca.sam.common.policy.AbstractPolicyData;
import com.rendato.spectrum.app.alarm.common.AlarmAnnotation;
import com.rendato.spectrum.app.alarm.common.AlarmUpdateRecord;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.typehierarchy.EnumType;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.spectrum.app.util.common.ClientMessageUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Store
{
    /** Classpath resource holding the preference defaults every level starts from. */
    public static final String PREFERENCE_DEFAULTS = "/config/preferences.xml";

    static final String NO_SUCH_MODEL = "no such model";
    static final String NO_SUCH_ASSOCIATION = "no such association";

    /** Receives every change of the store. */
    interface Sink
    {
        void changed(StoreChange change);
    }

    static class Domain implements Serializable
    {
        private static final long serialVersionUID = 1L;
        final long id;
        final String name;
        final boolean primary;

        Domain(long id, String name, boolean primary)
        {
            this.id = id;
            this.name = name;
            this.primary = primary;
        }
    }

    static class StoredModel
    {
        final CsModelHandle mh;
        final int type;
        final Map<Integer, Object> attrs = new LinkedHashMap<>();

        StoredModel(CsModelHandle mh, int type)
        {
            this.mh = mh;
            this.type = type;
        }
    }

    static class StoredAlarm
    {
        final String id;
        final CsModelHandle mh;
        final Map<Integer, Object> attrs = new LinkedHashMap<>();
        /** annotations written to the alarm (alarm/write of its annotation attribute) */
        final List<AlarmAnnotation> annotations = new ArrayList<>();
        /** the alarm's attribute writes (alarm/write), oldest first */
        final List<AlarmUpdateRecord> history = new ArrayList<>();
        /** the escalation actions taken on the alarm (common/takeAction), oldest first */
        final List<com.ca.sam.common.escalation.ActionHistoryRecord> actions = new ArrayList<>();

        StoredAlarm(String id, CsModelHandle mh)
        {
            this.id = id;
            this.mh = mh;
        }
    }

    /** A model type: its attributes and the type it is derived from (0: none). */
    static class ModelType
    {
        final int id;
        final String name;
        final boolean instantiable;
        final int parent;
        final List<Integer> attrIDs = new ArrayList<>();

        ModelType(int id, String name, boolean instantiable, int parent)
        {
            this.id = id;
            this.name = name;
            this.instantiable = instantiable;
            this.parent = parent;
        }
    }

    /** A relation; the explorer shows the right models of a containment relation's associations beneath the left ones. */
    static class Relation
    {
        final int id;
        final String name;
        final boolean containment;

        Relation(int id, String name, boolean containment)
        {
            this.id = id;
            this.name = name;
            this.containment = containment;
        }
    }

    /** Value types of the data file: the type attribute of attr and attribute elements. */
    private static final Map<String, Class<?>> VALUE_CLASSES = new LinkedHashMap<>();
    static
    {
        VALUE_CLASSES.put("string", String.class);
        VALUE_CLASSES.put("int", Integer.class);
        VALUE_CLASSES.put("long", Long.class);
        VALUE_CLASSES.put("boolean", Boolean.class);
        VALUE_CLASSES.put("double", Double.class);
        VALUE_CLASSES.put("float", Float.class);
        VALUE_CLASSES.put("date", Date.class);
        VALUE_CLASSES.put("handle", CsModelHandle.class);
        VALUE_CLASSES.put("bytes", byte[].class);
    }

    private static int nextStoreID = 0;

    /** Tells the stores of several stand-ins in one VM apart (back-end context ids). */
    final String storeID = "store" + (nextStoreID++);

    final Map<String, String> passwords = new LinkedHashMap<>();
    final Map<String, String> userGroups = new LinkedHashMap<>();
    final Map<String, Set<String>> groupPrivileges = new LinkedHashMap<>();
    private final Map<String, Document> preferences = new LinkedHashMap<>();
    private final Map<Integer, AttributeProperties> attributes = new LinkedHashMap<>();
    /** attribute id to the name of the enum element that labels its values */
    private final Map<Integer, String> attributeEnums = new HashMap<>();
    private final Map<Integer, ModelType> modelTypes = new LinkedHashMap<>();
    private final Map<Integer, Relation> relations = new LinkedHashMap<>();
    private final List<USMType> classes = new ArrayList<>();
    private final List<EnumType> enums = new ArrayList<>();
    private final List<USMRelationshipType> relationshipTypes = new ArrayList<>();
    private final List<Domain> domains = new ArrayList<>();
    private final Map<CsModelHandle, StoredModel> models = new LinkedHashMap<>();
    private final Set<Association> associations = new LinkedHashSet<>();
    private final Map<String, StoredAlarm> alarms = new LinkedHashMap<>();
    /** the attributes alarms have (alarm-attributes ids), sent to the alarm list with their definitions */
    private final List<Integer> alarmAttrIDs = new ArrayList<>();
    /** the cleared alarms, kept for the alarm histories (alarm/getAlarmHistory) */
    final List<StoredAlarm> clearedAlarms = new CopyOnWriteArrayList<>();
    /** model handle to lock holder key ("user@id") to user */
    private final Map<CsModelHandle, Map<String, String>> locks = new HashMap<>();
    private final List<Map<String, String>> connectors = new ArrayList<>();
    /** action-history elements of the data file (EscalationHandler) */
    final List<Object> actionHistory = new ArrayList<>();
    /** the connectors' log entries (connector-log elements), shown by ConnectorLogPage */
    final List<Object> connectorLogs = new ArrayList<>();
    /** ticket-properties, itpam-process and helpdesk elements of the data file (EscalationHandler) */
    final List<Object> escalationData = new ArrayList<>();
    final long loadedAt = System.currentTimeMillis();
    private final Map<String, Map<String, String>> savedPolicies = new LinkedHashMap<>();
    final EventStore events = new EventStore();
    private final List<Sink> sinks = new CopyOnWriteArrayList<>();
    /** the mails the store was asked to send (common/email): to, cc, from, subject, text; none is sent */
    public final List<String[]> outbox = new CopyOnWriteArrayList<>();
    final Searches searches = new Searches();
    /** the messages for every client (client-message elements and sendClientMessage) */
    final List<ClientMessageUpdate.Message> clientMessages = new CopyOnWriteArrayList<>();
    private long nextModelID = 1;
    final UserAdmin admin = new UserAdmin(this);
    final DiscoveryRules discoveryRules = new DiscoveryRules();
    final ServerFiles serverFiles = new ServerFiles();
    /** propagation type to the relationship type it relates by default (propagation-default elements) */
    final Map<Integer, Integer> propagationDefaults = new LinkedHashMap<>();
    final LaunchHandler launches = new LaunchHandler(this);
    final PolicyTypes policyTypes = new PolicyTypes();
    /** policy groups (StandInPolicyHandler); the low bits of the last group id given */
    final Map<Long, AbstractPolicyData> policyGroups = new LinkedHashMap<>();
    long lastPolicyGroup;
    final AuditLog audit = new AuditLog();
    final ModelConnectors modelConnectors = new ModelConnectors();
    final Notebooks notebooks = new Notebooks();
    final ConfigurationItems cis = new ConfigurationItems();
    final TopoCollections collections = new TopoCollections();

    public static Store load(File dataFile) throws Exception
    {
        Store store = new Store();
        Element root = new SAXBuilder().build(dataFile).getRootElement();
        for (Object o : root.getChildren("group"))
        {
            Element group = (Element)o;
            store.groupPrivileges.computeIfAbsent(group.getAttributeValue("name"), g -> new LinkedHashSet<>()).addAll(split(group.getAttributeValue("privileges")));
        }
        for (Object o : root.getChildren("user"))
        {
            Element user = (Element)o;
            store.passwords.put(user.getAttributeValue("name"), user.getAttributeValue("password"));
            store.userGroups.put(user.getAttributeValue("name"), user.getAttributeValue("group"));
        }
        for (Object o : root.getChildren("attribute"))
        {
            Element a = (Element)o;
            AttributeProperties p = new AttributeProperties();
            p.attributeID = Long.decode(a.getAttributeValue("id")).intValue();
            p.name = a.getAttributeValue("name");
            p.valueClass = VALUE_CLASSES.get(a.getAttributeValue("type", "string"));
            p.writable = "true".equals(a.getAttributeValue("writable"));
            p.list = "true".equals(a.getAttributeValue("list"));
            store.attributes.put(p.attributeID, p);
            if (a.getAttributeValue("enum") != null)
                store.attributeEnums.put(p.attributeID, a.getAttributeValue("enum"));
        }
        for (Object o : root.getChildren("model-type"))
        {
            Element t = (Element)o;
            ModelType type = new ModelType(Long.decode(t.getAttributeValue("id")).intValue(), t.getAttributeValue("name"),
                !"false".equals(t.getAttributeValue("instantiable")), Long.decode(t.getAttributeValue("parent", "0")).intValue());
            for (String id : split(t.getAttributeValue("attributes")))
                type.attrIDs.add(Long.decode(id).intValue());
            store.modelTypes.put(type.id, type);
        }
        for (Object o : root.getChildren("relation"))
        {
            Element r = (Element)o;
            Relation rel = new Relation(Long.decode(r.getAttributeValue("id")).intValue(), r.getAttributeValue("name"),
                "true".equals(r.getAttributeValue("containment")));
            store.relations.put(rel.id, rel);
        }
        for (Object o : root.getChildren("enum"))
        {
            Element e = (Element)o;
            EnumType en = new EnumType(EnumType.Source.OTHER);
            en.setId(Integer.decode(e.getAttributeValue("id")));
            en.setName(e.getAttributeValue("name"));
            for (String value : split(e.getAttributeValue("values")))
                en.addEnumValue(value);
            store.enums.add(en);
        }
        for (Object o : root.getChildren("class"))
            store.classes.add(store.readClass((Element)o));
        // each class also holds the properties its parents define, as the server's type hierarchy sends them
        for (USMType type : store.classes)
            for (USMType p = store.readClassNamed(type.getParentTypeName()); p != null; p = store.readClassNamed(p.getParentTypeName()))
                for (PropertyInfo info : p.getProperties())
                    if (info.getDefinedByType().equals(p.getTypeTag()))
                        type.append(info);
        for (Object o : root.getChildren("relationship-type"))
        {
            Element r = (Element)o;
            USMRelationshipType type = new USMRelationshipType(Integer.decode(r.getAttributeValue("id")), r.getAttributeValue("name"), 1, Integer.decode(r.getAttributeValue("ssa", "-1")), -1, "");
            type.setI18nKeySSARoot("usm.R.");
            store.relationshipTypes.add(type);
        }
        for (Object o : root.getChildren("landscape"))
        {
            Element l = (Element)o;
            store.domains.add(new Domain(Long.decode(l.getAttributeValue("id")), l.getAttributeValue("name"), "true".equals(l.getAttributeValue("primary"))));
        }
        for (Object o : root.getChildren("model"))
        {
            Element m = (Element)o;
            CsModelHandle mh = new CsModelHandle(Long.decode(m.getAttributeValue("handle")));
            StoredModel model = new StoredModel(mh, Long.decode(m.getAttributeValue("type")).intValue());
            store.readAttrs(m, model.attrs);
            store.models.put(mh, model);
            store.nextModelID = Math.max(store.nextModelID, mh.getModelID() + 1);
        }
        for (Object o : root.getChildren("association"))
        {
            Element a = (Element)o;
            int relation = Long.decode(a.getAttributeValue("relation")).intValue();
            CsModelHandle left = new CsModelHandle(Long.decode(a.getAttributeValue("left")));
            CsModelHandle right = new CsModelHandle(Long.decode(a.getAttributeValue("right")));
            // a policy's assignment to a service or queue is kept as the console writes it
            store.associations.add(relation == Association.SERVICE_ESC_POLICY_REL_ID ? new ServicePolicyAssociation(relation, left, right)
                : new Association(relation, left, right));
        }
        for (Object o : root.getChildren("alarm"))
        {
            Element a = (Element)o;
            StoredAlarm alarm = new StoredAlarm(a.getAttributeValue("id"), new CsModelHandle(Long.decode(a.getAttributeValue("model"))));
            store.readAttrs(a, alarm.attrs);
            AlarmLaunchURLs.read(a, alarm.attrs);
            store.alarms.put(alarm.id, alarm);
        }
        AlarmCauses.read(root, store.alarms);
        for (Object o : root.getChildren("alarm-attributes"))
            for (String id : split(((Element)o).getAttributeValue("ids")))
                store.alarmAttrIDs.add(Long.decode(id).intValue());
        store.actionHistory.addAll(root.getChildren("action-history"));
        store.connectorLogs.addAll(root.getChildren("connector-log"));
        for (String name : new String[] {"ticket-properties", "itpam-process", "helpdesk"})
            store.escalationData.addAll(root.getChildren(name));
        for (Object o : root.getChildren("connector"))
        {
            Map<String, String> connector = new LinkedHashMap<>();
            for (Object at : ((Element)o).getAttributes())
                connector.put(((org.jdom.Attribute)at).getName(), ((org.jdom.Attribute)at).getValue());
            store.connectors.add(connector);
        }
        store.admin.load(root);
        QueueCustomerHandler.load(root, store);
        store.searches.load(root);
        store.discoveryRules.load(root);
        store.serverFiles.load(root);
        store.audit.load(root);
        store.modelConnectors.load(root);
        store.notebooks.load(root);
        store.policyTypes.load(root);
        store.cis.load(root);
        store.collections.load(root);
        store.events.load(root);
        store.clientMessages.addAll(ClientMessages.read(root));
        StandInPolicyHandler.load(root, store);
        TopoLayouts.load(root, store);
        for (Object o : root.getChildren("propagation-default"))
            store.propagationDefaults.put(Integer.decode(((Element)o).getAttributeValue("type")), Integer.decode(((Element)o).getAttributeValue("relationship")));
        return store;
    }

    static List<String> split(String list)
    {
        return list == null || list.trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(list.trim().split("\\s*;\\s*"));
    }

    private USMType readClassNamed(String name)
    {
        for (USMType c : classes)
            if (c.getTypeTag().equals(name))
                return c;
        return null;
    }

    /**
     * A class of the type hierarchy: &lt;class id name [top-level] [parent]&gt; with &lt;property name
     * [type] [enum] [queriable]&gt; children. The n-th property's id is the type hierarchy's attribute id of
     * the class's n-th property; enum names an enum element; queriable="true": rules may match on it.
     */
    private USMType readClass(Element c)
    {
        USMType type = new USMType(Integer.decode(c.getAttributeValue("id")));
        type.setTypeTag(c.getAttributeValue("name"));
        type.setTopLevel("true".equals(c.getAttributeValue("top-level")));
        type.setParentTypeName(c.getAttributeValue("parent"));
        int index = 0;
        for (Object o : c.getChildren("property"))
        {
            Element p = (Element)o;
            PropertyInfo info = new PropertyInfo(AbstractAttributeConfig.USM_ATTR_ID_MIN | (type.getTypeID() << 12) | ++index);
            info.setName(p.getAttributeValue("name"));
            info.setQName(type.getTypeTag() + "." + info.getName());
            info.setType(p.getAttributeValue("type", "string"));
            info.setDefinedBy(type.getTypeTag());
            info.setI18nKeySSA(info.getId());
            info.setQueriable("true".equals(p.getAttributeValue("queriable")));
            for (EnumType e : enums)
                if (e.getName().equals(p.getAttributeValue("enum")))
                {
                    info.setIsEnum(true);
                    info.setEnumType(e.getName());
                    info.setEnumTypeId(e.getId());
                }
            type.append(info);
        }
        return type;
    }

    /**
     * &lt;attr id="0x1006e" [type="string|int|long|boolean|double|float|date|handle"]&gt;value&lt;/attr&gt; children;
     * without a type, the type of the attribute's definition (string when there is none).
     */
    private void readAttrs(Element parent, Map<Integer, Object> attrs)
    {
        for (Object o : parent.getChildren("attr"))
        {
            Element a = (Element)o;
            int id = Long.decode(a.getAttributeValue("id")).intValue();
            AttributeProperties def = attributes.get(id);
            Class<?> type = a.getAttributeValue("type") != null ? VALUE_CLASSES.get(a.getAttributeValue("type"))
                : def != null ? def.valueClass : String.class;
            String text = a.getText();
            Object value;
            if (type == Integer.class)
                value = Integer.decode(text.trim());
            else if (type == Long.class)
                value = Long.decode(text.trim());
            else if (type == Boolean.class)
                value = Boolean.valueOf(text.trim());
            else if (type == Double.class)
                value = Double.valueOf(text.trim());
            else if (type == Float.class)
                value = Float.valueOf(text.trim());
            else if (type == Date.class)
                value = new Date(Long.decode(text.trim()));
            else if (type == CsModelHandle.class)
                value = new CsModelHandle(Long.decode(text.trim()));
            else
                value = text;
            attrs.put(id, value);
        }
    }

    // ---------------------------------------------------------------- definitions

    synchronized AttributeProperties getAttribute(int id)
    {
        return attributes.get(id);
    }

    synchronized String getAttributeEnum(int id)
    {
        return attributeEnums.get(id);
    }

    synchronized List<AttributeProperties> getAttributes()
    {
        return new ArrayList<>(attributes.values());
    }

    synchronized ModelType getModelType(int id)
    {
        return modelTypes.get(id);
    }

    synchronized List<ModelType> getInstantiableTypes()
    {
        List<ModelType> instantiable = new ArrayList<>();
        for (ModelType t : modelTypes.values())
            if (t.instantiable)
                instantiable.add(t);
        return instantiable;
    }

    /** The types derived from a type, directly or through others. */
    synchronized List<ModelType> getDerivedTypes(int parent)
    {
        List<ModelType> derived = new ArrayList<>();
        for (ModelType t : modelTypes.values())
            for (ModelType p = modelTypes.get(t.parent); p != null && !derived.contains(t); p = modelTypes.get(p.parent))
                if (p.id == parent)
                    derived.add(t);
        return derived;
    }

    synchronized Relation getRelation(int id)
    {
        return relations.get(id);
    }

    synchronized List<Relation> getRelations()
    {
        return new ArrayList<>(relations.values());
    }

    synchronized List<USMType> getClasses()
    {
        return new ArrayList<>(classes);
    }

    synchronized List<USMRelationshipType> getRelationshipTypes()
    {
        return new ArrayList<>(relationshipTypes);
    }

    synchronized List<EnumType> getEnums()
    {
        return new ArrayList<>(enums);
    }

    // ---------------------------------------------------------------- sinks

    void addSink(Sink sink)
    {
        sinks.add(sink);
    }

    void removeSink(Sink sink)
    {
        sinks.remove(sink);
    }

    void fire(StoreChange change)
    {
        for (Sink sink : sinks)
            sink.changed(change);
    }

    // ---------------------------------------------------------------- users

    public synchronized boolean authenticate(String user, String password)
    {
        return password != null && password.equals(passwords.get(user));
    }

    public synchronized boolean userExists(String user)
    {
        return passwords.containsKey(user);
    }

    public synchronized String getGroup(String user)
    {
        return userGroups.get(user);
    }

    synchronized Map<String, String> getUserGroups()
    {
        return new LinkedHashMap<>(userGroups);
    }

    /** The privileges of the user's group. */
    synchronized Set<String> getPrivileges(String user)
    {
        Set<String> privs = groupPrivileges.get(userGroups.get(user));
        return privs == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(privs);
    }

    synchronized Map<String, Set<String>> getGroupPrivileges()
    {
        Map<String, Set<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> e : groupPrivileges.entrySet())
            copy.put(e.getKey(), new LinkedHashSet<>(e.getValue()));
        return copy;
    }

    /** A group's attribute (its access lists), kept with the user administration's attributes. */
    void writeGroupAttr(String group, int attrID, Object value)
    {
        admin.writeAttr(group, false, attrID, value);
        fire(StoreChange.security());
    }

    // ---------------------------------------------------------------- landscapes

    synchronized List<Domain> getDomains()
    {
        return new ArrayList<>(domains);
    }

    // ---------------------------------------------------------------- models

    synchronized boolean modelExists(CsModelHandle mh)
    {
        return stored(mh) != null;
    }

    /** The model of a handle, found by landscape and model ID whatever model type bits either handle carries. */
    private StoredModel stored(CsModelHandle mh)
    {
        StoredModel m = models.get(mh);
        if (m != null || mh == null)
            return m;
        for (StoredModel s : models.values())
            if (s.mh.getModelDomainID() == mh.getModelDomainID() && s.mh.getModelID() == mh.getModelID())
                return s;
        return null;
    }

    synchronized Integer getModelType(CsModelHandle mh)
    {
        StoredModel m = stored(mh);
        return m == null ? null : m.type;
    }

    /** A model's value; its model type name (0x10000), unless stored, is its type's defined name. */
    synchronized Object getValue(CsModelHandle mh, int attrID)
    {
        StoredModel m = stored(mh);
        if (m != null && attrID == AttributeID.MTYPE_NAME && !m.attrs.containsKey(attrID) && modelTypes.containsKey(m.type))
            return modelTypes.get(m.type).name;
        if (m != null && QueueCustomerHandler.isTopLevelFlag(m.type, attrID))
            return QueueCustomerHandler.isTopLevel(this, mh);
        if (m != null && attrID == AlarmCauses.CONDITION && !m.attrs.containsKey(attrID))
            return AlarmCauses.condition(this, mh);
        if (m != null && attrID == ModelConnectors.CONNECTORS)
            return modelConnectors.of(mh);
        if (m != null && attrID == AttributeID.INSTANCE_ID && notebooks.instance(mh) != null)
            return notebooks.instance(mh);
        return m == null ? null : m.attrs.get(attrID);
    }

    /** The handles of the models of a type, in a domain or (domainID 0) in all. */
    synchronized List<CsModelHandle> getModelsOfType(long domainID, int type)
    {
        List<CsModelHandle> list = new ArrayList<>();
        for (StoredModel m : models.values())
            // a type no model type has is a class of the type hierarchy (5: services): its models
            if ((m.type == type || !modelTypes.containsKey(type) && Integer.valueOf(type).equals(m.attrs.get(AttributeID.MODEL_CLASS)))
                && (domainID == 0 || m.mh.getModelDomainID() == domainID))
                list.add(m.mh);
        return list;
    }

    synchronized List<CsModelHandle> getModelHandles()
    {
        return new ArrayList<>(models.keySet());
    }

    /** Creates a model in the domain; its handle joins the domain and the next free model id. */
    CsModelHandle createModel(int type, long domainID, List<Attribute> attrs)
    {
        StoredModel m;
        synchronized (this)
        {
            m = new StoredModel(new CsModelHandle(domainID, nextModelID++), type);
            // the handle carries its model type's bits, which the client reads back (getMTypeID)
            m.mh.setMTypeID(type);
            if (attrs != null)
                for (Attribute a : attrs)
                    m.attrs.put(a.getAttrID(), a.getValue());
            // a request by class of the type hierarchy (topology, dynamic groups) sets the model class,
            // and the class's name is its model type name
            if (!modelTypes.containsKey(type) && classes.stream().anyMatch(c -> c.getTypeID() == type))
                m.attrs.putIfAbsent(AttributeID.MODEL_CLASS, type);
            classes.stream().filter(c -> !modelTypes.containsKey(type) && c.getTypeID() == type).findFirst()
                .ifPresent(c -> m.attrs.putIfAbsent(AttributeID.MTYPE_NAME, c.getTypeTag()));
            models.put(m.mh, m);
        }
        fire(StoreChange.modelCreated(m.mh, type, new LinkedHashMap<>(m.attrs)));
        return m.mh;
    }

    /**
     * Writes the attributes of a model. One entry per attribute: null when written, else the
     * reason; null altogether when the model does not exist.
     */
    List<String> writeModel(CsModelHandle mh, List<?> attrs)
    {
        List<String> errors = new ArrayList<>();
        Map<Integer, Object> changed = new LinkedHashMap<>();
        synchronized (this)
        {
            StoredModel m = stored(mh);
            if (m == null)
                return null;
            for (Object o : attrs)
            {
                Attribute a = (Attribute)o;
                m.attrs.put(a.getAttrID(), a.getValue());
                changed.put(a.getAttrID(), a.getValue());
                errors.add(null);
            }
        }
        fire(StoreChange.modelWritten(mh, changed));
        return errors;
    }

    /** Removes a model with its associations, alarms and locks; false when there is none. */
    boolean destroyModel(CsModelHandle mh)
    {
        StoredModel m;
        List<Association> removed = new ArrayList<>();
        List<String> clearedAlarms = new ArrayList<>();
        synchronized (this)
        {
            m = models.remove(mh);
            if (m == null)
                return false;
            for (Association a : new ArrayList<>(associations))
                if (mh.equals(a.getLeftMH()) || mh.equals(a.getRightMH()))
                {
                    associations.remove(a);
                    removed.add(a);
                }
            for (StoredAlarm alarm : new ArrayList<>(alarms.values()))
                if (mh.equals(alarm.mh))
                {
                    alarms.remove(alarm.id);
                    clearedAlarms.add(alarm.id);
                }
            locks.remove(mh);
        }
        fire(StoreChange.modelDestroyed(mh, m.type));
        if (!removed.isEmpty())
            fire(StoreChange.associations(StoreChange.Kind.ASSOC_REMOVED, removed));
        for (String id : clearedAlarms)
            fire(StoreChange.alarmCleared(id));
        return true;
    }

    // ---------------------------------------------------------------- associations

    synchronized List<Association> getAssociations(CsModelHandle mh, int relationID)
    {
        List<Association> list = new ArrayList<>();
        for (Association a : associations)
            if ((mh == null || mh.equals(a.getLeftMH()) || mh.equals(a.getRightMH()))
                && (relationID == 0 || (a.getRelationID() & relationID) == a.getRelationID()
                    && (a.getRelationID() & Association.REL_TYPE_MASK) == (relationID & Association.REL_TYPE_MASK)))
                list.add(a);
        return list;
    }

    /** Adds the associations; per association null when added, else the reason. */
    List<String> createAssociations(List<?> list)
    {
        List<Association> added = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        synchronized (this)
        {
            for (Object o : list)
            {
                Association a = (Association)o;
                if (stored(a.getLeftMH()) == null || stored(a.getRightMH()) == null && !EscalationHandler.isGlobalFlag(a))
                    errors.add(NO_SUCH_MODEL);
                else if (associations.add(a))
                {
                    added.add(a);
                    errors.add(null);
                }
                else
                    errors.add("already exists");
            }
        }
        if (!added.isEmpty())
            fire(StoreChange.associations(StoreChange.Kind.ASSOC_ADDED, added));
        return errors;
    }

    /** Removes the associations; per association null when removed, else the reason. */
    List<String> destroyAssociations(List<?> list)
    {
        List<Association> removed = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        synchronized (this)
        {
            for (Object o : list)
            {
                // a relation id covering several (the service hierarchy's 0x3ffffff) removes the stored one it covers
                Association stored = associations.contains(o) ? (Association)o
                    : getAssociations(((Association)o).getLeftMH(), ((Association)o).getRelationID()).stream()
                    .filter(a -> a.getRightMH().equals(((Association)o).getRightMH()) && a.getServiceCIID() == ((Association)o).getServiceCIID())
                    .findFirst().orElse((Association)o);
                if (associations.remove(stored))
                {
                    removed.add(stored);
                    errors.add(null);
                }
                else
                    errors.add(NO_SUCH_ASSOCIATION);
            }
        }
        if (!removed.isEmpty())
            fire(StoreChange.associations(StoreChange.Kind.ASSOC_REMOVED, removed));
        return errors;
    }

    /** Replaces the stored associations equal to the given ones (same relation and ends). */
    List<String> writeAssociations(List<?> list)
    {
        List<Association> updated = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        synchronized (this)
        {
            for (Object o : list)
            {
                if (associations.remove(o))
                {
                    associations.add((Association)o);
                    updated.add((Association)o);
                    errors.add(null);
                }
                else
                    errors.add(NO_SUCH_ASSOCIATION);
            }
        }
        if (!updated.isEmpty())
            fire(StoreChange.associations(StoreChange.Kind.ASSOC_UPDATED, updated));
        return errors;
    }

    // ---------------------------------------------------------------- locks

    /** "" when the user now holds the lock, else the refusal naming the holder. */
    synchronized String lock(CsModelHandle mh, String user, String id)
    {
        if (!models.containsKey(mh) && mh.getModelID() != 0 && !isPseudoLock(mh))
            return "Model " + mh + " does not exist";
        Map<String, String> holders = locks.computeIfAbsent(mh, k -> new LinkedHashMap<>());
        for (Map.Entry<String, String> e : holders.entrySet())
            if (!e.getValue().equals(user))
                return "Model " + mh + " is locked by " + e.getValue();
        holders.put(user + "@" + id, user);
        return "";
    }

    private static boolean isPseudoLock(CsModelHandle mh)
    {
        return CsModelHandle.EDITOR_LOCKS.fromHandle(mh.getModelHandle()) != CsModelHandle.EDITOR_LOCKS.UNKNOWN_LOCK;
    }

    /** Releases the user's lock (any of the user's when id is null). */
    synchronized void unlock(CsModelHandle mh, String user, String id)
    {
        Map<String, String> holders = locks.get(mh);
        if (holders == null)
            return;
        if (id != null)
            holders.remove(user + "@" + id);
        else
            holders.values().removeIf(user::equals);
        if (holders.isEmpty())
            locks.remove(mh);
    }

    /** The holders of the model's lock other than the user: holder key to user. */
    synchronized Map<String, String> getLocks(CsModelHandle mh, String user)
    {
        Map<String, String> others = new LinkedHashMap<>();
        Map<String, String> holders = locks.get(mh);
        if (holders != null)
            for (Map.Entry<String, String> e : holders.entrySet())
                if (!e.getValue().equals(user))
                    others.put(e.getKey(), e.getValue());
        return others;
    }

    /** Releases every lock of a user and tells the user's clients which they lost. */
    void releaseLocks(String user)
    {
        List<CsModelHandle> lost = new ArrayList<>();
        synchronized (this)
        {
            for (Map.Entry<CsModelHandle, Map<String, String>> e : locks.entrySet())
                if (e.getValue().values().removeIf(user::equals))
                    lost.add(e.getKey());
            locks.values().removeIf(Map::isEmpty);
        }
        for (CsModelHandle mh : lost)
            fire(StoreChange.lockLost(mh, user));
    }

    // ---------------------------------------------------------------- alarms

    synchronized List<StoredAlarm> getAlarms()
    {
        return new ArrayList<>(alarms.values());
    }

    /** The definitions of the attributes alarms have. */
    synchronized List<AttributeProperties> getAlarmAttributes()
    {
        List<AttributeProperties> list = new ArrayList<>();
        for (int id : alarmAttrIDs)
            if (attributes.containsKey(id))
                list.add(attributes.get(id));
        return list;
    }

    /** Clears an alarm; false when there is none. */
    boolean clearAlarm(String id)
    {
        synchronized (this)
        {
            StoredAlarm alarm = alarms.remove(id);
            if (alarm == null)
                return false;
            alarm.attrs.put(AlarmHistoryHandler.CLEARED, new java.util.Date());
            clearedAlarms.add(alarm);
        }
        fire(StoreChange.alarmCleared(id));
        return true;
    }

    /** Raises a new alarm, given as an alarm element of the data file (the tests are the stand-in's alarm source). */
    public void raiseAlarm(Element a)
    {
        StoredAlarm alarm = new StoredAlarm(a.getAttributeValue("id"), new CsModelHandle(Long.decode(a.getAttributeValue("model"))));
        synchronized (this)
        {
            readAttrs(a, alarm.attrs);
            AlarmLaunchURLs.read(a, alarm.attrs);
            alarms.put(alarm.id, alarm);
        }
        fire(StoreChange.alarmRaised(alarm.id));
    }

    /** A server message for every client, told through the message feed. */
    public void sendClientMessage(String sender, String text)
    {
        ClientMessageUpdate.Message m = ClientMessages.message(sender, text);
        clientMessages.add(m);
        fire(StoreChange.clientMessage(m));
    }

    boolean writeAlarm(String id, int attrID, Object value)
    {
        synchronized (this)
        {
            StoredAlarm alarm = alarms.get(id);
            if (alarm == null)
                return false;
            alarm.attrs.put(attrID, value);
        }
        fire(StoreChange.alarmWritten(id, attrID, value));
        return true;
    }

    // ---------------------------------------------------------------- event management

    synchronized List<Map<String, String>> getConnectors()
    {
        return new ArrayList<>(connectors);
    }

    synchronized Map<String, String> getSavedPolicy(String name)
    {
        return savedPolicies.get(name);
    }

    synchronized List<String> getSavedPolicyNames()
    {
        return new ArrayList<>(savedPolicies.keySet());
    }

    synchronized void savePolicy(String name, Map<String, String> policy)
    {
        savedPolicies.put(name, new LinkedHashMap<>(policy));
    }

    synchronized boolean deletePolicy(String name)
    {
        return savedPolicies.remove(name) != null;
    }

    // ---------------------------------------------------------------- preferences

    /** The stored preference document of a level ("User:bob", "UserGroup:ops", "System"). */
    public synchronized Document getPreferences(String key) throws Exception
    {
        Document doc = preferences.get(key);
        if (doc == null)
        {
            doc = getPreferenceDefaults();
            preferences.put(key, doc);
        }
        return (Document)doc.clone();
    }

    public Document getPreferenceDefaults() throws Exception
    {
        try (InputStream in = Store.class.getResourceAsStream(PREFERENCE_DEFAULTS))
        {
            return in == null ? new Document(new Element("preferences")) : new SAXBuilder().build(in);
        }
    }

    /**
     * Merges a saved <preferences> element into the stored document of a level: each preference
     * element replaces the one of the same name under the same application element.
     */
    public synchronized void savePreferences(String key, Element saved) throws Exception
    {
        Document doc = getPreferences(key);
        Element root = doc.getRootElement();
        for (Object a : saved.getChildren())
        {
            Element app = (Element)a;
            Element stored = root.getChild(app.getName());
            if (stored == null)
            {
                stored = new Element(app.getName());
                root.addContent(stored);
            }
            for (Object p : (List<?>)app.getChildren())
            {
                Element pref = (Element)p;
                stored.removeChildren(pref.getName());
                stored.addContent((Element)pref.clone());
            }
        }
        preferences.put(key, doc);
    }
}
