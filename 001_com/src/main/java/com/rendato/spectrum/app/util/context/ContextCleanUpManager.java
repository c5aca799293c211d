/*
 * Schedules per-id removal checks for context objects on a daemon timer, keeping at most one
 * pending cleanup task per id in a synchronized map. start must run before any scheduling, because
 * it creates the timer and reads the default delay from the application-scope timeout parameter. A
 * caller's non-positive delay falls back to that default, and if the default is also non-positive
 * nothing is scheduled. Tasks drop their id from the map through removeFromSceduled when they
 * finish without rescheduling, and stop resets the default so isStarted reports false.
 */
package com.rendato.spectrum.app.util.context;

import com.rendato.util.TimerEx;
import com.rendato.util.TimerTaskEx;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContextCleanUpManager implements ContextObject {
  public static String ATTRIBUTE_SCOPE = ApplicationContext.GLOBAL_SCOPE;

  public static String ATTRIBUTE_NAME = "com.rendato.util.context.contextCleanUpManager";

  public static String URL_CONTEXT_CLEANUP_TIMEOUT = "com.rendato.spectrum.context.cleanup.timeout";

  private TimerEx timer;
  /**
   * Default delay in milliseconds; -1 means no timeout was configured, or the manager was stopped.
   */
  private long globalDelay = -1;
  private Map<String, ContextCleanUpTask> scheduledMap = Collections.synchronizedMap(new HashMap<String, ContextCleanUpTask>());

  /**
   * Does no setup; the timer and default delay are created only in start.
   */
  public ContextCleanUpManager(ApplicationContext context, String id) {
  }

  public void start(ApplicationContext context) throws ContextException {
    boolean isDaemon = true;
    timer = new TimerEx(getClass(), isDaemon);

    // If the parameter is unset, globalDelay stays -1, so isStarted is false and default-delay
    // requests do nothing; non-numeric text makes parseLong throw NumberFormatException.
    String delayString = context.getParameter(URL_CONTEXT_CLEANUP_TIMEOUT, ApplicationContext.APPLICATION_SCOPE);
    if(delayString != null) {
      globalDelay = Long.parseLong(delayString);
    }
  }

  public void scheduleCleanUp(ApplicationContext context, String id, String scope) throws ContextException {
    scheduleCleanUp(context, id, scope, -1, true);
  }

  public void scheduleCleanUp(ApplicationContext context, String id, String scope, long delay) throws ContextException {
    scheduleCleanUp(context, id, scope, delay, true);
  }

  public void scheduleCleanUp(ApplicationContext context, String id, String scope, long delay, boolean repeat)
      throws ContextException {
    // A delay of 0 or less, such as the -1 passed by the shorter overloads, means "use the
    // configured default".
    if(delay <= 0) {
      delay = globalDelay;
    }

    if(delay > 0) {
      try {
        // The lock makes lookup and insert one step, so two callers for the same id cannot both
        // create a task.
        synchronized(scheduledMap) {
        ContextCleanUpTask task = scheduledMap.get(id);

        if(task != null) {
          task.cancel();
          /**
           * A task is already scheduled for this id:
           * reuse it with the new delay.
           */
          task.setDelay(delay);
          timer.schedule(task, delay);
        }
        else {
          task = new ContextCleanUpTask(context, id, scope, delay, repeat);
          timer.schedule(task, delay);
          // The map entry lets isScheduled and later calls for this id find the pending task.
          scheduledMap.put(id, task);
        }
        }
      }
      /**
       * the runAllTasksAndStop is called after this task is already scheduled or running
       */
      catch(IllegalStateException e) {
      }
    }
  }

  /**
   * Tasks scheduled here get no map entry, so isScheduled never reports them; when repeated is
   * true the first run comes after one period.
   */
  public void scheduleCleanUp(TimerTaskEx task, long period, boolean repeated) {
    if(period <= 0) {
      period = globalDelay;
    }
    try {
      if(repeated) {
        timer.schedule(task, period, period);
      }
      else {
        timer.schedule(task, period);
      }
    }
    /**
     * the runAllTasksAndStop is called after this task is already scheduled or running
     */
    catch(IllegalStateException e) {
    }
  }

  /**
   * Package-private so that a finished task can clear its own id.
   */
  void removeFromSceduled(String id) {
    scheduledMap.remove(id);
  }

  public boolean isScheduled(String id) {
    return scheduledMap.get(id) != null;
  }

  public boolean isStarted() {
    return (globalDelay > 0);
  }

  public void stop() {
    globalDelay = -1;
    timer.runAllTasksAndStop();
  }

  public String toString() {
    StringBuffer buf = new StringBuffer(200);

    buf.append(timer.toString());

    buf.append("\n\nScheduled Context IDs:\n");
    // Iterating a synchronized map needs its lock held for the whole loop.
    synchronized(scheduledMap) {
      Iterator i = scheduledMap.keySet().iterator();
      while(i.hasNext()) {
        buf.append(i.next());
        buf.append('\n');
      }
    }

    return buf.toString();
  }


  /**
   * Generate repeat time for the ContextCleanUpTasks.
   *
   * @param timerDelay the delay between repeat operations
   * @param sb         the StringBuffer to which the repeat string will be added
   */
  public static void generateRepeatTimeString(long timerDelay, StringBuffer sb) {
    // Splits milliseconds into h:m:s, e.g. 3725000 gives 1 hour, 125000 left, 2 minutes, 5000
    // left, 5 seconds, so " set to repeat every: 01:02:05".
    long hoursElapsed = timerDelay / 3600000L;
    timerDelay = timerDelay % 3600000L;
    long minutesElapsed = timerDelay / 60000L;
    timerDelay = timerDelay % 60000L;
    long secondsElapsed = timerDelay / 1000L;

    sb.append(" set to repeat every: ")
        .append(normalize(hoursElapsed))
        .append(':')
        .append(normalize(minutesElapsed))
        .append(':')
        .append(normalize(secondsElapsed));
  }

  private static String normalize(long term) {
    String retString = Long.toString(term);
    // Values below 10 get one leading zero (7 becomes "07"); hours of 100 or more keep all their
    // digits.
    if(term < 10) {
      retString = "0" + term;
    }
    return retString;
  }
}
