package com.rendato.util.thread;

import com.rendato.util.MutableInt;
import com.rendato.util.TimerEx;
import com.rendato.util.TimerTaskEx;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.CallTimer;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * <p>
 * Title: ThreadPoolMonitor
 * </p>
 *
 * <p>
 * Description: This is an internal library class, do not extend or instantiate publicly! It
 * monitors a group of ThreadTasks and hands them to a ThreadScheduler.
 * </p>
 *
 *
 */
@SuppressWarnings({ "checkstyle:finalclass" })
class ThreadPoolMonitor implements TaskMonitor
{
    static int DEFAULT_MAX_THREADS = 200;

    // Shared by every pool that does not use a dedicated scheduler. The first constructor that
    // finds it null creates it, and later pools reuse it whatever size they ask for.
    private static volatile ThreadScheduler globalScheduler = null;
    // One timer for all pools. It is created lazily under timerSync and takes the name of the
    // first pool that schedules on it.
    private static TimerEx timer = null;
    private static Object timerSync = new Object();
    // Keyed by identity, so two distinct task objects that are equals() still get separate
    // entries. It is per pool and created on the first schedule(ThreadTask, int, int).
    private IdentityHashMap<ThreadTask, TimedThreadTask> timerTaskMap = null;

    private int numThreads = 0;
    private int threadCount = 0;
    private boolean isStarted = false;
    private boolean isPaused = false;
    private boolean waitingForAll = false;

    private String poolName;
    // The queue is also the lock and wait/notify object for isStarted, isPaused, waitingForAll and
    // threadCount.
    private LinkedList<ThreadTask> taskQueue = new LinkedList<ThreadTask>();
    private int maxQueueSize = 0;

    private ThreadScheduler scheduler = null;

    public final CallTimer callTimer;

    /**
     * TimedThreadTask
     *
     * This Task object queues the ThreadTask during Timer expiration.
     */
    @SuppressWarnings({ "checkstyle:nestedifdepth", "checkstyle:missingjavadoc" })
    private class TimedThreadTask extends TimerTaskEx implements ThreadTask
    {
        ThreadTask task;
        int frequency;

        TimedThreadTask(ThreadTask task, int frequency)
        {
            this.task = task;
            this.frequency = frequency;
        }

        public void run()
        {
            addToQueue(this);
        }

        public void performTask()
        {
            Object marker = null;
            if (null != callTimer)
            {
                marker = callTimer.callBegin("ThreadPool", poolName);
            }
            try
            {
                // Throwables are logged and swallowed, so callEnd still runs and a periodic task
                // is still rescheduled after a failure.
                task.performTask();
            }
            catch (Throwable e)
            {
                ErrorLog.logException("ThreadPool: exception thrown from ThreadTask: ", e, true);
            }
            finally
            {
                if (null != callTimer)
                {
                    callTimer.callEnd(marker);
                }
            }
            // state 3: this timer task has been cancelled
            if (frequency > 0 && state != 3)
            {
                // Rescheduling happens only after a run ends, so runs never overlap and the
                // interval counts from the end of one run.
                timer.schedule(this, frequency);
            }
            else
            {
                synchronized (timerTaskMap)
                {
                    // Drops one-shot or cancelled entries, so print and cancel no longer see them.
                    timerTaskMap.remove(task);
                }
            }
        }

        public boolean cancel()
        {
            // Zeroing frequency first stops a run already in progress from rescheduling itself,
            // whatever super.cancel() returns.
            frequency = 0;
            return super.cancel();
        }

        public String getName()
        {
            return task.getName();
        }
    }

    /**
     * Constructs a ThreadPoolMonitor using the default global ThreadScheduler.
     *
     * @param poolName String
     * @param numThreads int
     */
    public ThreadPoolMonitor(String poolName, int numThreads)
    {
        // This pool's numThreads only caps its own share of the shared scheduler, whose cache
        // holds DEFAULT_MAX_THREADS threads.
        if (globalScheduler == null)
        {
            globalScheduler = new ThreadScheduler(DEFAULT_MAX_THREADS);
        }
        this.scheduler = globalScheduler;
        this.poolName = poolName;
        this.numThreads = numThreads;
        this.callTimer = CallTimer.Context.findDefaultTimer();
    }

    /**
     * Constructs a ThreadPoolMonitor using the default global ThreadScheduler or a dedicated
     * ThreadScheduler.
     *
     * @param poolName String
     * @param useDedicatedScheduler boolean
     * @param numThreads int
     * @param ageTime int
     */
    public ThreadPoolMonitor(String poolName, boolean useDedicatedScheduler, int numThreads,
            int ageTime)
    {
        if (useDedicatedScheduler)
        {
            // The dedicated scheduler is sized to this pool alone and is stopped by stop(). A
            // negative ageTime becomes 10000 ms.
            scheduler = new ThreadScheduler(numThreads, ageTime);
            scheduler.setName(poolName);
        }
        else
        {
            if (globalScheduler == null)
            {
                globalScheduler = new ThreadScheduler(DEFAULT_MAX_THREADS);
            }
            scheduler = globalScheduler;
        }
        this.numThreads = numThreads;
        this.poolName = poolName;
        this.callTimer = CallTimer.Context.findDefaultTimer();
    }

    /**
     * Constructs a ThreadPoolMonitor using the default global ThreadScheduler.
     *
     * @param poolName String
     * @param numThreads int
     * @param preload boolean
     */
    public ThreadPoolMonitor(String poolName, int numThreads, boolean preload)
    {
        if (globalScheduler == null)
        {
            // The shared cache gets at least DEFAULT_MAX_THREADS or twice numThreads. For example,
            // numThreads 150 gives 300 and 50 gives 200. This applies only when no shared
            // scheduler exists yet.
            globalScheduler = new ThreadScheduler(
                    2 * numThreads < DEFAULT_MAX_THREADS ? DEFAULT_MAX_THREADS : 2 * numThreads,
                    true);
        }
        scheduler = globalScheduler;
        this.numThreads = numThreads;
        this.poolName = poolName;
        this.callTimer = CallTimer.Context.findDefaultTimer();
    }

    /** @see TaskMonitor#getPoolName() */
    public String getPoolName()
    {
        return poolName;
    }

    void start()
    {
        boolean addMe = false;
        // The scheduler holds monitorList while calling getTask(), which locks taskQueue. So
        // scheduler calls here and in other methods are made after leaving the taskQueue lock,
        // keeping one lock order.
        synchronized (taskQueue)
        {
            if (!isStarted)
            {
                isStarted = true;
                addMe = true;
            }
        }
        if (addMe)
        {
            scheduler.addMonitor(this);
        }
    }

    void stop()
    {
        stop(false);
    }

    /**
     * Stops the ThreadPool. If <waitForQueuedTasks> is true, this method blocks until all queued
     * and running tasks are complete.
     *
     * @param waitForQueuedTasks boolean
     */
    public void stop(boolean waitForQueuedTasks)
    {
        stop(waitForQueuedTasks, 0 /* maxWaitTime */);
    }

    /**
     * Stops the ThreadPool. If <waitForQueuedTasks> is true, this method blocks until all queued
     * and running tasks are complete, or the <maxWaitTime> specified has elapsed.
     *
     * @param waitForQueuedTasks boolean - true waits for all queued tasks to be run before allowing
     *        the thread to stop.
     * @param maxWaitTime int - maximum time in ms to wait for queued and running tasks; 0 or less
     *        waits without limit.
     */
    public void stop(boolean waitForQueuedTasks, int maxWaitTime)
    {
        boolean removeMe = false;
        synchronized (taskQueue)
        {
            removeMe = isStarted;

            // Queued tasks are dropped and getTask() stops handing out work. Tasks already running
            // are left to finish.
            if (!waitForQueuedTasks)
            {
                isStarted = false;
                taskQueue.clear();
                pause();
            }
            else if (isStarted)
            {
                // now wait for the queued and running tasks
                synchronized (taskQueue)
                {
                    waitingForAll = true;
                    int waitTime = maxWaitTime;
                    // taskComplete() notifies while waitingForAll is set. The loop rechecks
                    // because wait() can return early, and wait() releases the lock so the
                    // scheduler can keep draining the queue.
                    while (threadCount > 0 || taskQueue.size() > 0)
                    {
                        try
                        {
                            if (maxWaitTime <= 0)
                            {
                                // no wait limit
                                taskQueue.wait();
                            }
                            else
                            {
                                long start = System.currentTimeMillis();
                                taskQueue.wait(waitTime);
                                long end = System.currentTimeMillis();
                                // Only the time actually waited is subtracted. For example, with
                                // maxWaitTime 5000 and a wake-up after 1200 ms, 3800 ms remain.
                                waitTime -= (end - start);
                                if (waitTime <= 0)
                                {
                                    // After a timeout the pool is still marked stopped below, even
                                    // with tasks left.
                                    break; // we waited too long, give up finishing
                                }
                            }
                        }
                        catch (Throwable e)
                        {
                            ;
                        }
                    }
                }
                waitingForAll = false;
                isStarted = false;
            } // else leave things as they were
        }
        // The monitor is removed only if it was started on entry, since only then was it added.
        if (removeMe)
        {
            scheduler.removeMonitor(this);
        }

        // A dedicated scheduler's thread and cache end with the pool. The shared one keeps serving
        // other pools.
        if (scheduler != globalScheduler)
        {
            scheduler.stop();
        }
    }

    /**
     * @param task ThreadTask
     * @throws IllegalArgumentException if the task is null.
     */
    void addToQueue(ThreadTask task)
    {
        if (task == null)
        {
            throw new IllegalArgumentException("task is null");
        }
        // flag for notifying the scheduler (calls outside monitor lock)
        boolean notifyScheduler = false;

        synchronized (taskQueue)
        {
            // Tasks queued before start() are kept. addMonitor() then wakes the scheduler to pick
            // them up.
            taskQueue.add(task);
            if (taskQueue.size() > maxQueueSize)
            {
                // This high-water mark is never reset.
                maxQueueSize = taskQueue.size();
            }
            if (isStarted)
            {
                notifyScheduler = true;
            }
        }
        // set in constructor to member globalScheduler or scheduler
        if (notifyScheduler)
        {
            scheduler.taskQueued();
        }
    }

    void pause()
    {
        synchronized (taskQueue)
        {
            if (isStarted && !isPaused)
            {
                isPaused = true;

                // The caller blocks until every running task completes. taskComplete() notifies
                // while paused, and getTask() returns null meanwhile, so no new task starts.
                while (threadCount > 0)
                {
                    try
                    {
                        taskQueue.wait();
                    }
                    catch (Throwable t)
                    {
                        ;
                    }
                }
            }
        }
    }

    void resume()
    {
        boolean notifyScheduler = false;

        synchronized (taskQueue)
        {
            if (isStarted && isPaused)
            {
                isPaused = false;
                notifyScheduler = true;
            }
        } // synchronized taskQueue

        // not in monitor since, could schedule itself
        if (notifyScheduler)
        {
            // This wakes the scheduler for tasks that queued up during the pause.
            scheduler.taskQueued();
        }
    }

    void schedule(ThreadTask task, int delay, int frequency)
    {
        if (task == null)
        {
            throw new IllegalArgumentException("task is null");
        }
        // Both the static timer and this pool's map are created lazily under the static timerSync.
        synchronized (timerSync)
        {
            if (timer == null)
            {
                timer = new TimerEx(poolName, true);
            }
            if (timerTaskMap == null)
            {
                timerTaskMap = new IdentityHashMap<ThreadTask, TimedThreadTask>();
            }
        }
        TimedThreadTask timedTask = new TimedThreadTask(task, frequency);

        synchronized (timerTaskMap)
        {
            // Scheduling the same task instance again replaces its entry, so cancel(task) reaches
            // only the newest one.
            timerTaskMap.put(task, timedTask);
        }

        // A zero delay bypasses the timer. For periodic tasks, the frequency counts from the end
        // of this first run.
        if (delay == 0)
        {
            addToQueue(timedTask);
        }
        else
        {
            timer.schedule(timedTask, delay);
        }
    }

    /**
     * Schedules a <task> to be run after a delay. The task is run under control of the Timer
     * queuing system (TimerEx.schedule(TimerTaskEx, int)).
     *
     * @param task Task - run after <delay> expires.
     * @param delay int - time in ms after which the task should be run.
     */
    public void schedule(TimerTaskEx task, int delay)
    {
        if (task == null)
        {
            throw new IllegalArgumentException("task is null");
        }
        synchronized (timerSync)
        {
            if (timer == null)
            {
                timer = new TimerEx(poolName, true);
            }
        }
        // TimerTaskEx tasks run on the timer thread, not through this pool's queue, and are not in
        // timerTaskMap, so cancel(ThreadTask) cannot reach them.
        timer.schedule(task, delay);
    }

    /**
     * Schedules a <task> to be run every <frequency> ms after expiration of the initial <delay>.
     *
     * @param task Task - run after <delay> expires.
     * @param delay int - time in ms after which the task should be run.
     * @param frequency int
     */
    public void schedule(TimerTaskEx task, int delay, int frequency)
    {
        if (task == null)
        {
            throw new IllegalArgumentException("task is null");
        }
        synchronized (timerSync)
        {
            if (timer == null)
            {
                timer = new TimerEx(poolName, true);
            }
        }
        timer.schedule(task, delay, frequency);
    }

    /**
     * Cancels a follow up run of a task scheduled with the schedule method.
     *
     * @param task ThreadTask
     */
    public void cancel(ThreadTask task)
    {
        // This does nothing if schedule(ThreadTask, int, int) was never called on this pool.
        if (timerTaskMap != null)
        {
            TimedThreadTask timedTask = null;
            synchronized (timerTaskMap)
            {
                timedTask = timerTaskMap.remove(task);
            }
            if (timedTask != null)
            {
                // A run in progress still completes but will not reschedule, because cancel()
                // zeroes frequency.
                timedTask.cancel();
            }
        }
    }

    /** @see TaskMonitor#getTask() */
    public ThreadTask getTask()
    {
        ThreadTask task = null;

        synchronized (taskQueue)
        {
            // Returns null when stopped, paused, at the numThreads cap or empty, and the scheduler
            // then polls the next monitor.
            if (isStarted && !isPaused && threadCount < numThreads && taskQueue.size() > 0)
            {
                task = taskQueue.removeFirst();
                if (task != null)
                {
                    // Each task handed out counts as running until taskComplete() decrements.
                    threadCount++;
                }
            }
        }
        return task;
    }

    /**
     * Does nothing.
     *
     * @param task ThreadTask
     */
    public void taskStarting(ThreadTask task)
    {
        ;
    }

    /** @see TaskMonitor#taskComplete(ThreadTask) */
    public void taskComplete(ThreadTask task)
    {
        boolean notifyScheduler = false;

        synchronized (taskQueue)
        {
            threadCount--;
            // Wakes a pause() waiting for running tasks to drain.
            if (isPaused)
            {
                taskQueue.notify();
            } // else if we were at full capacity, there might now be room for more threads
            else if (threadCount == numThreads - 1)
            {
                notifyScheduler = true;
            }
            // Lets stop(true) recheck its loop condition.
            if (waitingForAll)
            {
                taskQueue.notify();
            }
        }
        if (notifyScheduler)
        {
            scheduler.taskQueued();
        }
    }

    int getQueued()
    {
        return taskQueue.size();
    }

    int getMaxQueueSize()
    {
        return maxQueueSize;
    }

    int getRunning()
    {
        return threadCount;
    }

    int getCached()
    {
        // On the shared scheduler this count covers threads of all pools.
        return scheduler.getCachedThreadCount();
    }

    boolean isPaused()
    {
        return isPaused;
    }

    boolean isStarted()
    {
        return isStarted;
    }

    /** @deprecated */
    @Deprecated
    @SuppressWarnings({ "checkstyle:requirethis" })
    public final String toString()
    {
        return super.toString();
    }

    /** @see com.rendato.util.thread.TaskMonitor#print */
    public void print(Writer out, Constants.TASK_PRINT_MODE mode, int maxCount) throws IOException
    {
        out.write(poolName + " ThreadPool");
        // The whole dump is written under the queue lock so the counts and the listing agree.
        // getTask() and addToQueue() block while the writer runs.
        synchronized (taskQueue)
        {
            out.write("\n  Using Dedicated Scheduler: " + (scheduler != globalScheduler ? "Yes" : "No"));
            out.write("\n  Paused: " + (isPaused ? "Yes" : "No"));
            out.write("\n  Started: " + (isStarted ? "Yes" : "No"));
            out.write("\n  Max Allowed Threads: " + numThreads);
            out.write("\n  Current Thread Count: " + threadCount);
            out.write("\n  Cached Thread Count: " + scheduler.getCachedThreadCount());
            out.write("\n  Queue Size Max: " + maxQueueSize);
            out.write("\n  Queue Size: " + taskQueue.size() + "\n");

            String indent = "    ";

            // Bounds the summary pass over very long queues.
            final int nSafety = 100000; // max number of queued tasks counted for the summary

            if (taskQueue.size() > 0)
            {
                boolean bSafetyTripped = false;
                out.write("   (dump mode: " + mode.name() + ")\n");

                HashMap<String, MutableInt> summCountMap = null;
                int iMax = Integer.MAX_VALUE;
                boolean listTasks = true;

                switch (mode)
                {
                    case ALL:
                        break;

                    case LIMITED:
                        iMax = maxCount;
                        out.write("\n  Queue Task List (first " + iMax + ") :\n");
                        break;

                    case SUMMARY:
                        iMax = maxCount;
                        summCountMap = new HashMap<String, MutableInt>();

                        int i = 0;
                        for (Iterator iterator = taskQueue.iterator(); iterator.hasNext();)
                        {
                            ThreadTask task = (ThreadTask) iterator.next();
                            String key = task.getName();
                            MutableInt count = summCountMap.get(key);
                            if (null != count)
                            {
                                count.increment();
                            }
                            else if (i < iMax)
                            {
                                summCountMap.put(key, new MutableInt(1));
                            }
                            // else don't worry about remaining tasks not in summary if full
                            if (++i > nSafety)
                            {
                                bSafetyTripped = true;
                                break;
                            }
                        }
                        out.write("\n  Queue Task List (first " + iMax + ") :\n");
                        break;

                    // Modes other than ALL, LIMITED and SUMMARY print no task list.
                    default:
                        // skip the task listing
                        listTasks = false;
                        break;
                }

                if (listTasks)
                {
                    int i = 0;
                    for (Iterator iterator = taskQueue.iterator(); iterator.hasNext(); ++i)
                    {
                        ThreadTask task = (ThreadTask) iterator.next();
                        out.write(indent);
                        if (i >= iMax)
                        {
                            out.write("... " + (taskQueue.size() - i) + " more...\n");
                            break;
                        }
                        out.write(task.getName() + " ("
                                + task.getClass().getName() + ")");
                        if (null != summCountMap)
                        {
                            MutableInt count = summCountMap.get(task.getName());
                            // This shows occurrences after this one. For example, a name queued 5
                            // times shows "[4 more]" on its first listing and "[3 more]" on its
                            // second.
                            out.write(" [" + (count.intValue() - 1) + " more]");
                            count.decrement();
                        }
                        out.write('\n');
                    }
                    if (null != summCountMap)
                    {
                        int totAccounted = 0;
                        out.write("\n  Summary of Remaining Listed Tasks by Task Name [" + summCountMap.size() + "]:\n");
                        String[] taskNames = summCountMap.keySet().toArray(new String[0]);
                        Arrays.sort(taskNames);
                        for (String taskName : taskNames)
                        {
                            int count = summCountMap.get(taskName).intValue() + 1;
                            totAccounted += count;
                            out.write("    " + taskName + " : " + String.valueOf(count) + "\n");
                        }
                        out.write("    ... # of tasks in summary: " + totAccounted + "\n");
                        if (bSafetyTripped)
                        {
                            out.write("    ... safety limit for summary count tripped at " + nSafety + "\n");
                        }
                    }
                }
            }
            // Lists periodic tasks and those still waiting. One-shot entries disappear after their
            // run.
            if (timerTaskMap != null)
            {
                out.write("\n  Timed Tasks (" + timerTaskMap.size() + ") :\n");
                for (Map.Entry<ThreadTask, TimedThreadTask> timedTaskEntry : timerTaskMap
                        .entrySet())
                {
                    out.write(indent);
                    ThreadTask t = timedTaskEntry.getKey();
                    out.write(t.getName() + " ("
                            + t.getClass().getName() + ")");
                    out.write(", frequency: ");
                    TimedThreadTask tt = timedTaskEntry.getValue();
                    out.write(String.valueOf(tt.frequency));
                    out.write('\n');
                }
            }
        }
    }

    public int getNumThreads()
    {
        return numThreads;
    }

    public void setNumThreads(int numThreads)
    {
        // Takes effect at the next getTask() call. Running tasks are not stopped, and the
        // scheduler is not woken.
        this.numThreads = numThreads;
    }
}
