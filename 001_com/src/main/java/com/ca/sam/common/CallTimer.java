package com.ca.sam.common;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.log.ErrorLog;

import edu.umd.cs.findbugs.annotations.CleanupObligation;
import edu.umd.cs.findbugs.annotations.CreatesObligation;
import edu.umd.cs.findbugs.annotations.DischargesObligation;

import java.util.Date;
import java.util.List;

/**
 * This object keeps track of frequency, response times, and aggregate
 * time for individually distinguishable calls.  A measured block of code
 * is enclosed by a "begin" call and a matching "end" (or "cancel") call.
 * <p>
 * Calls are grouped into bins for measurement, by the distinct combination
 * of the calling stack frame and the list of "group" arguments.  If the
 * same method uses several "group" sets, then the call measurements are
 * partitioned into their respective bins, simply by having different
 * group values.
 * <p>
 * The elapsed time between the begin and end calls is measured using
 * nanoTime() and converted to milliseconds.  For each bin the minimum,
 * maximum and total times and the call, open and cancel counts are kept.
 * The most recent N call times are used for the median, mode, mean and
 * standard deviation statistics, where N is the configured track size.
 * <p>
 * <strong>Example use</strong><br>
 * An instance can be obtained using:
 * <pre>{@code
 *     CallTimer timer = CallTimer.Context.getDefaultTimer();
 * }</pre>
 * <p>
 * Either of the following blocks can be used to capture times:
 * <pre><code>
 * CallTimer timer = CallTimer.Context.getDefaultTimer();
 * Object callMarker = timer.callBegin(strGroup1, key, requestor);
 * [runEventCode()];
 * timer.callEnd(callMarker);
 * </code></pre>
 *
 * <pre><code>
 * CallTimer.Context.timerStart(strGroup1, key, requestor);
 * [runEventCode()];
 * CallTimer.Context.timerStop();
 * </code></pre>
 * <p>
 * The "Ex" variants identify the open call by the current thread and the
 * calling class and method, so the begin and end calls must be made from
 * the same method on the same thread.
 */
@CleanupObligation
public interface CallTimer
{
    /**
     * These are the name and scope under which Context stores and finds the timer. Changing either
     * one makes getTimer resolve a different object.
     */
    String ATTRIBUTE_SCOPE = "global";
    String ATTRIBUTE_NAME = "com.ca.sam.common.CallTimer";

    //-----------------------------------------------
    // CallStats variables, structures, and methods
    //-----------------------------------------------

    /**
     * These enumerated values select the stats report order of bins.
     *
     */
    public static enum RPT_TYPE
    {
          /**
           * The chosen value sets the key order returned by getBinKeys. In CallTimerDefault a null
           * type falls back to BY_Frame, and numeric orders are largest first.
           */
          BY_Frame      //!< Sort bins by stack frame
        , BY_UserArg    //!< Sort bins by user arguments
        , BY_Reqs       //!< Sort bins by call count
        , BY_Wait       //!< Sort bins by open count
        , BY_Canc       //!< Sort bins by cancellation count
        , BY_Min        //!< Sort bins by minimum time
        , BY_Avg        //!< Sort bins by average time
        , BY_Max        //!< Sort bins by maximum time
        , BY_Rng        //!< Sort bins by time range
        , BY_Dev        //!< Sort bins by standard deviation
        , BY_Tot        //!< Sort bins by total time
        , BY_Median     //!< Sort bins by median time
        , BY_Mode       //!< Sort bins by mode time
    }

    /**
     * Tells you the date/time of the call timer object creation.
     *
     * @return the call timer object starting date/time.
     */
    public abstract Date getStartTime();

    /**
     * This method resets the counts and stats of all measurement bins,
     * while leaving the bins themselves in place.
     * <p>
     * The call times of open measurements are still tracked.
     *
     */
    public abstract void reset();

    /**
     * This method resets the counts and stats of the given measurement
     * bins, while leaving the bins themselves in place.
     * <p>
     * The call times of open measurements are still tracked.
     *
     * @param binKeys
     *        The list of bins to reset
     */
    public abstract void reset(List<Object> binKeys);

    /**
     * This method removes all collected measurement bins, while leaving the
     * call timer object intact.  The clear count is incremented.
     */
    public abstract void clear();

    /**
     * Tells you the date/time the clear method was most recently invoked.
     * If the call timer object has not been cleared since construction,
     * then the start time is returned.
     * @return the last date/time the call timer object was cleared.
     */
    public abstract Date getClearTime();

    /**
     * Tells you how many times the clear method has been invoked.
     * @return the currently accumulated clear count, initially zero (0).
     */
    public abstract int getClearCount();

    //--------------------------------------------------------
    // CallStats methods for threads running the target method
    //--------------------------------------------------------

    /**
     * This fetches the configured measurement window size for collecting
     * measurements on a callTimer object.
     * @return the configured measurement window size
     */
    public abstract int getTrackSizeInt();

    /**
     * Mark beginning of a block of code where measurements in a bin are
     * to be collected.  This "begin" call must be matched with an "end"
     * or "cancel" call.
     * <p>
     * The start timestamp is recorded.
     * <p>
     * Ensure the group tuple is finite and invariant according to your
     * application.
     *
     * @param group
     *        Optional list of arguments used to further distinguish this call.
     * @return a marker value that identifies this pairing
     */
    @CreatesObligation
    public abstract Object callBegin(String... group);

    /**
     * A variant of callBegin() which keeps the marker internally, keyed by
     * the current thread and the calling class and method.  It must be
     * matched with a callEndEx() or callCancelEx() call from the same
     * method on the same thread.
     * <p>
     * Ensure the group tuple is finite and invariant according to your
     * application.
     *
     * @param group
     *        Optional list of arguments used to further distinguish this call.
     */
    @CreatesObligation
    public abstract void callBeginEx(String... group);

    /**
     * Mark cancellation of an enclosed call.  The call is counted as
     * canceled and its time is not included in the stats.
     *
     * @param markerObj
     *        The marker value that identifies this pairing as returned
     *        by callBegin().
     *
     * @return <CODE><i>true</i></CODE> if the marker value is a valid
     *         marker; <CODE><i>false</i></CODE>, otherwise.
     */
    @DischargesObligation
    public abstract boolean callCancel(Object markerObj);

    /**
     * A variant of callCancel() matching a preceding callBeginEx() call.
     */
    @DischargesObligation
    public abstract void callCancelEx();

    /**
     * Mark ending of an enclosed call.  The elapsed time is added to the
     * stats of the call's bin.
     *
     * @param markerObj
     *        The marker value that identifies this pairing as returned
     *        by callBegin().
     *
     * @return <CODE><i>true</i></CODE> if the marker value is a valid
     *         marker; <CODE><i>false</i></CODE>, otherwise.
     */
    @DischargesObligation
    public abstract boolean callEnd(Object markerObj);

    /**
     * A variant of callEnd() matching a preceding callBeginEx() call.
     */
    @DischargesObligation
    public abstract void callEndEx();

    //--------------------------------------------------------------
    // Methods for threads running to retrieve collected statistics
    //--------------------------------------------------------------

    /**
     * Collates bin map keys into a sorted list.
     *
     * @param rptType
     *        Specifies the desired sort order of the bin map keys.
     *
     * @return the sorted list of bin keys, which are used with the bin
     *         access methods to get the stats of the individual bins.
     */
    public abstract List<Object> getBinKeys(RPT_TYPE rptType);

    /**
     * Every binGet accessor takes a key from getBinKeys. CallTimerDefault logs an unknown key and
     * returns a fallback (null, -1, -1.0 or 0) instead of throwing.
     */
    public abstract StackTraceElement binGetStackFrame(Object binID);

    public abstract List<String> binGetUserArgs(Object binID);

    public abstract Date binGetStartTime(Object binID);

    public abstract Date binGetResetTime(Object binID);

    public abstract int binGetResetCount(Object binID);

    /**
     * Counts every started call, including those still open and those canceled.
     */
    public abstract int binGetCallCount(Object binID);

    /**
     * Calls begun but not yet ended or canceled.
     */
    public abstract int binGetOpenCount(Object binID);

    public abstract int binGetCancelCount(Object binID);

    /**
     * Best and worst are in milliseconds over completed, non-canceled calls since the bin's last
     * reset.
     */
    public abstract int binGetBestMillis(Object binID);

    public abstract int binGetWorstMillis(Object binID);

    /**
     * Total elapsed milliseconds of completed calls since the last reset.
     */
    public abstract long binGetTotalMillis(Object binID);

    /**
     * Median, mode, mean and standard deviation use only the most recent track-size samples.
     */
    public abstract double binGetMedian(Object binID);

    public abstract int binGetMode(Object binID);

    public abstract double binGetMean(Object binID);

    public abstract double binGetStdDev(Object binID);

    /**
     * Range is the spread between the worst and best times, in milliseconds.
     */
    public abstract int binGetRange(Object binID);

    /**
     * Helper for getting the CallTimer object registered in the global
     * scope of an application context.
     */
    public static class Context
    {
        /**
         * Returns the default call timer, creating it if needed.
         * @return the default context application's call timer object
         */
        public static CallTimer getDefaultTimer()
        {
            // A null context means a fresh DefaultApplicationContext is used for the lookup.
            return getTimer(null, true);
        }

        /**
         * Return a reference to the default call timer.  Return
         * <CODE><i>null</i></CODE> if no such object exists.
         *
         * @return an existing reference to the context application's default
         *         call timer object.
         */
        public static CallTimer findDefaultTimer()
        {
            return getTimer(null, false);
        }

        /**
         * Returns the call timer object from the scope, creating it if needed.
         *
         * @param context
         *        The application context, or <CODE><i>null</i></CODE> for
         *        the default one.
         *
         * @return the call timer object from the scope
         */
        public static CallTimer getTimer(ApplicationContext context)
        {
            return getTimer(context, true);
        }

        /**
         * Returns the call timer object from the global scope.
         *
         * @param context
         *        The application context, or <CODE><i>null</i></CODE> for
         *        the default one.
         *
         * @param bCreate
         *        If <CODE><i>true</i></CODE> and the call timer does
         *        not already exist, then create one.
         *
         * @return the call timer object from the scope, or
         *         <CODE><i>null</i></CODE> if it is not available
         */
        public static CallTimer getTimer(ApplicationContext context, boolean bCreate)
        {
            // Every call with a null context builds a new DefaultApplicationContext named "sam".
            // Such calls agree only through the shared attribute name and scope.
            ApplicationContext ctx = null != context
                                   ? context
                                   : new DefaultApplicationContext("sam");
            CallTimer callTimer = null;
            try
            {
                // getContextObject may create the timer, while findContextObject only looks it up.
                // This choice is what separates getDefaultTimer from findDefaultTimer.
                callTimer = bCreate
                          ? (CallTimer)ContextFactory.getContextObject(ATTRIBUTE_NAME,
                                                                       ATTRIBUTE_SCOPE,
                                                                       ctx)
                          : (CallTimer)ContextFactory.findContextObject(ATTRIBUTE_NAME,
                                                                        ATTRIBUTE_SCOPE,
                                                                        ctx);
            }
            catch(Exception ex)
            {
                // Either failure leaves callTimer null. Only the create path logs the full
                // exception, since absence is an expected result of a plain find.
                if(bCreate)
                {
                    ErrorLog.logException("Failed to get default CallTimer.", ex, true);
                }
                else
                {
                    ErrorLog.log("Default CallTimer is not available. Reason: " + ex.toString());
                }
            }

            // May be null when the lookup or creation failed, or when a find-only lookup found
            // nothing.
            return callTimer;
        }

        //--------------------------------------------------------------------
        // Call timer methods which enclose an event.
        //
        @CreatesObligation
        @edu.umd.cs.findbugs.annotations.SuppressWarnings("OBL_UNSATISFIED_OBLIGATION")
        public static void timerStart(String... group)
        {
            // callBeginEx reads stack index 2, which skips itself and this method. The bin and
            // thread key therefore name the method that called timerStart.
            CallTimer timer = getDefaultTimer();
            timer.callBeginEx(group);
        }

        @DischargesObligation
        public static void timerCancel()
        {
            CallTimer timer = getDefaultTimer();
            // Must be called from the same method and thread as timerStart, so the thread key
            // formed here, two frames up, matches the key stored at start.
            timer.callCancelEx();
        }

        @DischargesObligation
        public static void timerStop()
        {
            CallTimer timer = getDefaultTimer();
            // The same rule as timerCancel applies. Pairing timerStart with a direct callEndEx
            // shifts the frame by one, and the stored tracker is not found.
            timer.callEndEx();
        }


    }
}
