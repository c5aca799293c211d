package com.rendato.util.thread;

import com.rendato.util.IdentityReferenceMap;
import com.rendato.util.TimerTaskEx;

import java.io.IOException;
import java.io.Writer;

/**
 * Class that handles a group of threads that can run tasks.
 * This serves as an interface onto the ThreadCache and other
 * supporting thread classes.  
 * 
 */
public class ThreadPool
{
	
	/**
	 * A static ThreadPool that is automatically started for
	 * quick, cheap and easy use.
	 */
	private static ThreadPool globalPool = null;
	
	/**
	 * The global pool is created lazily under the class lock. The queueing happens after the lock
	 * is released, and nothing here sets globalPool back to null.
	 */
	public static void addToGlobalQueue(ThreadTask task){
		synchronized( ThreadPool.class ){
			if(globalPool==null){
				globalPool = new ThreadPool("GlobalPool",ThreadPoolMonitor.DEFAULT_MAX_THREADS);
				globalPool.start();
			}
		}
		globalPool.addToQueue(task);
	}
	
	public static void scheduleGlobalTask(ThreadTask task, int delay, int frequency){
		synchronized( ThreadPool.class ){
			if(globalPool==null){
				// Whichever global call runs first fixes the size: 100 here, DEFAULT_MAX_THREADS
				// in addToGlobalQueue.
				globalPool = new ThreadPool("GlobalPool",100);
				globalPool.start();
			}
		}
		globalPool.schedule( task, delay, frequency );
	}
	
	public static void cancelGlobalTask(ThreadTask task){
		// Cancelling before the global pool exists does nothing.
		ThreadPool pool;
		synchronized( ThreadPool.class ){
			pool = globalPool;
		}
		if(pool!=null){
			pool.cancel(task);
		}
	}
	

	/**
	 * Pools are registered by start() and removed by every stop() variant; getAllPools reads it.
	 */
	private static IdentityReferenceMap allPools =
		new IdentityReferenceMap(
				2,
				2
		);


	/**
	 * The ThreadPoolMonitor actually handles everything and the ThreadPool
	 * serves as an interface to the monitor.
	 */
	private ThreadPoolMonitor monitor = null;



	/**
	 * Constructs a ThreadPool with the given name argument
	 * and the specified number of threads.
	 * 
	 * @param poolName	- name of the threads in the ThreadPool
	 * @param numThreads	- max number of threads allowed
	 */
	public ThreadPool(String poolName, int numThreads)
	{
		this.monitor = new ThreadPoolMonitor(poolName, numThreads);
	}



	/**
	 * Same description as the above ThreadPool constructor except
	 * you may decide whether or not to have a dedicated thread
	 * handling the ThreadTask queue for submission.
	 * 
	 * @param poolName			- name given to the threads in the ThreadPool
	 * @param useDedicatedScheduler - will have a dedicated thread handling the queue
	 * @param numThreads			- max number of threads to allow
	 */
	public ThreadPool(String poolName, boolean useDedicatedScheduler, int numThreads)
	{
		this.monitor = new ThreadPoolMonitor(poolName, useDedicatedScheduler, numThreads, -1);	// default timeout/aging
	}


	public ThreadPool(String poolName, boolean useDedicatedScheduler, int numThreads, int ageTime) {
		this.monitor = new ThreadPoolMonitor(poolName, useDedicatedScheduler, numThreads, ageTime);
	}

	
	/**
	 * Constructs a ThreadPool with max limit of num threads.
	 * Will also *preload* the threads if preload is true.
	 * @param poolName - name to give the threads and pool
	 * @param numThreads - max number of threads
	 * @param preload - preload the threads
	 */
	public ThreadPool(String poolName, int numThreads, boolean preload) {
		this.monitor = new ThreadPoolMonitor(poolName, numThreads, preload);
	}
	


	/**
	 * Starts the thread pool by registering it and
	 * starting the ThreadPoolMonitor object.
	 */
	public void start()
	{
		synchronized (allPools)
		{
			allPools.put(this, this);
		}
		monitor.start();
	}


	/**
	 * Stop the thread pool
	 */
	public void stop()
	{
		// Removed from the registry before the monitor stops, so the pool no longer appears in
		// getAllPools while it winds down.
		synchronized (allPools)
		{
			allPools.remove(this);
		}
		monitor.stop();
	}


	/**
	 * Stop the thread pool
	 */
	public void stop(boolean waitForQueuedTasks)
	{
		synchronized (allPools)
		{
			allPools.remove(this);
		}
		monitor.stop(waitForQueuedTasks);
	}
	
	
	public void stop(boolean waitForQueuedTasks, int maxWaitTime) {
		synchronized (allPools)
		{
			allPools.remove(this);
		}
		monitor.stop(waitForQueuedTasks, maxWaitTime);
	}

	
	/**
	 * Forward pause message to the ThreadPoolMonitor object.
	 */
	public void pause()
	{
		monitor.pause();
	}


	/**
	 * Forward resume message to the ThreadPoolMonitor object.
	 */
	public void resume()
	{
		monitor.resume();
	}



	/**
	 * Adds a ThreadTask to the queue to be submitted
	 * to a thread to process.
	 * 
	 * @param task - ThreadTask to be added to queue to be processed
	 */
	public void addToQueue(ThreadTask task)
	{
		monitor.addToQueue(task);
	}


	/**
	 * Begin task for the specified time in the future and at
	 * the specified frequency.
	 * 
	 * @param task      - Task to run
	 * @param delay     - ms to wait before running
	 * @param frequency - ms to wait in-between running
	 */
	public void schedule(final ThreadTask task, int delay, int frequency) {
		// Both values are in ms.
		monitor.schedule(task, delay, frequency);
	}


	/**
	 * Begin task for the specified time in the future.
	 * 
	 * @param task      - Task to run
	 * @param delay     - ms to wait before running
	 */
	public void schedule(final TimerTaskEx task, int delay) {
		monitor.schedule(task, delay);
	}
	/**
	 * Begin task for the specified time in the future and at
	 * the specified frequency.
	 * 
	 * @param task      - Task to run
	 * @param delay     - ms to wait before running
	 * @param frequency - ms to wait in-between running
	 */
	public void schedule(final TimerTaskEx task, int delay, int frequency) {
		monitor.schedule(task, delay, frequency);
	}


	/**
	 * Cancel a scheduled task that has not yet been
	 * completed.
	 * 
	 * @param task - task object to cancel
	 */
	public void cancel(final ThreadTask task) {
		monitor.cancel(task);
	}
	
	


	/**
	 * Get the number of queued tasks
	 * still waiting to be processed.
	 */
	public int getQueued()
	{
		return monitor.getQueued();
	}

	/**
	 * Get the largest number of queued tasks over the lifetime of this pool.
	 */
	public int getMaxQueued()
	{
		return monitor.getMaxQueueSize();
	}

	/**
	 * Get the number of cached/idle threads.
	 */
	public int getCached()
	{
		return monitor.getCached();
	}
	
	public int getRunning()
	{
		return monitor.getRunning();
	}


	/**
	 * Determine if the thread pool is paused or not.
	 */
	public boolean isPaused()
	{
		return monitor.isPaused();
	}


	/**
	 * Determine if the thread pool is started or not.
	 */
	public boolean isStarted()
	{
		return monitor.isStarted();
	}
	
	
	/**
	 * Get the maximum number of threads that
	 * this pool has allocated.
	 */
	public int getMaxThreads()
	{
		return monitor.getNumThreads();
	}
	
	public String getPoolName() 
	{
	    return monitor.getPoolName();
	}
	
	public void setMaxThreads(int numThreads)
	{
		// Dispatch is paused while the limit changes. A pool that was paused before this call
		// stays paused afterwards.
		boolean wasPaused = isPaused();
		pause();
		monitor.setNumThreads(numThreads);
		if(!wasPaused){
			resume();
		}
	}
	
	
	/**
	 * Write out the status to the specified Writer
	 * @param out - Writer to output status
	 */
	public void print(java.io.Writer out) throws IOException {
		print(out, Constants.TASK_PRINT_MODE.ALL, 0);
	}
    public void print(Writer out, Constants.TASK_PRINT_MODE mode, int maxCount) throws IOException {
        monitor.print(out, mode, maxCount);
    }
	
	@Deprecated
	public final String toString(){
		return super.toString();
	}


	/**
	 * The array is sized and filled under the registry lock, so the size and the contents match.
	 */
	public static ThreadPool[] getAllPools()
	{
		ThreadPool[] pools;
		synchronized (allPools)
		{
			ThreadPool[] p = new ThreadPool[allPools.size()];
			pools = (ThreadPool[])allPools.keySet().toArray(p);
		}
		return pools;
	}
	
}
