/*
 * Worker thread owned by a ThreadCache: it starts itself idle from the constructor and sleeps
 * until startTask hands it a task and monitor. It then runs the task, reports completion to the
 * monitor, clears both, renames itself idle and returns itself to the cache. stopThread sets the
 * exit flag and wakes the thread so its loop ends. The cached time marks when it last went idle,
 * and ThreadCache.purgeThreads stops threads idle longer than its aging factor.
 */
package com.rendato.util.thread;

import com.rendato.util.log.ErrorLog;

class CachedThread extends WorkerThread
{
	private boolean exitStatus = false;
	private ThreadTask taskObject = null;
	private TaskMonitor taskMonitor = null;
	private ThreadCache cache;
	private long cachedTime = 0;
	private String prefix;

	
	CachedThread(ThreadCache cache, String prefix)
	{
		this.prefix = prefix;
		this.setName(prefix + "IDLE");
		cachedTime = System.currentTimeMillis();
		this.setDaemon(true);
		this.cache = cache;
		this.start();
	}


	long getCachedTime()
	{
		return cachedTime;
	}


	void updateCachedTime()
	{
		cachedTime = System.currentTimeMillis();
	}


	synchronized void startTask(ThreadTask newTask, TaskMonitor monitor)
	{
		try
		{
			taskMonitor = monitor;
			taskObject = newTask;

			notify();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	synchronized void stopThread()
	{
		try
		{		
			exitStatus = true;
			
			notify();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Standard run method for the thread object.
	 * Simply waits till a ThreadTask object is submitted
	 * to perform.
	 */
	public void run()
	{
		// main work loop
		while (exitStatus == false)
		{
			try
			{
				synchronized (this)
				{
					if (taskObject == null)
					{
						// A single wait, not a loop: a wakeup from stopThread leaves taskObject
						// null, so the outer loop rechecks exitStatus and exits.
						wait();
					}
				}

				if (taskObject != null)
				{
					if (prefix.startsWith(taskMonitor.getPoolName()))
					{
						this.setName(prefix + taskObject.getName());
					}
					else
					{
						this.setName(prefix + taskMonitor.getPoolName() + " => " + taskObject.getName());
					}

					try 
					{
						taskObject.performTask();
					}
					catch (Throwable e) 
					{
						ErrorLog.logException("ThreadPool: exception thrown from ThreadTask: ", e, true);
					}

					if (taskMonitor != null)
					{
						taskMonitor.taskComplete(taskObject);
					}

					taskObject = null;
					taskMonitor = null;
					this.setName(prefix + "IDLE");

					cache.add(this);
				}
			}
			catch (Exception e)
			{
				System.out.println(e);
				e.printStackTrace();
			}
		}
	}
}
