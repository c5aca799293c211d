/*
 * Writes a text dump of every live JVM thread to a timestamped file under the server's logs
 * directory, in a layout close to a standard Java thread dump. log() has JvmDump capture
 * ThreadInfo records with monitor and synchronizer data, and pairs each one with its Thread object
 * to add group, priority and daemon flag. It then sorts the records by thread name, formats each
 * with formatSingleDumpInfo and writes all the text at once. Only the file path and the thread
 * count go to the logger itself.
 */
package com.ca.sam.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class DumpThreads {
	
	static Logger log = Logger.getLogger(DumpThreads.class);
	
	final String pageName = "JVM Thread Information";
	/**
	 * Cap on the stack frames printed for each thread; deeper stacks end with a "..." line.
	 */
	static int maxFrames = 200;
	
	public static void log(){
		
		// Raises the logger to WARN when warnings are filtered out, so the path and count lines
		// below are emitted.
		if (! log.isEnabledFor(Level.WARN))
				  log.setLevel(Level.WARN);

		StringWriter dWriter = new StringWriter();
		
		ManagementFactory.getRuntimeMXBean();
		ManagementFactory.getMemoryMXBean();
		ThreadMXBean thrBean = ManagementFactory.getThreadMXBean();

		// Create dump object without retaining thread map
		JvmDump dump = new JvmDump();
		dump.captureDump(thrBean, false);
		dump.sort();
		
		// The file name carries the current milliseconds, so each call writes a new file. The
		// directory comes from the catalina.home system property.
		String filename = "thread_dump_"+System.currentTimeMillis()+".log";
		String logfilepath = System.getProperty("catalina.home")+File.separator+"logs"+File.separator+filename;
		
		log.warn("SOI SERVER THREAD DUMP logfilepath: "+logfilepath);
						
		log.warn("Total number of threads: " + dump.threadDumps.size());

		for (SingleThreadDumpInfo td : dump.threadDumps) {
			dWriter.append(formatSingleDumpInfo(td));
		}
	
		// write limited dump to log file
		dWriter.append("\n");
		writeLogsFile(dWriter,logfilepath);
		
	}
	
	private static void writeLogsFile(StringWriter dWriter, String logfilepath) {
		FileWriter writer = null;
		try {
			// FileWriter replaces any existing file and uses the platform default encoding. A
			// write failure is only logged, and errors on close are ignored.
			writer = new FileWriter(logfilepath);
		    writer.write(dWriter.toString());
		} catch (IOException e) {
			log.warn("error writing thread dump logfile "+logfilepath+ " "+e.getMessage());
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {}
		}

	}

	private static String formatSingleDumpInfo(SingleThreadDumpInfo thDump) {
		ThreadInfo ti = thDump.info;

		StringBuilder sb = new StringBuilder();
		sb.append("\""+ti.getThreadName()+"\""+(thDump.testSelf?" *test/self*":"")+
			(null!= thDump.isDaemon && thDump.isDaemon?" daemon":"")+" pri="+(null==thDump.priority?"unkn":thDump.priority)+
			" tid=0x"+ java.lang.Long.toHexString(ti.getThreadId())+" nid=0x"+ java.lang.Long.toHexString(0)+
			" ( grp=\""+thDump.group+"\" cpu="+thDump.cpuTime+"ms");
		sb.append("\n");
		
		// Thread.State's class name is java.lang.Thread$State. The regex-escaped $ becomes a dot,
		// giving for example "java.lang.Thread.State: BLOCKED".
		sb.append( "   "+ ti.getThreadState().getClass().getName().replaceAll("\\$", ".") + ": " + ti.getThreadState().toString()+"");
		
		if (ti.getLockName() != null) {
			sb.append(" on "+getLockInfoString(ti.getLockInfo()));
		}
		
		if (ti.getLockOwnerName() != null) 
			sb.append(" owned by \"" + ti.getLockOwnerName() + "\" (tid=0x"+ java.lang.Long.toHexString( ti.getLockOwnerId())+ ")");
		
		if (ti.isSuspended()) 
			sb.append(" (suspended)");

		if (ti.isInNative()) 
			sb.append(" (in native)");

		long nTimes = ti.getBlockedCount();
		if( nTimes > 0)
		{
			sb.append(", blocked "+nTimes+( nTimes > 1 ? " times" : " time" ));
			// A negative time means contention monitoring is off, so only the count is printed, as
			// in ", blocked 3 times".
			sb.append( ti.getBlockedTime() < 0 ? "" : " ("+ti.getBlockedTime() +"ms)" );
		}
		nTimes = ti.getWaitedCount();
		if( nTimes > 0)
		{
			sb.append(", waited "+nTimes+( nTimes > 1 ? " times" : " time" ));
			sb.append( ti.getWaitedTime() < 0 ? "" : " ("+ti.getWaitedTime() +"ms)" );
		}
		
		sb.append('\n');

		int i = 0;
		int nFrames = ti.getStackTrace().length;		
		StackTraceElement[] stackTrace = ti.getStackTrace();
		// Stops after maxFrames frames. i keeps its value after the loop, so the check below can
		// tell whether frames were cut.
		for (; i < nFrames && i < maxFrames; i++) {
			StackTraceElement ste = stackTrace[i];
			sb.append("\tat " + ste.toString());
			sb.append('\n');

			// The lock a thread waits on is shown once, under its top frame, with wording chosen
			// by its state; other states add nothing.
			if (i == 0 && ti.getLockInfo() != null) {
				Thread.State ts = ti.getThreadState();
				switch (ts) {
				case BLOCKED:
					sb.append("\t-  blocked on " + getLockInfoString(ti.getLockInfo()));
					sb.append('\n');
					break;
				case WAITING:
					sb.append("\t-  waiting for " + getLockInfoString(ti.getLockInfo()));
					sb.append('\n');
					break;
				case TIMED_WAITING:
					sb.append("\t-  timed_waiting on " + getLockInfoString(ti.getLockInfo()));
					sb.append('\n');
					break;
				default:
				}
			}

			MonitorInfo[] lockedMonitors = ti.getLockedMonitors();
			for (MonitorInfo mi : lockedMonitors) {
				// Each held monitor is printed under the frame at the stack depth where it was
				// acquired.
				if (mi.getLockedStackDepth() == i) {
					sb.append("\t-  locked " + getLockInfoString(mi));
					sb.append('\n');
				}
			}
		}
		// Example: with 250 frames, i ends at 200, so "..." marks the 50 frames left out.
		if (i < stackTrace.length) {
			sb.append("\t...");
			sb.append('\n');
		}

		LockInfo[] locks = ti.getLockedSynchronizers();
		if (locks.length > 0) {
			sb.append("\n\tNumber of locked synchronizers = " + locks.length);
			sb.append('\n');
			for (LockInfo li : locks) {
				sb.append("\t- " + li);
				sb.append('\n');
			}
		}
		sb.append('\n');
		return sb.toString();
	}

	private static String getLockInfoString(LockInfo lockInfo) {
		// Identifies a lock by its identity hash in hex and its class name, for example
		// "<0x1b6d3586> (a java.lang.Object)".
		return "<0x"+ java.lang.Integer.toHexString(lockInfo.getIdentityHashCode())+">"+" (a "+lockInfo.getClassName()+")";
	}
	
	
	//
	//  helper classes
	//
	static class JvmDump
	{
		List<SingleThreadDumpInfo> threadDumps;
		Map<Long,Thread> threadMap;
		
		public JvmDump(){}

		/**
		 * Keys each record by thread ID. It needs captureDump to have run first, because that call
		 * fills threadDumps.
		 */
		public Map<Long,SingleThreadDumpInfo> getDumpMap() {
			
			Map<Long,SingleThreadDumpInfo> dumpMap = new HashMap<Long, SingleThreadDumpInfo>();
			for (SingleThreadDumpInfo stdInfo : threadDumps) {
				dumpMap.put( stdInfo.info.getThreadId(), stdInfo);
			}
			return dumpMap;
		}

		/**
		 * Counts threads per group name; threads with no known group are counted under "unknown".
		 */
		public Map<String, Integer> getGroupCountMap() {
			Map<String, Integer> groupCountMap = new HashMap<String, Integer>();
			Integer count;
			for (SingleThreadDumpInfo dumpInfo : threadDumps) {
				count = groupCountMap.get(dumpInfo.group);
				if (null== count)
					count = 0;
				groupCountMap.put(dumpInfo.group, count+1);
			}
			return groupCountMap;
		}
		
		public void captureDump(ThreadMXBean thrBean, boolean bRetainThreadMap){
			
			System.currentTimeMillis();
			// Get the array of all threads
			ThreadInfo[] tiArr = thrBean.dumpAllThreads(true,true);
			// get the list of all Java threads
			Set<Thread> threads = Thread.getAllStackTraces().keySet();
			threadMap = new HashMap<Long,Thread>();
			for (Thread thread : threads) { 
				threadMap.put(thread.getId(), thread);
			} 
			
			long currThreadID = Thread.currentThread().getId();
			threadDumps = new ArrayList<SingleThreadDumpInfo>(tiArr.length);
			for (ThreadInfo threadInfo : tiArr) {
				// A thread that ended between dumpAllThreads and getAllStackTraces has no Thread
				// entry, so its record gets group "unknown" and no priority or daemon flag.
				Thread thread =  threadMap.get( threadInfo.getThreadId() );
				// CPU time is converted from nanoseconds to milliseconds. A -1 result, for a dead
				// thread or disabled measurement, becomes 0 under integer division.
				SingleThreadDumpInfo threadDump = new SingleThreadDumpInfo(thread,threadInfo,
					thrBean.getThreadCpuTime(threadInfo.getThreadId())/1000000 ,null != thread && thread.getId() == currThreadID);
				threadDumps.add(threadDump);
			}
			// With false, the map is emptied once the records are built, so only threadDumps keeps
			// the data.
			if (false == bRetainThreadMap)
				threadMap.clear();
			 
			
		}

		public void sort(){
			Comparator<SingleThreadDumpInfo> comparator=null;
			comparator = new Comparator<SingleThreadDumpInfo>(){
				@Override
				public int compare(SingleThreadDumpInfo o1,	SingleThreadDumpInfo o2) {
					return o1.info.getThreadName().compareToIgnoreCase(o2.info.getThreadName());
				}
			};
			
			Collections.sort(threadDumps,comparator );
		}

	}
	
	static class SingleThreadDumpInfo  {
		final String group; 
		final ThreadInfo info;
		final Integer priority;
		final long cpuTime;
		final Boolean isDaemon;
		final boolean testSelf;
		
		public SingleThreadDumpInfo(Thread t,ThreadInfo threadInfo,long lTime,boolean self) {
			this.info = threadInfo;
			cpuTime = lTime;
			testSelf = self;
			
			if (null== t)  //Thread t 
			{
				group = "unknown";
				priority = null;
				isDaemon = null;
			}
			else
			{
				if(t.getThreadGroup()== null)
					group = "unknown";
				else
					group = t.getThreadGroup().getName();
	
				priority  = t.getPriority( );
				isDaemon = t.isDaemon();
			}
		}

		public int compareTo(SingleThreadDumpInfo other) {
			// Orders by group and then by thread name, ignoring case in both.
			int iCompRes = group.compareToIgnoreCase(other.group);
			if( 0 == iCompRes )
				iCompRes =  info.getThreadName().compareToIgnoreCase(other.info.getThreadName());
			return  iCompRes; 
			
		}
		
	}

}
