package com.rendato.spectrum.app.web.model;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.IdentitySet;
import com.rendato.util.Lock;
import com.rendato.util.log.ErrorLog;

import edu.umd.cs.findbugs.annotations.CleanupObligation;
import edu.umd.cs.findbugs.annotations.CreatesObligation;
import edu.umd.cs.findbugs.annotations.DischargesObligation;

import java.util.Set;

/**
 * This class contains an abstraction for a data model. The extending class must
 * implement getUpdate(), which produces a data model update that will be sent
 * to the client. The constructor must do any startup tasks needed. Each data
 * model class needs an attribute name, that scope is used for naming
 * conventions. A new attribute name is usually similar to the application scope,
 * without the name Application. Therefore Monitor Point data
 * models use attribute name MonitorPoint. The application scope (which controls
 * lifetime) for Monitor Point data models is AttributeScopeMonitorPoint.
 * Naming convention is to have no spaces. Data models should have a stop method
 * which will destroy any resources (e.g. data object(s) served by provider) and
 * remove all registered clients.
 * Conventions are:
 * - BackEndDataModel.ATTRIBUTE_SCOPE is the global scope name used to identify
 *   all back-end data models of the application.
 */
@CleanupObligation
public abstract class BackEndDataModel implements ContextObject {
    public final static String ATTRIBUTE_SCOPE = "global";

    /**
     * Set by start(), cleared at the beginning of stop().
     */
    protected boolean started = false;

    private Set listenerList = new IdentitySet();

    private Lock modelLock;

    /**
     * This data model class contains an abstraction for a data model. It also
     * provides some basic functionality so that each subclass doesn't have to
     * reimplement it.
     *
     * @param context app context
     * @param id context name
     * @throws com.rendato.spectrum.app.util.context.ContextException error
     */
    public BackEndDataModel(ApplicationContext context, String id)
            throws ContextException {
        // One lock per model instance, named by this class and the context name.
        modelLock = new Lock(BackEndDataModel.class, id);
    }

    /**
     * start the model.  Specialized subclasses should overwrite.
     * @param context app context
     * @exception com.rendato.spectrum.app.util.context.ContextException error
     */
    public void start(ApplicationContext context) throws ContextException {
        started = true;
    }

    // ------------------------------------------------------------------------------
    // C O N T E X T O B J E C T M E T H O D S
    //
    /**
     * determine whether the model has been started. Can be called safely before
     * destroy() to determine if this model has already been destroyed.
     * @return boolean is started
     */
    public boolean isStarted() {
        return started;
    }
    // --------------------------------------------------------------------------------

    // --------------------------------------------------------------------------------
    // M E T H O D S
    //

    /**
     * destroy all data.
     */
    protected abstract void destroy();

    /**
     * return an update.
     * @return ServerDataUpdate
     */
    protected abstract ServerDataUpdate getUpdate();

    /**
     * lock the model from multithreaded modification.
     */
    @CreatesObligation
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("OBL_UNSATISFIED_OBLIGATION")
    protected void lock() {
        // Every lock() must be paired with unlock() in a finally block; the annotations let
        // FindBugs track that pairing.
        modelLock.lock();
    }

    /**
     * unlock the model from multithreaded modification.
     */
    @DischargesObligation
    protected void unlock() {
        modelLock.unlock();
    }

    /**
     * add a new data client to the model.
     * @param dataModel model
     */
    public void addDataListener(FrontEndClientDataModel dataModel) {
        // A null listener is ignored.
        if (dataModel == null) {
            return;
        }

        try {
            // The listener is switched to queueing before it joins the list, so it is already in
            // that mode when fireDataListeners can first reach it.
            dataModel.setQueueUpdates();

            // The monitor is released before lock() is called. stop() takes the model lock and
            // then this monitor, so holding both in the other order could deadlock.
            synchronized (listenerList) {
                listenerList.add(dataModel);
            }

            ServerDataUpdate update;
            lock();
            try {
                // The update is built under the model lock; it is delivered after unlock, so
                // client processing never holds the lock.
                update = getUpdate();
            } finally {
                unlock();
            }

            dataModel.processInitialUpdate(update);
        }
        catch (Exception e) {
            // Failures are printed and never reach the caller.
            e.printStackTrace();
        }
    }

    /**
     * remove a data listener
     * @param dataModel model
     * @return boolean was removed
     */
    public boolean removeDataListener(FrontEndClientDataModel dataModel) {
        boolean removed = false;
        try {
            boolean noMore = false;
            synchronized (listenerList) {
                removed = listenerList.remove(dataModel);
                // The size is read under the same monitor as the removal, so two concurrent
                // removals cannot both miss the empty state.
                noMore = listenerList.size() == 0;
            }

            // Runs outside the monitor. It runs whenever the list is empty after the call, even if
            // dataModel was not registered.
            if (noMore) {
                handleNoListeners();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return removed;
    }

    /**
     * update the client
     * @param dataModel model
     */
    public void updateClient(FrontEndClientDataModel dataModel) {
        try {
            // Same steps as addDataListener without registering the listener. A null dataModel
            // ends in a caught NullPointerException.
            dataModel.setQueueUpdates();

            ServerDataUpdate update;
            lock();
            try {
                update = getUpdate();
            } finally {
                unlock();
            }

            dataModel.processInitialUpdate(update);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fire the listeners of the data.
     * @param update update
     */
    protected void fireDataListeners(ServerDataUpdate update) {
        // Iterates over a snapshot, so dataUpdated runs without the list monitor. A listener that
        // throws is logged and the rest are still notified.
        FrontEndClientDataModel[] listeners = getListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                try {
                    listeners[i].dataUpdated(update);
                }
                catch (Throwable e) {
                    ErrorLog.logException("", e, true); // The throwable 'e' is
                                                        // logged along with a
                                                        // stack trace.
                }
            }
        }
    }

    /**
     * get the data listeners
     * @return FrontEndClientDataModel[]
     */
    protected FrontEndClientDataModel[] getListeners() {
        FrontEndClientDataModel[] listeners;

        synchronized (listenerList) {
            // Sized and filled inside one synchronized block, so the array matches the list
            // exactly.
            listeners = new FrontEndClientDataModel[listenerList.size()];
            listenerList.toArray(listeners);
        }
        return listeners;
    }

    // copy of the ContextFactory implementation for this abstract class
    // hierarchy; the purge delay is taken in seconds and converted to
    // milliseconds before use.
    /**
     * parse an Int Param. If the parameter cannot be parsed, parseIntParam will
     * use the default and log the error.
     * Replacement method for ContextFactory.parseIntParam(...)
     * @param context context
     * @param scope scope
     * @param paramName the name of the parameter
     * @param defaultValue value to return if the context does not contain
     *            the given parameter.
     * @return int
     */
    protected int parseIntParam(ApplicationContext context, String scope,
                                String paramName, int defaultValue) {

        // A missing parameter gives the default. An unparseable value such as "" or "5s" is logged
        // and the default kept.
        int value = defaultValue;
        String param = context.getParameter(paramName, scope);
        try {

            if (param != null) {
                value = Integer.parseInt(param);
            }

        } catch (Throwable e) {

            ErrorLog.logException(getClass() + ": invalid value " + param
                    + " for init parameter " + paramName + ": ", e, false);
        }

        return value;
    }

    /**
     * stop the data model.
     */
    public void stop() {
        // Cleared first, so isStarted() is already false while the model is being torn down.
        started = false;
        lock();
        try {
            synchronized (listenerList) {
                // Listeners are dropped before destroy() without calling handleNoListeners, so
                // stopping schedules no cleanup.
                listenerList.clear();
            }

            destroy();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs even if destroy() throws, so the model lock is always released.
            unlock();
        }
    }

    /**
     * handle removal of the last listener.  Example would be cleanup at timeout
     * if no more listeners exist.
     * Specialized models should override.
     */
    protected void handleNoListeners() {}
}
