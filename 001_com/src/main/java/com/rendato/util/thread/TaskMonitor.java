package com.rendato.util.thread;

import java.io.IOException;
import java.io.Writer;

/**
 * A source of tasks polled by a ThreadScheduler, told when each task it handed out starts and
 * completes.
 */
interface TaskMonitor
{
	public String getPoolName();

	/** The next task to run, or null when none may run now. */
	public ThreadTask getTask();

	public void taskStarting(ThreadTask task);

	public void taskComplete(ThreadTask task);

	public void print(Writer out, Constants.TASK_PRINT_MODE mode, int maxCount) throws IOException;
}
