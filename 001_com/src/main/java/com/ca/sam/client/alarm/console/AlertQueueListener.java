package com.ca.sam.client.alarm.console;

import com.ca.sam.common.queue.AlertQueue;

/**
 * Classes may implement this interface to be called when alert queues are
 * created, destroyed, or altered.
 * 
 */
public interface AlertQueueListener {

    /**
     * Called when an alert queue has been created.
     * 
     * 
     * @param queue
     *            The queue that was created.
     */
    public void queueCreated(AlertQueue queue);
    
    
    /**
     * Called when an alert queue has been deleted.
     * 
     * 
     * @param queue
     *            The queue that was deleted.
     */
    public void queueDestroyed(AlertQueue queue);

    
    /**
     * Called when an alert queue has been altered.
     * 
     * 
     * @param queue
     *           The queue that was changed.
     */
    public void queueChanged(AlertQueue queue);

}
