package com.ca.sam.common;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is the default implementation of the CallTimer interface.
 * The instance of this class is created by the application context.
 *
 */
public class CallTimerDefault implements CallTimer, ContextObject
{
    //-----------------------------------------------
    // CallStats variables, structures, and methods
    //-----------------------------------------------

    private static final int INT_TRACK_SIZE = 50;
    /**
     * Index 0 of the new stack trace is callBegin itself, so index 1 is its direct caller.
     */
    private static final int CALL_FRAME_INDEX = 1;
    /**
     * Index 2 skips the Ex method and one further frame, such as a Context.timerStart wrapper.
     * Begin and end must pass through the same number of frames for their keys to match.
     */
    private static final int CALL_FRAME_INDEX_EX = 2;

    /**
     * The flag only reports lifecycle state. callBegin and callEnd do not check it, so measuring
     * works whether started or not.
     */
    private boolean m_bIsStarted = false;

    // Tracker Map
    private ConcurrentHashMap<Long, CallStatsBin> m_mapStats;
    /**
     * Holds trackers opened by callBeginEx, keyed by makeThreadTrackerKey, until a matching Ex end
     * or cancel removes them.
     */
    private ConcurrentHashMap<Long, CallTracker> m_mapThreads;

    // Stats variables
    private int m_trackSize = INT_TRACK_SIZE;
    private Date m_startTime;
    private Date m_clearTime;
    private int m_clearCount;




    /**
     * This constructor initializes the timer's data structures.
     *
     * @param context the current context that holds the named object.
     * @param id the identifier to register the object with
     *
     * @throw ContextException if the object cannot be created
     */
    public CallTimerDefault(ApplicationContext context, String id) throws ContextException
    {
        // Concurrent maps are used because measuring threads add bins and Ex trackers while report
        // threads iterate the same maps.
        m_mapStats = new ConcurrentHashMap<Long, CallStatsBin>();
        m_mapThreads = new ConcurrentHashMap<Long, CallTracker>();

        // Initialize timer statistics
        m_startTime = new Date();
        // The clear time equals the start time until the first clear().
        m_clearTime = m_startTime;
        m_clearCount = 0;
    }

    /**
     * Interface method
     * @return The configured measurement window size
     */
    @Override
    public int getTrackSizeInt()
    {
        return m_trackSize;
    }

    /**
     * Setter used for parameter injection.
     *
     * @param strParam The new track size
     */
    public void setTrackSize(String strParam)
    {
        try
        {
            // Only bins created after this call use the new size. Existing bins keep the size
            // copied when they were built, including across their resets.
            m_trackSize = Integer.parseInt(strParam);
        }
        catch(Exception ex)
        {
            ErrorLog.logException("Cannot set track size.  val='" + strParam + "'", ex, true);
            // Any unparsable value, including null, falls back to 50.
            m_trackSize = INT_TRACK_SIZE;
        }
    }

    /**
     * Marks the object as started.
     *
     * @param context The current application context.
     *
     * @throw ContextException If the object cannot be started
     */
    @Override
    public void start(ApplicationContext context) throws ContextException
    {
        m_bIsStarted = true;
    }

    /**
     * Returns true if the object has been started.
     *
     * @return true if the object has been started
     */
    @Override
    public boolean isStarted()
    {
        return m_bIsStarted;
    }

    /**
     * Marks the object as stopped and logs the collected stats.
     */
    @Override
    public void stop()
    {
        m_bIsStarted = false;

        // Stopping writes the full bin report from toString to the debug log.
        DebugLog.log("", toString());
    }

    /**
     * Tells you the date/time of the call timer object creation.
     *
     * @return the call timer object starting date/time.
     */
    @Override
    public Date getStartTime()
    {
        return m_startTime;
    }

    /**
     * This method removes all collected measurement bins, while leaving
     * the call timer object intact.  The clear count is incremented and
     * the clear time is recorded.
     */
    @Override
    public void clear()
    {
        // Open trackers keep a reference to their removed bin, so closing them updates a bin no
        // longer reported. Ex trackers in m_mapThreads stay and can still be closed.
        m_mapStats.clear();
        m_clearCount++;
        m_clearTime = new Date();
    }

    /**
     * Tells you the date/time the clear method was most recently invoked.
     * If the call timer object has not been cleared since construction,
     * then the start time is returned.
     * @return the last date/time the call timer object was cleared.
     */
    @Override
    public Date getClearTime()
    {
        return m_clearTime;
    }

    /**
     * Tells you how many times the clear method has been invoked.
     * @return the currently accumulated clear count, initially zero (0).
     */
    @Override
    public int getClearCount()
    {
        return m_clearCount;
    }

    /**
     * Resets the counts and stats of all measurement bins.
     */
    @Override
    public void reset()
    {
        // Bins stay in the map. The iteration is weakly consistent, so a bin added during the loop
        // may or may not be reset.
        for (CallStatsBin callStats : m_mapStats.values())
        {
            callStats.resetCounts();
        }
    }

    /**
     * Resets the counts and stats of the given measurement bins.  Unknown
     * bin keys are ignored.
     */
    @Override
    public void reset(List<Object> binIDs)
    {
        for (Object objBinID : binIDs)
        {
            // Keys must be Long values as returned by getBinKeys. Any other object never matches
            // and is skipped.
            CallStatsBin callStats = m_mapStats.get(objBinID);
            if (null != callStats)
            {
                callStats.resetCounts();
            }
        }
    }

    /**
     * Mark beginning of a block of code where measurements are to be
     * collected.  The start timestamp is recorded.
     * <p>
     * Ensure the group tuple is invariant according to your application.
     *
     * @param group
     *        Optional list of arguments used to further distinguish this call.
     */
    @Override
    public Object callBegin(String... group)
    {
        // Find the current calling stack frame of this call
        StackTraceElement stElement = new Exception().getStackTrace()[CALL_FRAME_INDEX];
        // Each call builds a stack trace to find the caller, which costs more than reading the
        // clock.
        return createTracker(stElement, group);
    }

    /**
     * Variant of callBegin() which stores the tracker keyed by the current
     * thread and the calling class and method.
     * <p>
     * Ensure the group tuple is invariant according to your application.
     *
     * @param group
     *        Optional list of arguments used to further distinguish this call.
     */
    @Override
    public void callBeginEx(String... group)
    {
        // Find the current calling stack frame of this call
        StackTraceElement stElement = new Exception().getStackTrace()[CALL_FRAME_INDEX_EX];
        // The thread key ignores group and line number, so only one Ex call per thread and method
        // can be held. A nested begin in the same method overwrites the stored tracker.
        CallTracker tracker = createTracker(stElement, group);

        // Use the current thread and the calling stack frame as the tracker key
        m_mapThreads.put(makeThreadTrackerKey(stElement), tracker);
    }

    /**
     * Finds or creates the bin for the given stack frame and group, and
     * calls the bin's startTracking() method.
     * <p>
     * @param stackFrame
     *        The calling stack frame of the bin's method
     *
     * @param group
     *        Optional list of arguments used to further distinguish this call.
     *
     * @return the new CallTracker instance representing this bin and its call
     */
    private CallTracker createTracker(StackTraceElement stackFrame, String... group)
    {
        // The key is computed once and reused both for the lookup and as the new bin's key.
        Long binKey = new Long(CallStatsBin.makeBinKey(stackFrame, group));
        // Reading first avoids building a CallStatsBin on every call once the bin exists.
        CallStatsBin bin  = m_mapStats.get(binKey);
        if(null == bin)
        {
            // Bin construction copies m_trackSize at this moment.
            CallStatsBin newbin = new CallStatsBin(stackFrame, binKey, m_trackSize, group);

            // Another thread may have registered a bin for this key in the meantime
            bin = m_mapStats.putIfAbsent(binKey, newbin);
            // putIfAbsent returns the bin another thread registered first. The local newbin is
            // then discarded, so all threads count into the one mapped bin.
            if(bin == null)
            {
                bin = newbin;
            }
        }

        // The call and open counts rise when the tracker is created, not when it is closed.
        return bin.startTracking();
    }

    /**
     * Mark cancellation of a matched begin/cancel call block.
     *
     * @param markerObj
     *        The marker value that identifies this pairing as returned
     *        by callBegin().
     *
     * @return <CODE><i>true</i></CODE> if the marker value is a valid
     *         marker; <CODE><i>false</i></CODE>, otherwise.
     */
    @Override
    public boolean callCancel(Object markerObj)
    {
        return closeTracker(markerObj, true);
    }

    /**
     * Variant of callCancel() matching a preceding callBeginEx() call.
     */
    @Override
    public void callCancelEx()
    {
        // Get the stack trace element for the client who wants to close this tracker
        StackTraceElement stElement = new Exception().getStackTrace()[CALL_FRAME_INDEX_EX];

        closeEx(stElement, true);
    }

    /**
     * Mark ending of a matched begin/end call block.
     *
     * @param markerObj
     *        The marker value that identifies this pairing as returned
     *        by callBegin().
     *
     * @return <CODE><i>true</i></CODE> if the marker value is a valid
     *         marker; <CODE><i>false</i></CODE>, otherwise.
     */
    @Override
    public boolean callEnd(Object markerObj)
    {
        return closeTracker(markerObj, false);
    }

    /**
     * Variant of callEnd() matching a preceding callBeginEx() call.
     */
    @Override
    public void callEndEx()
    {
        // Get the stack trace element for the client who wants to close this tracker
        StackTraceElement stElement = new Exception().getStackTrace()[CALL_FRAME_INDEX_EX];

        closeEx(stElement, false);
    }

    /**
     * Closes the tracker stored by callBeginEx() for the current thread and
     * the given caller, and removes it from the tracker map.
     *
     * @param stElement
     *        The calling stack frame.
     *
     * @param bCancel
     *        If <CODE><i>true</i></CODE>, the tracker is treated as
     *        canceled.
     */
    private void closeEx(StackTraceElement stElement, boolean bCancel)
    {
        // Use the current thread and the calling stack frame to find the tracker
        Long trackerKey = makeThreadTrackerKey(stElement);

        // An Ex end or cancel with no matching begin on this thread and method finds nothing and
        // is ignored.
        CallTracker tracker = m_mapThreads.get(trackerKey);
        if (null != tracker)
        {
            // closeTracker returns true for any stored tracker, so the entry is always removed. A
            // second Ex end then finds nothing.
            if (closeTracker(tracker, bCancel))
            {
                m_mapThreads.remove(trackerKey);
            }
        }
    }

    /**
     * Verifies that the marker is a tracker and closes it.
     *
     * @param markerObj
     *        The marker value that identifies this pairing as returned
     *        by callBegin().
     *
     * @param bCancel
     *        If <CODE><i>true</i></CODE>, the tracker is treated as
     *        canceled.
     *
     * @return <CODE><i>true</i></CODE> if the marker value is a valid
     *         marker; <CODE><i>false</i></CODE>, otherwise.
     */
    private boolean closeTracker(Object markerObj, boolean bCancel)
    {
        // A null marker also fails instanceof, so callEnd(null) returns false without touching any
        // bin.
        if(false == markerObj instanceof CallTracker)
        {
            return false;
        }

        CallTracker tracker = (CallTracker)markerObj;
        // Returns true even when the tracker was already closed, because stopTracking ignores
        // inactive trackers.
        tracker.m_bin.stopTracking(tracker, bCancel);

        return true;
    }

    /**
     * Returns a 64-bit integer key, which is formed using the current
     * thread instance's hashcode, and the class and method names of the
     * supplied stack frame, so that the same key is found by the begin
     * and end calls.
     *
     * @param stElement
     *        The element containing the calling stack frame.
     *
     * @return A 64-bit integer key for this measurement tracker.
     */
    private static Long makeThreadTrackerKey(StackTraceElement stElement)
    {
        final long prime = 997;
        // Combines the current thread's hash with class and method names only, using the same 997
        // folding as makeBinKey. Begin and end must run on the same thread to produce the same
        // key.
        long result = Thread.currentThread().hashCode();
        result = prime*result + stElement.getClassName().hashCode();
        result = prime*result + stElement.getMethodName().hashCode();
        return new Long(result);
    }

    //----------------------------------------------------
    //   CallStats methods for threads getting the stats
    //----------------------------------------------------

    /**
     * Returns the keys of all measurement bins, sorted as requested.
     * <p>
     * BY_Frame sorts case-insensitively by file name, then class name, then
     * line number, then user arguments.  BY_UserArg sorts by user arguments
     * first.  All numeric orders are descending.
     * <p>
     * The default order, used for a <CODE><i>null</i></CODE> type, is BY_Frame.
     *
     * @param rptType
     *        The sort ordering requested for the returned list.
     *
     * @return An ordered list of bin keys, to be used with the bin accessors.
     */
    @Override
    public List<Object> getBinKeys(RPT_TYPE rptType)
    {
        // Sorting a snapshot array leaves the live map untouched. Bins added after this line are
        // not in the result.
        CallStatsBin[] bins = m_mapStats.values().toArray(new CallStatsBin[0]);
        RPT_TYPE sortOrder = null != rptType ? rptType : CallTimer.RPT_TYPE.BY_Frame;

        switch (sortOrder)
        {
            case BY_Frame:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        // Method names are not compared, so ties on file, class and line are
                        // broken by user arguments.
                        StackTraceElement frame1 = bin1.m_stackFrame;
                        StackTraceElement frame2 = bin2.m_stackFrame;

                        // Case-insensitive compare order
                        int iRes = frame1.getFileName().compareToIgnoreCase(frame2.getFileName());
                        if (0 != iRes)
                        {
                            return iRes;
                        }
                        else
                        {
                            iRes = frame1.getClassName().compareToIgnoreCase(frame2.getClassName());
                            if (0 != iRes)
                            {
                                return iRes;
                            }
                            else
                            {
                                if (frame1.getLineNumber() != frame2.getLineNumber())
                                {
                                    return frame1.getLineNumber() > frame2.getLineNumber() ? 1 : -1;
                                }
                                else
                                {
                                    // Lists compare by their printed form, such as "[a, b]",
                                    // ignoring case.
                                    return String.valueOf(bin1.m_userArgs).compareToIgnoreCase(String.valueOf(bin2.m_userArgs));
                                }
                            }
                        }
                    }
                });
                break;
            case BY_UserArg:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        StackTraceElement frame1 = bin1.m_stackFrame;
                        StackTraceElement frame2 = bin2.m_stackFrame;

                        // Case-insensitive compare order
                        int iRes = String.valueOf(bin1.m_userArgs).compareToIgnoreCase(String.valueOf(bin2.m_userArgs));
                        if (0 != iRes)
                        {
                            return iRes;
                        }
                        else
                        {
                            iRes = frame1.getFileName().compareToIgnoreCase(frame2.getFileName());
                            if (0 != iRes)
                            {
                                return iRes;
                            }
                            else
                            {
                                iRes = frame1.getClassName().compareToIgnoreCase(frame2.getClassName());
                                if (0 != iRes)
                                {
                                    return iRes;
                                }
                                else
                                {
                                    return (frame1.getLineNumber() != frame2.getLineNumber())
                                         ? (frame1.getLineNumber() > frame2.getLineNumber() ? 1 : -1)
                                         : 0;
                                }
                            }
                        }
                    }
                });
                break;
            case BY_Reqs:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        // This and the following numeric comparators put bin2 first, giving
                        // largest-first order.
                        return bin2.m_callCount.get() - bin1.m_callCount.get();
                    }
                });
                break;
            case BY_Wait:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        return bin2.m_openCount.get() - bin1.m_openCount.get();
                    }
                });
                break;
            case BY_Canc:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        return bin2.m_cancCount.get() - bin1.m_cancCount.get();
                    }
                });
                break;
            case BY_Min:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        return bin2.m_stats.getMin() - bin1.m_stats.getMin();
                    }
                });
                break;
            case BY_Avg:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        return Double.compare(bin2.m_stats.getMean(), bin1.m_stats.getMean());
                    }
                });
                break;
            case BY_Max:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        return Integer.compare(bin2.m_stats.getMax(), bin1.m_stats.getMax());
                    }
                });
                break;
            case BY_Rng:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        return bin2.m_stats.getRange() - bin1.m_stats.getRange();
                    }
                });
                break;
            case BY_Dev:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        return Double.compare(bin2.m_stats.getStdDev(), bin1.m_stats.getStdDev());
                    }
                });
                break;
            case BY_Tot:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        return Long.compare(bin2.m_stats.getSum(), bin1.m_stats.getSum());
                    }
                });
                break;
            case BY_Median:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        return Double.compare(bin2.m_stats.getMedian(), bin1.m_stats.getMedian());
                    }
                });
                break;
            case BY_Mode:
                Arrays.sort(bins, new Comparator<CallStatsBin>()
                {
                    @Override
                    public int compare(CallStatsBin bin1, CallStatsBin bin2)
                    {
                        return bin2.m_stats.getMode() - bin1.m_stats.getMode();
                    }
                });
                break;
            default:
                break;
        }

        List<Object> ids = new ArrayList<Object>();
        for (CallStatsBin bin : bins)
        {
            // The returned keys are the bins' Long keys and are accepted unchanged by the binGet
            // accessors.
            ids.add(bin.m_key);
        }

        return ids;
    }

    @Override
    public StackTraceElement binGetStackFrame(Object binID)
    {
        try
        {
            // An unknown key makes get return null. The resulting NullPointerException is caught,
            // logged with its stack, and the fallback value is returned.
            return m_mapStats.get(binID).m_stackFrame;
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return null;
    }

    @Override
    public List<String> binGetUserArgs(Object binID)
    {
        try
        {
            return m_mapStats.get(binID).m_userArgs;
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return null;
    }

    @Override
    public Date binGetStartTime(Object binID)
    {
        try
        {
            return m_mapStats.get(binID).m_startTime;
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return null;
    }

    @Override
    public Date binGetResetTime(Object binID)
    {
        try
        {
            return m_mapStats.get(binID).m_resetTime;
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return null;
    }

    @Override
    public int binGetResetCount(Object binID)
    {
       try
        {
            return m_mapStats.get(binID).m_resetCount.get();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        // -1 means the bin was not found, since real counts are never negative.
        return -1;
    }

    @Override
    public int binGetCallCount(Object binID)
    {
       try
        {
            return m_mapStats.get(binID).m_callCount.get();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return -1;
    }

    @Override
    public int binGetOpenCount(Object binID)
    {
       try
        {
            return m_mapStats.get(binID).m_openCount.get();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return -1;
    }

    @Override
    public int binGetCancelCount(Object binID)
    {
       try
        {
            return m_mapStats.get(binID).m_cancCount.get();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return -1;
    }

    @Override
    public int binGetBestMillis(Object binID)
    {
       try
        {
            return m_mapStats.get(binID).m_stats.getMin();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return -1;
    }

    @Override
    public int binGetWorstMillis(Object binID)
    {
       try
        {
            return m_mapStats.get(binID).m_stats.getMax();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return -1;
    }

    @Override
    public long binGetTotalMillis(Object binID)
    {
       try
        {
            return m_mapStats.get(binID).m_stats.getSum();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return -1;
    }

    @Override
    public double binGetMedian(Object binID)
    {
       try
        {
            return m_mapStats.get(binID).m_stats.getMedian();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return -1.0;
    }

    @Override
    public int binGetMode(Object binID)
    {
       try
        {
            return m_mapStats.get(binID).m_stats.getMode();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return -1;
    }

    @Override
    public double binGetMean(Object binID)
    {
        try
        {
            return m_mapStats.get(binID).m_stats.getMean();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        // Mean, deviation and range fall back to 0, which cannot be told apart from a real zero.
        return 0.0;
    }

    @Override
    public double binGetStdDev(Object binID)
    {
        try
        {
            return m_mapStats.get(binID).m_stats.getStdDev();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return 0.0;
    }

    @Override
    public int binGetRange(Object binID)
    {
        try
        {
            return m_mapStats.get(binID).m_stats.getRange();
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return 0;
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this)) + "\n");
        buf.append("startTime='" + m_startTime + "'\n");
        buf.append("clearCount=" + m_clearCount + "\n");
        // The clear time is printed only after at least one clear(), because it equals the start
        // time before then.
        if (m_clearCount > 0)
        {
            buf.append("clearTime='" + m_clearTime + "'\n");
        }

        // The report always uses frame order.
        List<Object> binKeys = getBinKeys(RPT_TYPE.BY_Frame);
        buf.append("\n");
        buf.append("Bin count: " + binKeys.size() + "\n\n");
        for (Object binKey : binKeys)
        {
            CallStatsBin bin = m_mapStats.get(binKey);
            if (null != bin)
            {
                buf.append(bin.toString());
            }
        }

        return buf.toString();
    }
}
