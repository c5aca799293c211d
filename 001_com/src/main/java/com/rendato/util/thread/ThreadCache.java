package com.rendato.util.thread;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Helper class used by the ThreadPool
 */
class ThreadCache
{
	/**
	 * Idle threads are kept with the most recently returned at the front. threadCount is raised
	 * whenever a thread is created and lowered only when purging.
	 */
	private int maxThreads = 0;
	private long agingFactor = 0;
	private int threadCount = 0;
	private LinkedList cacheList = null;
	private int threadNum = 1;
	private String name = "PoolThread-";
	/**
	 * Set by stop(), so a waiting getThread returns null instead of waiting again.
	 */
	private boolean stopped = false;

	
	/**
	 * agingFactor is in ms, compared with currentTimeMillis differences.
	 */
	ThreadCache(int maxThreads, long agingFactor)
	{
		this.maxThreads = maxThreads;
		this.agingFactor = agingFactor;
		cacheList = new LinkedList();
	}


	ThreadCache(int maxThreads, long agingFactor, boolean preload)
	{
		this.maxThreads = maxThreads;
		this.agingFactor = agingFactor;

		cacheList = new LinkedList();

		if (preload)
		{
			String prefix;
			for (int i = 0; i < maxThreads; i++)
			{
				// Numbering starts at 1, giving names such as "PoolThread-1: ".
				prefix = name + threadNum++ + ": ";
				CachedThread thread = new CachedThread(this, prefix);
				threadCount++;
				cacheList.addFirst(thread);
			}
		}
	}
	
	
	void setName(String name)
	{
		// A "-" is appended, so "Poller" gives prefixes like "Poller-1: ".
		this.name = name + "-";
	}
	
	
	String getName()
	{
		return name;
	}
	
	
	int getThreadCount()
	{
		return threadCount;
	}
	

	void stop()
	{
		synchronized (cacheList)
		{
			Iterator i = cacheList.iterator();

			while (i.hasNext())
			{
				CachedThread node = (CachedThread)i.next();
				node.stopThread();
			}

			cacheList.clear();
			stopped = true;
			// Wakes every waiting getThread, each of which finds the list empty and returns null.
			cacheList.notifyAll();
		}
	}



	void add(CachedThread thread)
	{
		if (thread == null)
		{
			return;
		}

		synchronized (cacheList)
		{
			thread.updateCachedTime();
			// Adding at the front keeps the oldest idle thread at the tail, so purgeThreads can
			// stop at the first thread that is still young.
			cacheList.addFirst(thread);
			try {
				cacheList.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
			purgeThreads();
		}
	}


	/**
	 * Cleanup any cached threads that have been
	 * in the cache for "agingFactor" ms.
	 * Will always keep at least one thread in the cache.
	 */
	void purgeThreads()
	{
		synchronized (cacheList)
		{
			long now = System.currentTimeMillis();
			// Always leaves at least one idle thread, however old.
			while ( cacheList.size() > 1 )
			{
				CachedThread node = (CachedThread)cacheList.getLast();
				long diff = now - node.getCachedTime();

				if (diff < agingFactor)
				{
					break;
				}
				else
				{
					cacheList.removeLast();
					threadCount--;
					node.stopThread();
				}
			}
		}
	}


	/**
	 * Get a thread to process a new ThreadTask.  Either
	 * returns null if the calling thread was interrupted
	 * while waiting for a thread to be available or returns
	 * a Thread object ready to process a ThreadTask.
	 * 
	 * @return - Thread ready to process a ThreadTask
	 */
	CachedThread getThread()
	{
		CachedThread thread = null;

		synchronized (cacheList)
		{
			// Reuses the most recently idle thread first, then creates threads up to maxThreads,
			// then waits for add().
			if (cacheList.size() != 0)
			{
				thread = (CachedThread)cacheList.removeFirst();
			}

			else if (threadCount < maxThreads)
			{
				try
				{
					String prefix = name + threadNum++ + ": ";
					thread = new CachedThread(this, prefix);
					threadCount++;
				}
				catch( Throwable e ){
					// cannot create the thread
				}
			}

			// Also reached when thread creation failed. A wakeup that finds the list still empty
			// waits again; the caller gets null if interrupted or stopped.
			if (thread == null)
			{
				try
				{
					while (cacheList.size() == 0 && !stopped)
					{
						cacheList.wait();
					}
					if (cacheList.size() > 0)
					{
						thread = (CachedThread)cacheList.removeFirst();
				}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return thread;
	}
	
	
}
