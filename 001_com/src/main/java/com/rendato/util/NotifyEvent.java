package com.rendato.util;

/** Wraps java's wait/notify, adding a state which detects if the event has been asserted since the last time it was cleared.
    This avoids events being "missed" if they fire right before someone checks to see if the event has occurred.<br>
**/
public class NotifyEvent
{
	private boolean notified = false;
	
	public static final int WAIT_OK = 0;
	public static final int WAIT_TIMEDOUT = 1;
	public static final int WAIT_INTERRUPTED = 2;
	
	/** This method blocks the calling thread until setNotify() is called or the optional timeout, expressed in milliseconds, expires. If the calling thread 
	is interrupted, then the method will exit returning WAIT_INTERRUPTED. setNotify() must be called for the method to return "normally" without timing out 
	or being interrupted.<br>
	@return This method returns either WAIT_OK, WAIT_INTERRUPTED or WAIT_TIMEDOUT depending on termination conditions.<br>
	@see java.lang.Object#wait(long)
	**/
	public synchronized int waitNotify( int timeout )
	{
		// An earlier setNotify makes this return WAIT_OK at once. The flag is not cleared, so
		// later waits also return at once until clearNotify.
		int status = WAIT_OK ;
		if ( !notified )
		{
			try
			{
				// A timeout of 0 waits without limit, as Object.wait does. The flag is checked
				// once after waking, so any wakeup without setNotify counts as WAIT_TIMEDOUT.
				wait( timeout ) ;
				if ( !notified )
				{
					status = WAIT_TIMEDOUT ;
				}
			}
			catch ( InterruptedException e )
			{
				status = WAIT_INTERRUPTED ;
			}
		}
		return status ;
	}

	/** This method blocks the calling thread until setNotify() is called. If the calling thread is interrupted, then the method will exit returning WAIT_INTERRUPTED. 
	setNotify() must be called for the method to return "normally" without being interrupted.<br>
	@return This method returns either WAIT_OK or WAIT_INTERRUPTED depending on termination conditions.<br>
	@see java.lang.Object#wait()
	**/	
	public int waitNotify()
	{
		return waitNotify( 0 ) ;
	}

	/** This method sets the event notification state, and calls java's notify method to indicate the event occurred.<br>
	@see java.lang.Object#notify()
	**/	
	public final synchronized void setNotify()
	{
		notified = true ;
		// notify wakes only one waiting thread. Other waiters stay blocked even though the flag is
		// set.
		notify() ;
	}

	/** This method clears the event notification state. It does not call java's notify() method. It is thread safe - two threads can call it at the same time in the same
	object.<br>
	@see java.lang.Object#notify()
	**/	
	public final synchronized void clearNotify()
	{
		notified = false ;
	}
	
	/** This method returns the event state.<br>
	@return If true, an event has been asserted at least once since the last clear. If false, no event has occurred or it has been cleared.<br>
	**/
	public final synchronized boolean isNotified()
	{
		return notified ;
	}	
}
