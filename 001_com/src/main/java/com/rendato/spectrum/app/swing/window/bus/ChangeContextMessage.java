package com.rendato.spectrum.app.swing.window.bus;

import java.util.EventListener;

/**
 * Message class that causes the changeContext method to be invoked on
 *  <code>Listener</code>s of the <code>WindowBus</code> broadcasting
 *  the message.
 *
 */
public class ChangeContextMessage implements WindowMessage {

    /**
     * Both fields must be non-null for fireMessage to reach a listener. The no-arg constructor
     * leaves them null until setContext is called.
     */
    private String name;
    private Object context;

    /**
     * Default constructor.
     */
    public ChangeContextMessage() {
    }

    /**
     * Constructor.
     * @param name  Type of context for which to change.
     * @param context  The object to change context for.
     */
    public ChangeContextMessage(String name, Object context) {
        this.name = name;
        this.context = context;
    }

    /**
     * Method to set the name and context before calling one of the broadcast
     *  methods in  <code>WindowBus</code>.
     * @param name  Type of context for which to change.
     * @param context  The object to change context for.
     */
    public void setContext(String name, Object context) {
        // Resetting both values here lets one instance be reused across several broadcasts.
        this.name = name;
        this.context = context;
    }

    /**
     * If the current name and context are non-null and <code>layoutManager</code>
     *  is an <code>ChangeContextListener</code>, then its changeContext method is invoked,
     *  passing it the current name and context.
     * @param layoutManager  Listener which is to receive the message.
     * @return  Return value from the <code>ChangeContextListener</code> method, if called.
     */
    public Object fireMessage(EventListener layoutManager) {
        // A null name or context, or a listener of another type, gives null. WindowBus.broadcast
        // leaves null out of its result list.
        if((this.name != null) && (this.context != null) &&
           (layoutManager instanceof ChangeContextListener)) {
            return ((ChangeContextListener)layoutManager).changeContext(this.name, this.context);
        }
        return null;
    }
}
