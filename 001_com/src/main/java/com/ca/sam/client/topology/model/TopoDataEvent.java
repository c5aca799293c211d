package com.ca.sam.client.topology.model;

/**
 *
 * Event class for "topology data events" - state changes in the topology model, forwarded to the client-side
 * topology data listeners.
 */
public class TopoDataEvent
{
   // event ID
   public enum DataEventID
   {
      LAYOUT_LOADED, MODEL_LOADED, MODEL_RESTARTED, 
      POLICIES_LOADED, NODES_ADDED, NODES_ADDED_EDGES_TO_FOLLOW,
      NODE_ATTRIBUTE_CHANGED, NODES_DELETED, NODES_PERSISTED,
      EDGES_ADDED, EDGE_ATTRIBUTE_CHANGED,
      EDGES_DELETED, EDGES_PERSISTED, LAYOUT_CREATED,
      NOT_IMPLEMENTED
   };

   private DataEventID m_eventID;

   // what produced this data event?
   private Object m_eventSource;
   
   // event payload object - transient as it will only be used in-instance
   transient private Object m_objectID;
   transient private int m_prop;
   transient private Object m_value;
   transient private Object m_hint;

   private static final long serialVersionUID = 1L;
   
   /**
    * Defaults: object ID Integer 0, property 0, value and hint null.
    */
   public TopoDataEvent( DataEventID eventID, Object source )
   {
      this( eventID, source, null );
   }

   public TopoDataEvent(
           DataEventID eventID,
           Object source,
           Object value )
   {
      // The default object ID is Integer 0, not null. Listeners that cast it to a list need an
      // event built with the full constructor.
      this( 
         eventID, source, 
         Integer.valueOf( 0 ),   
         0, 
         value, 
         null );
   }

   public TopoDataEvent(
      DataEventID eventID,
      Object source,
      Object objHandle,
      int propID,
      Object value,
      Object objHint )
   {
      this.m_eventID = eventID;
      this.m_eventSource = source;
      this.m_objectID = objHandle;
      this.m_prop = propID;
      this.m_value = value;
      this.m_hint = objHint;
   }

   public DataEventID getEventID()
   {
      return this.m_eventID;
   }
   
   public Object getSource()
   {
      return this.m_eventSource;
   }
   
   // object-specific information - object identifier, affected propID, new 
   //   value, and optional hint prop
   public Object getObjectID()
   {
      return this.m_objectID;
   }
   
   public int getPropID()
   {
      return this.m_prop;
   }
   
   public Object getValue()
   {
      return this.m_value;
   }
   
   public Object getHint()
   {
      return this.m_hint;
   }
   
   @Override
   public String toString()
   {
      // Property ID is printed in hex; the hint is not included.
      String strOut =
         super.toString() +
            ":\nevntID: " +
            this.m_eventID +
            "\nsource: " +
            this.m_eventSource +
            "\nhandle: " +
            this.m_objectID +
            "\npropID: 0x" +
            Integer.toHexString( this.m_prop ) +
            "\nvalue : " +
            this.m_value;
      
      return strOut;
   }
}
