/*
 * Funnels every caller through one static Lock; the FindBugs annotations mark lock() as opening a
 * cleanup obligation that a later unlock() call must discharge.
 */
package com.rendato.util.sso;

import com.rendato.util.Lock;

import edu.umd.cs.findbugs.annotations.CleanupObligation;
import edu.umd.cs.findbugs.annotations.CreatesObligation;
import edu.umd.cs.findbugs.annotations.DischargesObligation;

@CleanupObligation
public class SSOLock {
	private static Lock lockInstance = new Lock(SSOLock.class, null);
	
	@CreatesObligation
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("OBL_UNSATISFIED_OBLIGATION")
	public static void lock() {
		lockInstance.lock();
	}
	
	@DischargesObligation
	public static void unlock() {
		lockInstance.unlock();
	}	
}
