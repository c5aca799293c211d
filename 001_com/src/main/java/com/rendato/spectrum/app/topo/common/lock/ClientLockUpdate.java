package com.rendato.spectrum.app.topo.common.lock;

import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * ClientLockUpdate  -   Data update used to convey lost lock information
 *                       to the client.
 * <p>
 * It holds the model handles for which model locks were lost.
 */
public class ClientLockUpdate extends ClientDataUpdate {
	
    private static final long serialVersionUID = 1L;
	public static final String DATA_MODEL_NAME = "com.rendato.web.FrontEndLockDataModel";
	
    private List lostModelLocks = new ArrayList();
    
    /**
     * ClientLockUpdate
     */
    public ClientLockUpdate( ) {
        super( DATA_MODEL_NAME );
    }
    
    /**
     * ClientLockUpdate
     * @param sourceLU source lock update
     */
    private ClientLockUpdate( ClientLockUpdate sourceLU ) {
        super( sourceLU );
        // The copy gets its own list, so clearing or adding on a clone leaves the source
        // untouched; the model handles inside are still shared.
        this.lostModelLocks = new ArrayList( sourceLU.lostModelLocks );
    }
    
    /**
     * Our implementation is just to copy this lock update
     */
    public Object clone() {
        // Uses the copy constructor so the clone never shares the lost-lock list with this update.
        return new ClientLockUpdate( this );
    }

    /**
     * addLostModelLock -   Adds a model handle to the list of model handles, for which locks 
     *                      were lost.
     * @param mh model handle to add
     */
    public void addLostModelLock( CsModelHandle mh ) {
        lostModelLocks.add( mh );
    }
    
    public List getLostModelLocks() {
        // Returns the live list, so callers' changes alter this update and its empty() result.
        return lostModelLocks;
    }
    
    /**
     * clear          -   Removes all lost model locks from the lock update. 
     */
    public void clear( ) {
        lostModelLocks.clear();
    }

    /*
     * @see com.rendato.spectrum.app.util.common.ClientDataUpdate#empty()
     */
    public boolean empty() {
        // An update with no lost model locks counts as empty.
        return lostModelLocks.size() == 0;
    }
    
    /**
     * Returns a String listing the lost model locks
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append( "Client Lock Update:\nLost Model Locks: " );
        buf.append( lostModelLocks );
        return buf.toString();
    }

}
