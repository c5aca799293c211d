/*
 * Server stand-in: user administration (the console's admin sub-application). Keeps, beside the
 * store's users, groups and group privileges, the directory users a group can take in, the licence
 * sets (privilege sets, not product licences) with the privileges they offer, each group's licence
 * set, the users' own privileges and further attributes of users and groups (e-mail, maximum
 * logins, access to services, customers and alert queues). Answers common/{getGlobalUsers,
 * readUserAttr, addGlobalUser, addUsersToGroup, createGroup, removeUsers, deleteGroups, writeAttr,
 * updatePrivs, updateAccess, updateAccessCustomers, updateAccessAlertQueues} and the
 * topo/writeUser*Security* requests that follow them, and builds the users, groups and licence sets
 * the security feeds send. Every change reaches the feeds as a SECURITY change of the store.
 */
package standin.server;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.security.Privilege;
import com.rendato.util.ArrayUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

class UserAdmin
{
    /** The model types of users and groups (attribute 65537). */
    static final int USER = 335544320;
    static final int GROUP = 402653184;

    static final int NAME = 65646;
    static final int TYPE_NAME = 65536;
    static final int TYPE = 65537;
    static final int GROUP_NAME = 75628663;
    static final int PRIVILEGES = 76405;
    static final int SUPER_USER = 76457;
    static final int DEFAULT_GROUP = 76406;
    static final int LICENCE = 76408;
    /** the access attributes: services, customers, alert queues */
    static final int ACCESS = 76404;
    static final int ACCESS_CUSTOMERS = 76401;
    static final int ACCESS_ALERT_QUEUES = 76409;

    /** The requests answered here, by the part of the path after common/ or topo/. */
    static final Set<String> REQUESTS = new HashSet<>(java.util.Arrays.asList(new String[] {"getGlobalUsers", "readUserAttr",
        "addGlobalUser", "addUsersToGroup", "createGroup", "removeUsers", "deleteGroups", "writeAttr", "updatePrivs",
        "updateAccess", "updateAccessCustomers", "updateAccessAlertQueues", "writeUserGroupSecurityAssignment",
        "writeUserSecurityAssignment", "writeUserGroupSecurity"}));

    /** The columns of the users and groups sent: the user attributes and the licence set. */
    static final AttributeColumnMap COLUMNS = new AttributeColumnMap(ArrayUtils.asList(ClientGlobalSecurityUpdate.USER_ATTRS), null);
    static
    {
        COLUMNS.add(LICENCE);
    }

    private final Store store;
    /** directory user name to its attributes (1 name, 2 full name, 3 department, 4 office) and password */
    private final Map<String, Map<Integer, Object>> directory = new LinkedHashMap<>();
    private final Map<String, String> directoryPasswords = new HashMap<>();
    /** licence set to the privilege elements it offers (Privilege's form), by scope */
    private final Map<String, List<Object[]>> licences = new LinkedHashMap<>();
    private final Map<String, String> impliedLicences = new HashMap<>();
    private final Map<String, String> groupLicences = new HashMap<>();
    /** a user's own privileges ("scope:privilege"), beside those of its group */
    private final Map<String, Set<String>> userPrivileges = new HashMap<>();
    /** "User:name" or "Group:name" to attributes written or given in the data file */
    private final Map<String, Map<Integer, Object>> attrs = new HashMap<>();
    /** stable model ids of users and groups, by "User:name" or "Group:name" */
    private final Map<String, Long> ids = new HashMap<>();

    UserAdmin(Store store)
    {
        this.store = store;
    }

    /**
     * &lt;licence name implies&gt; with &lt;privilege scope name label group type/&gt; children (group: the
     * privilege of the same scope it is listed under; a privilege without a type only groups others),
     * &lt;directory-user name password full-name dept office/&gt;, &lt;group-settings group licence
     * privileges default/&gt; (privileges added to the group's) and &lt;user-settings user email
     * max-logins privileges/&gt;.
     */
    void load(Element root)
    {
        for (Object o : root.getChildren("licence"))
        {
            Element l = (Element)o;
            List<Object[]> privs = new ArrayList<>();
            for (Object p : l.getChildren("privilege"))
            {
                Element e = (Element)p;
                Element priv = new Element(e.getAttributeValue("name"));
                if (e.getAttributeValue("label") != null)
                    priv.addContent(new Element(Privilege.LABEL_ATTRIBUTE).setText(e.getAttributeValue("label")));
                if (e.getAttributeValue("group") != null)
                    priv.addContent(new Element(Privilege.GROUP_ATTRIBUTE).setText(e.getAttributeValue("group")));
                if (e.getAttributeValue("type") != null)
                    priv.setAttribute("type", e.getAttributeValue("type"));
                privs.add(new Object[] {e.getAttributeValue("scope"), priv});
            }
            licences.put(l.getAttributeValue("name"), privs);
            if (l.getAttributeValue("implies") != null)
                impliedLicences.put(l.getAttributeValue("name"), l.getAttributeValue("implies"));
        }
        for (Object o : root.getChildren("directory-user"))
        {
            Element d = (Element)o;
            Map<Integer, Object> values = new HashMap<>();
            values.put(ClientGlobalSecurityUpdate.GLOBAL_USER_NAME_ATTR, d.getAttributeValue("name"));
            values.put(ClientGlobalSecurityUpdate.GLOBAL_USER_DISPLAY_NAME_ATTR, d.getAttributeValue("full-name"));
            values.put(ClientGlobalSecurityUpdate.GLOBAL_USER_DEPT_ATTR, d.getAttributeValue("dept"));
            values.put(ClientGlobalSecurityUpdate.GLOBAL_USER_OFFICE_ATTR, d.getAttributeValue("office"));
            directory.put(d.getAttributeValue("name"), values);
            directoryPasswords.put(d.getAttributeValue("name"), d.getAttributeValue("password"));
        }
        for (Object o : root.getChildren("group-settings"))
        {
            Element g = (Element)o;
            String group = g.getAttributeValue("group");
            if (g.getAttributeValue("licence") != null)
                groupLicences.put(group, g.getAttributeValue("licence"));
            Set<String> privs = store.groupPrivileges.get(group);
            if (privs != null)
                privs.addAll(Store.split(g.getAttributeValue("privileges")));
            if (g.getAttributeValue("default") != null)
                attrs("Group:" + group).put(DEFAULT_GROUP, Boolean.valueOf(g.getAttributeValue("default")));
        }
        for (Object o : root.getChildren("user-settings"))
        {
            Element u = (Element)o;
            String user = u.getAttributeValue("user");
            if (u.getAttributeValue("email") != null)
                attrs("User:" + user).put(AttributeID.EMAIL_ADDRESS, u.getAttributeValue("email"));
            if (u.getAttributeValue("max-logins") != null)
                attrs("User:" + user).put(AttributeID.NUM_OF_OC_CLIENTS, Integer.decode(u.getAttributeValue("max-logins")));
            userPrivileges.put(user, new LinkedHashSet<>(Store.split(u.getAttributeValue("privileges"))));
        }
    }

    private Map<Integer, Object> attrs(String key)
    {
        return attrs.computeIfAbsent(key, k -> new HashMap<>());
    }

    // ------------------------------------------------------------------ what the feeds send

    /** The user's privileges: those of its group and its own. */
    synchronized Set<String> getPrivileges(String user)
    {
        Set<String> privs = store.getPrivileges(user);
        privs.addAll(userPrivileges.getOrDefault(user, Collections.<String>emptySet()));
        return privs;
    }

    /** The users (true) or groups (false) as models holding the user attributes, by name. */
    synchronized Map<String, Model> models(boolean users)
    {
        Map<String, Model> models = new HashMap<>();
        if (users)
            for (Map.Entry<String, String> e : store.getUserGroups().entrySet())
                models.put(e.getKey(), model(e.getKey(), USER, e.getValue(), getPrivileges(e.getKey())));
        else
            for (Map.Entry<String, Set<String>> e : store.getGroupPrivileges().entrySet())
                models.put(e.getKey(), model(e.getKey(), GROUP, null, e.getValue()));
        return models;
    }

    private Model model(String name, int type, String group, Set<String> privileges)
    {
        String key = (type == USER ? "User:" : "Group:") + name;
        Model m = new Model(0, ids.computeIfAbsent(key, k -> (long)ids.size() + 1), COLUMNS);
        for (int i = 0; i < COLUMNS.size(); i++)
            m.append(null);
        m.setValueByAttrID(NAME, name);
        m.setValueByAttrID(TYPE_NAME, type == USER ? "User" : "User Group");
        m.setValueByAttrID(TYPE, type);
        m.setValueByAttrID(GROUP_NAME, group);
        m.setValueByAttrID(PRIVILEGES, privilegeXML(privileges));
        m.setValueByAttrID(SUPER_USER, Boolean.FALSE);
        m.setValueByAttrID(AttributeID.IS_LS_ADMIN_USER, Boolean.FALSE);
        m.setValueByAttrID(DEFAULT_GROUP, Boolean.FALSE);
        m.setValueByAttrID(AttributeID.NUM_OF_OC_CLIENTS, -1);
        m.setValueByAttrID(LICENCE, groupLicences.get(type == USER ? group : name));
        for (Map.Entry<Integer, Object> e : attrs.getOrDefault(key, Collections.<Integer, Object>emptyMap()).entrySet())
            m.setValueByAttrID(e.getKey(), e.getValue());
        return m;
    }

    /** The privilege XML of the client: &lt;scope&gt;&lt;privilege/&gt;...&lt;/scope&gt;... */
    static String privilegeXML(Set<String> privileges)
    {
        Map<String, StringBuilder> scopes = new LinkedHashMap<>();
        for (String p : privileges)
            scopes.computeIfAbsent(Feed.scope(p), k -> new StringBuilder()).append('<').append(Feed.name(p)).append("/>");
        StringBuilder xml = new StringBuilder();
        for (Map.Entry<String, StringBuilder> e : scopes.entrySet())
            xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        return xml.toString();
    }

    /** Licence set to its privileges by unique id. */
    synchronized HashMap<String, Map<String, Privilege>> privilegesByLicence()
    {
        HashMap<String, Map<String, Privilege>> all = new HashMap<>();
        for (Map.Entry<String, List<Object[]>> e : licences.entrySet())
        {
            Map<String, Privilege> privs = new LinkedHashMap<>();
            for (Object[] p : e.getValue())
            {
                Privilege priv = new Privilege((Element)p[1], (String)p[0], new HashSet<>(Collections.singleton(e.getKey())));
                privs.put(priv.getUniqueID(), priv);
            }
            all.put(e.getKey(), privs);
        }
        return all;
    }

    synchronized HashMap<String, String> impliedLicences()
    {
        return new HashMap<>(impliedLicences);
    }

    synchronized List<Model> licenceModels()
    {
        AttributeColumnMap columns = new AttributeColumnMap(ArrayUtils.asList(ClientGlobalSecurityUpdate.LICENSE_ATTRS), null);
        List<Model> list = new ArrayList<>();
        long id = 1;
        for (String name : licences.keySet())
        {
            Model m = new Model(0, id++, columns);
            for (int i = 0; i < columns.size(); i++)
                m.append(null);
            m.setValueByAttrID(NAME, name);
            list.add(m);
        }
        return list;
    }

    /** "userGroupToLic" and "userToLic": the licence set of each group and of each user's group. */
    synchronized HashMap<String, HashMap<String, Set<String>>> licencesOf()
    {
        HashMap<String, Set<String>> groups = new HashMap<>();
        for (String group : store.getGroupPrivileges().keySet())
            if (groupLicences.containsKey(group))
                groups.put(group, new HashSet<>(Collections.singleton(groupLicences.get(group))));
        HashMap<String, Set<String>> users = new HashMap<>();
        for (Map.Entry<String, String> e : store.getUserGroups().entrySet())
            if (groups.containsKey(e.getValue()))
                users.put(e.getKey(), new HashSet<>(groups.get(e.getValue())));
        HashMap<String, HashMap<String, Set<String>>> map = new HashMap<>();
        map.put(ClientGlobalSecurityUpdate.USER_GROUP_TO_LICENSES, groups);
        map.put(ClientGlobalSecurityUpdate.USER_TO_LICENSES, users);
        return map;
    }

    // ------------------------------------------------------------------ requests

    /** The reply to a request of REQUESTS. */
    Object handle(String op, HttpServletRequest req, Object body) throws Exception
    {
        String name = req.getParameter("n");
        boolean isUser = "true".equals(req.getParameter("u"));
        Object reply;
        switch (op)
        {
            case "getGlobalUsers":
                return new Object[] {globalUsers((AttributeFilterAttrNode)body), null, Boolean.FALSE};
            case "readUserAttr":
                synchronized (this)
                {
                    Model user = models(true).get(name);
                    return user == null ? null : user.getValueByAttrID((Integer)body);
                }
            case "writeUserGroupSecurityAssignment":
            case "writeUserSecurityAssignment":
            case "writeUserGroupSecurity":
                // the server's own copy of memberships and access, kept here in the store already
                return new ModelActionResults();
            case "addGlobalUser":
                reply = addUsers(req.getParameter("g"), (List<?>)body, true);
                break;
            case "addUsersToGroup":
                reply = addUsers(req.getParameter("g"), (List<?>)body, false);
                break;
            case "createGroup":
                reply = createGroup((Model)body);
                break;
            case "removeUsers":
                reply = removeUsers((List<?>)body);
                break;
            case "deleteGroups":
                reply = deleteGroups((List<?>)body);
                break;
            case "writeAttr":
                reply = writeAttr(name, isUser, Integer.parseInt(req.getParameter("a")), body);
                break;
            case "updatePrivs":
                reply = updatePrivileges(name, isUser, (String)body);
                break;
            default:
                reply = writeAttr(name, isUser, op.equals("updateAccessCustomers") ? ACCESS_CUSTOMERS
                    : op.equals("updateAccessAlertQueues") ? ACCESS_ALERT_QUEUES : ACCESS, body == null ? "" : body);
        }
        store.fire(StoreChange.security());
        return reply;
    }

    /** The directory users passing the filter (an attribute compared as the search dialog offers; null: all). */
    synchronized List<Model> globalUsers(AttributeFilterAttrNode filter)
    {
        AttributeColumnMap columns = new AttributeColumnMap(ArrayUtils.asList(ClientGlobalSecurityUpdate.GLOBAL_USER_ATTRS), null);
        List<Model> list = new ArrayList<>();
        long id = 1;
        for (Map<Integer, Object> values : directory.values())
        {
            if (filter != null && !passes(String.valueOf(values.get(filter.getAttrID())), filter))
                continue;
            Model m = new Model(0, id++, columns);
            for (int attrID : ClientGlobalSecurityUpdate.GLOBAL_USER_ATTRS)
                m.append(values.get(attrID));
            list.add(m);
        }
        return list;
    }

    private static boolean passes(String value, AttributeFilterAttrNode filter)
    {
        String wanted = filter.getValue() == null ? "" : filter.getValue();
        switch (filter.getComparisonOp())
        {
            case "has-substring":
                return value.contains(wanted);
            case "has-prefix":
                return value.startsWith(wanted);
            case "has-suffix":
                return value.endsWith(wanted);
            default:
                return value.equals(wanted);
        }
    }

    /**
     * Puts users into a group: directory users (new users with their directory password), or users
     * of the store, which leave their group. The reasons of the names that failed; empty when all
     * were added.
     */
    synchronized List<String> addUsers(String group, List<?> names, boolean fromDirectory)
    {
        List<String> errors = new ArrayList<>();
        if (!store.groupPrivileges.containsKey(group))
        {
            errors.add("No group " + group);
            return errors;
        }
        for (Object o : names)
        {
            String user = (String)o;
            if (fromDirectory && !directory.containsKey(user))
                errors.add("No directory user " + user);
            else if (fromDirectory && store.passwords.containsKey(user))
                errors.add("User " + user + " already exists");
            else if (!fromDirectory && !store.passwords.containsKey(user))
                errors.add("No user " + user);
            else
            {
                if (fromDirectory)
                    store.passwords.put(user, directoryPasswords.get(user));
                store.userGroups.put(user, group);
            }
        }
        return errors;
    }

    /** The group of the model's name, privilege XML, licence set and further attributes; null or the reason. */
    synchronized String createGroup(Model group)
    {
        String name = (String)group.getValueByAttrID(NAME);
        String licence = (String)group.getValueByAttrID(LICENCE);
        if (name == null || name.trim().isEmpty())
            return "A group needs a name";
        if (store.groupPrivileges.containsKey(name))
            return "Group " + name + " already exists";
        if (licence != null && !licences.containsKey(licence))
            return "No licence set " + licence;
        Set<String> privs = parsePrivileges((String)group.getValueByAttrID(PRIVILEGES));
        if (privs == null)
            return "Unreadable privileges: " + group.getValueByAttrID(PRIVILEGES);
        store.groupPrivileges.put(name, privs);
        if (licence != null)
            groupLicences.put(name, licence);
        for (int attrID : new int[] {ACCESS, ACCESS_CUSTOMERS, ACCESS_ALERT_QUEUES, AttributeID.NUM_OF_OC_CLIENTS, AttributeID.EMAIL_ADDRESS})
            if (group.getValueByAttrID(attrID) != null)
                attrs("Group:" + name).put(attrID, group.getValueByAttrID(attrID));
        return null;
    }

    synchronized List<String> removeUsers(List<?> names)
    {
        List<String> errors = new ArrayList<>();
        for (Object o : names)
        {
            if (store.passwords.remove(o) == null)
                errors.add("No user " + o);
            store.userGroups.remove(o);
            userPrivileges.remove(o);
            attrs.remove("User:" + o);
        }
        return errors;
    }

    /** Deletes groups that have no members and are not default groups. */
    synchronized List<String> deleteGroups(List<?> names)
    {
        List<String> errors = new ArrayList<>();
        for (Object o : names)
        {
            if (!store.groupPrivileges.containsKey(o))
                errors.add("No group " + o);
            else if (store.userGroups.containsValue(o))
                errors.add("Group " + o + " still has users");
            else if (Boolean.TRUE.equals(attrs("Group:" + o).get(DEFAULT_GROUP)))
                errors.add("Group " + o + " is a default group");
            else
            {
                store.groupPrivileges.remove(o);
                groupLicences.remove(o);
                attrs.remove("Group:" + o);
            }
        }
        return errors;
    }

    /** Writes an attribute of a user or group (the licence set of a group must exist); null or the reason. */
    synchronized String writeAttr(String name, boolean isUser, int attrID, Object value)
    {
        if (isUser ? !store.passwords.containsKey(name) : !store.groupPrivileges.containsKey(name))
            return "No " + (isUser ? "user " : "group ") + name;
        if (attrID == LICENCE)
        {
            if (isUser || !licences.containsKey(value))
                return "No licence set " + value + " for " + name;
            groupLicences.put(name, (String)value);
        }
        else
            attrs((isUser ? "User:" : "Group:") + name).put(attrID, value);
        return null;
    }

    /** Sets the privileges of a group, or a user's own beside its group's; null or the reason. */
    synchronized String updatePrivileges(String name, boolean isUser, String xml)
    {
        if (isUser ? !store.passwords.containsKey(name) : !store.groupPrivileges.containsKey(name))
            return "No " + (isUser ? "user " : "group ") + name;
        Set<String> privs = parsePrivileges(xml);
        if (privs == null)
            return "Unreadable privileges: " + xml;
        if (isUser)
        {
            privs.removeAll(store.getPrivileges(name));
            userPrivileges.put(name, privs);
        }
        else
            store.groupPrivileges.put(name, privs);
        return null;
    }

    /** "scope:privilege" of each privilege in the client's privilege XML; null when unreadable. */
    static Set<String> parsePrivileges(String xml)
    {
        Set<String> privs = new LinkedHashSet<>();
        try
        {
            Element root = new SAXBuilder().build(new StringReader("<root>" + (xml == null ? "" : xml) + "</root>")).getRootElement();
            for (Object s : root.getChildren())
                for (Object p : ((Element)s).getChildren())
                    privs.add(((Element)s).getName() + ":" + ((Element)p).getName());
        }
        catch (Exception e)
        {
            return null;
        }
        return privs;
    }
}
