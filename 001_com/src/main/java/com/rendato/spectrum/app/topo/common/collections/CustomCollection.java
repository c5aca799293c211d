/*
 * Holds a named collection's settings and three sets of model handles: every member, the subset
 * added as static, and per-domain duplicates with an optional home handle. The two member sets are
 * guarded together by the monitor of allMembersSet, and the duplicate set by its own monitor, so
 * no single call sees both groups atomically. The scalar fields (name, description, security
 * string, search XML, update period, home) are read and written without locking. Serialization is
 * custom: writeObject emits fields in a fixed order, with each handle reduced to its long value,
 * and readObject rebuilds them in that same order. Equality and hashing depend only on the name.
 */
package com.rendato.spectrum.app.topo.common.collections;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.ArrayUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This object holds the information that represents a custom collection. The
 * information includes the name of its collection, its list of members
 * (modelhandles and static flag), and the list of the collection's duplicate
 * modelhandles, if any. This object is self locking and therefore can be used
 * by worker thread independent of any caller locking.
 * 
 */
public class CustomCollection implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_UPDATE_PERIOD = 1440;

    public final static int GLOBAL_COLLECTION_MTYPE = 66676;

    public static final int STATIC_COLLECTS = 65595;
    public static final int DYNAMIC_COLLECTS = 65594;

    public static final int NAME = 65646;
    public static final int DESCRIPTION = 76391;
    public static final int SECURITY_STRING = 65545;
    public static final int SEARCH_XML = 76394;
    public static final int UPDATE_PERIOD = 76392;
    public static final int DUP_MODEL_HANDLES = 72917;
    public static final int HOME_MODEL = 72914;

    protected String name = null;
    protected String desc = null;
    protected String securityString = null;
    protected String searchCriteriaXML = "";
    /**
     * Every member, static or dynamic; its monitor also guards staticMembersSet, so both sets must
     * be touched only inside synchronized (allMembersSet).
     */
    protected HashSet allMembersSet = new HashSet(); // CsModelHandle
    /**
     * Handles added with isStatic true; removeMember drops a handle from here only when isStatic
     * is true, so a handle removed with false stays listed as static.
     */
    protected HashSet staticMembersSet = new HashSet();
    protected CsModelHandle home = null;
    /**
     * Guarded by its own monitor; getDomainIDs and getDupMHListForHandles derive domain IDs from
     * its handles.
     */
    protected HashSet dupMHSet = new HashSet(); // CsModelHandle
    protected int updatePeriod;

    public static final String[]
        EMPTY_STRING_ARRAY = new String[0];
    public static final CsModelHandle[]
        EMPTY_MODELHANDLE_ARRAY = new CsModelHandle[0];

    public CustomCollection(String name, String securityString, String desc,
                            int updatePeriod) {
        this(name, securityString, desc, updatePeriod, null);
    }

    /**
     * Null security string and description become "" so writeObject's writeUTF calls get a value;
     * name is stored as given and must be non-null for writeObject, hashCode and equals to work.
     */
    public CustomCollection(String name, String securityString, String desc,
                            int updatePeriod, CsModelHandle home) {
        if (securityString == null)
            securityString = "";
        if (desc == null)
            desc = "";

        this.name = name;
        this.securityString = securityString;
        this.desc = desc;
        this.updatePeriod = updatePeriod;
        this.home = home;
    }

    @Override
    public Object clone() {
        try {
            // Strings and home are shared as-is; each set is replaced by a new HashSet so
            // membership changes on the clone don't reach this object, though the handle objects
            // inside are shared.
            CustomCollection c = (CustomCollection) super.clone();
            c.allMembersSet = new HashSet(allMembersSet);
            c.staticMembersSet = new HashSet(staticMembersSet);
            c.dupMHSet = new HashSet(dupMHSet);
            c.home = home;
            return c;
        } catch (CloneNotSupportedException e) {
        	throw new InternalError();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(name);

        out.writeUTF(desc);
        out.writeUTF(securityString);
        out.writeUTF(searchCriteriaXML);
        // The order of these writes and the count-prefixed sets below must match readObject
        // exactly, since the stream carries no field names.
        out.writeInt(updatePeriod);

        // both member sets are written under one lock so they stay consistent

        synchronized (allMembersSet) {
            out.writeInt(allMembersSet.size());

            // write this first to be matched by readObject()
            for (Iterator it = allMembersSet.iterator(); it.hasNext();) {
                CsModelHandle mh = (CsModelHandle) it.next();
                out.writeLong(mh.getModelHandle());
            }

            out.writeInt(staticMembersSet.size());
            for (Iterator it = staticMembersSet.iterator(); it.hasNext();) {
                CsModelHandle mh = (CsModelHandle) it.next();
                out.writeLong(mh.getModelHandle());
            }
        }

        // Taken after the member lock is released, so the duplicates written may come from a
        // slightly later state than the members.
        synchronized (dupMHSet) {
            out.writeInt(dupMHSet.size());
            for (Iterator it = dupMHSet.iterator(); it.hasNext();) {
                CsModelHandle mh = (CsModelHandle) it.next();
                out.writeLong(mh.getModelHandle());
            }
        }

        // allowed to be null
        if (home == null)
            out.writeLong(0);
        else
            out.writeLong(home.getModelHandle());
    }

    /**
     * Field initializers don't run during deserialization of this class, so every field, the sets
     * included, is assigned here; each set is sized from its stored count, and a stored home value
     * of 0 becomes no home.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        name = in.readUTF();
        desc = in.readUTF();
        securityString = in.readUTF();
        searchCriteriaXML = in.readUTF();
        updatePeriod = in.readInt();

        int size = in.readInt();
        allMembersSet = new HashSet(size);
        for (int i = 0; i < size; i++)
            allMembersSet.add(new CsModelHandle(in.readLong()));

        size = in.readInt();
        staticMembersSet = new HashSet(size);
        for (int i = 0; i < size; i++)
            staticMembersSet.add(new CsModelHandle(in.readLong()));

        size = in.readInt();
        dupMHSet = new HashSet(size);
        for (int i = 0; i < size; i++)
            dupMHSet.add(new CsModelHandle(in.readLong()));

        long h = in.readLong();
        if (h == 0)
            home = null;
        else
            home = new CsModelHandle(h);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return desc;
    }

    public void setDescription(String desc) {
        this.desc = (desc == null) ? "" : desc;
    }

    public String getSearchCriteriaXML() {
        return searchCriteriaXML;
    }

    /**
     * Null is stored as "" so toString and writeObject always see a string.
     */
    public void setSearchCriteriaXML(String searchCriteriaXML) {
        this.searchCriteriaXML = searchCriteriaXML;
        if (this.searchCriteriaXML == null)
            this.searchCriteriaXML = "";
    }

    public CsModelHandle getHome() {
        return home;
    }

    /**
     * Null is allowed; getDomainIDs and getDuplicateMHs then keep the duplicate set's iteration
     * order.
     */
    public void setHome(CsModelHandle mh) {
        home = mh;
    }

    public String getSecurityString() {
        return securityString;
    }

    public void setSecurityString(String securityString) {
        this.securityString = (securityString == null) ? "" : securityString;
    }

    public int getUpdatePeriod() {
        return updatePeriod;
    }

    public void setUpdatePeriod(int updatePeriod) {
        this.updatePeriod = updatePeriod;
    }

    /**
     * Return a snapshot of the model handles belonging to this collection.
     */
    public CsModelHandle[] getMembers() {
        synchronized (allMembersSet) {
            // Passing a zero-length array makes toArray allocate a new array of exact size, so
            // callers can modify the result without affecting the set.
            return (CsModelHandle[]) allMembersSet.toArray(
                                         EMPTY_MODELHANDLE_ARRAY);
        }
    }

    /**
     * Return a snapshot of the statically added model handles.
     */
    public CsModelHandle[] getStaticMembers() {
        // Locks allMembersSet rather than staticMembersSet because that monitor guards both member
        // sets.
        synchronized (allMembersSet) {
            return (CsModelHandle[]) staticMembersSet.toArray(
                                         EMPTY_MODELHANDLE_ARRAY);
        }
    }

    /**
     * Removes every static member whose domain ID matches from both sets and returns them; removal
     * goes through the iterator so the loop over staticMembersSet doesn't fail with a
     * ConcurrentModificationException.
     */
    public CsModelHandle[] removeStaticMembers(long domainID) {
        synchronized (allMembersSet) {
            ArrayList list = new ArrayList();
            for (Iterator it = staticMembersSet.iterator(); it.hasNext();) {
                CsModelHandle mh = (CsModelHandle) it.next();
                if (mh.getModelDomainID() == domainID) {
                    it.remove();
                    allMembersSet.remove(mh);
                    list.add(mh);
                }
            }
            return (CsModelHandle[]) list.toArray(EMPTY_MODELHANDLE_ARRAY);
        }
    }

    public CsModelHandle[] removeDynamicMembers(long domainID) {
        synchronized (allMembersSet) {
            // Dynamic members are all members minus static ones, built as a copy so allMembersSet
            // can be changed while the copy is iterated. Example: members {a, b, c}, static {a}, a
            // and b in domain d, c elsewhere: removeDynamicMembers(d) returns [b] and leaves {a,
            // c}.
            HashSet dynamicSet = new HashSet(allMembersSet);
            dynamicSet.removeAll(staticMembersSet);
            ArrayList list = new ArrayList();

            for (Iterator it = dynamicSet.iterator(); it.hasNext();) {
                CsModelHandle mh = (CsModelHandle) it.next();
                if (mh.getModelDomainID() == domainID) {
                    allMembersSet.remove(mh);
                    list.add(mh);
                }
            }
            return (CsModelHandle[]) list.toArray(EMPTY_MODELHANDLE_ARRAY);
        }
    }

    /**
     * Clears both member sets; duplicates and home are untouched.
     */
    public void clearMembers() {
        synchronized (allMembersSet) {
            allMembersSet.clear();
            staticMembersSet.clear();
        }
    }

    /**
     * Returns whether the handle was new to allMembersSet, so re-adding an existing dynamic member
     * with isStatic true returns false yet still marks it static.
     */
    public boolean addMember(CsModelHandle mh, boolean isStatic) {
        synchronized (allMembersSet) {
            boolean result = allMembersSet.add(mh);
            if (isStatic)
                staticMembersSet.add(mh);
            return result;
        }
    }

    public boolean removeMember(CsModelHandle mh, boolean isStatic) {
        synchronized (allMembersSet) {
            boolean result;
            // The result reflects only allMembersSet, not whether the handle was static.
            result = allMembersSet.remove(mh);
            if (isStatic)
                staticMembersSet.remove(mh);
            return result;
        }
    }

    public boolean containsMember(CsModelHandle mh) {
        synchronized (allMembersSet) {
            return allMembersSet.contains(mh);
        }
    }

    public boolean isStaticMember(CsModelHandle mh) {
        synchronized (allMembersSet) {
            return staticMembersSet.contains(mh);
        }
    }

    public long[] getDomainIDs() {
        synchronized (dupMHSet) {
            // One entry per duplicate handle, in the set's iteration order, so domains shared by
            // several duplicates appear more than once.
            long[] domainIDs = new long[dupMHSet.size()];

            int i = 0;
            for (Iterator it = dupMHSet.iterator(); it.hasNext();) {
                CsModelHandle mh = (CsModelHandle) it.next();
                domainIDs[i++] = mh.getModelDomainID();
            }

            if ((home != null) && !home.equals(CsModelHandle.NULL_MODEL_HANDLE)) {
                // Moves the home's domain ID to index 0; only an index of 1 or more triggers the
                // swap. Example: IDs [5, 7, 9] with home in domain 9 gives index 2 and the result
                // [9, 7, 5].
                int hi = ArrayUtils.indexOf(
                            domainIDs, home.getModelDomainID());
                if (hi >= 1) {
                    // swap the first element and hi-th element
                    long t = domainIDs[hi];
                    domainIDs[hi] = domainIDs[0];
                    domainIDs[0] = t;
                }
            }

            return domainIDs;
        }
    }

    public CsModelHandle[] getDuplicateMHs() {
        synchronized (dupMHSet) {
            CsModelHandle[] mhs = (CsModelHandle[]) dupMHSet.toArray(
                                      EMPTY_MODELHANDLE_ARRAY);

            if ((home != null) && !home.equals(CsModelHandle.NULL_MODEL_HANDLE)) {
                // Starts at 1 because a home already at index 0 needs no swap; matching uses
                // handle equality, not domain ID as getDomainIDs does.
                for (int i = 1; i < mhs.length; i++)
                    if (mhs[i].equals(home)) {
                        // swap the first element and i-th element
                        CsModelHandle t = mhs[0];
                        mhs[0] = mhs[i];
                        mhs[i] = t;
                        break;
                    }
            }
            return mhs;
        }
    }

    /**
     * Get a list of duplicates for each handle in mhList. The duplicate of
     * the handle at position i in mhList is at position i in the returned
     * list, or null if there is no duplicate in the same domain.
     * 
     * @return A list of the same size as mhList. The list is never null.
     */
    public List getDupMHListForHandles(List mhList) {
        synchronized (dupMHSet) {
            // mhList must be non-null; each handle is compared against every duplicate, and the
            // first duplicate in iteration order with the same domain ID wins. Example: handles [x
            // in domain 3, y in domain 8] with duplicates {p in domain 8} give [null, p].
            List dupList = new ArrayList(mhList.size());

            for (int i = 0; i < mhList.size(); i++) {
                CsModelHandle mh = (CsModelHandle) mhList.get(i);
                CsModelHandle dup = null;

                for (Iterator it = dupMHSet.iterator(); it.hasNext();) {
                    CsModelHandle tmp = (CsModelHandle) it.next();
                    if (mh.getModelDomainID() == tmp.getModelDomainID()) {
                        dup = tmp;
                        break;
                    }
                }
                dupList.add(dup);
            }
            return dupList;
        }
    }

    /**
     * Clear the dup model handles list and include the resolved duplicate
     * list.
     * 
     * @param mhs the duplicates to keep, may be null
     */
    public void setDuplicateMHs(CsModelHandle[] mhs) {
        synchronized (dupMHSet) {
            // Clearing and refilling under one lock means readers holding the same monitor never
            // see a partly replaced set; a null array just leaves it empty.
            dupMHSet.clear();
            for (int i = 0; (mhs != null) && (i < mhs.length); i++)
                dupMHSet.add(mhs[i]);
        }
    }

    public void addDuplicateMH(CsModelHandle mh) {
        synchronized (dupMHSet) {
            dupMHSet.add(mh);
        }
    }

    public void removeDuplicateMH(CsModelHandle mh) {
        synchronized (dupMHSet) {
            dupMHSet.remove(mh);
        }
    }

    public boolean anyDuplicates() {
        synchronized (dupMHSet) {
            return !dupMHSet.isEmpty();
        }
    }

    // {{ equal by their names if the other is a CustomCollection
    @Override
    public int hashCode() {
        // Follows equals by using only the name, so two collections with the same name but
        // different members hash and compare equal; a null name throws here.
        return name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof CustomCollection)
                   ? name.equals(((CustomCollection) o).name)
                   : false;
    }
    // }}

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(500);
        buf.append("Collection " + name);
        buf.append("\n    Description : " + desc);
        buf.append("\n    Security string : " + securityString);
        buf.append("\n    Search XML : ");
        // Angle brackets are written as entities so the XML reads as text; other characters,
        // ampersands included, pass through unchanged.
        if (searchCriteriaXML != null && searchCriteriaXML.length() > 0) {
            int i = 0;
            while(i < searchCriteriaXML.length()) {
              char c = searchCriteriaXML.charAt(i++);
              if (c == '<')
                buf.append("&lt;");
              else if (c == '>') {
                buf.append("&gt;");
              }
              else {
                buf.append(c);
              }
            }
        }
        buf.append("\n    Update period : " + updatePeriod);
        // Reads the member and duplicate sets under their own locks, one at a time.
        synchronized (allMembersSet) {
            // Dynamic members are shown as all members minus static ones, computed on a copy so
            // the live set is not altered.
            HashSet tmp = new HashSet(allMembersSet);
            tmp.removeAll(staticMembersSet);
            buf.append("\n    Dynamic Members : " + tmp);
            buf.append("\n    Static Members : " + staticMembersSet);
        }
        buf.append("\n    Home : " + home);
        synchronized (dupMHSet) {
            buf.append("\n    Duplicate MHs : " + dupMHSet);
        }
        return buf.toString();
    }

    public int getMemberCount() {
        synchronized (allMembersSet) {
            return allMembersSet.size();
        }
    }

    public boolean containsDupMH(CsModelHandle mh) {
        synchronized (dupMHSet) {
            return dupMHSet.contains(mh);
        }
    }
}
