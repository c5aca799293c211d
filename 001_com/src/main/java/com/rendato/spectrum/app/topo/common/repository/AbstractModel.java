/*
 * Caches attribute values for one model, along with the sorted IDs of the attributes being watched
 * and the listeners watching them. Values live in slots of the base Model. A slot that was never
 * filled, or an index past the end, reads as the NOT_SET marker, while ERROR marks a failed value;
 * getActualObj turns both into null. Listeners come in through addAttribute and are asked through
 * isInterested whether they still care about an attribute, which drives hasInterest,
 * getPurgeableAttributes and toStringAttr. A separate use count, changed by subclasses, decides
 * whether the whole model is purgeable.
 */
package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.util.IdentitySet;
import com.rendato.util.log.ErrorLog;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractModel extends Model implements Comparable {
    private static final long serialVersionUID = 1;
    /**
     * Sentinel for an empty slot, always compared by identity.
     */
    protected static final Object NOT_SET = new Object() {
        public String toString() {
            return "*not set*";
        }
    };
    /**
     * Serializable sentinel for a failed value; readResolve swaps a deserialized copy back to this
     * single instance so identity checks such as newVal == ERROR still hold after a round trip.
     */
    public static final Object ERROR = new Serializable() {
        private static final long serialVersionUID = 1;

        public String toString() {
            return "*error*";
        }

        private Object readResolve() throws ObjectStreamException {
            return ERROR;
        }
    };
    /**
     * Listeners are shared by all attributes of the model, so interest in a single attribute has
     * to be asked of each listener in turn.
     */
    protected IdentitySet listenerSet = new IdentitySet();
    /**
     * Attribute IDs kept in ascending order, because every lookup and insert uses
     * Collections.binarySearch; an out-of-order entry would make those searches miss.
     */
    protected ArrayList attrIDList = new ArrayList();
    /**
     * Count of current users, kept only by incUseCount and decUseCount.
     */
    private int useCount = 0;

    /**
     * Numbers and Strings count as immutable, so handing back the same reference of those types is
     * not a change, while any other type counts as mutable; newVal must be non-null here.
     */
    private boolean canCheckRefEquality(Object newVal) {
        return !(newVal instanceof Number) && newVal.getClass() != String.class;
    }

    // The same mutable instance counts as changed, since its contents may have been modified.
    public boolean valueChanged(int i, Object newVal) {
        // getAt returns NOT_SET past the end, so the first value written to a new slot always
        // counts as changed.
        Object oldVal = this.getAt(i);
        // Any old NOT_SET or new ERROR always counts as a change. Otherwise the value changed if
        // it went between null and non-null, is the same mutable instance, or is unequal by equals.
        return oldVal == NOT_SET ||
                newVal == ERROR ||
                (oldVal == null) != (newVal == null) ||
                newVal != null && ((newVal == oldVal && this.canCheckRefEquality(newVal)) || !oldVal.equals(newVal));
    }

    /**
     * A slot counts as filled unless it is past the end or holds NOT_SET, so a stored null or
     * ERROR still counts as a value.
     */
    public boolean hasAttrValue(int i) {
        return i < this.size() && getAt(i) != NOT_SET;
    }

    public boolean hasAttribute(Integer attrId) {
        return Collections.binarySearch(this.attrIDList, attrId) >= 0;
    }

    protected boolean addAttribute(Integer attrId, ModelListener listener) {
        return this.addAttribute(attrId, listener, false);
    }

    /**
     * Inserts at -index - 1 to keep the list sorted. Example: with [3, 7] and attrId 5,
     * binarySearch returns -2 and the ID goes in at index 1, giving [3, 5, 7]. The ID is only
     * added when it is new and either forced or a listener is given. A listener is added even if
     * the ID was already present. The method returns true only when the ID was inserted.
     */
    protected boolean addAttribute(Integer attrId, ModelListener listener, boolean bForce) {
        boolean added = false;
        int index = Collections.binarySearch(this.attrIDList, attrId);
        if (index < 0 && (bForce || listener != null)) {
            this.attrIDList.add(-index - 1, attrId);
            added = true;
        }

        if (listener != null) {
            this.listenerSet.add(listener);
        }

        return added;
    }

    /**
     * Asks the listener with this model's handle. Any throwable, including a failed cast of the
     * row identifier, is logged and counted as no interest, so the scans that call this keep going
     * past it.
     */
    public boolean isInterested(ModelListener listener, Integer attrId) {
        boolean isInterested = false;

        try {
            CsModelHandle mh = (CsModelHandle) this.getRowIdentifier();
            isInterested = listener.areYouInterested(mh, attrId);
        } catch (Throwable e) {
            ErrorLog.logException("AbstractModel: listener threw ex: ", e, true);
        }

        return isInterested;
    }

    /**
     * An attribute is purgeable when no listener claims interest in it, so with no listeners every
     * attribute is purgeable. attrIds may be null just to test; otherwise it is cleared and then
     * filled with the purgeable IDs in ascending order.
     */
    public boolean getPurgeableAttributes(List attrIds) {
        boolean anyPurgeableAttrs = false;
        if (attrIds != null) {
            attrIds.clear();
        }

        for (int i = 0; i < this.attrIDList.size(); ++i) {
            Integer attrId = (Integer) this.attrIDList.get(i);
            boolean purge = true;
            Iterator iter = this.listenerSet.iterator();

            while (iter.hasNext()) {
                ModelListener listener = (ModelListener) iter.next();
                if (this.isInterested(listener, attrId)) {
                    purge = false;
                    break;
                }
            }

            if (purge) {
                anyPurgeableAttrs = true;
                if (attrIds != null) {
                    attrIds.add(attrId);
                }
            }
        }

        return anyPurgeableAttrs;
    }

    public ModelListener[] getListeners() {
        ModelListener[] listeners = new ModelListener[this.listenerSet.size()];
        listeners = ((ModelListener[]) this.listenerSet.toArray(listeners));
        return listeners;
    }

    public boolean removeListener(ModelListener listener) {
        return listener != null ? this.listenerSet.remove(listener) : false;
    }

    /**
     * Also resets the value slot to NOT_SET, so hasAttrValue turns false and the next valueChanged
     * on that slot reports a change.
     */
    public void removeAttribute(Integer attrId, int valueIndex) {
        this.removeAttribute(attrId);
        this.setAt(valueIndex, NOT_SET);
    }

    /**
     * Does nothing when the ID is absent, and leaves every listener registered.
     */
    public void removeAttribute(Integer attrId) {
        int index = Collections.binarySearch(this.attrIDList, attrId);
        if (index >= 0) {
            this.attrIDList.remove(index);
        }

    }

    /**
     * Unlike getPurgeableAttributes, an ID that is not in attrIDList gives false without asking
     * any listener.
     */
    public boolean hasInterest(Integer attrId) {
        boolean hasInterest = false;
        int index = Collections.binarySearch(this.attrIDList, attrId);
        if (index >= 0) {
            Iterator iter = this.listenerSet.iterator();

            while (iter.hasNext()) {
                ModelListener listener = (ModelListener) iter.next();
                if (this.isInterested(listener, attrId)) {
                    hasInterest = true;
                    break;
                }
            }
        }

        return hasInterest;
    }

    public boolean isListening(ModelListener listener) {
        return listener != null ? this.listenerSet.contains(listener) : false;
    }

    public boolean anyListeners() {
        return this.listenerSet.size() > 0;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this model and must
     * keep it in ascending order.
     */
    public ArrayList getAllAttributes() {
        return this.attrIDList;
    }

    public int getNumAttributes() {
        return this.attrIDList.size();
    }

    /**
     * isPurgeable holds only while the count is exactly zero, so each increment needs a matching
     * decUseCount.
     */
    protected void incUseCount() {
        ++this.useCount;
    }

    protected void decUseCount() {
        --this.useCount;
    }

    public boolean isPurgeable() {
        return this.useCount == 0;
    }

    /**
     * With no map the internal list is returned as is, already ascending by ID. Otherwise a copy
     * is sorted with the map's comparator, which leaves the order binarySearch relies on
     * untouched.
     */
    protected List getSortedAttrList(AttributeColumnMap acm) {
        List sortedList;
        if (acm == null) {
            sortedList = this.attrIDList;
        } else {
            sortedList = new ArrayList(this.attrIDList);
            Collections.sort(sortedList, acm.getSortComparator());
        }

        return sortedList;
    }

    /**
     * Appends an indented line for the attribute and then one deeper-indented line for each
     * interested listener, given as class name and identity hash. With a config the line reads as
     * name and then ID in parentheses, with ??? for pseudo IDs or unknown names.
     */
    protected void toStringAttr(StringBuffer buf, Integer tmpID, AttributeColumnMap acm) {
        AttributeConfig ac = acm != null ? acm.getAttrConfig() : null;
        buf.append("      ");
        String name;
        if (ac != null) {
            name = AbstractAttributeConfig.isPseudoID(tmpID.intValue()) ? null : ac.getAttributeName(tmpID.intValue());
            buf.append(name == null ? "???" : name);
            buf.append(" (");
            buf.append(Attribute.toString(tmpID.intValue()));
            buf.append(')');
        } else {
            buf.append(Attribute.toString(tmpID));
        }

        buf.append('\n');
        Iterator iter = this.listenerSet.iterator();

        while (iter.hasNext()) {
            ModelListener listener = (ModelListener) iter.next();
            if (this.isInterested(listener, tmpID)) {
                buf.append("        " + listener.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(listener)));
                buf.append('\n');
            }
        }

    }

    /**
     * Orders models by their handles; throws ClassCastException if obj is not an AbstractModel.
     */
    public int compareTo(Object obj) {
        return this.getMH().compareTo(((AbstractModel) obj).getMH());
    }

    public AbstractModel(CsModelHandle mh) {
        super(mh);
        this.setSafeMode(true);
    }

    /**
     * Makes NOT_SET this model's filler object, the same marker getAt returns past the end.
     */
    protected Object getFillerObject() {
        return NOT_SET;
    }

    public Object getAt(int i) {
        return i < this.size() ? super.getAt(i) : NOT_SET;
    }

    /**
     * Has no bounds check of its own, unlike getAt. Both markers turn into null, so a caller
     * cannot tell an unset or failed value from a stored null.
     */
    public Object getActualObj(int i) {
        Object obj = super.getAt(i);
        return obj == NOT_SET ? null : (obj == ERROR ? null : obj);
    }

    /**
     * Drops all listeners and watched IDs as well as the base values.
     */
    public void clear() {
        this.listenerSet.clear();
        this.attrIDList.clear();
        super.clear();
    }


}
