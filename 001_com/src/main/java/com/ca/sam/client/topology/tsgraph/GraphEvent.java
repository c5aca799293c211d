/*
 * Event value handed to graph event listeners: an event kind, the object that raised it, optional
 * extra info and a click count, all fixed at construction.
 */
package com.ca.sam.client.topology.tsgraph;

public class GraphEvent {

	//----
	// GraphEvent.GraphEventID
	//----
	public enum GraphEventID {
		GRAPH_PRELOADED,
        GRAPH_LOADED,
        GRAPH_PERSISTED,
		OBJECTS_UPDATED,
		OBJECTS_ADD_DEL_INCR,
		OBJECTS_ADD_DEL,
		EDGE_SELECTED,
		NODE_OPEN_REQ
	}

	// members
	private GraphEventID m_id;
	private Object m_source;
	private Object m_info;
	/**
	 * Number of clicks behind the event; 0 when built with the two-argument constructor.
	 */
	private int m_clickCount;


	//----
	// ctor
	//----
	public GraphEvent(GraphEventID eventID, Object eventSource, Object eventInfo, int nClicks) {
		m_id = eventID;
		m_source = eventSource;
		m_info = eventInfo;
		m_clickCount = nClicks;
	}


	public GraphEvent(GraphEventID eventID, Object eventSource) {
		// The info passed here is the boxed Integer 0, not null, so getInfo() returns 0 for these
		// events.
		this(eventID, eventSource, 0, 0);
	}

	//----
	// getSource()
	//----
	public Object getSource() { 
		return m_source; 
	}


	//----
	// getEventId()
	//----
	public GraphEventID getEventId() {
		return m_id;
	}


	//----
	// getInfo()
	//----
	public Object getInfo() {
		return m_info;
	}
	

	//----
	// getClickCount()
	//----
	public int getClickCount() {
		return m_clickCount;
	}

}
