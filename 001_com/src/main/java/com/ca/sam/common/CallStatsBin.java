package com.ca.sam.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is responsible for holding the call stats for a measurement bin.
 * All stats are aggregated over the bin instance's lifetime, unless the counts
 * are explicitly cleared using resetCounts().
 * <p>
 * The bin's algorithm and data storage are assumed to be thread-safe.
 *
 */

class CallStatsBin
{
    /**
     * Returns a 64-bit integer ID associated with the supplied stack
     * frame and user arguments, to be used as a key in a data lookup table.
     *
     * @param ste
     *        The current call's stack frame.
     *
     * @param group
     *        Optional list of arguments used to further distinguish this call.
     *
     * @return A 64-bit integer binID for the supplied stack frame and
     *         user arguments.
     */
    public static long makeBinKey(StackTraceElement ste, String... group)
    {
        // Rolling hash with prime 997 over class, method, file and line, then each group value in
        // order. So ("a","b") and ("b","a") give different keys. Keys are hashes, so distinct
        // frame and group combinations are not guaranteed distinct keys.
        final long prime = 997;
        long result = ste.getClassName().hashCode();
        result = prime*result + ste.getMethodName().hashCode();
        result = prime*result + ste.getFileName().hashCode();
        result = prime*result + ste.getLineNumber();

        for (int i = 0, nGroups = group.length ; i < nGroups ; i++)
        {
            // String.valueOf turns a null group entry into "null", so a null argument and the
            // string "null" produce the same key.
            result = prime*result + String.valueOf(group[i]).hashCode();
        }
        return result;
    }

    //------------------
    // Member variables
    //------------------
    private static final AtomicInteger s_idCounter = new AtomicInteger(1);
    int m_binID;
    Long m_key;
    StackTraceElement m_stackFrame;
    List<String> m_userArgs;
    Date m_startTime;

    final AtomicInteger m_callCount = new AtomicInteger(0);
    final AtomicInteger m_openCount = new AtomicInteger(0);
    final AtomicInteger m_cancCount = new AtomicInteger(0);
    int m_trackSize;
    StatsKeeper m_stats;

    Date m_resetTime;
    final AtomicInteger m_resetCount = new AtomicInteger(0);

    /**
     * Constructor
     *
     * @param ste
     *        The current call's stack frame.
     *
     * @param trackSize
     *        The number of most recent sample times to retain for computing
     *        the sample statistics.
     *
     * @param group
     *        Optional list of arguments used to further distinguish this call.
     */
    public CallStatsBin(StackTraceElement ste, int trackSize, String... group)
    {
        this(ste, null, trackSize, group);
    }

    protected CallStatsBin(StackTraceElement ste, Long binKey, int trackSize, String... group)
    {
        // The counter starts at 1 and is pre-incremented, so the first bin gets ID 2.
        m_binID = s_idCounter.incrementAndGet();
        // The bin keeps its own frame built from the four fields it uses for keys, reports and
        // sorting.
        m_stackFrame = new StackTraceElement(ste.getClassName(), ste.getMethodName(),
                                             ste.getFileName(), ste.getLineNumber());
        // CallTimerDefault passes the key it already computed for the map lookup. Any supplied key
        // must equal makeBinKey for the same frame and group, or the bin is stored under a key
        // that a later lookup never reproduces.
        m_key = null != binKey ? binKey : makeBinKey(m_stackFrame, group);
        int nGroups = group.length;
        m_userArgs = new ArrayList<String>(nGroups);
        for (int i = 0 ; i < nGroups ; i++)
        {
            // Uses the same null-to-"null" conversion as makeBinKey, so the stored arguments match
            // what was hashed.
            m_userArgs.add(String.valueOf(group[i]));
        }
        m_trackSize = trackSize;
        m_startTime = new Date();
        // m_trackSize must be assigned before this call, because resetCounts builds the first
        // StatsKeeper from it and sets the first reset time.
        resetCounts();
        // The reset made during construction is not counted
        m_resetCount.set(0);
    }

    /**
     * Resets the bin's counts and stats, and records the system date/time.
     * The reset count is incremented.
     * <p>
     * Existing CallTracker instances are undisturbed.
     */
    public synchronized void resetCounts()
    {
        m_callCount.set(0);
        m_cancCount.set(0);
        m_openCount.set(0);
        // The new keeper drops all earlier samples, min, max and sum. It always uses the size
        // fixed when the bin was built.
        m_stats = new StatsKeeper(m_trackSize);
        m_resetTime = new Date();
        m_resetCount.incrementAndGet();
    }

    /**
     * Return the system date/time of last resetCounts() call or
     * bin construction time, whichever occurred last.
     *
     * @return the system date/time of last resetCounts() call or
     *         bin construction time, whichever occurred last.
     */
    public Date getResetTime()
    {
        return m_resetTime;
    }

    /**
     * Return the number of times resetCounts() has been called since
     * the bin construction time (excluding the call made during bin
     * construction).
     *
     * @return the number of times resetCounts() has been called since
     *         the bin construction time (excluding the call made during
     *         bin construction).
     */
    public int getResetCount()
    {
        return m_resetCount.get();
    }

    /**
     * Starts a new call-in-progress by returning a CallTracker instance
     * representing this call, and updating the call and open counts by 1.
     *
     * @return a CallTracker instance
     */
    public CallTracker startTracking()
    {
        CallTracker newTracker = new CallTracker(this);
        m_callCount.incrementAndGet();
        m_openCount.incrementAndGet();
        return newTracker;
    }

    /**
     * Closes a CallTracker instance representing a completion of a
     * call-in-progress.  The open count is decremented by 1.
     * <p>
     * If the call is treated as incomplete, the cancel count is incremented
     * by 1.  Otherwise, the completed call's elapsed time is submitted to
     * the stats collection object.
     * <p>
     * This method is synchronized to guard against potentially multiple
     * concurrent calls with the same tracker parameter.  A tracker that is
     * no longer active is ignored.
     *
     * @param tracker
     *        The CallTracker instance for this call in progress.  Never
     *        <CODE><i>null</i></CODE>.
     *
     * @param bCancel
     *        If <CODE><i>true</i></CODE>, the call is treated as incomplete.
     */
    public synchronized void stopTracking(CallTracker tracker, boolean bCancel)
    {
        // Only the first close of a tracker counts. A repeated end, or an end after a cancel,
        // changes nothing.
        if (tracker.m_isActive)
        {
            m_openCount.decrementAndGet();
            if (bCancel)
            {
                m_cancCount.incrementAndGet();
            }
            else
            {
                // Nanoseconds are truncated to whole milliseconds: 2,999,999 ns becomes 2 ms.
                int iTime = (int)((System.nanoTime() - tracker.m_lStart) / 1000000);
                m_stats.addPoint(iTime);
            }
            tracker.m_isActive = false;
        }
    }

    /**
     * Returns a string representation of the bin's call stats.
     */
    @Override
    public String toString()
    {
        // Strips the package: "a.b.Foo" gives "Foo". For a class with no package, lastIndexOf
        // returns -1 and substring(0) keeps the whole name.
        String strCaller =  m_stackFrame.getClassName().substring(1
                          + m_stackFrame.getClassName().lastIndexOf(".")) + "." +
                            m_stackFrame.getMethodName() + "(" +
                            m_stackFrame.getFileName() + ":" +
                            m_stackFrame.getLineNumber() + ")" +
                            m_userArgs.toString();


        // Timed calls are calls minus open minus canceled. For example, 10 calls with 2 open and 1
        // canceled gives 7, and the average is shown only when this is positive.
        int nCalls = m_callCount.get() - m_openCount.get() - m_cancCount.get();
        String strAvrg = nCalls <= 0 ? "n/a" : String.valueOf((int)m_stats.getMean());
        // The integer extremes are reported as "n/a" and stand for "no completed sample".
        String strBest = Integer.MAX_VALUE == m_stats.getMin() ? "n/a" : String.valueOf(m_stats.getMin());
        String strWorst = Integer.MIN_VALUE == m_stats.getMax() ? "n/a" : String.valueOf(m_stats.getMax());

        // The reset count and time are appended only after at least one explicit reset, since the
        // reset during construction is not counted.
        return getClass().getSimpleName() + " :: caller='" + strCaller + "'\n" +
               "      Min=" + strBest + "  Avg=" + strAvrg + "  Max=" + strWorst +
               "  Count=" + m_callCount + "  Open=" + m_openCount +
               "  Canc=" + m_cancCount + "  TotTime=" + m_stats.getSum() +
               " ms  startTime='" + m_startTime + "'" +
               (m_resetCount.get() < 1 ? "" : "  resetCount=" + m_resetCount + "  resetTime='" + m_resetTime +
               "'") + "\n\n";
    }
}
