package com.ca.sam.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class represents one call in progress.  It records the start time
 * (using <code>nanoTime()</code>) at construction, and is marked as not
 * active when the <code>stopTracking()</code> method of its bin object
 * closes it.
 *
 */

class CallTracker
{
    //------------------
    // Member variables
    //------------------
    private static final AtomicInteger s_idCounter = new AtomicInteger(1);
    CallStatsBin m_bin;
    /**
     * Assigned from a shared counter that starts at 1 and is pre-incremented, so the first tracker
     * gets 2.
     */
    int m_id;
    long m_lStart;
    /**
     * Set true before the tracker is handed out. After that it is read and cleared only inside the
     * bin's synchronized stopTracking.
     */
    boolean m_isActive;

    /**
     * Constructor
     *
     * @param bin
     *        The measurement bin to which this tracker is associated.
     */
    public CallTracker(CallStatsBin bin)
    {
        m_id = s_idCounter.incrementAndGet();
        m_bin = bin;
        m_lStart = System.nanoTime();
        m_isActive = true;
    }
}
