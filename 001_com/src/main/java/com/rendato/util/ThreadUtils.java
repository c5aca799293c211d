/*
 * Prints a full thread dump to standard output and offers a sleep that never throws.
 * dumpAllThreadStacks walks a snapshot of every live thread and prints each one's name, daemon
 * flag, priority, id and state, then its frames.
 */
package com.rendato.util;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ThreadUtils {

	public static void dumpAllThreadStacks( ) {
		System.out.println( );
		System.out.println(new Date( ) + ": Full thread dump");

		// The map is a snapshot, so threads that start or end while printing are not reflected.
		Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces( );
		Iterator iter = map.entrySet( ).iterator( );

		while (iter.hasNext( )) {
			Map.Entry e = (Map.Entry) iter.next( );
			Thread t = (Thread) e.getKey( );
			StackTraceElement[] ste = (StackTraceElement[]) e
					.getValue( );

			System.out.println( );
			System.out.print('"');
			System.out.print(t.getName( ));
			System.out.print('"');
			if (t.isDaemon( )) {
				System.out.print(" daemon");
			}
			System.out.print(" prio=");
			System.out.print(t.getPriority( ));
			System.out.print(" tid=");
			System.out.print(t.getId( ));
			System.out.print(' ');
			// Locale.ENGLISH keeps the lowercasing independent of the default locale, e.g.
			// RUNNABLE prints as "runnable".
			System.out.println(t.getState( ).toString( ).toLowerCase(Locale.ENGLISH));

			for (int i = 0; i < ste.length; i++) {
				System.out.print("        at ");
				System.out.println(ste[i]);
			}
		}
	}

	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Throwable e) {
			if (e instanceof InterruptedException) {
				// Thread.sleep clears the interrupt flag when it throws, so it is set again here
				// to let callers still see the interruption.
				Thread.currentThread( ).interrupt( );
			}
			e.printStackTrace( );
		}
	}
}
