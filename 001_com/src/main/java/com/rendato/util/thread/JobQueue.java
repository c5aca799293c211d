/*
 * Runs enqueued Runnables one at a time, in arrival order, on a single job thread created by
 * start(), and keeps timing statistics per queue. The job thread pulls jobs through getQueuedJob
 * until stop() clears the list and getQueuedJob returns null. Each job's duration in ms adds to a
 * running total and sum of squares, from which averageTimeSpent and stddev are derived. One static
 * daemon MonitorThread, started with the first queue, checks every started queue about once a
 * minute and dumps all threads when a job has run too long.
 */
package com.rendato.util.thread;

import com.rendato.util.IdentityReferenceMap;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.CallTimer;
import com.ca.sam.common.DumpThreads;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.NDC;

/**
 * JobQueue is used when you want a single thread to
 * process all the jobs in this queue.
 * 
 * This is useful when you want a single thread to do 
 * all work that will later interact with a thread-unfriendly
 * external interface.  This is also done when you have a
 * queue of jobs that need to be executed in order but
 * **without** the overhead of a ThreadPool.
 * 
 * This class also handles the timing of jobs and calculates
 * the standard deviation and mean time to complete
 * 
 */
public class JobQueue
{
    /**
     * Queues started and not yet stopped; its lock also guards monitorThread, and the monitor
     * thread waits on it.
     */
    private static IdentityReferenceMap<JobQueue, JobQueue> allQueues = new IdentityReferenceMap<JobQueue, JobQueue>(2, 2);
    /**
     * Created by the first start(); the field is never reset, so every later start reuses that one
     * monitor.
     */
    private static Thread monitorThread = null;
    /**
     * Changed only under the queue lock; the monitor thread and isStarted read it without that
     * lock.
     */
    private boolean started = false;

    public static class MonitorThread extends Thread
    {
        MonitorThread()
        {
            super("JobQueue Monitor");
            setDaemon(true);
        }

        @Override
        public void run()
        {
            // Consecutive passes that found a stalled job; only the first three take a thread
            // dump, and a pass with no stall resets it to zero.
            int count = 0;
            while (true)
            {
                try
                {
                    synchronized (allQueues)
                    {
                        // Sleeps up to 60 seconds per pass; an interrupt ends the monitor for
                        // good.
                        allQueues.wait(60000);
                    }
                }
                catch (InterruptedException e)
                {
                    // break out of while(true)
                    break;
                }

                // compute the max_pos of avg + 2*stdev
                // signal if necessary

                boolean reset = true;
                long te = System.nanoTime();
                for (JobQueue queue : getAllJobQueues())
                {
                    // Read once because the job thread can zero it at any moment; zero means idle.
                    long ts = queue.job_ts;
                    if (queue.started && ts != 0 && (te - ts) >= queue.monitor_time_ns)
                    {
                        DebugLog.log((te-ts)/1000000000L + "s " + queue.averageTimeSpent() + ":" + (long)queue.stddev() + "ms " + queue.name);
                        // Elapsed time must also reach mean plus two standard deviations,
                        // converted from ms to ns: a 200 ms mean and 50 ms stddev give 300,000,000
                        // ns.
                        if ((te - ts) >= (long) ((queue.averageTimeSpent() + 2.0 * queue.stddev()) * 1000000.0))
                        {
                            count++;
                            if (count <= 3)
                            {
                                DumpThreads.log();
                            }
                            reset = false;
                            break;
                        }
                    }
                }
                if (reset) count = 0;
            }

        }

    }
    /**
     * Minimum running time, in nanoseconds, before the monitor considers a job; 60 s by default.
     */
    public long monitor_time_ns = 60 * 1000000000L;

    public void setMonitorTime(long time_sec)
    {
        monitor_time_ns = time_sec * 1000000000L;
    }

    private class JobRunnable implements Runnable {
        public void run() {
            runJobThread();
        }
    }

    private String name;
    private int maxQueueSize = 0;
    /**
     * Counts every accepted enqueue, not completed jobs, and is the divisor for averageTimeSpent
     * and stddev.
     */
    private int countQueue = 0;
    private LinkedList<Runnable> queue = new LinkedList<Runnable>();
    private boolean isLog4j=false;

    private JobQueue priorityQueue = null;
    /**
     * Sum of job durations in ms; the next field sums their squares. Only the job thread adds to
     * them.
     */
    private long totalTimeSpent = 0;
    private long sumsqTimeSpent = 0;

    private Thread jobThread;

    private CallTimer callTimer;

    /**
     * nanoTime when the running job began, or 0 when idle; volatile because the job thread writes
     * it and the monitor thread reads it.
     */
    private volatile long job_ts = 0;

    public JobQueue(String name)
    {
        this.name = name;

        try {
            // Touching NDC.class loads the log4j class; if it is absent the Error is caught and
            // NDC cleanup is skipped.
            isLog4j = NDC.class != null;
         }
        catch (Error e)
        {
            isLog4j=false;
        }

        callTimer = CallTimer.Context.findDefaultTimer();
    }


    /**
     * Tells the job queue to start running.  Jobs enqueued before
     * the queue is started are dropped.
     */
    public void start()
    {
        start(true);
    }

    public void start(boolean stopOnProgramExit)
    {
        synchronized(queue)
        {
            // Makes repeated start calls no-ops; allQueues is locked inside the queue lock, the
            // same order stop uses.
            if (started == false)
            {
                synchronized (allQueues)
                {
                    allQueues.put(this,this);
                    
                    if (monitorThread == null)
                    {
                        monitorThread = new MonitorThread();
                        monitorThread.start();
                    }
                }
                started = true;
                ThreadGroup tg = new ThreadGroup(name);
                jobThread = new Thread(tg, new JobRunnable(), name);
                // A daemon job thread does not keep the JVM alive; if setDaemon fails the error is
                // printed and the thread starts anyway.
                if(stopOnProgramExit)
                {
                     try
                     {
                         jobThread.setDaemon(true);
                     } catch(Throwable e) {
                         e.printStackTrace();
                     }
                }
                jobThread.start();
            }
        }
    }

    /**
     * Stops the job queue.
     */
    public void stop()
    {
        synchronized(queue)
        {
            if (started)
            {
                synchronized(allQueues)
                {
                	allQueues.remove(this);
                }
                started = false;
                // Pending jobs are discarded and the job thread is woken so getQueuedJob returns
                // null and its loop ends; a job already running is not interrupted.
                queue.clear();
                queue.notifyAll();
            }
        }
    }

    public boolean isStarted()
    {
        return started;
    }
    
    /** Get the size of the queue.   
     * Caveat:  This too often is viewed as a sign that the
     * 			JobQueue is idle.  This is NOT true, because it
     * 			does not include the current job.
     */
    public int size()
    {
        return queue.size();
    }

    public String getName()
    {
        return name;
    }

    public Thread getJobThread()
    {
        return jobThread;
    }

    /**
     * Enqueue a job onto the queue.
     */
    public void enqueue(Runnable job)
    {

        synchronized(queue)
        {
            // Jobs offered while not started are silently dropped.
            if (started)
            {
                queue.add(job);
                countQueue++;
                if (queue.size() > maxQueueSize)
                {
                    maxQueueSize = queue.size();
                }
                queue.notifyAll();
            }

        }
    }

    private Runnable getQueuedJob() throws InterruptedException {
        // When a started priority queue still holds jobs, wait on it up to 10 s; its job thread
        // notifies that object when its list empties.
        if (priorityQueue != null)
        {
            synchronized(priorityQueue)
            {
                if (priorityQueue.started && priorityQueue.size() != 0)
                {
                    priorityQueue.wait(10000);
                }
            }
        }
        Runnable job;
        boolean isEmpty;
        synchronized(queue)
        {
            // Loop guards against spurious wakeups and ends when a job arrives or stop() clears
            // started.
            while (started && queue.size() == 0)
            {
                queue.wait();
            }
            // Null only after stop(), which also empties the list.
            job = queue.size() > 0 ? queue.removeFirst() : null;
            isEmpty = queue.size() == 0;
        }
        // Wakes waiters on this object, such as a queue using this one as its priority queue, once
        // the list empties.
        if(isEmpty)
        {
            synchronized(this)
            {
               this.notifyAll();
            }
        }
        return job;
    }

    private void runJobThread()
    {
        Runnable job = null;
        while (true) {
            try
            {
                job = getQueuedJob();

                if (job == null)
                {
                    // we have been stopped, break out of loop
                    break;
                }

                Object marker = null;
                if (null != callTimer) {
                    marker = callTimer.callBegin("JobQueue", getName());
                }

                long currentTimeSpent = 0;

                // Set just before run so the monitor sees the job as in flight.
                job_ts = System.nanoTime();
                try
                {
                    job.run();
                }
                finally
                {
                    // In finally, so a throwing job still counts: 1,500,000,000 ns becomes 1500
                    // ms, adding 2,250,000 to the sum of squares.
                    currentTimeSpent = (System.nanoTime() - job_ts)/1000000;
                    job_ts = 0;

                    if (isLog4j) NDC.remove();

                    this.totalTimeSpent += currentTimeSpent;
                    sumsqTimeSpent += currentTimeSpent * currentTimeSpent;

                    if (null != callTimer) {
                        callTimer.callEnd(marker);
                    }
                    // 300,000 ms is five minutes; a job that long triggers a thread dump after it
                    // finishes.
                    if (currentTimeSpent > 5*60*1000)  // > 5 min
                    {
                        DumpThreads.log();
                    }
                    
                }
            }
            catch (Throwable e)
            {
                // Any Throwable is logged and the loop goes on to the next job.
                ErrorLog.logException(jobThread.getName() + ": Error invoking job (" + job + ") : ", e, true);
            }
        }//end of while true
    }//end of runJobThread


    @Deprecated
    public final String toString()
    {
        return super.toString();
    }

    public void print(Writer out) throws IOException
    {
        print(out, Constants.TASK_PRINT_MODE.ALL, 0);
    }

    ;
    /** Get string representation of job queue items, with modified view
     *
     * @param out Writer used for output
     * @param outputMode How much detail to pull out of queue
     * @param maxCount For limited, limit items shown; for summary their types
     * @throws IOException
     */
    public void print(Writer out, Constants.TASK_PRINT_MODE outputMode, int maxCount) throws IOException
    {
        // Holds the list lock for the whole dump, so enqueue and the next dequeue wait until
        // writing finishes.
        synchronized (queue)
        {
            out.write(name + " JobQueue \n");
            out.write("  Queue Count: " + countQueue + "\n");
            out.write("  Queue Size Max: " + maxQueueSize + "\n");
            out.write("  Queue Size: " + queue.size() + "\n");
            out.write("  Avg. Time " + averageTimeSpent() + " ms, stddev " + Math.round(100.0 * stddev()) / 100.0 + "\n");
            final int nSafety = 100000;  // don't do infinite looping
            if (queue.size() > 0)
            {
                boolean bSafetyTripped = false;
                out.write("   (dump mode: " + outputMode.name() + ")\n");

                Map<String,MutableInt> summCountMap = null;
                int iMax = Integer.MAX_VALUE;
                switch(outputMode)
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
                        // collect them
                        int i=0;
                        // Counts only labels first seen within the first maxCount positions, plus
                        // later repeats of them: maxCount 2 and queue A, B, C, A give A:2, B:1,
                        // and C is not counted. Default labels carry the identity hash, so only
                        // Labeled jobs share counts.
                        for(Object runnable : queue)
                        {
                            String key = getLabel(runnable);
                            MutableInt count = summCountMap.get(key);
                            if (null != count)
                            {
                                count.increment();
                            }
                            else if (i < iMax)
                            {
                                summCountMap.put(key, new MutableInt(1));
                            }
                            // Stops counting after about 100,000 entries and flags it for the
                            // summary footer.
                            if (i > nSafety)
                            {
                                bSafetyTripped = true;
                                break;  // safety throttle to prevent infinite loop
                            }
                            i++;
                        }
                        out.write("\n  Queue Task List (first " + iMax + ") :\n");
                        break;
                    default:
                        return;  // unknown/unsupported mode, skip it
                }

                // build the string versions
                String indent = "    ";
                int i=0;
                for(Object runnable : queue)
                {
                    out.write(indent);
                    // Past the limit prints the remainder once: 10 queued with maxCount 3 gives
                    // three labels then "... 7 more...".
                    if (i >= iMax)
                    {
                        out.write("... " + (queue.size() - i) + " more...\n");
                        break;
                    }
                    String label = getLabel(runnable);
                    out.write(label);
                    // Prints the current count, then decrements it: for A, B, C, A the lines read
                    // A [2 more] and B [1 more].
                    if (null != summCountMap) // summary mode, so count them
                    {
                        MutableInt count = summCountMap.get(label);
                        out.write(" [" + count.intValue() + " more]");
                        count.decrement();
                    }
                    out.write(10);
                    i++;
                }
                if (null != summCountMap)
                {
                    int totAccounted = 0;

                    out.write("\n  Summary of Remaining Listed Tasks by Task Name [" + summCountMap.size() + "]:\n");
                    // dump data in table, sort by key
                    String[] taskNames = summCountMap.keySet().toArray(new String[0]);
                    Arrays.sort(taskNames);
                    for(String taskName : taskNames)
                    {
                        // Adds one back after the listing's decrements, so the example prints A 2
                        // and B 1.
                        int count = summCountMap.get(taskName).intValue() + 1; // get orig value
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
    }

    /**
     * Labeled jobs use their toString; others get the simple class name, or for anonymous classes
     * the binary name after the last dot such as Outer$1, plus '@' and the identity hash.
     */
    private String getLabel(Object o)
    {
        // get Name for object
        if (o instanceof Labeled)
        {
            return String.valueOf(o);
        }
        else
        {
            // default labeling is task name+object ID
            String objName = o.getClass().getSimpleName();
            if ("".equals(objName))
            {
                objName = o.getClass().getName();
                int idx = objName.lastIndexOf('.');
                if (idx > -1) objName = objName.substring(idx + 1);
            }

            return objName + '@' + System.identityHashCode(o);
        }

    }

    /**
     * Enable any class mapped as Runnable to expose a better label description
     */
    public interface Labeled extends Runnable
    {
        public String toString();
    };

    public static JobQueue[] getAllJobQueues()
    {
        synchronized(allQueues)
        {
            return allQueues.keySet().toArray(new JobQueue[0]);
        }
    }

    public int count()
    {
        return countQueue;
    }

    public int getSize()
    {
        return queue.size();
    }

    public int getMaxSize()
    {
        return maxQueueSize;
    }

    public long averageTimeSpent()
    {
        return countQueue == 0 ? 0 : totalTimeSpent / countQueue;
    }

    public double stddev()
    {
        if (countQueue == 0) return 0;
        // Mean of squares minus the square of the integer mean: times 100 and 300 ms give 100,000
        // / 2 = 50,000 minus 40,000, so stddev 100.
        long averageTimeSpent = averageTimeSpent();
        double variance = (double)sumsqTimeSpent/(double)countQueue - (double)averageTimeSpent*(double)averageTimeSpent;
        return Math.sqrt(Math.abs(variance));
    }

    public void setPriorityQueue(JobQueue priorityQueue)
    {
        this.priorityQueue = priorityQueue;
    }

}
