package com.rendato.spectrum.app.topo.client.details;

import java.util.HashMap;

/**
 * This class provides a mechanism for issuing simple messages that
 * will be processed by a configured listener. A bus instance is created and
 * initialized when a container view is initialized. All views that comprise
 * the container will have access to the bus container instance.
 * <p>
 * This class is not thread safe.
 */
public class ViewBus {
    /**
     * Keyed by each listener's registration ID. Adding a second listener with the same ID replaces
     * the first, so one ID reaches only one listener.
     */
    private HashMap listenerMap = new HashMap();

    /**
     * Package constructor
     */
    ViewBus() {
    }

    /**
     * Add a listener. The listener will receive messages sent via this class.
     * This class will retain a reference to the listener. If the listener
     * implements the Disposable interface, then caller should use caution to
     * ensure that the method {@link Disposable.dispose} is not invoked or if
     * done, this method be called after invoking dispose.
     *
     * @param l The listener instance.
     */
    void addViewBusListener(ViewBusListener l) {
        // Null listeners and listeners that report a null ID are dropped without notice, and they
        // never receive messages.
        if (l != null) {
            String id = l.getBusRegistrationID();
            if (id != null) {
                listenerMap.put(id, l);
            }
        }
    }

    /**
     * Removes every registration. Until listeners are added again, every sendMessage call returns
     * null.
     */
    void clear() {
        listenerMap.clear();
    }

    /**
     * Send a standard message.
     *
     * @param id  The listener id.
     * @param msg The message that will be sent.
     * @return The listener's response, or <code>null</code> if no listener
     *         is registered under the id.
     */
    public Object sendMessage(String id, ViewBusMessage msg) {
        Object rsp = null;
        // An unknown ID gives null, the same result as a listener that answers null.
        ViewBusListener l = (ViewBusListener) listenerMap.get(id);
        if (l != null) {
            rsp = l.onBusMessage(msg);
        }
        return rsp;
    }
}
