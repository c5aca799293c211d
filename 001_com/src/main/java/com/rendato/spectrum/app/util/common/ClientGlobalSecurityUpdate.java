/*
 * Carries one global security snapshot to a client: the privileges by license, the license list,
 * implied licenses, all users and groups, and per-user access and privilege maps, plus the users
 * added, removed or changed since the last update. Each whole-set field stays null until its
 * setter is called. clear puts the update back to the state that empty reports as true. The copy
 * constructor, which clone uses, shares the whole-set maps and the license list with the original.
 * It gives the copy its own user lists and its own nested access maps.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.AttributeID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client update carrying the privileges, licenses, users and groups
 * used by the GUI for global security.
 */
public class ClientGlobalSecurityUpdate extends ClientDataUpdate implements Serializable
{
    /*	Our serial version UID.											*/
    private static final long serialVersionUID = 1L;

    /*  The defined data model name for this module.                    */
    public static final String DATA_MODEL_PREFIX = "com.rendato.web.FrontEndGlobalSecurityDataModel";

    /**
     * The String associated with the 'Administrator' group object.
     */
    public static final String ADMINISTRATOR = "Administrator";

    /**
     * The String associated with the 'Operator' group object.
     */
    public static final String OPERATOR = "Operator";

    /**
     * Attribute IDs specific to global users.
     */
    public final static int GLOBAL_USER_NAME_ATTR         = 1;
    public final static int GLOBAL_USER_DISPLAY_NAME_ATTR = 2;
    public final static int GLOBAL_USER_DEPT_ATTR         = 3;
    public final static int GLOBAL_USER_OFFICE_ATTR       = 4;

    /**
     * Holds the four global user attribute IDs in order 1 to 4; static fields are not serialized,
     * so neither this array nor the ones below ever travel with an update.
     */
    public final static transient int[] GLOBAL_USER_ATTRS =
    {
        GLOBAL_USER_NAME_ATTR,
        GLOBAL_USER_DISPLAY_NAME_ATTR,
        GLOBAL_USER_DEPT_ATTR,
        GLOBAL_USER_OFFICE_ATTR,
    };

    public static final String USER_GROUP_TO_LICENSES = "userGroupToLic";
    public static final String USER_TO_LICENSES = "userToLic";

    /**
     * Attribute IDs for the user model.
     */
    public final static transient int[] USER_ATTRS=
    {
        AttributeID.MODEL_NAME,
        AttributeID.MTYPE_NAME,
        AttributeID.MTYPE_HANDLE,
        AttributeID.USERGROUP_NAME_PSEUDOATTR,
        AttributeID.ACCESS_XML,
        AttributeID.PRIVILEGE_XML,
        AttributeID.IS_SUPER_USER,
        AttributeID.IS_LS_ADMIN_USER,
        AttributeID.NUM_OF_OC_CLIENTS,
        AttributeID.IS_DEF_ROLE,
        AttributeID.EMAIL_ADDRESS,
        AttributeID.ACCESS_ALERTQUEUES_XML,
        AttributeID.ACCESS_CUSTOMERS_XML,
    };

    /**
     * Attribute IDs for the license model.
     */
    public final static transient int[] LICENSE_ATTRS=
    {
        65646,
        75628656,
        75628657,
        75628658
    };

    /** Privileges by license. */
    private Map allPrivsByLicense = null;

    /** The List of all licenses. */
    private List allLicenses = null;

    /** Map of all possible Users. */
    private Map allUsers = null;

    /** Map of all possible Groups. */
    private Map allGroups = null;

    /** The map that stores implied licenses. */
    private Map impliedLicenseMap = null;

    /** Stores all the access and privileges associated with the users, each value being a map. */
    private Map allAccessAndPrivs = null;

    /** The global users that were added since the last update. */
    private ArrayList<Model> newUsers = new ArrayList<Model>();

    /** The global users that were removed since the last update. */
    private ArrayList<Model> removedUsers = new ArrayList<Model>();

    /** The global users that were changed since the last update. */
    private ArrayList<Model> changedUsers = new ArrayList<Model>();

    /**
     * Standard constructor.
     */
    public ClientGlobalSecurityUpdate()
    {
        // Fixes the data model name to the prefix constant; setSuffix in the base class may later
        // append to it once.
        super(DATA_MODEL_PREFIX);
    }

    public ClientGlobalSecurityUpdate(ClientGlobalSecurityUpdate other)
    {
        // The base copy leaves sequenceNumber at its initial 0, so a clone never carries the
        // original's sequence number.
        super(other);

        // These setters store the references they are given, so the copy and the original share
        // these four maps and the license list; a change made through one update's getter is seen
        // by the other.
        setPrivs(other.allPrivsByLicense);
        setLicenses(other.allLicenses);
        setImpliedLicenses(other.impliedLicenseMap);
        setUsers(other.allUsers);
        setGroups(other.allGroups);

        // ArrayList.clone is shallow: the copy gets new lists holding the same Model objects, so
        // adding or removing users in one update leaves the other's lists alone.
        newUsers = (ArrayList)other.newUsers.clone();
        removedUsers = (ArrayList)other.removedUsers.clone();
        changedUsers = (ArrayList)other.changedUsers.clone();
        // Gives the copy its own outer map and its own inner maps; a null source map yields null
        // here.
        allAccessAndPrivs = doAllPrivsAndAccessClone(other.allAccessAndPrivs);
    }

    @Override
    public void clear()
    {
        // Whole-set fields are nulled rather than emptied, because empty tests them against null;
        // the status is left as it is.
        allPrivsByLicense = null;
        allLicenses = null;
        impliedLicenseMap = null;
        allUsers = null;
        allGroups = null;
        newUsers.clear();
        removedUsers.clear();
        changedUsers.clear();
        allAccessAndPrivs = null;
    }

    @Override
    public boolean empty()
    {
        // A field set to an empty map or list still counts as data, so setUsers(new HashMap())
        // alone makes this return false.
        return  (allPrivsByLicense == null) && (impliedLicenseMap == null) &&
                (allLicenses == null) && (allUsers == null) &&(allGroups == null) &&
                (newUsers.size() == 0) && (removedUsers.size() == 0) &&
                (changedUsers.size() == 0) && (allAccessAndPrivs == null);
    }

    @Override
    public Object clone()
    {
        // Uses the copy constructor, so the sharing rules described there hold for every clone.
        return new ClientGlobalSecurityUpdate(this);
    }

    /**
     * The map is stored by reference; later changes made by the caller show up in this update.
     */
    public void setPrivs(Map n)
    {
        allPrivsByLicense = n;
    }

    public Map getPrivs()
    {
        return allPrivsByLicense;
    }

    public void setLicenses(List n)
    {
        allLicenses = n;
    }

    public List getLicenses()
    {
        return allLicenses;
    }

    public void setImpliedLicenses(Map m)
    {
        impliedLicenseMap = m;
    }

    public Map getImpliedLicenses()
    {
        return impliedLicenseMap;
    }

    public void setUsers(Map n)
    {
        allUsers = n;
    }

    public void setGroups(Map n)
    {
        allGroups = n;
    }

    public Map getUsers()
    {
        return allUsers;
    }

    public Map getGroups()
    {
        return allGroups;
    }

    public void addNewUser(Model user)
    {
        newUsers.add(user);
    }

    public void addRemovedUser(Model user)
    {
        removedUsers.add(user);
    }

    public void addChangedUser(Model user)
    {
        changedUsers.add(user);
    }

    /**
     * Returns the internal list itself, not a copy, so a caller's changes alter the update.
     */
    public List getAddedUsersList()
    {
        return newUsers;
    }

    public List getRemovedUsersList()
    {
        return removedUsers;
    }

    public List getChangedUsersList()
    {
        return changedUsers;
    }

    /**
     * Return all the privs and/or access associated with all the users.
     */
    public Map getAllAcessAndPrivs()
    {
        // Returns the stored map itself; unlike the setter, no copy is made here.
        return allAccessAndPrivs;
    }

    /**
     * Set everything associated with all privs and access for all users.
     * A copy of the given map is stored.
     */
    public void setAllAcessAndPrivs(Map allAcessAndPrivs)
    {
        // Stores a copy, so later changes to the caller's outer or inner maps do not reach this
        // update; a null argument stores null.
        this.allAccessAndPrivs = doAllPrivsAndAccessClone(allAcessAndPrivs);
    }

    // Copies the map and clones each nested map, so the copy does not share them with the original
    @SuppressWarnings("unchecked")
    private Map doAllPrivsAndAccessClone(Object o)
    {
        // Stays null unless the argument is a Map, so null or any other type gives null.
        Map copy = null;
        if (o instanceof Map)
        {
            Map map = (Map)o;
            copy = new HashMap();
            // Copies one level down: for {"u1" -> {a=1}} the result is a new outer map whose "u1"
            // value is a new HashMap holding a=1. The values inside that inner map are still
            // shared, since HashMap.clone is shallow.
            Iterator keys = map.keySet().iterator();
            while (keys.hasNext())
            {
                Object key = keys.next();
                // Every value must be a HashMap or null; any other value type throws
                // ClassCastException and aborts the copy.
                HashMap m = (HashMap)map.get(key);
                // Null inner values are kept as null entries, so the key set of the copy matches
                // the source.
                Object value = (m != null) ? m.clone() : null;
                copy.put(key, value);
            }
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("---------- ClientGlobalSecurityUpdate -----------\n");

        buf.append("---- all Privs By License: ----\n");
        // Each map section is printed only when its map is set and not empty; for an unset or
        // empty map only the heading appears.
        if ((allPrivsByLicense != null) && (!allPrivsByLicense.isEmpty()))
        {
            Set keys = allPrivsByLicense.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext())
            {
                Object key = it.next();
                Object val = allPrivsByLicense.get(key);
                buf.append("    key:\n" + key + "\n");
                buf.append("    value:\n" + val);
            }
        }

        // The license list is printed in one piece, so an unset list shows as "null".
        buf.append("\n---- all Licenses: ----\n" + allLicenses + "\n");

        buf.append("---- all Users: ----\n");
        if ((allUsers != null) && (!allUsers.isEmpty()))
        {
            Set keys = allUsers.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext())
            {
                Object key = it.next();
                Object val = allUsers.get(key);
                buf.append("    name:\n" + key + "\n");
                buf.append("    value:\n" + val);
            }
        }

        buf.append("---- all Groups: ----\n");
        if ((allGroups != null) && (!allGroups.isEmpty()))
        {
            Set keys = allGroups.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext())
            {
                Object key = it.next();
                Object val = allGroups.get(key);
                buf.append("    name:\n" + key + "\n");
                buf.append("    value:\n" + val);
            }
        }

        buf.append("---- implied License Map: ----\n");
        if ((impliedLicenseMap != null) && (!impliedLicenseMap.isEmpty()))
        {
            Set keys = impliedLicenseMap.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext())
            {
                Object key = it.next();
                Object val = impliedLicenseMap.get(key);
                buf.append("    key:\n" + key + "\n");
                buf.append("    value:\n" + val + "\n");
            }
        }

        buf.append("---- all Access And Privs: ----\n");
        if ((allAccessAndPrivs != null) && (!allAccessAndPrivs.isEmpty()))
        {
            Set keys = allAccessAndPrivs.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext())
            {
                Object key = it.next();
                Object val = allAccessAndPrivs.get(key);
                buf.append("    key:\n" + key + "\n");
                buf.append("    value:\n" + val + "\n");
            }
        }

        buf.append("---- new Users: ----\n");
        if (newUsers != null)
        {
            Iterator nuIt = newUsers.iterator();
            while (nuIt.hasNext())
            {
                buf.append("        ");
                Model m = (Model)nuIt.next();
                // Each user is named by the value of its MODEL_NAME attribute, cast to String.
                buf.append((String)m.getValueByAttrID(AttributeID.MODEL_NAME));
                buf.append("\n");
            }
        }

        buf.append("---- removed Users: ----\n");
        if (removedUsers != null)
        {
            Iterator ruIt = removedUsers.iterator();
            while (ruIt.hasNext())
            {
                buf.append("        ");
                Model m = (Model)ruIt.next();
                buf.append((String)m.getValueByAttrID(AttributeID.MODEL_NAME));
                buf.append("\n");
                // Removed users also get the full text of the model on its own line.
                buf.append(m + "\n");
            }
        }

        buf.append("---- changed Users: ----\n");
        if (changedUsers != null)
        {
            Iterator cuIt = changedUsers.iterator();
            while (cuIt.hasNext())
            {
                buf.append("        ");
                Model m = (Model)cuIt.next();
                buf.append((String)m.getValueByAttrID(AttributeID.MODEL_NAME));
                buf.append("\n");
                // Changed users also print the full model text after the name line.
                buf.append(m);
            }
        }

        return buf.toString();
    }
}
