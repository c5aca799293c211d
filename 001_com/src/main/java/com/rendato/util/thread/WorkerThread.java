package com.rendato.util.thread;

/**
 * A thread that runs the tasks of a thread pool.
 */
class WorkerThread extends Thread
{
	WorkerThread()
	{
		super();
	}
}
