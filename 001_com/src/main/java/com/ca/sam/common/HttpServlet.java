/*
 * Makes a servlet accept requests only after its initialization has finished. That initialization
 * runs either on the container thread or as a task on a JobQueue shared by all such servlets. The
 * static init, initWait and destroy helpers work on any HttpServletProxy and coordinate through
 * its State and its own monitor. InitTask moves START to INIT and then to RUN or ERROR, calling
 * notifyAll each time, while service and destroy wait on that same monitor. Calling destroy during
 * INIT sets ABORT, which interrupts the init thread and waits for it to finish before stopping.
 */
package com.ca.sam.common;

import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.web.context.ServletApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.JobQueue;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 *
 * Servlet base class that runs its initialization in a separate thread.
 * Subclasses override initialize() and stop(); requests wait until
 * initialization has finished.
 *
 */
public abstract class HttpServlet extends javax.servlet.http.HttpServlet implements HttpServletProxy
{
   public static final String START_QUEUE_NAME = "ServletInit";

   static final Logger logger = Logger.getLogger(HttpServlet.class);
   /**
    * Shared by every servlet that uses the queued path; it is created lazily, read or replaced
    * only under the HttpServlet.class lock, and stopped and cleared once a successful InitTask
    * finds it empty.
    */
   static volatile JobQueue initQueue = null;

   private volatile State state = State.START;
   private volatile Throwable error = null;
   /**
    * Non-null only while initialize runs, so that setState(ABORT) has a thread to interrupt.
    */
   private volatile Thread initThread = null;

   @Override
   public final void init(ServletConfig config) throws ServletException
   {
      super.init(config);
   }

   /**
    * Final so that subclasses hook in through initialize; on the queued path this returns before
    * initialize has run.
    */
   @Override
   public final void init() throws ServletException
   {
      super.init();
      init(this);
   }

   @Override
   public void initialize(ServletApplicationContext context) throws ServletException
   {
   }


   @Override
   public synchronized void setInitThread(Thread initThread)
   {
      this.initThread = initThread;
   }

   @Override
   public final void service(ServletRequest req, ServletResponse resp) throws ServletException, IOException
   {
      if (getState() != State.RUN)
      {
         // 600 * 1000 ms is ten minutes, the longest a request arriving during initialization
         // blocks.
         long initWaitTmoMs = 600 * 1000;
         initWait(this,initWaitTmoMs);

         // Still not RUN after waiting (ERROR, STOP, or timed out), so the request is refused with
         // 503 instead of reaching a half-initialized servlet.
         if (getState() != State.RUN)
         {
            ((HttpServletResponse) resp).sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
         }
      }

      super.service(req, resp);
   }

   @Override
   public final void destroy()
   {
      // Runtime exceptions and errors are logged rather than thrown, so a failing stop() does not
      // propagate out of the container's destroy call.
      try
      {
         destroy(this);
         super.destroy();
      }
      catch (RuntimeException e)
      {
         logger.error(e, e);
      }
      catch (Error e)
      {
         logger.error(e, e);
      }
   }

   @Override
   public void stop()
   {
   }

   @Override
   public HttpServlet.State getState()
   {
      return state;
   }

   @Override
   public final synchronized void setState(HttpServlet.State s)
   {
      state = s;

      // Aborting while initialize runs interrupts that thread, then releases this monitor for up
      // to 10 seconds so InitTask can see ABORT, record ERROR and call notifyAll.
      if (s == HttpServlet.State.ABORT && initThread != null)
      {
         logger.debug("aborting " + initThread.getName());
         initThread.interrupt();

            try
            {
               this.wait(10*1000);
            }
            catch (InterruptedException ex)
            {
            }
      }
   }

   @Override
   public Throwable getError()
   {
      return error;
   }

   @Override
   public void setError(Throwable e)
   {
      error = e;
   }

   /**
    * Blocks the caller on the servlet's monitor only while the state is START, INIT or ABORT and
    * no error is recorded, for one wait of at most timeout ms. Other states such as ERROR or STOP
    * return at once. After the wait, any state but RUN is logged as a failure.
    */
   public static void initWait(HttpServletProxy servlet, long timeout)
   {
      logger.info("waiting for " + servlet.getServletName() + " " + servlet.getState());
      synchronized (servlet)
      {
         if (servlet.getState().isWaiting())
         {
            try
            {
               if (servlet.getState().isWaiting() && servlet.getError() == null)
                  servlet.wait(timeout);
            }
            catch (InterruptedException ex)
            {
               logger.error("interrupted", ex);
            }

            if (servlet.getState() != HttpServlet.State.RUN)
            {
               logger.error("failed " + servlet.getServletName() + " " + servlet.getState());
               return;
            }
         }
      }
      logger.info("continue " + servlet.getServletName() + " " + servlet.getState());
   }

   public enum State
   {
      START, INIT, RUN, ABORT,
      STOP, ERROR, DONE;

      /**
       * These are the states from which a pending or running InitTask can still move on, so
       * initWait keeps waiting on them.
       */
      public boolean isWaiting()
      {
         return
            (this == START)
         || (this == INIT)
         || (this == ABORT);
      }
   }

   private static class InitTask implements Runnable, JobQueue.Labeled
   {
      HttpServletProxy servlet = null;

      public InitTask(HttpServletProxy servlet)
      {
         this.servlet = servlet;
      }

      @Override
      public void run()
      {
         try
         {
            logger.info("start " + servlet.getServletName() + " " + servlet.getState());

            // Checking and setting the state under the servlet's lock means a duplicate task, or
            // one reached after destroy, logs and returns instead of initializing again.
            synchronized (servlet)
            {
               if (servlet.getState() != HttpServlet.State.START)
               {
                  ErrorLog.log(servlet.getServletName() + " " + servlet.getState() + " already initialized");
                  return;
               }

               servlet.setState(HttpServlet.State.INIT);
            }

            try
            {
               servlet.setInitThread(Thread.currentThread());
               servlet.initialize(new ServletApplicationContext(servlet.getServletContext()));
            }
            finally
            {
               servlet.setInitThread(null);
            }

            // ABORT here means destroy cut initialization short; throwing routes through the
            // catch, which records ERROR and wakes destroy's initWait.
            if (servlet.getState() == HttpServlet.State.ABORT)
               throw new ServletException("Initialize aborted");

            synchronized (servlet)
            {
               servlet.setState(HttpServlet.State.RUN);
               servlet.notifyAll();
            }

            // Stops the shared queue once no other task is queued; the next queued init creates a
            // new one.
            synchronized (HttpServlet.class)
            {
               if (initQueue.size() == 0)
               {
                  initQueue.stop();
                  initQueue = null;
               }
            }
         }
         catch (Throwable e)
         {
            // Error and ERROR are set together and waiters woken, so waiting requests get 503 and
            // initWait stops waiting.
            synchronized (servlet)
            {
               servlet.setError(e);
               servlet.setState(HttpServlet.State.ERROR);
               servlet.notifyAll();
            }

            ErrorLog.logException(servlet.getServletConfig().getServletName(), e, true);

            try
            {
               Thread.sleep(2000);
            }
            catch (InterruptedException ex)
            {
            }
         }
      }

      @Override
      public String toString()
      {
         return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this)) + " (" + servlet.getServletName() + ")";
      }
   }

   public static void init(HttpServletProxy servlet) throws ServletException
   {
      // RUN or ABORT means a start already happened or is being cancelled, so a second init is
      // rejected.
      if (servlet.getState() == HttpServlet.State.RUN)
         throw new ServletException("Already initialized");

      if (servlet.getState() == HttpServlet.State.ABORT)
         throw new ServletException("Initialize aborted");

      ServletApplicationContext servletAppContext = new ServletApplicationContext( servlet.getServletContext() );
      
      // register the CallTimer class named in the servlet's context parameters,
      // unless a default timer is already registered
      try{
         // Failures here are only logged, so a bad CallTimer class name never stops
         // initialization.
         CallTimer callTimer = CallTimer.Context.findDefaultTimer();
         if( null == callTimer )
         {
            String sCallTimerClassName = servletAppContext.getParameter(CallTimer.class.getName(), "application");
            if( null != sCallTimerClassName )
            {
               Class<? extends ContextObject> classCallTimer = ( Class<? extends ContextObject>)Class.forName(sCallTimerClassName);
               ContextFactory.registerContextObject(CallTimer.class.getName(), classCallTimer);
               @SuppressWarnings("unused")
               CallTimer callTimerNew = CallTimer.Context.getTimer( servletAppContext, true);
            }
         }
      }
      catch( Throwable t )
      {
         ErrorLog.logException( "Could not register CallTimer ContextObject." , t, true );
      }

      // When the system property soi_startup is wait, initialize runs on the calling thread and
      // its exceptions reach the container directly.
      if ("wait".equals(System.getProperty("soi_startup")))
      {
         servlet.setInitThread(Thread.currentThread());
         servlet.initialize(servletAppContext);
         servlet.setState(State.RUN);
         servlet.setInitThread(null);
      }
      else
      {
         logger.info("queue " + servlet.getServletName());

         // run init in a separate thread
         synchronized (HttpServlet.class)
         {
            if (initQueue == null)
            {
               initQueue = new JobQueue(START_QUEUE_NAME);
               initQueue.setMonitorTime(600);
               initQueue.start(true);
            }

            initQueue.enqueue(new InitTask(servlet));
         }
      }
   }

   public static void destroy(HttpServletProxy servlet)
   {
      logger.info("destroy " + servlet.getServletName());

      try
      {
         // Only a servlet in INIT is aborted and waited for, up to 120 * 1000 ms (two minutes); a
         // still-queued task later finds STOP or DONE and returns.
         if (servlet.getState() == HttpServlet.State.INIT)
         {
            servlet.setState(HttpServlet.State.ABORT);
            initWait(servlet, 120 * 1000);
         }

         synchronized (servlet)
         {
            servlet.setState(HttpServlet.State.STOP);
            servlet.notifyAll();
         }

         servlet.stop();
      }
      finally
      {
         // DONE is set even if stop() throws, waking any request still waiting in service.
         synchronized (servlet)
         {
            servlet.setState(HttpServlet.State.DONE);
            servlet.notifyAll();
         }
      }
   }
}
