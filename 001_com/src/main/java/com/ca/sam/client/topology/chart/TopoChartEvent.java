package com.ca.sam.client.topology.chart;

/**
 * Topology Chart Event.
 **/
public class TopoChartEvent
{
    //===========================================================================
    /**
     * Event ID
     */
    //===========================================================================
    public enum EventID
    {
        CHART_CHANGED,
        /* Mouse event for opening the chart for the graph edge */
        EDGE_OPEN_REQ,
        /* Event is triggered when chart node gets selected */
        NODE_SELECTED,
        /* Mouse event for opening the chart for the graph node */
        NODE_OPEN_REQ
    }

    /**
     * All fields are set once in the constructor and have no setters.
     */
    private EventID m_eventID;
    private Object m_eventSource;
    private Object m_objID;
    private int m_clickCount;

    //===========================================================================
    /**
     * Constructor
     *
     * @param eventID        -- Event ID
     * @param source         -- event source
     * @param chartObjectID  -- AttributeID of an object that's involved in the event
     * @param nClicks        -- number of clicks
     */
    //===========================================================================
    public TopoChartEvent( EventID eventID, Object source, Object chartObjectID, int nClicks )
    {
        m_eventID = eventID;
        m_eventSource = source;
        m_objID = chartObjectID;
        m_clickCount = nClicks;
    }

    //===========================================================================
    /**
     * Constructor
     *
     * @param eventId -- Event ID
     * @param source  -- event source
     * @param objID  -- AttributeID of an object that's involved in the event
     */
    //===========================================================================
    public TopoChartEvent( EventID eventId, Object source, Object objID )
    {
        // Events built without a click count report 0 clicks.
        this( eventId, source, objID, 0 );
    }

    //===========================================================================
    /**
     * Constructor
     *
     * @param eventId  -- Event ID
     * @param source   -- event source
     */
    //===========================================================================
    public TopoChartEvent( EventID eventId, Object source )
    {
        // The object ID here is the boxed Integer 0, not null, so getChartObjectID never returns
        // null for events built this way.
        this( eventId, source, 0 );
    }

    //===========================================================================
    /**
     * @return event ID
     */
    //===========================================================================
    public EventID getEventID()
    {
        return m_eventID;
    }

    //===========================================================================
    /**
     * @return event source
     */
    //===========================================================================
    public Object getEventSource()
    {
        return m_eventSource;
    }

    //===========================================================================
    /**
     * @return AttributeID for the chart object associated with this event
     */
    //===========================================================================
    public Object getChartObjectID()
    {
        return m_objID;
    }

    //===========================================================================
    /**
     * @return number of clicks
     */
    //===========================================================================
    public int getClickCount()
    {
        // Only the four-argument constructor can set a nonzero value.
        return m_clickCount;
    }
}
