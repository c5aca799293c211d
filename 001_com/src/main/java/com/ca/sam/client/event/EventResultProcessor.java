/*
 * Callback through which an EventResult is delivered to its consumer.
 */
package com.ca.sam.client.event;

import com.ca.sam.common.event.EventResult;

public interface EventResultProcessor
{
    public void processEventResult(EventResult result);
}
