package com.rendato.util;

/**
 * A timer running TimerTaskEx tasks on one background TimerThread. A task may be scheduled again
 * once it has run, which lets a task reschedule itself at the end of its run.
 */
public class TimerEx
{
	private final TaskQueue queue = new TaskQueue() ;
	private final TimerThread thread ;

	/** The thread is named "TimerEx-" plus the simple name of owner. */
	public TimerEx( Class<?> owner, boolean isDaemon )
	{
		this( "TimerEx-" + owner.getSimpleName(), isDaemon ) ;
	}

	public TimerEx( String name, boolean isDaemon )
	{
		thread = new TimerThread( name, queue ) ;
		thread.setDaemon( isDaemon ) ;
		thread.start() ;
	}

	/** Runs task once after delay ms. */
	public void schedule( TimerTaskEx task, long delay )
	{
		if ( delay < 0 )
		{
			throw new IllegalArgumentException( "Negative delay." ) ;
		}
		sched( task, System.currentTimeMillis() + delay, 0 ) ;
	}

	/** Runs task after delay ms, then again period ms after each run starts (fixed delay). */
	public void schedule( TimerTaskEx task, long delay, long period )
	{
		if ( delay < 0 )
		{
			throw new IllegalArgumentException( "Negative delay." ) ;
		}
		if ( period <= 0 )
		{
			throw new IllegalArgumentException( "Non-positive period." ) ;
		}
		sched( task, System.currentTimeMillis() + delay, -period ) ;
	}

	/**
	 * @throws IllegalStateException if the task is scheduled or cancelled, or the timer has been
	 *             stopped
	 */
	private void sched( TimerTaskEx task, long time, long period )
	{
		synchronized ( queue )
		{
			if ( !thread.newTasksMayBeScheduled )
			{
				throw new IllegalStateException( "Timer already cancelled." ) ;
			}
			synchronized ( task )
			{
				if ( task.state == 1 || task.state == 3 )
				{
					throw new IllegalStateException( "Task already scheduled or cancelled" ) ;
				}
				task.nextExecutionTime = time ;
				task.period = period ;
				task.state = 1 ;
			}
			queue.add( task ) ;
			if ( queue.getMin() == task )
			{
				queue.notify() ;
			}
		}
	}

	/** Stops the timer: tasks not yet run are dropped, a run in progress completes. */
	public void cancel()
	{
		synchronized ( queue )
		{
			thread.newTasksMayBeScheduled = false ;
			queue.clear() ;
			queue.notify() ;
		}
	}

	/**
	 * Stops the timer after running, on the calling thread, each task still waiting, whatever its
	 * due time. Repeating tasks run once.
	 */
	public void runAllTasksAndStop()
	{
		TimerTaskEx [] pending ;
		synchronized ( queue )
		{
			thread.newTasksMayBeScheduled = false ;
			pending = new TimerTaskEx [ queue.size() ] ;
			for ( int i = 0 ; i < pending.length ; i++ )
			{
				pending[ i ] = queue.getMin() ;
				queue.removeMin() ;
			}
			queue.notify() ;
		}
		for ( TimerTaskEx task : pending )
		{
			synchronized ( task )
			{
				if ( task.state == 3 )
				{
					continue ;
				}
				task.state = 2 ;
			}
			try
			{
				task.run() ;
			}
			catch ( Throwable e )
			{
				e.printStackTrace() ;
			}
		}
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer( 200 ) ;
		synchronized ( queue )
		{
			buf.append( thread.getName() ).append( ": " ).append( thread.state ) ;
			buf.append( ", " ).append( queue.size() ).append( " task(s) queued" ) ;
			for ( int i = 0 ; i < queue.size() ; i++ )
			{
				TimerTaskEx task = queue.get( i ) ;
				buf.append( "\n    " ).append( task ).append( " at " ).append( task.nextExecutionTime ) ;
				if ( task.period != 0 )
				{
					buf.append( ", period " ).append( Math.abs( task.period ) ) ;
				}
			}
		}
		return buf.toString() ;
	}
}
