/*
 * Extends ReentrantLock so that every instance registers itself in a static identity map when
 * constructed, which lets getLockState print all locks sorted by owner label, showing which thread
 * holds each one. When debug is on, the stack of the call that first acquires a lock (hold count
 * 1) is captured and cleared again at the outermost unlock, so toString can show where a held lock
 * was taken. lock() waits at most one hour and logs a thread dump when waits run long; the
 * obligation annotations only pair acquisitions with releases for static analysis.
 */
package com.rendato.util;

import com.ca.sam.common.DumpThreads;

import edu.umd.cs.findbugs.annotations.CleanupObligation;
import edu.umd.cs.findbugs.annotations.CreatesObligation;
import edu.umd.cs.findbugs.annotations.DischargesObligation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@CleanupObligation
public class Lock extends ReentrantLock
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every access synchronizes on the map itself, both when a new Lock registers and when
	 * getLockState reads it.
	 */
	private static IdentityReferenceMap<Lock,Lock> allLocks = new IdentityReferenceMap<Lock,Lock>(2,2);
	private static boolean debugOn = false;
	
	private Class<?> ownersClass = null;
	private Object ownersID = null;
	private Throwable lockST = null;
	
	public static void setDebug(boolean debug)
	{
		Lock.debugOn = debug;
	}
	
	public static boolean getDebug()
	{
		return Lock.debugOn;
	}
	
	public static String getLockState()
	{
		StringBuffer sb = new StringBuffer();
		
		synchronized(Lock.allLocks)
		{
			//Copy all the locks and build a map for fast lookups. The list makes it easy to sort
			//the locks by owner name.
			IdentityHashMap<String, Lock> lookupMap = new IdentityHashMap<String, Lock>();
			ArrayList<String> lockList = new ArrayList<String>(Lock.allLocks.size());
			for(Lock lock : Lock.allLocks.values())
			{
				if(lock != null)
				{
					// Appending hashCode keeps two locks with the same owner label as separate
					// entries; the IdentityHashMap still finds them because the same String
					// instances are put into lockList and looked up again.
					String name = lock.getOwnersName() + lock.hashCode();
					lookupMap.put(name, lock);
					lockList.add(name);
				}
			}
			Collections.sort(lockList);
			
			// iterate over all the locks and print out their toString
			for (int i = 0; i < lockList.size(); i++)
			{
				String nextName = lockList.get(i);
				sb.append(lookupMap.get(nextName)).append("\r\n");
			}
		}
		
		return sb.toString();
	}
	
	public Lock()
	{
		this(null, null);
	}
	
	public Lock(Object ownersID)
	{
		this(null,ownersID);
	}
	
	public Lock(Class<?> ownersClass, Object ownersID)
	{
		
		this.ownersClass = ownersClass;
		this.ownersID = ownersID;
		synchronized(Lock.allLocks)
		{
			Lock.allLocks.put(this, this);
		}
	}
	
	@Override
	@CreatesObligation
	public boolean tryLock()
	{
		if(super.tryLock())
		{
			// The trace is captured only on the first acquisition, so reentrant calls keep the
			// stack of the outermost acquisition.
			if(Lock.debugOn && getHoldCount() == 1)
			{
				this.lockST = new Throwable();
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	@CreatesObligation
	public boolean tryLock(long timeout, TimeUnit unit) throws InterruptedException
	{
		if(super.tryLock(timeout, unit))
		{
			if(Lock.debugOn && getHoldCount() == 1)
			{
				this.lockST = new Throwable();
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	static final int dumplimit = 300000;//5 minutes
	
	@CreatesObligation
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("OBL_UNSATISFIED_OBLIGATION")
	public boolean tryLock(int timeout)
	{
		try
		{
			long stime = (timeout < Lock.dumplimit) ?  timeout : Lock.dumplimit;
			if(tryLock() || tryLock(stime, TimeUnit.MILLISECONDS))
			{
				return true;
			}
			else
			{
				if(timeout > Lock.dumplimit)
				{
					DumpThreads.log();
					return tryLock(timeout - Lock.dumplimit, TimeUnit.MILLISECONDS);
				}
				return false;
			}
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return false;
		}
	}
	
	@DischargesObligation
	public final void tryRelease()
	{
		// Marks the cleanup of a tryLock() obligation for static analysis; does nothing at runtime.
	}
	
	@Override
	@CreatesObligation
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("OBL_UNSATISFIED_OBLIGATION")
	public void lock()
	{
		// Gives up after 3600000 ms; the interrupt flag set again by tryLock(int) is what tells an
		// interrupted wait apart from a timeout here.
		if(!tryLock(3600000))
		{
			 if(Thread.currentThread().isInterrupted())
			 {
				 throw new RuntimeException("lock interrupted");
			 }
			 DumpThreads.log();
			 throw new RuntimeException("abort lock after 1 hour");
		}
		else
		{
			if(Lock.debugOn && getHoldCount() == 1)
			{
				this.lockST = new Throwable();
			}
		}
	}
	
	@Override
	@CreatesObligation
	public void lockInterruptibly() throws InterruptedException
	{
		super.lockInterruptibly();
		if(Lock.debugOn && getHoldCount() == 1)
		{
			this.lockST = new Throwable();
		}
	}
	@Override
	@DischargesObligation
	public void unlock() throws IllegalMonitorStateException
	{
		// When the calling thread does not hold the lock its hold count is 0, so the trace is left
		// alone and super.unlock throws.
		if(this.lockST != null && getHoldCount() == 1)
		{
			//If we're currently holding the lock only once, clear this throwable as it's about to be released,
			//so no stale stack trace is reported for an unlocked lock.
			this.lockST = null;
		}
		super.unlock();
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		Thread owner = getOwner();
		if(owner != null)
		{
			// Each lock is named by its identity hash in hex, and held locks are marked with a
			// leading asterisk.
			sb.append("* Lock (").append(Integer.toHexString(System.identityHashCode(this))).append("): ").append(getOwnersName()).append(" LOCKED by ").append(owner.getName());
			if(this.lockST != null)
			{
				StackTraceElement[] steArray = this.lockST.getStackTrace();
				for(int i=0; i<steArray.length; i++)
				{
					sb.append("\r\n    ").append(steArray[i].toString());
				}
			}
		}
		else
		{
			sb.append("  Lock (").append(Integer.toHexString(System.identityHashCode(this))).append("): ").append(getOwnersName()).append(" NOT LOCKED");
		}
		return sb.toString();
	}
	
	/**
	 * Combines the simple class name with ownersID: class Foo with id 7 gives "Foo: 7", only an id
	 * gives its toString, only a class gives "Foo", and neither gives "Unknown Owner".
	 */
	public String getOwnersName()
	{
		String name = null;
		if(this.ownersClass != null)
		{
			String className = this.ownersClass.getName();
			int dot = className.lastIndexOf('.');
			if (dot >= 0)
				className = className.substring(dot + 1);
			name = className;
		}
		
		if(name == null && this.ownersID == null)
		{
			name = "Unknown Owner";
		}
		else if (name != null && this.ownersID != null)
		{
			name = name + ": " + this.ownersID;
		}
		else if(this.ownersID != null)
		{
			name = this.ownersID.toString();
		}
		
		return name;
	}
	
}
