package com.ca.sam.client.servicediscovery;

/**
 * Interface for listeners that want to be notified whenever
 *  the save/modified state changes
 *
 */

public interface SavedStateListener {
    /**
     * UNKNOWN is the tracker's starting state, before anything is saved or modified.
     */
    public enum SAVED_STATE {UNKNOWN, SAVED, MODIFIED};

    /**
     * Method will be called when save state changes
     *
     * @param newState the new state
     */
    void savedStateChanged(SavedStateListener.SAVED_STATE newState);
}
