package com.ca.sam.client.event;

import com.ca.sam.client.event.console.TimeRangeHolder;
import com.ca.sam.common.event.EventConnectorRecord;

import java.util.List;

/**
 * The EventScopeProvider is an interface used to query scope parameters: connectors, time range and source type.
 *
 */
public interface EventScopeProvider
{
    public List<EventConnectorRecord> getConnectorRecordList();
    public TimeRangeHolder getTimeRangeHolder();
    /**
     * Passing true requests the raw source; getSourceType reports the current choice.
     */
    public void setSourceType(boolean rawSource);
    public void selectSource();
    public String getSourceType();
}
