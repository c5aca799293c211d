package com.rendato.util;

/**
 * A task run once or repeatedly by a TimerEx. Unlike java.util.TimerTask, a task that has run
 * (state 2) may be scheduled again; only a cancelled task may not.
 */
public abstract class TimerTaskEx implements Runnable
{
	/** 0 new, 1 scheduled, 2 executed (one-shot task that ran), 3 cancelled. */
	protected int state = 0 ;

	/** When the task runs next, in System.currentTimeMillis terms. */
	protected long nextExecutionTime ;

	/** 0: runs once; less than 0: fixed delay of -period ms; greater than 0: fixed rate. */
	protected long period = 0 ;

	protected TimerTaskEx()
	{
	}

	public abstract void run() ;

	/**
	 * Stops the task from running again. A run in progress completes.
	 *
	 * @return true if this prevented a scheduled run
	 */
	public boolean cancel()
	{
		synchronized ( this )
		{
			boolean result = ( state == 1 ) ;
			state = 3 ;
			return result ;
		}
	}
}
