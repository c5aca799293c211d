package com.rendato.spectrum.app.util.context;

import com.rendato.util.TimerTaskEx;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.util.Date;

/**
 * A private class used by <code>ContextCleanUpManager</code>
 * to schedule timer task that remove <code>ContextObject</code>s
 * from context.
**/
class ContextCleanUpTask extends TimerTaskEx {
  private ApplicationContext context;
  private String id;
  private String scope;
  private long delay;
  private boolean repeat;
  /**
   * Shared by every task and looked up once, on the first construction, through ContextFactory.
   * That lookup also constructs and starts the manager if needed.
   */
  private static ContextCleanUpManager cleanUpMan = null;

  /**
   * Constructs task to be executed by timer.
   * Looks for object in context at given scope,
   * if it implements ContextCleanUp then sets up the
   * object to be removed if the object has been
   * unused for the specified amount of time (delay)
  * @throws ContextException
   */
  public ContextCleanUpTask(ApplicationContext context, String id, String scope, long delay) throws ContextException {
    init(context, id, scope, delay, true);
  }

  /**
   * Constructs task to be executed by timer.
   * Looks for object in context at given scope,
   * if it implements ContextCleanUp then sets up the
   * object to be removed if the object has been
   * unused for the specified amount of time (delay).
   * Task is rescheduled to run again at the next repeatTime
  * @throws ContextException
   */
  public ContextCleanUpTask(ApplicationContext context, String id, String scope, long delay, boolean repeat) throws ContextException {
    init(context, id, scope, delay, repeat);
  }

  private void init(ApplicationContext context,
        String id, String scope, long delay, boolean repeat) throws ContextException {
    this.context = context;
    this.id = id;
    this.scope = scope;
    this.delay = delay;
    this.repeat = repeat;

    if(cleanUpMan == null) {
      setupCleanUpMan(context);
    }
  }

  private static void setupCleanUpMan(ApplicationContext context) throws ContextException {
    cleanUpMan = (ContextCleanUpManager) ContextFactory.getContextObject(
       ContextCleanUpManager.ATTRIBUTE_NAME, ContextCleanUpManager.ATTRIBUTE_SCOPE, context);
  }

  void setDelay(long delay) {
    this.delay = delay;
  }

  /**
   * Removes the object once it has gone unused for at least delay ms. Example: delay 600000 and
   * last access 200000 ms ago means the task is rescheduled 400000 ms later when repeat is set,
   * otherwise it is just dropped.
   */
  public void run() {
    if(debugOn()) {
      log("ContextCleanUpTask running for "+id + " at scope "+scope);
    }
    // The id stays in the manager's map only when this run reschedules it.
    boolean removeFromSceduled = true;
    try {
      ContextCleanUp obj = (ContextCleanUp)context.getObject(id, scope);
      // The lock on the object is the same one ContextFactory holds while starting or stopping it,
      // so refreshing the access time and removing the object cannot interleave.
      if(obj != null) {
        /**
         * need to ensure thread safty
         */
        synchronized(obj) {
          /**
           * check to see whether it's time to remove
           */
          //TODO:: check if the last accessed time is local time or not
          Date lastAccessed = obj.getLastAccessTime();
          if(debugOn()) {
            log("object last accessed: " + lastAccessed);
          }
          // An object with no access time is never removed, and this task is not rescheduled for
          // it.
          if(lastAccessed != null) {
            long unaccessedTime = new Date().getTime() - lastAccessed.getTime();
            if(debugOn()) {
              log("unaccessed time: " + unaccessedTime + " delay: " + delay);
            }
            if(unaccessedTime >= delay) {
              if(debugOn()) {
                log("removing " + id + " from scope = " + scope);
              }
              ContextFactory.removeContextObject(id, scope, context);
            }
            else {
              /**
               * reschedule another execution?
               */
              if(repeat) {
                removeFromSceduled = false;
                // The remaining time is always positive here. The manager finds this id in its map
                // and reuses this task.
                cleanUpMan.scheduleCleanUp(context, id, scope, delay - unaccessedTime);
              }
            }
          }
        }
      }
      else if(debugOn()) {
        log("object does not exist in the scope");
      }
    }
    catch(Exception e) {
      // Any other exception is logged, and the id is still removed from the
      // manager's map.
      if(e instanceof ClassCastException) {
          ErrorLog.log("ContextCleanUpTask: context object for id "+id +
                  " at scope "+scope + " does not implement ContextCleanUp");
      }
      else {
          ErrorLog.log("ContextCleanUpTask: clean up failed for id "+id +
                  " at scope "+scope + ": " + e);
      }
    }

    if(removeFromSceduled) {
      cleanUpMan.removeFromSceduled(id);
    }
  }
  /**
   * DEBUG_MIN is tested first so that the module lookup is skipped when minimal debugging is off.
   */
  public static final boolean debugOn() {
    return DebugLog.DEBUG_MIN && DebugLog.debugOn(ApplicationContext.DEBUG_MODULE_NAME);
  }
  protected void log(String text) {
    DebugLog.log(ApplicationContext.DEBUG_MODULE_NAME, text);
  }
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("ContextCleanUpTask for context object: \"").append(id).append("\" at scope: ").append(scope);
    if(repeat) {
      ContextCleanUpManager.generateRepeatTimeString(delay, sb);
    }
    return sb.toString();
  }

}
