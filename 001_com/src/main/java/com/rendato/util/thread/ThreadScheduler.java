/*
 * Runs one daemon thread that hands tasks queued in registered monitors to threads from a
 * ThreadCache. Monitors join through addMonitor and signal new work through taskQueued. The loop
 * in runNextTask asks the monitors round-robin, holding the monitorList lock, and when none yields
 * a task it waits on that lock until it is signalled. A task it finds is started outside the lock
 * on a cached thread, together with its monitor, and stop ends the loop and stops the cache.
 */
package com.rendato.util.thread;

import java.util.ArrayList;

/**
 * <p>
 * Title: ThreadScheduler
 * </p>
 *
 * <p>
 * Description: This thread assigns queued tasks to be run on threads.
 * </p>
 */
final class ThreadScheduler implements Runnable
{
    private ThreadCache cache;
    private Thread scheduler;
    private boolean stop = false;
    private boolean taskAvailable = false;
    /**
     * Kept across calls so each scan resumes after the monitor served last; it is reset to 0 when
     * removals leave it past the end of the list.
     */
    private volatile int nextMonitorIndex = 0;
    private ArrayList<TaskMonitor> monitorList = new ArrayList<TaskMonitor>(10);

    ThreadScheduler(int numThreads)
    {
        this(numThreads, -1);
    }

    ThreadScheduler(int numThreads, int ageTime)
    {
        // A negative ageTime, as the one-argument constructor passes, falls back to 10000.
        cache = new ThreadCache(numThreads, ageTime < 0 ? 10000L : ageTime);
        scheduler = new Thread(this, "Thread Scheduler");
        scheduler.setDaemon(true);
        scheduler.start();
    }

    ThreadScheduler(int numThreads, boolean preload)
    {
        cache = new ThreadCache(numThreads, 60000L, preload);
        scheduler = new Thread(this, "Thread Scheduler");
        scheduler.setDaemon(true);
        scheduler.start();
    }

    void setName(String name)
    {
        cache.setName(name);
    }

    int getCachedThreadCount()
    {
        return cache.getThreadCount();
    }

    void addMonitor(TaskMonitor monitor)
    {
        synchronized (monitorList)
        {
            monitorList.add(monitor);
            taskAvailable = true;
            monitorList.notify();
        }
    }

    void removeMonitor(TaskMonitor monitor)
    {
        synchronized (monitorList)
        {
            monitorList.remove(monitor);
        }
    }

    void taskQueued()
    {
        synchronized (monitorList)
        {
            taskAvailable = true;
            monitorList.notify();
        }
    }

    void stop()
    {
        // The flag is set before notifying so the woken scheduler thread sees it and leaves both
        // its wait loop and run.
        stop = true;
        synchronized (monitorList)
        {
            monitorList.notify();
        }
        cache.stop();
    }

    /**
     * Scheduler Loop for ThreadTasks
     */
    public void run()
    {
        int nextMonitorIndex = 0;

        while (!stop)
        {
            runNextTask();
        }
    }

    private void runNextTask()
    {
        TaskMonitor monitor = null;
        ThreadTask task = null;

        synchronized (monitorList)
        {
            int numMonitors = monitorList.size();
            if (nextMonitorIndex >= numMonitors)
            {
                nextMonitorIndex = 0;
            }

            if (numMonitors > 0)
            {
                int start = nextMonitorIndex;
                do
                {
                    monitor = monitorList.get(nextMonitorIndex);
                    task = monitor.getTask();
                    // Wraps around the list: with 3 monitors and start 1, monitors 1, 2 and 0 are
                    // asked before the scan gives up.
                    nextMonitorIndex = (nextMonitorIndex + 1) % monitorList.size();
                }
                while (task == null && nextMonitorIndex != start);
            }

            if (task == null)
            {
                try
                {
                    // taskQueued and addMonitor take this same lock, so any signal sent after the
                    // scan sets the flag again and is not lost.
                    taskAvailable = false;
                    // Wait in 300 second intervals; whenever no task arrived in an interval,
                    // purge idle cached threads.
                    while (!stop)
                    {
                        monitorList.wait(300000L);
                        if (taskAvailable || stop)
                        {
                            break;
                        }
                        else
                        {
                            // A full 300-second interval passed without a signal, so idle cached
                            // threads are purged.
                            cache.purgeThreads();
                        }
                    }
                }
                catch (Exception e)
                {
                    ;
                }
            }
        }
        if (task != null && monitor != null)
        {
            // Started outside the lock, so monitors can call taskQueued meanwhile.
            runTask(monitor, task);
        }
    }

    private void runTask(TaskMonitor monitor, ThreadTask task)
    {
        CachedThread thread = cache.getThread();
        if (thread != null)
        {
            monitor.taskStarting(task);
            thread.startTask(task, monitor);
        }
    }
}
