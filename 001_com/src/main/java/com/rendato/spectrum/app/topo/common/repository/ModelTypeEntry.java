package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelClassID;
import com.rendato.util.ArrayUtils;
import com.rendato.util.IdentitySet;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Maintains the models and listeners of a single MType.
 */
public class ModelTypeEntry {

    /**
     * The ID of the model type.
     */
    public int mtypeID;

    /**
     * The listeners to notify for this model type.
     */
    private IdentitySet<ModelTypeListener> listenerSet = new IdentitySet<ModelTypeListener>();

    /**
     * The models of this type, indexed by DomainID
     */
    private HashMap<Long, Set<CsModelHandle>> modelMap = new HashMap<Long, Set<CsModelHandle>>();

    /**
     * A cached version of the list of all the models of this type
     */
    private volatile ArrayList<CsModelHandle> modelList = null;

    /**
     * Boolean flag indicating whether a watch is registered.
     */
    private boolean watchRegistered;

    /**
     * Domains for which a watch is registered.
     */
    private Set<Long> watchRegisteredByDomain = new HashSet<Long>();

    /**
     * Boolean flag indicating whether all domains are watched. Initializes to true.
     */
    private boolean watchAllDomains = true;

    /**
     * Package-private no-arg constructor.
     */
    ModelTypeEntry() {
        // mtypeID stays 0 and watchAllDomains stays true. watchRegistered is already false by
        // default.
        watchRegistered = false;
    }

    /**
     * Constructor specifying the model type id being entered.
     * 
     * @param mtypeID the model type id being entered.
     */
    public ModelTypeEntry(int mtypeID) {
        // watchAllDomains keeps its initial value of true.
        this.mtypeID = mtypeID;
    }

    /**
     * Constructor
     */
    public ModelTypeEntry(int mtypeID, boolean watchAllDomains) {
        this.mtypeID = mtypeID;
        this.watchAllDomains = watchAllDomains;
    }

    /**
     * Get watchAllDomains
     */
    public boolean getWatchAllDomains() {
        return watchAllDomains;
    }

    /**
     * Set watchAllDomains
     */
    public void setWatchAllDomains(boolean b) {
        watchAllDomains = b;
    }

    /**
     * Checks a listener to see if it is interested in the given modelTypeID.
     * 
     * @param l the ModelListener to test
     * @param mtypeID the modelTypeID
     * @return true if interested, false if not.
     */
    public boolean isInterestedInModelType(ModelTypeListener l, int mtypeID) {
        // Catches Throwable so that a failing listener is logged and treated as not interested
        // instead of breaking the caller. This reads no instance state, so it takes no lock.
        try {
            return l.areYouInterestedInModelType(mtypeID);
        } catch (Throwable e) {
            ErrorLog.logException("ModelTypeEntry: listener threw ex: ", e, true);
        }
        return false;
    }

    /**
     * Check if this entry contains the model.
     * 
     * @param mh the model's handle
     * @return true if already contains.
     */
    public synchronized boolean hasModel(CsModelHandle mh) {
        boolean hasModel = false;
        if (mh != null) {
            // Models are grouped by the handle's domain ID. A null handle or a domain without a
            // set gives false.
            Long DomainID = new Long(mh.getModelDomainID());
            Set<CsModelHandle> modelHandles = modelMap.get(DomainID);
            if (modelHandles != null) {
                hasModel = modelHandles.contains(mh);
            }
        }
        return hasModel;
    }

    /**
     * Add a model to this entry.
     * 
     * @param mh the model's handle
     * @return true if the model was not already in the lookup table and has been added.
     */
    public synchronized boolean addModel(CsModelHandle mh) {
        boolean added = false;
        if (mh != null) {
            // The per-domain set is created on first use. It is never removed, even after its last
            // model goes.
            Long DomainID = new Long(mh.getModelDomainID());
            Set<CsModelHandle> modelHandles = modelMap.get(DomainID);
            if (modelHandles == null) {
                modelHandles = new HashSet<CsModelHandle>();
                modelMap.put(DomainID, modelHandles);
            }
            if (!modelHandles.contains(mh)) {
                // The cached list is dropped only when the set actually changes. Adding a
                // duplicate keeps the cache.
                modelList = null;
                added = true;
                modelHandles.add(mh);
            }
        }
        return added;
    }

    /**
     * Remove a model from this entry.
     * 
     * @param mh the handle of the model to remove
     * @return true if successfully removed, false if not in the lookup table.
     */
    public synchronized boolean removeModel(CsModelHandle mh) {
        boolean removed = false;
        if (mh != null) {
            Long DomainID = new Long(mh.getModelDomainID());
            Set<CsModelHandle> modelHandles = modelMap.get(DomainID);
            // An emptied domain set stays in the map. It adds nothing to getMHList.
            if ((modelHandles != null) && modelHandles.remove(mh)) {
                modelList = null;
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Retrieve a list of this entry's model handles for all domains.
     * 
     * @return the list of the model handles
     */
    public synchronized List<CsModelHandle> getMHList() {
        // Rebuilt on the first call after a change. Order follows HashMap iteration, not insertion
        // order.
        if (modelList == null) {
            Collection<Set<CsModelHandle>> modelHandlesByDomain = modelMap.values();
            Iterator<Set<CsModelHandle>> iter = modelHandlesByDomain.iterator();
            modelList = new ArrayList<CsModelHandle>();
            while (iter.hasNext()) {
                Set<CsModelHandle> modelHandles = iter.next();
                modelList.addAll(modelHandles);
            }
        }
        // A shallow clone is returned so callers cannot change the cached list.
        return (List<CsModelHandle>)modelList.clone();
    }

    /**
     * Retrieve a list of this entry's model handles for a specific domain.
     * 
     * @param DomainID Specified domain
     * @return the list of the model handles
     */
    public synchronized List<CsModelHandle> getMHList(Long DomainID) {
        // Built fresh on each call and not cached. A null or unknown domain gives an empty list.
        List<CsModelHandle> returnList = new ArrayList<CsModelHandle>();
        if (DomainID != null) {
            Set<CsModelHandle> modelHandles = modelMap.get(DomainID);
            if (modelHandles != null) {
                returnList.addAll(modelHandles);
            }
        }
        return returnList;
    }

    /**
     * @return boolean for a watch for the model type.
     */
    public synchronized boolean isWatchRegistered() {
        return watchRegistered;
    }

    /**
     * @return boolean a domain watch for the modeltype.
     */
    public synchronized boolean isWatchRegistered(Long DomainID) {
        return watchRegisteredByDomain.contains(DomainID);
    }

    /**
     * Set the watch registered flag for the model type.
     * 
     * @param watchRegistered the flag indicating that a watch is registered.
     */
    public synchronized void setWatchRegistered(boolean watchRegistered) {
        this.watchRegistered = watchRegistered;
    }

    /**
     * Set the watch registered flag for the model type and records the specified domain as watched.
     * 
     * @param DomainID the domain
     * @param watchRegistered the flag indicating that a watch is registered.
     */
    public synchronized void setWatchRegistered(Long DomainID, boolean watchRegistered) {
        // The domain is recorded whatever the flag's value, so passing false still makes
        // isWatchRegistered(domain) true. Only clear() removes domains.
        this.watchRegistered = watchRegistered;
        watchRegisteredByDomain.add(DomainID);
    }

    /**
     * Try to cleanup this entry. Only possible when no listeners are left.
     * 
     * @return <code>true</code> if this entry was cleaned up, <code>false</code> if it could
     * not be cleaned up
     */
    public synchronized boolean clear() {
        boolean cleared = false;

        // An entry with listeners is left untouched. Neither branch resets mtypeID or
        // watchAllDomains.
        if (getListenerCount() == 0) {
            modelList = null;

            modelMap.clear();

            cleared = true;

            watchRegistered = false;
            watchRegisteredByDomain.clear();
        }

        return cleared;
    }

    /**
     * @return the count of listeners for this model type
     */
    public synchronized int getListenerCount() {
        return listenerSet.size();
    }

    /**
     * @return the array of listeners for this model type
     */
    public synchronized ModelTypeListener[] getListeners() {
        // A snapshot array, so callers can notify listeners without holding this entry's lock.
        ModelTypeListener[] l = new ModelTypeListener[listenerSet.size()];
        return listenerSet.toArray(l);
    }

    /**
     * Add a model listener to this entry.
     * 
     * @param l the listener to add.
     * @return boolean true the listener was added successfully (it wasn't already in the
     * collection), false the listener was already registered.
     */
    public synchronized boolean addModelTypeListener(ModelTypeListener l) {
        return listenerSet.add(l);
    }

    /**
     * Remove a model listener from this entry.
     * 
     * @param l the listener to remove.
     * @return boolean true the listener was removed successfully (it was in the collection),
     * false the listener was not found.
     */
    public synchronized boolean removeModelTypeListener(ModelTypeListener l) {
        return listenerSet.remove(l);
    }

    /**
     * @return the mtypeID the ID of the model type.
     */
    public int getModelTypeID() {
        return mtypeID;
    }

    /**
     * @param mtypeID set the model type ID
     */
    public void setModelTypeID(int mtypeID) {
        this.mtypeID = mtypeID;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes on the ID alone, consistent with equals. mtypeID is public and mutable, so
        // changing it while the entry is in a hashed collection strands the entry.
        return mtypeID;
    }

    /**
     * intentionally does not actually take other modelTypeListeners into account! This method only
     * differentiates ModelTypeEntry objects on the basis of ID.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ModelTypeEntry) && (mtypeID == ((ModelTypeEntry)obj).mtypeID);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return toString("");
    }

    /**
     * Provides a string representation of this information, including all listeners registered
     * for this type.
     * 
     * @param indent an indentation string to include along the left
     * @return a string representation of this state
     */
    public synchronized String toString(String indent) {
        StringBuffer sb = new StringBuffer();
        // Masking prints the ID as unsigned, for example -1 as ffffffff.
        sb.append(indent).append("Model Type: 0x").append(
                Long.toHexString(mtypeID & 0x00000000ffffffffL)).append(
                " - :" + ModelClassID.MCID_ENUM.fromID(mtypeID).name() + ":").append("\n");

        sb.append(indent).append("    Watch All Domains:  ").append(watchAllDomains).append("\n");

        sb.append(indent).append("    Models: ").append(ArrayUtils.toString(modelMap.values()))
                .append('\n');

        Iterator iter = listenerSet.iterator();
        while (iter.hasNext()) {
            ModelTypeListener l = (ModelTypeListener)iter.next();
            sb.append("        " + l.getClass().getName() + "@"
                    + Integer.toHexString(System.identityHashCode(l)));
            sb.append('\n');
        }

        sb.append(indent).append("    Watched domains:  ");
        Iterator wdIt = watchRegisteredByDomain.iterator();
        boolean firsttime = true;
        while (wdIt.hasNext()) {
            if (firsttime) {
                firsttime = false;
            } else {
                sb.append(", ");
            }
            // Domain IDs are printed in hex. Long.toHexString shows negative IDs as 16 digits.
            sb.append("0x" + Long.toHexString((long)wdIt.next()));
        }
        sb.append('\n');

        return sb.toString();
    }
}
