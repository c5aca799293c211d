package com.rendato.spectrum.app.topo.common.relation;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulate all the info for the relation between a single model handle
 * and a set of associations for a particular relation ID and side.
 */
public class ModelRelationEntry {

	/**
	 * equals and hashCode use relationID and mh only. Changing either while the entry sits in a
	 * hashed collection breaks lookups of that entry.
	 */
	public int relationID;
    public CsModelHandle mh;
    public Side side;
    public boolean splitRegistration = false;

    
    // for deletion of MREs:
    private int useCount = 0;			// number of pins currently held against purging

    /**
     * Keyed by reference, so two listeners that are equal by equals() are both kept. Each one maps
     * to the side it registered for.
     */
    private Map<RelationListener, Side> listenerMap = new IdentityHashMap<RelationListener, Side>();
    /**
     * Maps each association to itself, so an equal lookup key returns the stored instance.
     * hasExact and updateAssociation rely on this.
     */
    private Map<Association, Association> associationMap = new HashMap<Association, Association>();
    /**
     * Cached snapshot of the map values. It is set to null on every change and rebuilt in
     * getAssociationList.
     */
    private List<Association> associationList = null;
    
    
    /* 
     * This keeps track of the fact that this MRE is loading. 
     * As well, it provides a synchronization target for threads that want to wait and/or signal for this to happen.
     */
    private MutableInt m_loadSemaphore = new MutableInt(0);
    
    public ModelRelationEntry() {
    	this(-1, CsModelHandle.NULL_MODEL_HANDLE, null);
    }

    public ModelRelationEntry(int relationID, CsModelHandle mh, Side side) {
    	this.relationID = relationID;
    	this.mh = mh;
    	this.side = side;
    }

    /**
     * To prevent the MRE from being purged during a use cycle, it should be "pinned" 
     * - that is, this should be called to increase its use count.  It should later be unpinned
     * by calling decUseCount().
     */
    protected void incUseCount() {
    	++useCount;
    }

    /*
     * See the comment for method incUseCount().
     * Decrements the use count.
     */
    protected void decUseCount() {
    	--useCount;
    }

    /**
     * An entry is purgeable only with no pins and no listeners.
     */
    public boolean isPurgeable() {
         return useCount == 0 && !anyListeners();
    }

    public boolean hasAssociation(Association a) {
    	return associationMap.containsKey(a);
    }

    /*
     * Add the given association for this MRE
     * @param a the Association to be added.
     * @return <tt>true</tt> if the association was not previously added.
     */
    public boolean addAssociation(Association a) {
    	boolean added = false;
    	// Rewrites a service CI ID of -1 to 0 on the caller's object before the lookup.
    	if (a.getServiceCIID() == -1) {
    		a.setServiceCIID(0);
    	}
    	// If an equal association is already stored, that one is kept and the argument is not
    	// stored.
    	if (!associationMap.containsKey(a)) {
    		associationList = null;
    		added = true;
    		associationMap.put(a, a);
    	}
    	return added;
    }
    
    /*
     * As opposed to hasAssociation(), which only checks if there's an association in the map
     * that matches by using equals() with the parameter, hasExact() additionally checks
     * the Association in the map against the parameter with equalsExact().
     * @param otherAssoc: the Association to check for.
     * @return <tt>true</tt> if the association matches.
     */
    public boolean hasExact(Association otherAssoc) {
        Association assocInMap = associationMap.get(otherAssoc);
        
        return null != assocInMap && assocInMap.equalsExact(otherAssoc);
    }

    /*
     * Remove the given association for this MRE
     * @param a the Association to be removed
     * @return <tt>true</tt> if the association was previously added.
     */
    public boolean removeAssociation(Association a) {
    	boolean removed = false;
    	if (a.getServiceCIID() == -1) {
    		a.setServiceCIID(0);
    	}
    	if (associationMap.containsKey(a)) {
    		associationList = null;
    		removed = true;
    		associationMap.remove(a);
    	}
    	return removed;
    }
    
    /**
     * It will get a reference to the other instance in the <tt>associationMap</tt>, then, only
     * if the two instances are <i>not</i> identical, it merges the data from one into the other.
     * @param a: the Association instance whose data will be merged into the one in the map.
     * @return <tt>true</tt> if the two instances are identical or if the merge took place.
     */
    public boolean updateAssociation(Association a) {
    	boolean updated = false;
    	// Get the other info set associated with this linking object:
    	Association c = associationMap.get(a);
    	if (c != null) {
    		// If the argument is the stored instance itself, there is nothing to merge and it
    		// counts as updated.
    		if(c == a) {
    			updated = true;
    		} else {
    	    	// The merge goes into the stored instance, so the map key stays the same. The
    	    	// cached list is dropped only when the merge reports a change.
    	    	updated = c.merge(a);
    	    	if (updated) {
    	    		associationList = null;
    	    	}
    		}
    	}
    	return updated;
    }
    
    /*
     * Update the given association for this MRE.
     * If one takes place, merges a with c based on the updateType.
     * @param a the Association to be updated
     * @return <tt>true</tt> if the two instances are identical or if the merge took place.
     */
    public boolean updateAssociation(Association a, int updateType) {
    	boolean updated = false;
    	// Get the other info set associated with this linking object:
    	Association c = associationMap.get(a);
    	if (c != null) {
    		if(c == a) {
    			updated = true;
    		} else {
		    	updated = c.merge(a, updateType);
		    	if (updated) {
		    		associationList = null;
		    	}
	    	}
    	}
    	return updated;
    }


    /**
     * Create a copy of the association set and return it
     * The actual associations are not copied
     */
    Set<Association> getAssociationSet() {
    	return new HashSet<Association>(associationMap.values());
    }
    
    /*
     * Waits until the MRE has finished loading, then returns the cached list,
     * building it from the association map if necessary.
     * @return The list of Association objects in this MRE
     */
    public List<Association> getAssociationList() {
    	// wait() releases the monitor while blocked, and setIsLoading(false) wakes it. If an
    	// exception is raised, it is logged and the list is built even though loading may not be
    	// finished.
    	synchronized (m_loadSemaphore) {
    		// Wait until loading has finished:
            try {
            	while(isLoading()) {
            		if(AbstractRelationRepository.debugOn()) {
            			DebugLog.log(AbstractRelationRepository.DEBUG_MODULE_NAME,
                                      "getAssociationList() - Waiting for MRE to load.  MH="
                                          + getMH());            				
            		}
        			m_loadSemaphore.wait();
            	}
            } catch(Exception ex) {
                ErrorLog.logException(
                        "getAssociationList - exception.  MH=" + getMH(), ex, true);
            }
	    	if (associationList == null) {
	    		// All callers share this list until the next change drops it.
	    		associationList = new ArrayList<Association>(associationMap.values());
	    	}
	    	return associationList;
    	}
    }
    
    /**
     * Check if the MRE is loading.  The loading state is set by setIsLoading().
     * @return true if the MRE is loading, false otherwise
     */
    public boolean isLoading() {
    	boolean bIsLoading ;
    	
    	// The monitor is reentrant, so calling this from getAssociationList while holding it does
    	// not block.
    	synchronized(m_loadSemaphore)
    	{
    		bIsLoading = (m_loadSemaphore.intValue() > 0);

    		if(bIsLoading && AbstractRelationRepository.debugOn()) {
    			DebugLog.log(AbstractRelationRepository.DEBUG_MODULE_NAME,
                        "MRE.isLoading() - sync conflict for MH=" + getMH() 
                        + " : (sem=" 
                        + m_loadSemaphore.intValue() 
                        + ")" );
    		}
    	}

    	return bIsLoading;
    }

    /** 
     * Sets the Is Loading state, using the m_loadSemaphore to avoid threading conflicts.
     */
    public void setIsLoading( boolean isLoading )
    {
    	// Each true call needs a matching false call. Waiters are woken only once the count falls
    	// below 1. Extra false calls push the count negative, and isLoading then stays false until
    	// enough true calls lift it above 0.
    	synchronized(m_loadSemaphore)
    	{
        	String strDebug = "MRE.setIsLoading";

        	if(isLoading)
        	{
        		m_loadSemaphore.increment();

        		strDebug += ("(+) MH=" + getMH() + " : (sem=" + m_loadSemaphore.intValue() + ")" );
        	}
        	else
        	{ 
        		m_loadSemaphore.decrement();
        		
        		strDebug += ("(-) MH=" + getMH() + " : (sem=" + m_loadSemaphore.intValue() + ")" );

        		if ( m_loadSemaphore.intValue() < 1 )
        		{
        			strDebug += "- semaphore signaled.";
        			m_loadSemaphore.notifyAll();
        		}
        	}

        	if( AbstractRelationRepository.debugOn() )
        	{
        		DebugLog.log(AbstractRelationRepository.DEBUG_MODULE_NAME, strDebug );
        	}
    	}
    }

    /*
     * @return <tt>true</tt> if there are any associations
     */
    public boolean anyAssociations() {
    	return associationMap.size() > 0;
    }
    
	/*
	 * Try and clear the association info.
	 * This fails if there are any listeners registered.
	 * @return <tt>true</tt> if the association info was successfully cleared.
	 */
    public boolean clear() {
    	boolean cleared = false;
    	// Refused while any listener is registered, though pins are not checked. Setting side to
    	// null means the next setSide takes its argument as-is.
    	if(getListenerCount() == 0) {
	   		associationMap.clear();
	   		associationList = null;
			side = null;
			splitRegistration = false;
			cleared = true;
		}
    	return cleared;
    }
    
    public void setSplitRegistration(boolean split) {
    	splitRegistration = split;
    }
    public boolean isSplitRegistration() {
    	return splitRegistration;
    }

    public int getListenerCount() {
    	return listenerMap.size();
    }
    public RelationListener[] getListeners(Side sideToGet) {
        List<RelationListener> list = new ArrayList<RelationListener>(listenerMap.size());
        for(Map.Entry<RelationListener, Side> e: listenerMap.entrySet()) {
        	// A null or EITHER_SIDE request returns every listener. Listeners registered for
        	// EITHER_SIDE match any request.
        	if (sideToGet == null
        			|| sideToGet == Side.EITHER_SIDE
        			|| e.getValue() == Side.EITHER_SIDE
        			|| e.getValue() == sideToGet)
        	{
        		list.add(e.getKey());
        	}
        }
        RelationListener[] l = new RelationListener[list.size()];
        return list.toArray(l);
    }
    public void addRelationListener(RelationListener l, Side sideToAdd) {
    	// Registering the same listener again replaces its side.
    	listenerMap.put(l, sideToAdd);
    }
    public boolean removeRelationListener(RelationListener l) {
    	return listenerMap.remove(l) != null;
    }
	public boolean anyListeners() {
		return !listenerMap.isEmpty();
	}

	public int getRelationID() {
		return relationID;
	}
	public void setRelationID(int relationID) {
		this.relationID = relationID;
	}
	public CsModelHandle getMH() {
		return mh;
	}
	public void setMH(CsModelHandle mh) {
		this.mh = mh;
	}
	public Side getSide() {
		return side;
	}
	public Side setSide(Side newSide) {
		// Returns the side that still has to be read. From null, LEFT_SIDE gives LEFT_SIDE. From
		// LEFT_SIDE, RIGHT_SIDE or EITHER_SIDE sets EITHER_SIDE and gives RIGHT_SIDE. Asking again
		// for the current side, or anything once the side is EITHER_SIDE, gives null.
		Side readSide = null;
		if(side == null) {
			side = newSide;
			readSide = newSide;
		}
		else if(side.equals(Side.LEFT_SIDE)) {
			if(!side.equals(newSide)) {
				side = Side.EITHER_SIDE;
				readSide = Side.RIGHT_SIDE;
			}
		}
		else if(side.equals(Side.RIGHT_SIDE)) {
			if(!side.equals(newSide)) {
				side = Side.EITHER_SIDE;
				readSide = Side.LEFT_SIDE;
			}
		}
		return readSide;
	}
	
	
    public int hashCode() {
        // mh must be non-null here and in equals. side is left out on purpose, to match equals.
        return relationID ^ mh.hashCode();
    }
    public boolean equals(Object obj) {
        return obj instanceof ModelRelationEntry &&
               this.relationID == ((ModelRelationEntry)obj).relationID &&
               this.mh.equals(((ModelRelationEntry)obj).mh);
    }

    public String toStringShortDescr()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Model Relation Entry @0x" + Integer.toHexString(hashCode()) + ":")
          .append(" relation ID = 0x").append(Long.toHexString(relationID & 0xFFFFFFFFL))
              .append(" (" + Association.relationIdAsString(relationID) + ")")
          .append(" mh = ").append(mh)
          .append(" side = ").append(side).append("\n");

        return sb.toString();
    }

	public String toString() {
		return toString("");
	}
    public String toString(String indent) {
		StringBuffer sb = new StringBuffer();
		toString(sb, indent);
		return sb.toString();
    }
    void toString(StringBuffer sb, String indent)
    {
        sb.append(toStringShortDescr());

        String indentMore = indent + "    ";

        sb.append(indent).append("== Associations: ===================== \n");
		List<Association> assocList = getAssociationList();
        for( int i=0; i<assocList.size(); i++ )
        {
        	Association a = assocList.get(i);
            sb.append(indentMore).append(a).append('\n');
        }
        
        sb.append(indent).append("== Listeners: ===================== \n");
        if (listenerMap.size() == 0) {
            sb.append(indentMore).append("No listeners.\n");
        }
        else {
        	int i = 1;
            for(Map.Entry<RelationListener, Side> e: listenerMap.entrySet()) { 
            	sb.append(indentMore).append(i++).append(") ")
            	  .append(e.getKey().getClass().getName()).append("@")
            	  .append(System.identityHashCode(e.getKey()))
            	  .append(", " + e.getValue() + "\n");
            }
        }
    }
}
