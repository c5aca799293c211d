/*
 * Holds one saved/modified state, starting as UNKNOWN, and notifies registered listeners only when
 * a new value differs from the current one. A listener that throws is logged and the remaining
 * listeners are still notified. dispose drops all listeners but keeps the state.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.util.log.ErrorLog;

import java.util.HashSet;

/**
 * Used by objects to track and react to changes in Saved/Modified state
 *
 */
public class SavedStateTracker {
    public static final String OBJECT_NAME = SavedStateTracker.class.getSimpleName();

    /**
     * A set, so adding the same listener twice registers it once; notification order is not
     * defined.
     */
    HashSet<SavedStateListener> listeners;

    private SavedStateListener.SAVED_STATE state = SavedStateListener.SAVED_STATE.UNKNOWN;

    public SavedStateTracker() {
        listeners = new HashSet<SavedStateListener>();
    }

    public void dispose() {
        listeners.clear();
    }

    public void setState(final SavedStateListener.SAVED_STATE newState) {
        // Setting the current state again is a no-op and notifies no one.
        if (newState != state) {
            state = newState;
            for (SavedStateListener listener: listeners) {
                try {
                    listener.savedStateChanged(state);
                } catch (Exception ex) {
                    ErrorLog.logException("Error while notifying listener.  Listener=" + listener, ex, true);
                }
            }
        }
    }

    public SavedStateListener.SAVED_STATE getState() {
        return state;
    }

    public void addListener(final SavedStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final SavedStateListener listener) {
        listeners.remove(listener);
    }
}
