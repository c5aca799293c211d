package com.ca.sam.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;

/**
 * Utility class which serves several purposes:
 *   a) to help with performance tuning
 *   b) to provide a central basis for debug and devel-time text output
 * It can auto-detect the calling class and method names from the stack to
 * prefix its output. This should only be used for debug perf/diags, and not
 * in throughput-critical code.
 */
public class TraceTimer
{
	// Type of line op, for display/print purposes
	enum STATE { START,LOG,STOP }
	
	// When global, these props are provided for multiple threads of output to be sequenced
	static long			s_lStart = 0L;
	static boolean		s_bGlobal = false;
	static DecimalFormat s_df = new DecimalFormat("000,000");
	
	// List of active timer trackers, shared by all threads
	static int s_maxDepth = 100;
	static String s_threadTrack = "";
	static int s_maxIndex = -1;
	/**
	 * When slot i is occupied it holds i; when free it holds -1. This array is also the lock for
	 * adding, removing and printDuration.
	 */
	static int[] s_outIndex = new int[s_maxDepth];
	static {
		for (int i=0; i < s_maxDepth; i++)
			s_outIndex[i] = -1;
	}

	// Instance props
	private String		m_strID;	// Tag that id's start, new line, and results
	private int			m_outIndex;	// Instance's index into list of markers
	private long		m_lTimeCtor;// Time this object was created, if tracing
	private long		m_lTimeStart;// The delta time base
	private boolean		m_bVocal;	// If true, send output to m_out (default = System.out)
	
	// Allow all instances of this class to be interleaved
	public static void setGlobalSeq(boolean bOn) {
		s_bGlobal = bOn;
		if ( s_bGlobal ) {
			s_lStart = System.nanoTime();
			System.out.println(getGlobalDelta() + "================= TraceTimer global timeline: ON =================");
		} else {
			System.out.println(getGlobalDelta() + "================= TraceTimer global timeline: OFF ================");
		}
	}
	
	// Return msec elapsed from the beginning of tracking
	private static String getGlobalDelta() {
		// Milliseconds since setGlobalSeq(true), formatted with the "000,000" pattern, for example
		// 1234 gives "001,234". When the global timeline is off, this returns an empty string.
		if ( false == s_bGlobal )
			return "";
		synchronized( s_df ) {
			return s_df.format((System.nanoTime() - s_lStart) / 1000000L) + ": ";
		}
	}
	
	// Add/rem an instance of TraceTimer from the shared index
	private static int addInstance(TraceTimer tt) {
		synchronized(s_outIndex) {
			for ( int i = 0; i < s_maxDepth; i++ ) {
				if ( -1 == s_outIndex[i] ) {
					// The lowest free slot is taken. If all 100 slots are occupied, -2 is
					// returned; remInstance then does nothing for that timer, and formatLine gives
					// it no lane.
					s_outIndex[i] = i;
					if ( i > s_maxIndex )
						s_maxIndex = i;
					buildThreadTrack();
					return i;
				}
			}
			return -2;
		}
	}
	private static void remInstance(TraceTimer tt) {
		if ( tt.m_outIndex < 0 )
			return;
		synchronized(s_outIndex) {
			s_outIndex[tt.m_outIndex] = -1;
			if ( tt.m_outIndex == s_maxIndex ) {
				// s_maxIndex drops to the highest slot still occupied, or to -1 if none is, so the
				// lane string shrinks with it.
				int i = s_maxIndex - 1;
				for ( ; i >= 0; i-- ) {
					if ( -1 != s_outIndex[i] )
						break;
				}
				s_maxIndex = i;
			}
			buildThreadTrack();
			tt.m_outIndex = -1;
		}
	}
	private static void buildThreadTrack() {
		s_threadTrack = "";
		int i = 0;
		// Each slot takes exactly two characters, so slot k's lane starts at offset 2*k.
		// formatLine depends on this when it cuts the track at 2*ttIndex.
		for ( ; i <= s_maxIndex; i++ )
			s_threadTrack += (-1 == s_outIndex[i]) ? "  " : "| ";
	}

	// Format the passed log (p:log) or line op (addInstance or remInstance)
	private static String formatLine(TraceTimer tt, STATE state, String msg) {
		String strTrack = "? ";	// ... the "?" alerts us that the tt object isn't in the s_outIndex at this index
		// "? " stays the lane marker unless the global timeline is on and this timer holds a slot.
		int ttIndex = tt.m_outIndex;
		assert( ttIndex >= 0 );
		assert( s_outIndex[ttIndex] == ttIndex );
		
		// If global, create a tracker lane based on references in these trackers
		if ( s_bGlobal && ttIndex >= 0 ) {
			// Get a snapshot at this moment in time
			strTrack = s_threadTrack.substring(0, 2*ttIndex);
			if ( STATE.START == state )
				strTrack += "+ ";
			else if ( STATE.LOG == state )
				strTrack += "> ";
			else if ( STATE.STOP == state )
				strTrack += "= ";
		}
		
		return getGlobalDelta() + strTrack + tt.m_strID + ":: " + msg;
	}
	
	private PrintStream m_out = System.out;	// instance debug print stream, if non-null, defaults to sysout

	//=========================
	// Object state and methods
	//=========================
	
	// Def ctor
	public TraceTimer() {
		init(null, true, false, null);
	}
	
	// Ctor native
	public TraceTimer(String strID) {
		init(strID, true, false, null);
	}
	
	// Ctor alt
	public TraceTimer(String strID, ByteArrayOutputStream baos) {
		// Output goes to the caller's byte buffer instead of System.out.
		PrintStream printStream = new PrintStream(baos);
		init(strID, true, false, printStream);
	}
	
	// Ctor alt
	public TraceTimer(String strID, boolean bVocal) {
		init(strID, bVocal, false, null);
	}
	
	// Ctor alt
	public TraceTimer(String strID, boolean bVocal, boolean bStamp) {
		init(strID, bVocal, bStamp, null);
	}
	
	private void init(String strID, boolean bVocal, boolean bStamp, PrintStream out) {
		if (null != out){
			m_out = out;
		}
		setID(strID);
		m_bVocal = bVocal;
		// The creation time drives printDuration, while m_lTimeStart, set by reset(), drives
		// printDelta.
		m_lTimeCtor = System.nanoTime();
		if ( m_bVocal && bStamp ) {
			m_out.println(m_strID);
			m_out.flush();
		}
		reset();
		// m_outIndex must be set before the formatLine call below, because formatLine picks the
		// lane from it.
		m_outIndex = addInstance(this);
		if ( m_bVocal ) {
			m_out.println(formatLine(this, STATE.START, "initialized"));
			m_out.flush();
		}
	}
	
	// Override for gc
	public void finalize() {
		// discard() can run more than once. After the first call m_out is null, so nothing is
		// logged, and m_outIndex is -1, so remInstance returns early.
		discard();
	}
		
	// Discard this object from tt tracking arrays and invalidate it
	public void discard() {
		discard(m_bVocal);
	}
	
	// Discard this object from tt tracking arrays and invalidate it
	public void discard(boolean bLogIt) {
		if ( ( null != m_out ) && bLogIt )
			m_out.println(formatLine(this, STATE.STOP, "discarded"));
		remInstance(this);
		// With m_out null, every later print call on this timer is silently skipped.
		m_out = null;
	}
	
	// Add the method context name when the id starts with "!"
	private void setID(String strID) {
		if ( null == strID )
			m_strID = "";
		else {
			// A null ID also falls through to the stack walk, giving "Class.method[]". Only an ID
			// starting with "!" gets a non-empty tag inside the brackets.
			if ( ! strID.startsWith("!") ) {
				m_strID = strID;
				return;
			}
			m_strID = strID.substring(1);
		}
		// Walk the stack to find the caller's class and method
		StackTraceElement[] stack = new Exception().fillInStackTrace().getStackTrace();
		// Frame 3 is correct only while every constructor calls init directly. Adding another
		// constructor hop or helper in between shifts the caller to a deeper frame.
		int iStackPos = 3;	// setID <- init <- ctor <- caller
		String strCallerClass = stack[iStackPos].getClassName();
		strCallerClass = strCallerClass.substring(1 + strCallerClass.lastIndexOf(".")); // strip class's pkg names
		// For example, ID "!load" created in pkg.Foo.bar becomes "Foo.bar[load]".
		m_strID = strCallerClass + "." + stack[iStackPos].getMethodName() + "[" + m_strID + "]";
	}
	
	public void reset() {
		m_lTimeStart = System.nanoTime();
	}
	
	// This can be used to toggle output on/off on a per instance basis
	public void setVocal(boolean bVocal)
	{
		m_bVocal = bVocal;
	}
	
	// Print the time as a delta from the last reset and reset if requested
	public void printDelta(String strMsg, boolean bReset)
	{
		if ( m_bVocal && (null != m_out) ) {
			// Elapsed time is reported in whole milliseconds, truncated.
			m_out.println( formatLine(this, STATE.LOG, strMsg + " - " + ((System.nanoTime() - m_lTimeStart) / 1000000L) + " ms") );
			m_out.flush();
		}
		if ( bReset )
			reset();
	}
	
	// Print the total time since creation and optionally do a "rem instance"
	public void printDuration() { printDuration("", false); }
	public void printDurationAndDiscard() { printDuration("", true); }
	public void printDuration(String strMsg) { printDuration(strMsg, false); }
	public void printDurationAndDiscard(String strMsg) { printDuration(strMsg, true); }
	private void printDuration(String strMsg, boolean bDiscard) {
		// Holding the lock keeps the final line and the slot removal together, so no other timer
		// is added or removed in between. discard re-enters the same monitor.
		synchronized( s_outIndex ) {
			if ( m_bVocal && (null != m_out) ) {
				m_out.println( formatLine(this, (bDiscard) ? STATE.STOP : STATE.LOG, strMsg + " - " + ((System.nanoTime() - m_lTimeCtor) / 1000000L) + " ms") );
				m_out.flush();
			}
			if ( bDiscard )
				discard(false);
		}
	}
}
