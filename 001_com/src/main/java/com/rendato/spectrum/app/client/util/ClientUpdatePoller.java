/*
 * Keeps a client's data models registered with a server poll servlet and delivers the server's
 * updates back to their listeners. Registration, update and unregister requests are POSTs to the
 * poll URL; they run on the thread pool, through a per-model queue, or on the caller's thread when
 * the caller waits for the answer. A single daemon timer thread keeps firing the current timer
 * task: a PollTask GET while connected, or a ReconnectTask that re-posts every stored
 * configuration after the connection drops. Poll responses pass through updateListeners, which
 * releases each model's updates in sequence-number order, on the Swing event thread when useSwing
 * is set. The listener and configuration maps, the current poll task and the started flag are
 * shared under lock, and start must run before any registration can reach the server.
 */
package com.rendato.spectrum.app.client.util;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.client.jnlp.ThreePanelConsoleView;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.ClientResponse;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.net.http.Cookie;
import com.rendato.util.net.http.GetMethod;
import com.rendato.util.net.http.HttpConnection;
import com.rendato.util.net.http.HttpConnectionListener;
import com.rendato.util.net.http.HttpConnectionManager;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.net.http.PostMethod;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.CallTimer;
import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.PollerError;
import com.ca.sam.common.util.CommonUtil;
import com.ca.sam.common.util.GetLicensesRequest;
import com.ca.sam.common.util.GetLicensesResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * 
 * The ClientUpdatePoller class is the common mechanism for managing HTTP Polling
 * connections.
 * 
 */

public class ClientUpdatePoller implements HttpConnectionListener, 
                                           ContextObject
{

    /**
     * Module key used by debugOn and log; the static block below registers it with DebugLog once,
     * when the class loads.
     */
    public static String DEBUG_MODULE_NAME  = "Poller";

    public static final String ATTRIBUTE_NAME  = 
                                             "com.rendato.client.ClientUpdatePoller";
    public static final String ATTRIBUTE_SCOPE = "global";

    /**
     * Read in the constructor as a URL object from the "request" scope; when it is absent, the
     * base comes from HttpMethod.getURLBase instead.
     */
    public static final String URL_PARAM = 
                               "ClientUpdatePoller.url";
    /**
     * Looked up as a string in the "request" scope first and then in the "application" scope; a
     * value that does not parse leaves maxThreads at 10.
     */
    public static final String MAX_THREADS_PARAM = 
                               "com.rendato.spectrum.app.client.util.ClientUpdatePoller.maxThreads";
    /**
     * Read only as an Integer object from the "request" scope; otherwise POLLING_INTERVAL applies.
     */
    public static final String POLLING_INTERVAL_PARAM = 
                               "ClientUpdatePoller.pollingInterval";
    /**
     * Read as an Integer object from the "request" scope, or else as a numeric string from the
     * "application" scope.
     */
    public static final String POLL_TIMEOUT_PARAM = 
                               "ClientUpdatePoller.pollTimeout";
    /**
     * Read as a Boolean object from the "request" scope; when false, listeners are called directly
     * on the poller's own threads.
     */
    public static final String USE_SWING_PARAM = 
                               "ClientUpdatePoller.useSwing";

    /**
     * Default milliseconds the timer thread waits between polls, so 10000 gives one poll every 10
     * seconds.
     */
    private static final int      POLLING_INTERVAL    = 10000;
    /**
     * Default socket timeout in milliseconds for the poll and reconnect requests.
     */
    private static final int      POLL_TIMEOUT        = 30000;

    /**
     * Resolved against the base URL in the constructor; every task URL is then built by appending
     * a query string to the resulting url.
     */
    private static final String   POLL_SERVLET_PATH = "common/poll";
    /**
     * Shared by every poller in the process and synchronized on itself in getNextRequestID, so no
     * two tasks get the same ID until the counter wraps.
     */
    private static final MutableInt requestID =  new MutableInt(0);
    
    /**
     * Session cookie whose value PollTask compares between successive polls to detect a
     * server-side session change.
     */
    private static final String SESSION_COOKIE_NAME  = "JSESSIONID";

    static {
        DebugLog.addModule(DEBUG_MODULE_NAME, "POLLER", "Client Update Poller", false);
    }
    
    /**
     * Timer thread that loops forever: it waits, then runs whatever task setTask last installed,
     * until cancel is called. It is a daemon, so it does not keep the JVM alive by itself.
     */
    private static class TimerThread extends Thread {
        /**
         * Monitor guarding cancelled, task and quickPollCount, and the object the loop waits on,
         * so setTask, pollNow and cancel can wake it.
         */
        private Object       sync            = new Object();
        private boolean      cancelled       = false;
        private TimerTask    task;
        private int          pollInterval;
        /**
         * Number of remaining one-second waits; pollNow adds 5 and each wait takes one away.
         */
        private int          quickPollCount  = 0;
        private boolean      started         = false;
        /**
         * Cleared after the first oversized gap, so a clock jump is logged at most once in the
         * life of this thread.
         */
        private boolean      checkTimeElapsed = true;
        
        TimerThread(int pollInterval) {
            super("PollTimer");
            this.pollInterval = pollInterval;
            setDaemon(true);
        }

        /**
         * startPollTask calls this every time it creates a poll task; the flag turns later calls
         * into no-ops, since Thread.start on a running thread throws IllegalThreadStateException.
         */
        public void start() {
            if (!started) {
                started = true;
                super.start();
            }
        }
        
        /**
         * Formats an elapsed time for the log. For example, 90061000 ms is 1 day plus 3661000 ms,
         * which gives 1 hour, 1 minute and 1 second, logged as "1 day(s) 01:01:01".
         */
        private void logTimeChange(long elapsed){
            long daysElapsed = elapsed / (1000 * 60 * 60 * 24);
            long remainder = elapsed % (1000 * 60 * 60 * 24);
            long hoursElapsed = remainder / (1000 * 60 * 60);
            remainder = remainder % (1000 * 60 * 60);
            long minutesElapsed = remainder / (1000 * 60);
            remainder = remainder % (1000 * 60);
            long secondsElapsed = remainder / (1000);
            StringBuffer sb = new StringBuffer(20);
            if(daysElapsed > 0){
                sb.append(daysElapsed).append(" day(s) ");
            }
            String s;
            // Hours, minutes and seconds are padded to two digits; the day count is printed only
            // when it is above zero.
            s = hoursElapsed < 10 ? "0" + Long.toString(hoursElapsed) : Long.toString(hoursElapsed);
            sb.append(s).append(':');
            s = minutesElapsed < 10  ? "0" + Long.toString(minutesElapsed) : Long.toString(minutesElapsed);
            sb.append(s).append(':');
            s = secondsElapsed < 10  ? "0" + Long.toString(secondsElapsed) : Long.toString(secondsElapsed);
            sb.append(s);
            String message = ResourceManager.formatString(ClientUpdatePoller.class, "timeChange", new Object[] {sb}); 
            ErrorLog.log(message);
        }
        
        /**
         * Each pass waits one period and then fires the task, including after an early wake-up, so
         * a notifyAll from pollNow makes the task run at once.
         */
        public void run() {
            TimerTask taskToFire;
            long before;
            while (!cancelled){
                try{
                    taskToFire = null;
                    synchronized (sync) {
                        
                        // While quick polls remain, the wait shrinks to one second; otherwise the
                        // configured interval is used.
                        int period = quickPollCount > 0 ? 1000 : pollInterval;
                        
                        before = 0;
                        // The wall clock is measured only around full-interval waits; quick
                        // one-second waits are not checked.
                        if(checkTimeElapsed && period == pollInterval){
                            before = System.currentTimeMillis();
                        }
                        
                        sync.wait(period);
                        
                        if(checkTimeElapsed && period == pollInterval){
                            // Math.abs lets a clock set backwards count as well. With the default
                            // 10000 ms interval, a measured gap above 30000 ms is logged; setting
                            // the clock back by an hour gives roughly 3590000 ms.
                            long elapsed = Math.abs(System.currentTimeMillis() - before);
                            int max = pollInterval * 3;
                            if(elapsed > max){
                                checkTimeElapsed = false;
                                logTimeChange(elapsed);
                            }
                        }
                        
                        if (quickPollCount > 0) {
                            quickPollCount--;
                        }
                        // The task is read under sync but run outside it, so setTask, pollNow and
                        // cancel are not blocked for the length of an HTTP call. A cancelled timer
                        // fires nothing.
                        taskToFire = !cancelled ? task : null;
                    }
                    if (taskToFire != null) {
                        taskToFire.run();
                    }
                }catch(Throwable e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * notifyAll ends the current wait at once; the loop then finds cancelled set, fires
         * nothing and exits.
         */
        void cancel() {
            synchronized (sync) {
                cancelled = true;
                sync.notifyAll();
            }
        }

        /**
         * Trace from a full-interval wait: the count becomes 5 and the wait ends, the count drops
         * to 4 and the task fires at once, and then four one-second waits each fire it again
         * before the normal interval returns.
         */
        void pollNow() {
            synchronized (sync) {
                quickPollCount += 5;
                sync.notifyAll();
            }
        }

        /**
         * Clearing quickPollCount makes a new task start at the normal interval. No notify is
         * sent, so the new task first fires when the current wait ends.
         */
        void setTask(TimerTask task) {
            synchronized (sync) {
                this.task = task;
                quickPollCount = 0;
            }
        }
    }
    
    /**
     * Per-data-model delivery state: the listener, the next sequence number it expects, and
     * updates that arrived ahead of that number.
     */
    private static class ListenerEntry {
        ClientUpdateListener listener;
        /**
         * Starts at 0, so any update numbered 0 or lower is delivered immediately and higher
         * numbers are cached until the gap fills.
         */
        int nextUpdateSequenceNumber = 0;
        List<ClientDataUpdate> cachedUpdates = new ArrayList<ClientDataUpdate>();
        
        ListenerEntry(ClientUpdateListener l) {
            listener = l;
        }
        
        public String toString() {
            return listener.getClass() + ", # cached updates: " + cachedUpdates.size();
        }
    }

    /**
     * Runs on the Swing event thread; all cursors are set back to normal even when the listener
     * throws, because the catch swallows the error.
     */
    private static class SwingRunnable implements Runnable {
        ClientUpdateListener dataModel;
        ClientDataUpdate update;
        
        SwingRunnable(ClientUpdateListener dataModel, ClientDataUpdate update) {
            this.dataModel = dataModel;
            this.update = update;
        }
        
        public void run() {
            ViewRegistry.setAllCursorsToBusy();
            try {
                dataModel.dataUpdated(update);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            ViewRegistry.setAllCursorsToNormal();
        }
    }
    
    /**
     * Base for the poller's HTTP requests. It extends TimerTask so the timer thread can fire it
     * and implements ThreadTask so the pool can run it; performTask just calls run. Subclasses
     * change behavior only through the hooks and schedule.
     */
    private abstract static class HttpTask extends TimerTask
                                           implements ThreadTask 
    {
        ClientUpdatePoller      poller;
        HttpMethod           method;
        int                  interval;
        int                  delay          = 0;
        /**
         * Cleared when a request body cannot be written; run then returns without sending
         * anything.
         */
        boolean              valid          = true;
        /**
         * When true, decoded updates go straight to the listeners; when false, they are only kept
         * in response for a synchronous caller to read.
         */
        boolean              notifyAsync    = true;
        /**
         * When true, run opens its own connection and closes it at the end; otherwise the method
         * uses the connection that HttpConnectionManager manages for the URL.
         */
        boolean              useNewConnection = false;
        /**
         * Updates from the latest 200 response, or null when the body decoded to null; read by
         * synchronous callers after run returns.
         */
        ClientDataUpdate[]   response;
        
        HttpTask(ClientUpdatePoller poller, 
                 int interval,
                 HttpMethod    method,
                 boolean      notifyAsync)
        {
            this.poller = poller;
            this.method = method;
            this.interval = interval;
            this.delay = interval;
            this.notifyAsync = notifyAsync;
        }

        /**
         * Return the global user name.
         *     
         * @return the user name.
         */
        protected String getContextUserName() {
            // Appended after '@' to 406 error messages, where formatError turns it into the
            // message argument.
            return DefaultApplicationContext.getGlobalParameter("user.name");
        }
        
        /**
         * Returning true makes run send the request again at once whenever listeners report more
         * data; only PollTask does so.
         */
        protected boolean allowsMoreData() {
            return false;
        }
        
        protected void methodExecuted(HttpConnection conn) {
        }
        
        protected void methodFailed(Throwable e, HttpConnection conn) {
        }
        
        abstract void schedule();
        
        protected void preExecute(HttpConnection conn) {
        }
        
        protected void postExecute(ClientResponse clientResp) {
        }
        
        public void performTask() {
            run();
        }

        /**
         * Sends the method, repeating while more data is pending, maps the status code to a poller
         * action, and then calls methodExecuted on completion or methodFailed on any Throwable.
         * The dedicated connection, if one was opened, is closed in either case.
         */
        public void run() {
            if (!valid) return;
            
            String errorStatus = null;
            HttpConnection conn = null;
            if (useNewConnection) {
                conn = HttpConnectionManager.getNewConnection(
                                 method.getURL());
            }
            CallTimer timer = null;
            Object marker = null;
            try {
                boolean moreData = true;
     
                // The flag is reset at the top of each pass, so only a fresh "more data" answer
                // leads to another request.
                while (moreData) {
                    moreData = false;
                    
                    if (poller.debugOn()) {
                        poller.log("Executing: " + method.getName() + ", " +
                                    method.getURL() + " (" + getName() + ")");
                    }  
                    // Hooks get the dedicated connection when there is one, and otherwise the
                    // manager's connection for the method's current URL.
                    preExecute(conn != null ? 
                                     conn :
                                     HttpConnectionManager.getConnection(
                                                 method.getURL()));
                    
                    // timer is set back to null right after callEnd, so the catch cancels only a
                    // call that never ended.
                    timer = CallTimer.Context.getDefaultTimer();
                    marker = timer.callBegin(method.getName());
                    int statusCode = conn != null ? 
                                         method.execute(conn) :
                                         method.execute();
                    timer.callEnd(marker);
                    timer = null;
                                            
                    if (poller.debugOn()) {
                        poller.log(method.getName() + " METHOD returned status " + 
                                    method.getStatusText() + " (" + statusCode + ")");
                    }
                    
                    if ((statusCode == 200)) {
                        ClientResponse clientResp = (ClientResponse) Compressor.decompress(
                                method.getResponseBodyAsStream());
                        postExecute(clientResp);
                        
                        // A null decoded body leaves response null; updateListeners treats a null
                        // array as holding no updates.
                        response = clientResp != null ? clientResp.getUpdateArray() : null;
                        if (notifyAsync) {
                            if (poller.updateListeners(response)) {
                                if (allowsMoreData()) {
                                    moreData = true;
                                }
                            }
                        }
                    } else if ((statusCode == 401)) {
                        // 401 sets clientError, stops the poller and, under Swing, reports the
                        // unauthorized user.
                        poller.userUnauthorized();
                    } else if ((statusCode == 402)) {
                        // For 402 the status text is passed to clientError, which reads it as an
                        // "@"-separated key and arguments.
                        poller.clientError(method.getStatusText());
                    } else if (statusCode == 406) {
                        // The URL-decoded status text is looked up as a PollerError key; the
                        // resolved message plus '@' and the user name becomes the client error
                        // text.
                        String statusText = URLDecoder.decode(method.getStatusText(), "UTF-8");
                        PollerError pollerError = PollerError.fromKey(statusText);
                        if (null == pollerError) {
                            // unknown error, assume its a session user mismatch
                            pollerError = PollerError.SESSION_USER_MISMATCH;
                        }
                        statusText = ResourceManager.getString(pollerError.getErrorKey()) + '@' + getContextUserName();
                        poller.clientError(statusText);
                    } else if ((statusCode == 400)) {
                        // assume invalid session or user mismatch
                        throw new Exception("Bad request (invalid session or user mismatch)");                        
                    } else if (statusCode
                            == 304) {
                        // not modified, nothing to do
                    } else {
                        errorStatus = method.getStatusText();
                    }
                    
                    // userUnauthorized and clientError have already stopped the poller for 401 and
                    // 402, so methodExecuted is not called; a 400 reaches methodFailed through the
                    // exception thrown above.
                    if (!((statusCode == 402) || 
                        (statusCode == 401))) {
                        // Without a dedicated connection, the connection the method used is passed
                        // on.
                        methodExecuted(conn != null ? 
                                                conn :
                                                method.getConnection());
                    }
                }
            } catch (Throwable e) { 
                // Set only when the failure happened between callBegin and callEnd.
                if (null != timer) {
                    timer.callCancel(marker);
                }
                poller.log(method.getName() + " failed in [" + getName() + "] task -- " + e.getMessage() + "\nConnection: " + 
                                    (null == method.getConnection() ? "null" : method.getConnection().toString()) );
                methodFailed(e, conn != null ?
                                    conn :
                                    method.getConnection());
            }
            
            // Only a dedicated connection is closed; managed connections stay with
            // HttpConnectionManager.
            if (conn != null) {
                conn.close();
            }
        }
        
        /**
         * ThreadTask name used in debug logs; it is simply the subclass's toString.
         */
        public String getName() {
            return toString();
        }
    }
    
    /**
     * The timer-driven GET on the poller's shared pollMethod. Each completed response moves the
     * URL to "?lastResponseID=N", request IDs of finished config posts ride along as
     * clearConfigIDs, and a changed session cookie or a closed connection is reported as a
     * disconnect.
     */
    private static class PollTask extends HttpTask {        
        /**
         * Session cookie seen after the previous completed poll; null before the first one.
         */
        private Cookie          prevCookie;
        /**
         * Last response ID other than -1 that the server returned; -1 until one arrives.
         */
        int currentResponseID = -1;
        
        
        PollTask(ClientUpdatePoller poller) {
            super(poller, 
                  poller.pollingInterval,
                  poller.pollMethod,
                  true);
            // A dedicated per-poll connection is used only when the manager does not reuse
            // connections.
            useNewConnection = !poller.reuseConnections;
        }
        
        void schedule() {
            if (poller.debugOn()) {
                poller.log("Starting new task: " + this + " on timer");
            }

            // Replaces whatever the timer was firing, such as a ReconnectTask, and resets any
            // pending quick polls.
            poller.pollTimer.setTask(this);
        }

        protected boolean allowsMoreData() {
            return true;
        }
        
        /**
         * Drains requestIDList into the query. For example, pending IDs 3 and 7 with response ID
         * 12 give "?lastResponseID=12&clearConfigIDs=3,7"; with response ID still -1 they give
         * "?clearConfigIDs=3,7". With nothing pending and no clearConfigIDs already in the URL,
         * the URL is left as it is.
         */
        protected void preExecute(HttpConnection conn) {
            String clearConfigIDs = null;
            // Reading and clearing under the list's lock keeps IDs added at the same time by
            // config tasks on other threads from being lost.
            synchronized (poller.requestIDList) {
                if (poller.requestIDList.size() > 0) {
                    StringBuffer sb = new StringBuffer("clearConfigIDs=");
                    for (int i = 0; i < poller.requestIDList.size(); i++) {
                        if (i != 0) {
                            sb.append(",");
                        }
                        sb.append(poller.requestIDList.get(i));
                    }
                    poller.requestIDList.clear();
                    clearConfigIDs = sb.toString();
                }
            }
            
            try {
                if (clearConfigIDs != null) {
                    String querryString =  
                        currentResponseID != -1 ? 
                            "?lastResponseID=" + currentResponseID + "&" + clearConfigIDs : "?" + clearConfigIDs;
                    URL newURL = new URL(poller.url.toString() + querryString);
                    method.setURL(newURL);
                } else if (method.getURL().getQuery() != null && method.getURL().getQuery().indexOf("clearConfigIDs") != -1) {
                    String querryString =  
                        currentResponseID != -1 ? 
                            "?lastResponseID=" + currentResponseID : "";
                    URL newURL = new URL(poller.url.toString() + querryString);
                    method.setURL(newURL);
                }
            } catch (Exception e) {
                // A malformed URL is only printed, and the method keeps its previous URL.
                e.printStackTrace();
            }
        }

        /**
         * On the first completed poll the cookie is only recorded. Later, a cookie whose value
         * differs from the previous one closes the connection and is reported through methodFailed
         * as a lost connection, which starts a reconnect; the new value is still recorded.
         */
        protected void methodExecuted(HttpConnection conn) {
            if (prevCookie != null) {
                Cookie newCookie = conn.getCookie(SESSION_COOKIE_NAME,
                                                  method.getPath());
                if ((newCookie != null) && 
                    (!newCookie.getValue().equals(prevCookie.getValue()))) {
                    if (poller.debugOn()) {
                        poller.log("New session cookie value, " +
                                    newCookie.getValue() + 
                                    ", does not match previous cookie, " +
                                    prevCookie.getValue());
                    }
                    conn.close();
                    methodFailed(null, conn);
                }
            }
            prevCookie = conn.getCookie(SESSION_COOKIE_NAME, method.getPath());
        }
                
        /**
         * A failure counts as a disconnect only when the connection is no longer open. Then
         * timedOut records a socket timeout, and connectionStatusChange(false) swaps this task for
         * a ReconnectTask. With an open connection, the next timer tick simply polls again.
         */
        protected void methodFailed(Throwable e, HttpConnection conn) {
            if (!conn.isOpen()) {
                if (e instanceof SocketTimeoutException) {
                    poller.timedOut = true;
                }
                poller.connectionStatusChange(conn.getHost(),
                                              conn.getPort(),
                                              conn.getStatusText(),
                                              conn.getServerName(),
                                              false);
            }
        }
        
        /**
         * Keeps the last real response ID and points the URL at "?lastResponseID=N", which also
         * drops any clearConfigIDs. A response ID of 15 gives ".../common/poll?lastResponseID=15";
         * if no ID has ever arrived, the query is "?lastResponseID=-1".
         */
        protected void postExecute(ClientResponse clientResp) {
            if (clientResp != null) {
                if (clientResp.getResponseID() != -1) {
                    currentResponseID = clientResp.getResponseID();
                }
                try {
                    URL newURL = new URL(poller.url.toString() + "?lastResponseID=" + currentResponseID);
                    method.setURL(newURL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public String toString() {
            return "PollTask: " + interval;
        }
    }

    /**
     * Appends a query or path to the poll URL's text; returns null when the result is not a valid
     * URL.
     */
    static private URL makeURL(ClientUpdatePoller poller, String path) {
        try {
            return new URL(poller.url.toString() + path);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * POSTs one configuration to the poll URL with a fresh "?requestID=N" query, always on its own
     * connection. It runs on the pool, in a model's queue, or on a caller's thread, and after a
     * 200 it queues its ID for the next poll to clear.
     */
    private static class SetConfigTask extends HttpTask {
        /**
         * Body or network failure, kept so that synchronous callers can rethrow it.
         */
        IOException  error;
        int          requestID;
        String configName;
        ClientConfiguration  clientConfig;
        
        SetConfigTask(ClientUpdatePoller poller, 
                      ClientConfiguration  clientConfig, 
                      boolean              notifyAsync) 
        {
            this(poller, clientConfig, notifyAsync, ClientUpdatePoller.getNextRequestID());
        }
        
        SetConfigTask(ClientUpdatePoller poller, 
                      ClientConfiguration  clientConfig, 
                      boolean              notifyAsync, 
                      int                  requestID) 
        {
            super(poller, 
                  poller.pollingInterval,
                  new PostMethod(makeURL(poller, "?requestID=" + requestID)),
                  notifyAsync);
            this.configName = clientConfig.getDataModelName();
            this.requestID = requestID;
            this.clientConfig = clientConfig;
            // Always a dedicated connection, whatever the manager's reuse setting is.
            useNewConnection = true;
            delay = 0;
            // When the configuration cannot be written as the body, the task is marked invalid and
            // the exception kept; callers check valid and throw error.
            try {
                ((PostMethod) method).setRequestBody(new ClientConfiguration[] {
                        clientConfig
                    });
            } catch (IOException e) {
                requestID = -1;
                valid = false;
                error = e;
            }
        }

        /**
         * Used only when no per-model queue exists for this configuration's model.
         */
        void schedule() {
            if (poller.debugOn()) {
                poller.log("Starting new task: " + this + " on the thread pool");
            }
            
            poller.threadPool.addToQueue(this);
        }

        /**
         * An empty override, so a config post never compares session cookies and never reports a
         * connection change.
         */
        protected void methodExecuted(HttpConnection conn) {
        }

        /**
         * Return the configuration's user name or the global user name.
         *     
         * @return the user name.
         */
        protected String getContextUserName() {
            // Prefers the user named in the configuration and falls back to the global user name
            // when that one is empty or unusable.
            String userName = clientConfig.getUserName();
            return CommonUtil.isUsefulString(userName) ? userName : super.getContextUserName();
        }
        /**
         * Only IOExceptions are kept for the caller; any failure is logged along with the dropped
         * configuration.
         */
        protected void methodFailed(Throwable e, HttpConnection conn) {
            if (e instanceof IOException) {
                error = (IOException) e;
            }
            poller.log("SetConfigTask.methodFailed: \"" + e.getClass().getName()
                       + ": " + e.getMessage() + "\" dropped configuration for: "
                       + configName + "\n" + clientConfig);
        }
        
        /**
         * After a 200 response, the request ID is queued so that the next PollTask sends it as
         * clearConfigIDs.
         */
        protected void postExecute(ClientResponse clientResp) {
            super.postExecute(clientResp);
            synchronized (poller.requestIDList) {
                poller.requestIDList.add(new Integer(requestID));
            }
        }

        public String toString() {
            return "SetConfigTask for " + configName;
        }
    }

    /**
     * Timer-driven POST of every stored configuration under one request ID, installed after a
     * disconnect. Failures are ignored, so the timer retries it each interval; the first completed
     * request starts a new PollTask, which takes its place on the timer.
     */
    private static class ReconnectTask extends HttpTask {
        private int requestID;

        ReconnectTask(ClientUpdatePoller poller) {
            this(poller, ClientUpdatePoller.getNextRequestID());
        }

        private ReconnectTask(ClientUpdatePoller poller, int requestID) {
            super(poller, 
                  poller.pollingInterval,
                  new PostMethod(makeURL(poller, "?requestID=" + requestID)),
                  true);
            // Follows the manager's reuse setting, like PollTask.
            useNewConnection = !poller.reuseConnections;
            this.requestID = requestID;
            // Uses the poll timeout, since it runs on the timer in place of the poll.
            method.setTimeout(poller.pollTimeout);
        }

        void schedule() {
            if (poller.debugOn()) {
                poller.log("Starting new task: " + this + " on timer");
            }
            
            poller.pollTimer.setTask(this);
        }
        
        /**
         * Holds poller.lock across both building the body and sending it, so the configuration
         * maps cannot change underneath, and add or update calls wait until it finishes. The body
         * is rebuilt on every retry, so it always reflects the current configMap.
         */
        public void run() {
            synchronized (poller.lock) {
                try {
                    ((PostMethod) method).setRequestBody(poller.getClientConfigList());
                } catch (IOException e) {
                    requestID = -1;
                    e.printStackTrace();
                    valid = false;
                }
                super.run();
            }
            
        }

        /**
         * Runs after any executed request whose status was not 401 or 402. The new PollTask
         * replaces this task on the timer; the pool stopped at disconnect is restarted, and
         * connection and reconnect listeners are told that the link is back.
         */
        protected void methodExecuted(HttpConnection conn) {
            poller.startPollTask();
            poller.threadPool.start();
            
            poller.connectionStatusChange(conn.getHost(), 
                                          conn.getPort(),
                                          conn.getStatusText(),
                                          conn.getServerName(),
                                          true);
            poller.notifyReconnectListeners();
        }
        
        /**
         * Failures are ignored; the task stays on the timer and is sent again at the next
         * interval.
         */
        protected void methodFailed(Throwable e, HttpConnection conn) {
        }
        
        /**
         * Queues this request's ID, as SetConfigTask does, so the next poll can clear it.
         */
        protected void postExecute(ClientResponse clientResp) {
            super.postExecute(clientResp);
            synchronized (poller.requestIDList) {
                poller.requestIDList.add(new Integer(requestID));
            }
        }
        
        public String toString() {
            return "ReconnectTask: " + interval;
        }
    }

    /**
     * One-time registration of configurations stored before start, run synchronously from start.
     * A completed request starts polling, and a failure is ignored, so it never reconnects. Its request ID
     * is still queued for clearing by the next poll.
     */
    private static class StartupTask extends ReconnectTask {
        
        /**
         * Goes through the private constructor so that it gets its own request ID and the same
         * body-building run.
         */
        StartupTask(ClientUpdatePoller poller) {
            super(poller, ClientUpdatePoller.getNextRequestID());
        }

        /**
         * Unlike its parent, it neither restarts the pool, which start has just started, nor
         * notifies connection or reconnect listeners.
         */
        protected void methodExecuted(HttpConnection conn) {
            poller.startPollTask();
        }

        
        protected void methodFailed(Throwable e, HttpConnection conn) {
            // nothing to do for the one-time startup request
        }
        
        public String toString() {
            return "StartupTask";
        }
    }
   
    /**
     * Posts a "?stop=t" request for one configuration on its own connection, which is closed
     * afterwards. It is an inner class so it can use the poller's debug logging; the status is not
     * checked and errors are only logged.
     */
    private class UnregisterTask implements ThreadTask {
        PostMethod   method;
        String configName;
        
        UnregisterTask(PostMethod method, String configName) {
            this.method = method;
            this.configName = configName;
        }

        public void performTask() {
            HttpConnection conn = HttpConnectionManager.getNewConnection(
                        method.getURL());
            try {
                if (debugOn()) {
                    log("Executing: " + method.getName() + ", " +
                                method.getURL() + ", config=" + configName);
                }  
                method.execute(conn);
            } catch (Throwable e) {
                if (debugOn()) {
                    log("Error unregistering clients : " + e);
                }
            }
            conn.close();
        }
        
        public String toString() {
            return "UnregisterTask for " + configName;
        }
        
        public String getName() {
            return toString();
        }
    }
    
    /**
     * Runs a data model's registration, update and unregister tasks one after another in one pool
     * job, so they reach the server in the order they were queued. When the queue empties, it
     * removes itself from configTaskQueueMap, and the next task for that model starts a fresh
     * queue job.
     */
    private class ConfigQueueTask implements ThreadTask {
        /**
         * Guarded by the configTaskQueueMap lock, which both enqueue callers and performTask take.
         */
        private LinkedList<ThreadTask> queue = new LinkedList<ThreadTask>();
        private String dataModelName;
        
        ConfigQueueTask(String dataModelName) {
            this.dataModelName = dataModelName;
        }

        public void performTask() {
            if (debugOn()) {
                log("Executing queue task for " + dataModelName);
            }
            while (true) {
                ThreadTask task = null;
                synchronized (configTaskQueueMap) {
                    // The emptiness check and removal happen under the same lock that
                    // addToConfigQueue holds, so a task cannot be added to a queue that is already
                    // being retired.
                    if (queue.size() > 0) {
                        task = queue.removeFirst();
                    } else {
                        configTaskQueueMap.remove(dataModelName);
                        break;
                    }
                }
                // Tasks run outside the lock, so other models can queue work while this one talks
                // to the server.
                task.performTask();
            }
            if (debugOn()) {
                log("Done executing queue task for " + dataModelName);
            }
        }
        
        void enqueue(ThreadTask task) {
            queue.add(task);
        }
        
        List<ThreadTask> getQueuedTasks() {
            return new ArrayList<ThreadTask>(queue);
        }
        
        public String getName() {
            return "Config Queue Task for " + dataModelName;
        }
    }
    
    /**
     * Created in start and null before it; the thread itself starts only when the first poll task
     * is scheduled.
     */
    private TimerThread                   pollTimer   = null;
    private int                           maxThreads  = 10;
    private ThreadPool                    threadPool;
    /**
     * Data model name to delivery state; read and changed under lock.
     */
    private Map<String, ListenerEntry>      listenerMap = new HashMap<String, ListenerEntry>();
    /**
     * Data model name to the configuration sent at startup and on reconnect; later updates are
     * merged into these objects in place.
     */
    private Map<String, ClientConfiguration>  configMap   = new HashMap<String, ClientConfiguration>();
    /**
     * At most one queue job per data model name while that model has pending work; guarded by its
     * own monitor.
     */
    private Map<String, ConfigQueueTask>  configTaskQueueMap = new HashMap<String, ConfigQueueTask>();
    private List<ReconnectListener>       reconnectListeners   = new ArrayList<ReconnectListener>();
    private List<HttpConnectionListener>  httpConnListeners = new ArrayList<HttpConnectionListener>();
    private URL                           url;
    private URL                          baseURL;
    private GetMethod                    pollMethod;
    private int                           pollingInterval = POLLING_INTERVAL;
    private int                           pollTimeout = POLL_TIMEOUT;
    private boolean                       started;
    /**
     * Non-null only while polling is active; add, update and pollNow read null as "not connected".
     * stop and disconnect clear it.
     */
    private HttpTask                      pollTask;
    /**
     * Guards listenerMap, configMap, pollTask and started, and is held by ReconnectTask for its
     * whole request.
     */
    private Object                        lock        = new Object();
    /**
     * Request IDs of completed configuration posts waiting for the next poll to send them as
     * clearConfigIDs; guarded by the list itself.
     */
    private List<Integer>                   requestIDList = new ArrayList<Integer>();
    private boolean                       useSwing    = true;
    /**
     * Set by userUnauthorized and clientError and not reset anywhere in this class; once set, new
     * registrations fail and the stop posts are skipped.
     */
    private boolean                       clientError = false;
    private boolean                       reuseConnections = true;
    /**
     * Set when a poll fails with a socket timeout on a closed connection; cleared when a new poll
     * task starts.
     */
    private boolean                       timedOut = false;
    
    /**
     * Reads the thread count, base URL, timeout, interval and Swing setting from the context, then
     * builds the thread pool and the poll GET method. Nothing is sent until start.
     */
    public ClientUpdatePoller(ApplicationContext context, String id)
               throws ContextException 
    {
        String param = context.getParameter(MAX_THREADS_PARAM, 
                                                   "request");
        if (param == null) {
            param = context.getParameter(MAX_THREADS_PARAM, 
                                                 "application");
        }
        try {
            if (param != null) {
                maxThreads = Integer.parseInt(param);
            }
        } catch (Throwable e) {
            System.err.println("ClientUpdatePoller: invalid " + MAX_THREADS_PARAM +
                               " parameter: " + param);
        }
        threadPool = new ThreadPool("Update Poller", maxThreads);
        
        baseURL = (URL) context.getObject(URL_PARAM, "request");
        if (baseURL == null) {
            baseURL = HttpMethod.getURLBase();
            pollMethod = new GetMethod(POLL_SERVLET_PATH);
            url = pollMethod.getURL();
        } else {
            try {
                url = new URL(baseURL, POLL_SERVLET_PATH);
            } catch (MalformedURLException e) {
                throw new ContextException("BAD URL", id, "request", getClass().getName(), e);
            }
            pollMethod = new GetMethod(url);
        }
        
        Integer pollTimeoutParam = (Integer) context.getObject(POLL_TIMEOUT_PARAM,
                                                               "request");
        if (pollTimeoutParam == null) {
            try {
                // An application value that does not parse is ignored, which leaves the 30000 ms
                // default.
                String requestTimeout = context.getParameter(POLL_TIMEOUT_PARAM, 
                                                                     "application");
                if (requestTimeout != null) {
                    pollTimeoutParam = Integer.parseInt(requestTimeout);
                }
            } catch (NumberFormatException nfe) {
            }
        }
        if (pollTimeoutParam != null) {
            log("Setting the Poll timeout: " + pollTimeoutParam + " on timer");
            pollTimeout = pollTimeoutParam.intValue();
        }
        pollMethod.setTimeout(pollTimeout);

        Integer pollIntervalParam = (Integer) context.getObject(POLLING_INTERVAL_PARAM,
                                                                "request");
        if (pollIntervalParam != null) {
            pollingInterval = pollIntervalParam.intValue();
        }

        Boolean useSwingParam = (Boolean) context.getObject(USE_SWING_PARAM,
                                                            "request");
        if (useSwingParam != null) {
            useSwing = useSwingParam.booleanValue();
        }
        reuseConnections = HttpConnectionManager.getReuseConnections();
    }

    /**
     * Creates the timer thread, without starting it, and starts the pool, once. Configurations
     * already in configMap, which addDataListener keeps even when it throws "Not connected" before
     * start, are posted by a StartupTask on the calling thread while lock is held. With none
     * stored, the first addDataListener starts polling.
     */
    public void start(ApplicationContext context) throws ContextException {
        synchronized (lock) {
            if (!started) {
                started = true;
                pollTimer = new TimerThread(pollingInterval);
                threadPool.start();
                
                if (configMap.size() > 0) {
                    StartupTask task = new StartupTask(this);
                    task.run();
                }
            }
        }
    }

    public boolean isStarted() {
        return started;
    }
    
    /**
     * Under lock, it marks the poller stopped, detaches it from the connection manager, cancels
     * the timer, stops the pool and forgets every listener and configuration. It then asks the
     * server to drop all of this client's registrations, unless a client error already ended the
     * session; that request's failures are only logged.
     */
    public void stop() {
        if (debugOn()) {
            log("Stopping polling...");
        }  
        ClientConfiguration[] configList = null;
        synchronized (lock) {
            if (started) {
                started = false;
                HttpConnectionManager.removeConnectionListener(url.getHost(), 
                             url.getPort(), this);
                pollTimer.cancel();
                threadPool.stop();
                pollTask = null;
                configList = getClientConfigList();
                listenerMap.clear();
                configMap.clear();
            }
        }
        
        if (!clientError) {
            try {
                // Sent after the lock is released, so a slow server does not block threads waiting
                // on lock.
                PostMethod method = new PostMethod(new URL(url.toString() + "?stop=all"));
                method.setRequestBody(new ClientConfiguration[0]);
                method.execute();
            } catch (Throwable e) {
                if (debugOn()) {
                    log("Error unregistering clients : " + e);
                }
            }
        }
        if (debugOn()) {
            log("Polling stopped");
        }
    }
    
    /**
     * pollMethod is the PollTask's method, so this URL can include the lastResponseID and
     * clearConfigIDs query the task last set.
     */
    public URL getURL() {
        return pollMethod.getURL();
    }
    
    public URL getURLBase() {
        return baseURL;
    }
    
    /**
     * Returns <code>true</code> if the last update poll failed due to a timeout
     * @return <code>true</code> if the last update poll failed due to a timeout
     */
    public boolean isTimedOut(){
        return timedOut;
    }
    
    /**
     * Does nothing while a poll task exists. Otherwise it installs a new PollTask on the timer and
     * starts the timer thread on first use. It needs start to have created pollTimer, and its
     * callers hold lock.
     */
    protected void startPollTask() {
        if (pollTask == null) {
            timedOut = false;
            pollTask = new PollTask(this);
            pollTask.schedule();
            pollTimer.start();
        }
    }
    
    /**
     * Each listener is called under the list's lock; one that throws does not stop the rest.
     */
    private void notifyReconnectListeners() {
        ReconnectListener l;
        synchronized (reconnectListeners) {
            for (int i = 0; i < reconnectListeners.size(); i++) {
           l = reconnectListeners.get(i);
                try {
                    l.reconnected();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each listener is called under the list's lock; one that throws does not stop the rest.
     */
    private void notifyConnectionListeners(String host, 
                                           int port, 
                                           String statusText,
                                           String serverName,
                                           boolean connected)
    {
        HttpConnectionListener l;
        synchronized (httpConnListeners) {
            for (int i = 0; i < httpConnListeners.size(); i++) {
                l = httpConnListeners.get(i);
                try {
                    l.connectionStatusChange(host, port, statusText, serverName,connected);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With Swing, delivery is queued on the event thread, whose invokeLater queue keeps the order;
     * without it, the listener runs on the timer or pool thread that received the update.
     */
    private void notifyUpdateListener(ClientUpdateListener listener,
                                    ClientDataUpdate update) {
        try {
            if (useSwing) {
                SwingUtilities.invokeLater(new SwingRunnable(listener, update));
            } else {
                listener.dataUpdated(update);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Repeatedly scans the cache for exactly the next expected number, delivering it and advancing
     * the counter. For example, with the next number 5 and cached 7, 5 and 6, it delivers 5, 6 and
     * 7 and leaves the next number at 8; with only 7 cached, nothing is delivered.
     */
    private void notifyCachedUpdates(String dataModelName, ListenerEntry entry) {
        if (entry.cachedUpdates.size() > 0) {
            if (debugOn()) {
                log(dataModelName + " has cached updates, looking for seq #: " + 
                                    entry.nextUpdateSequenceNumber);
            }
            boolean found = false;
            ClientDataUpdate update;
            do {
                found = false;
                for (int i = 0; i < entry.cachedUpdates.size(); i++) {
                    update = entry.cachedUpdates.get(i);
                    if (update.getSequenceNumber() == entry.nextUpdateSequenceNumber) {
                        entry.cachedUpdates.remove(i);
                        entry.nextUpdateSequenceNumber++;
                        if (debugOn()) {
                            log(dataModelName + ": notifying cached update, seq #: " + 
                                            update.getSequenceNumber());
                        }
                        notifyUpdateListener(entry.listener, update);
                        found = true;
                        break;
                    }
                }
            } while (found);
            
            if (debugOn()) {
                log(dataModelName + ": notifyCachedUpdates done, # left: " + 
                                    entry.cachedUpdates.size());
            }
        }
    }

    /**
     * Delivers one response's updates per model under lock and the entry's own lock. An update
     * numbered at or below the expected number is delivered, and the counter becomes its number
     * plus one; one below the expected number also discards the cache, as a restart. Higher
     * numbers are cached. For example, with 3 expected, update 5 is cached, then 3 is delivered
     * and 4 is expected.
     */
    private boolean updateListeners(ClientDataUpdate[] dataList) {
        boolean moreData = false;
        synchronized (lock) {
            // A null array counts as no updates and returns false.
            for (int i = 0; dataList != null && i < dataList.length; i++) {
                ListenerEntry entry = listenerMap.get(dataList[i].getDataModelName());
                if (entry != null) {
                    synchronized (entry) {
                        ClientUpdateListener dataModel = entry.listener;
                        int seqNumber = dataList[i].getSequenceNumber();
                        if (seqNumber <= entry.nextUpdateSequenceNumber) {
                            if (seqNumber < entry.nextUpdateSequenceNumber) {
                                entry.cachedUpdates.clear();
                            }
                            entry.nextUpdateSequenceNumber = seqNumber + 1;
                            notifyUpdateListener(dataModel, dataList[i]);
                            notifyCachedUpdates(dataList[i].getDataModelName(), 
                                                entry);
                        } else {
                            entry.cachedUpdates.add(dataList[i]);
                            if (debugOn()) {
                                log("Update out of sequrnce for " + dataList[i].getDataModelName() +
                                    ", seqNumber: " + seqNumber + ", expected: " + 
                                    entry.nextUpdateSequenceNumber + ", # cachedUpdates: " + 
                                    entry.cachedUpdates.size());
                            }
                        }
                        // Only models with a registered listener can set the result, and they do
                        // so whether their update was delivered or cached.
                        if (dataList[i].hasMoreData()) {
                            if (debugOn()) {
                                log("ClientDataUpdate " + dataList[i].getDataModelName() + " has more data");
                            }
                            moreData = true;
                        }
                    }
                } else {
                    // Updates for models with no listener are dropped.
                    if (debugOn()) {
                        log("ClientUpdatePoller: No listener registered for data model " + dataList[i].getDataModelName());
                    }
                }
            }
        }
        
        return moreData;
    }
    
    /**
     * Snapshot of configMap's values in its iteration order; an empty map gives a zero-length
     * array. Callers hold lock.
     */
    private ClientConfiguration[] getClientConfigList() {
        ClientConfiguration[] configList = new ClientConfiguration[configMap.size()];
        
        Iterator<ClientConfiguration> iter = configMap.values().iterator();
        int i = 0;
        ClientConfiguration c;
        while (iter.hasNext()) {
            c = iter.next();
            configList[i++] = c;
        }
        
        return  configList;
    }
    
    /**
     * Get the next requestID.
     * @return the next request ID
     */
    public static int getNextRequestID() {
        int nextRequestID;
        synchronized (requestID) {
            nextRequestID = requestID.intValue();
            if (nextRequestID < Integer.MAX_VALUE){
                requestID.setValue(nextRequestID + 1);
            }else{
                //we're wrapping around so reset to zero
                requestID.setValue(0);
            }
        }
        return nextRequestID;
    }
    
    /**
     * Adding a listener that is already in the list, by equals, does nothing.
     */
    public void addReconnectListener(ReconnectListener l){
        synchronized(reconnectListeners){
            if(!reconnectListeners.contains(l)){
                reconnectListeners.add(l);
            }
        }
    }
    
    public void removeReconnectListener(ReconnectListener l){
        synchronized(reconnectListeners){
            reconnectListeners.remove(l);
        }
    }
    
    /**
     * Adding a listener that is already in the list, by equals, does nothing.
     */
    public void addConnectionListener(HttpConnectionListener l){
        synchronized (httpConnListeners) {
            if (!httpConnListeners.contains(l)) {
                httpConnListeners.add(l);
            }
        }
    }
    
    public void removeConnectionListener(HttpConnectionListener l){
        synchronized (httpConnListeners) {
            httpConnListeners.remove(l);
        }
    }

    /**
     * Registers the data model and sends its configuration synchronously.
     * @param dataModel    ClientUpdateListener
     * @param clientConfig    ClientConfiguration
     * @param returnData  boolean
     * @exception IOException if client is not connected to server
     * @see #addDataListener(ClientUpdateListener, ClientConfiguration) 
     */
    public ClientDataUpdate 
        addDataListenerAndWait(ClientUpdateListener dataModel, 
                               ClientConfiguration      clientConfig,
                               boolean returnData)
    	   throws IOException
    {
        return addDataListener(dataModel, clientConfig, true, returnData);
    }
    
    /**
     * Registers the data model; its configuration is sent asynchronously.
     * @param dataModel    ClientUpdateListener
     * @param clientConfig    ClientConfiguration
     * @exception IOException if client is not connected to server
     * @see #addDataListenerAndWait(ClientUpdateListener, ClientConfiguration, boolean) 
     */
    public void 
        addDataListener(ClientUpdateListener dataModel, 
                        ClientConfiguration      clientConfig)
    	   throws IOException
    {
        addDataListener(dataModel, clientConfig, false, false);
    }
    
    /**
     * Creates a model's queue job and submits it to the pool when none exists yet, then appends
     * the task. Submission happens inside the lock, so a pool thread that starts the job at once
     * waits on the map lock until the task is in the queue.
     */
    private void addToConfigQueue(ThreadTask task, String dataModelName) {
        synchronized (configTaskQueueMap) {
            ConfigQueueTask queueTask = configTaskQueueMap.get(dataModelName);
            if (queueTask == null) {
                if (debugOn()) {
                    log("Creating ConfigQueueTask for " + dataModelName);
                }
                queueTask = new ConfigQueueTask(dataModelName);   
                configTaskQueueMap.put(dataModelName, queueTask);
                threadPool.addToQueue(queueTask);
            }
            if (debugOn()) {
                log("Adding to ConfigQueueTask for " + dataModelName);
            }
            queueTask.enqueue(task);
        }
    }
    
    /**
     * 
     * @param dataModel    ClientUpdateListener
     * @param clientConfig    ClientConfiguration
     * @param waitForResponse  boolean
     * @param returnData       boolean
     * @exception IOException if client is not connected to server
     */
    private ClientDataUpdate 
        addDataListener(ClientUpdateListener dataModel, 
                        ClientConfiguration      clientConfig,
                        boolean              waitForResponse,
                        boolean              returnData)
    	   throws IOException
    {
        // After a 401 or 402 client error, no registration is attempted.
        if (clientError) {
            throw new IOException("Client error");
        }
        if (dataModel == null || clientConfig == null ) {
            throw new IllegalArgumentException(
              "Null input: " + (dataModel == null ? "dataModel" : "clientConfig"));
        }
        ClientDataUpdate update                     = null;
        SetConfigTask    configTask             = null;
        synchronized(lock) {
            String dataModelName = clientConfig.getDataModelName();
            // Only the first registration for a model name does anything; a repeat call for a
            // registered name sends nothing, keeps the old listener and returns null.
            if (listenerMap.get(dataModelName) == null) {
                // The very first listener is allowed even without a poll task, because its
                // registration is what starts polling.
                boolean firstListener = listenerMap.size() == 0;
                listenerMap.put(dataModelName, new ListenerEntry(dataModel));
                configMap.put(dataModelName, clientConfig);
                // The entries are added before this check and stay when it throws, so the model is
                // still registered later by the StartupTask in start or by the next ReconnectTask,
                // which posts every stored configuration.
                if (!started || (!firstListener && pollTask == null)) {
                    if (debugOn()) {
                        log("Not connected - can't registering new client " + 
                                            dataModelName);
                    }
                    throw new IOException("Not connected");
                }
                if (debugOn()) {
                    log("Registering new client " + dataModelName);
                }
                // When the caller wants data back, the updates are kept in response instead of
                // going to the listeners.
                configTask = new SetConfigTask(this, 
                                               clientConfig, 
                                               !returnData);
                // A body that could not be written undoes the map entries before the error is
                // rethrown.
                if (!configTask.valid) {
                    listenerMap.remove(dataModelName);
                    configMap.remove(dataModelName);
                    throw configTask.error;
                }
                if (!waitForResponse) {
                    addToConfigQueue(configTask, dataModelName);
                }
                // Starts polling on the first registration; with a poll task already running, this
                // does nothing.
                startPollTask();
            }
        }
            
        if ((configTask != null) && waitForResponse) {
            if (debugOn()) {
                    log("Sending synchronous " + configTask);
                }
            // Sent on the caller's thread after lock is released, bypassing the model's queue;
            // only the first update of the answer is returned, and only when asked.
            configTask.run();
            if (configTask.error != null) {
                throw configTask.error;
            } else {
                if (returnData &&
                    configTask.response != null && 
                    configTask.response.length > 0) 
                {
                    update = configTask.response[0];
                }
            }
        }
        return update;
    }
    
    /**
     * Forgets the model and posts a "?stop=t" request for its configuration. While started, the
     * request joins the model's queue so it follows that model's pending config tasks; otherwise
     * it runs on the caller's thread after lock is released. An unknown name or a client error
     * sends nothing.
     */
    public void removeDataListener(ClientUpdateListener  dataModel,
                                   String                dataModelName)
    {
        if (dataModel == null || dataModelName == null) {
            throw new IllegalArgumentException(
              "Null input: " + (dataModel == null ? "dataModel" : "dataModelName"));
        }
        if (debugOn()) {
            log("Unregistering client: " + dataModelName);
        }
        ClientConfiguration clientConfig = null;
        UnregisterTask task = null;
        synchronized(lock) {
            listenerMap.remove(dataModelName);
            clientConfig = configMap.remove(dataModelName);
            
            if (clientConfig != null  && !clientError) {
                try {
                    PostMethod method = new PostMethod(new URL(url.toString() + "?stop=t"));
                    method.setRequestBody(new ClientConfiguration[] {clientConfig});
                    task = new UnregisterTask(method, dataModelName);
                    if (started) {
                        addToConfigQueue(task, dataModelName);
                        // Clearing task keeps the queued request from also being run directly
                        // below.
                        task = null;
                    }
                } catch (Throwable e) {
                    if (debugOn()) {
                        log("Error unregistering client : " + e);
                    }
                } 
            }
        }
        
        if (task != null) {
            task.performTask();
        }
    }

    /**
     * 
     * 
     * @param updateConfig the configuration to merge with the previous registered config
     * @param returnData if the first update of the response should be returned
     * @throws IOException if the update config was inconsistant*/
    public ClientDataUpdate updateConfigurationAndWait(ClientConfiguration updateConfig, 
                                                       boolean returnData)
    		throws IOException
    {
        return updateConfiguration(updateConfig, true, returnData);
                            	   
    }

    /**
     * 
     * 
     * @param updateConfig
     * @throws IOException   if the update configuration was inconsistant
     */
    public void updateConfiguration(ClientConfiguration updateConfig)
    		throws IOException
    {
        updateConfiguration(updateConfig, false, false);
    }
    
    /**
     * 
     * 
     * @param updateConfig
     * @throws IOException   if the update configuration was inconsistant
     * @param waitForResponse if the caller should block waiting for a response from the server.
     * @param returnData if the first update of the response should be returned
     */
    private ClientDataUpdate updateConfiguration(ClientConfiguration updateConfig, boolean waitForResponse, boolean returnData)
    		throws IOException
    {
        ClientConfiguration config;
        if (updateConfig == null ) {
            throw new IllegalArgumentException(
              "Null input: updateConfig ");
        }
        ClientDataUpdate update = null; 
        String dataModelName = null;
        SetConfigTask configTask = null;
        synchronized (lock) {
            dataModelName = updateConfig.getDataModelName();
            if (debugOn()) {
                log("Updating config for client " + dataModelName);
            }
            // The stored configuration is merged in place before the connection check, so the
            // merge sticks even when "Not connected" is thrown; reconnects then post the merged
            // result. An unknown model name does nothing and returns null.
            config = configMap.get(dataModelName);
            if (config != null) {
                config.merge(updateConfig);
                if (debugOn()) {
                    log("Merged config : " + config );
                }

                if (pollTask == null) {
                    if (debugOn()) {
                        log("Not connected - can't updating config for client " + 
                                            dataModelName);
                    }
                    throw new IOException("Not connected");
                }
                
	            // The post carries only updateConfig, not the merged configuration; data is
	            // returned to the caller instead of the listeners when returnData is set.
	            configTask = new SetConfigTask(this, updateConfig,!returnData);
                if (!configTask.valid) {
                    throw configTask.error;
                }
                // An update joins an existing queue so it follows a pending registration for the
                // same model; without one, it goes straight to the pool and runs in no fixed order
                // against later queue jobs.
                if (!waitForResponse) {
                    boolean queued = false;
                    synchronized (configTaskQueueMap) {
                        ConfigQueueTask queueTask = 
                                    configTaskQueueMap.get(dataModelName);
                        if (queueTask != null) {
                            if(debugOn()){
                                log("Adding to ConfigQueueTask for " + dataModelName);
                            }
                            queueTask.enqueue(configTask);
                            queued = true;
                        }
                    }
                    if(!queued){
                        configTask.schedule();
                    }
                }
            }
        }
        if(configTask != null && waitForResponse){
            if(debugOn()){
                log("Sending synchronous " + configTask);
            }
            // Runs on the caller's thread after lock is released; an IOException stored by the
            // task is rethrown here.
            configTask.run();
            if(configTask.error != null){
                throw configTask.error;
            }else if(returnData && configTask.response != null && configTask.response.length > 0) {
                update = configTask.response[0];
            }
        }
        if(debugOn()){
            log("Done updating config for client " + dataModelName);
        }
        return update;
    }
    
    /**
     * Has effect only while polling: the timer fires the poll at once and then four more times at
     * one-second intervals.
     */
    public void pollNow() {
        if(debugOn()){
            log("In pollNow");
        }
        synchronized(lock){
            if(pollTask != null){
                pollTimer.pollNow();
            }
        }
    }
    
    /**
     * The flag is set before stop so that stop skips its "?stop=all" request; the fatal message is
     * shown only in Swing mode.
     */
    protected void clientError(String error) {
        clientError = true;
        stop();
        if (useSwing) {
            ClientAppBase.fatalError(formatError(error));
        }
    }

    /**
     * The flag is set before stop so that stop skips its "?stop=all" request; the unauthorized
     * notice is shown only in Swing mode.
     */
    protected void userUnauthorized() {
        clientError = true;
        stop();
        if (useSwing) {
            ClientAppBase.userUnauthorized();
        }
    }

    /**
     * Formats an "@"-separated error: the first token is the resource key,
     * the rest are its arguments.
     */
    private static String formatError(String error) {
        String code = null;
        // For "KEY@a@b", the code is "KEY" and the arguments array is ["a", "b", null], because it
        // is sized by all three tokens, the key included.
        StringTokenizer st = new StringTokenizer(error, "@");
        Object[] objs = new Object[st.countTokens()];
        int index = 0;
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (code == null) {
                code = s;
            } else {
                objs[index++] = s;
            }
        }
        return ResourceManager.formatString(ClientUpdatePoller.class, code, objs, null);
    }

    /**
     * Called by PollTask on a lost connection and by ReconnectTask on success. A disconnect stops
     * the pool, clears pollTask so new work is refused, clears the role cache and puts a
     * ReconnectTask on the timer. Connection listeners are notified in both cases, after lock is
     * released.
     */
    public void connectionStatusChange(String host, 
                                       int    port, 
                                       String statusText,
                                       String serverName,
                                       boolean connected)
    {
        if (debugOn()) {
            log("connectionStatusChange: " + host + ":" + port + ", " +
                 serverName + ", " + statusText + ", " + connected);
        }
        
        synchronized (lock) {
            try {
                if (!connected) {
                    threadPool.stop();
                    pollTask = null;
                    ClientApplicationContext.clearRoleCache();
                    ReconnectTask task = new ReconnectTask(this);
                    task.schedule();
                }
            } catch (Throwable e) { 
                e.printStackTrace(); 
            }
        }
        notifyConnectionListeners(host, port, statusText, serverName, connected);
    }
    
    /**
     * Reports whether the poll method's current connection is open.
     */
    public boolean isConnected() {
        return pollMethod.isConnectionOpen();
    }
    
    public String isUserLicensedFor(String[] licenses){
        return isUserLicensedFor(licenses, null);
    }
    
    /**
     * Returns null when the user holds a license and otherwise a display message. The request is
     * posted to "common/isLicensedFor" under baseURL on a dedicated connection, which is closed in
     * finally.
     */
    public String isUserLicensedFor(String[] licenses, String userName) {
        String returnError = null;
        HttpConnection conn = null;
        try {
	        GetLicensesRequest licReq       = new GetLicensesRequest(licenses, userName);
	        GenericRequest genReq  		    = new GenericRequest("", 0L,licReq);
            conn = HttpConnectionManager.getNewConnection(url);
            PostMethod postMethod = new PostMethod(new URL(baseURL,"common/isLicensedFor"));
            postMethod.setRequestBody(genReq);
            int status = postMethod.execute(conn);
            GetLicensesResponse glRes = null;

    		if (status == 200) {
    			glRes = (GetLicensesResponse) Compressor.decompress(
    					 postMethod.getResponseBodyAsStream(), false);
    		}
    		if(null != glRes) {
    		    // The server answered 200 with a non-NONE error code; the resource for that code
    		    // is formatted with the user name.
    		    if(PollerError.NONE != glRes.getErrorCode()) {
    		        returnError = ResourceManager.formatString(glRes.getErrorCode().getResourceKey(), 
    		                new Object[] {userName});
    		    }
    		} else {
    			if (status == 402) {
    			    String statusText = URLDecoder.decode(postMethod.getStatusText(), "UTF-8");
    			    if(PollerError.NO_VALID_LICENSES.getErrorKey().equals(statusText)) {
    			        // Joins the licenses as a readable list: ["A", "B", "C"] gives "A, B or
    			        // C", and ["A"] gives just "A".
    			        String rolesStr = licenses[0];
    			        for(int i = 1; i < licenses.length - 1; i++){
    			            rolesStr += ", " + licenses[i];
    			        }
    			        if(licenses.length - 1 > 0){
    			            rolesStr += " or " + licenses[licenses.length - 1];
    			        }
    			        returnError = ResourceManager.formatString(ThreePanelConsoleView.class , "noLicense", 
    			                                                   new Object[] {rolesStr}, null);
    			    } else {
    			        // A 402 with any other key is treated as an "@"-separated key and
    			        // arguments.
    			        returnError = formatError(statusText);
    			    }
                } else if (status == 406) {
                    returnError = ResourceManager.formatString(PollerError.SESSION_USER_MISMATCH.getResourceKey(),
                                                               new Object[]{userName});
                } else {
    			    returnError = HttpUtils.getErrorText(null,status);
    			}
    		}
        } catch (Throwable e) {
        	returnError = HttpUtils.getExceptionText(e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return returnError;
    }
    
    /**
     * Diagnostic dump of registered listeners, configurations, listener classes, queued config
     * tasks and request IDs that have not been cleared yet.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(1000);
        buf.append("Registered Listeners:\n");
        Iterator<Map.Entry<String, ListenerEntry>> iterLisnr = listenerMap.entrySet().iterator();
        while (iterLisnr.hasNext()) {
            Map.Entry<String, ListenerEntry> e = iterLisnr.next();
            buf.append( "\n  ");
            buf.append( e.getKey());
            buf.append( ": ");
            buf.append( e.getValue());
        }
        
        buf.append( "\n\nRegistered Configurations:\n");
        Iterator<Map.Entry<String, ClientConfiguration>> iterConf = configMap.entrySet().iterator();
        while (iterConf.hasNext()) {
            Map.Entry<String, ClientConfiguration> e = iterConf.next();
            buf.append( "\n  ");
            buf.append( e.getKey());
            buf.append( ": ");
            buf.append( e.getValue());
        }
        
        buf.append( "\n\nReconnect Listeners:\n");
        for (int i = 0; i < reconnectListeners.size(); i++){
            buf.append( "\n  ");
            buf.append( ((reconnectListeners.get(i))).getClass());
        }
        
        buf.append( "\n\nHTTP Connection Listeners:\n");
        for (int i = 0; i < httpConnListeners.size(); i++){
            buf.append( "\n  ");
            buf.append( ((httpConnListeners.get(i))).getClass());
        }
        
        buf.append( "\n\nQueued Registration Tasks:\n");
        Iterator<Map.Entry<String, ConfigQueueTask>> iterTask = configTaskQueueMap.entrySet().iterator();
        while (iterTask.hasNext()) {
            Map.Entry<String, ConfigQueueTask> e = iterTask.next();
            buf.append( "\n  ");
            buf.append( e.getKey());
            buf.append( ": ");
            ConfigQueueTask queueTask = e.getValue();
            buf.append( queueTask.getQueuedTasks());
        }
        
        buf.append( "\n\nRequest ID List: " + requestIDList);
        
        return buf.toString();
    }
    
    /**
     * True only when some DebugLog level is compiled in and the "Poller" module is switched on;
     * callers check it before building log text.
     */
    protected final boolean debugOn() {
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) &&
                DebugLog.debugOn(DEBUG_MODULE_NAME);
    }
    
    protected final void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, text);
    }
}
