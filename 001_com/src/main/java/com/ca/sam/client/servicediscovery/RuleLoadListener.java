package com.ca.sam.client.servicediscovery;

/**
 * Object to notify when rules have been loaded.
 */
public interface RuleLoadListener {

    /** Rule load result. */
    public enum RESULT {
        /** Okay. */
        OK,
        /** Error loading thr rules. */
        ERROR,
    };

    /**
     * The rules have been loaded.
     * @param result the result from rule loading.
     */
    public void rulesLoaded(RESULT result);

};
