package com.rendato.util.thread;

/**
 * A unit of work handed to a ThreadPool; a pool thread calls performTask and takes its name from
 * getName while the task runs. As a Runnable it can also be queued on a JobQueue, where run
 * performs the task.
 */
public interface ThreadTask extends Runnable
{
	public void performTask();

	public String getName();

	@Override
	public default void run()
	{
		performTask();
	}
}
