package com.ca.sam.client.topology.model;

/**
 *
 * Event class for "layout data events" - modifications to a topology layout.
 */
public class TopoLayoutEvent
{
   // event ID
   public enum LayoutEventID
   {
      LAYOUT_LOADED, LAYOUT_CHANGED, LAYOUT_DELETED
   };

   private LayoutEventID m_eventID;

   // what produced this layout event?
   private Object m_eventSource;

   // event payload - layout handle and layout
   private long m_handle;
   private String m_strLayout;

   private static final long serialVersionUID = 1L;

   public TopoLayoutEvent(
           LayoutEventID eventID,
           Object source )
   {
      // Defaults: handle 0 and a null layout.
      this( eventID, source, 0, null );
   }

   public TopoLayoutEvent(
           LayoutEventID eventID,
           Object source,
           long lHandle,
           String strLayout )
   {
      this.m_eventID = eventID;
      this.m_eventSource = source;
      this.m_handle = lHandle;
      this.m_strLayout = strLayout;
   }

   public LayoutEventID getID()
   {
      return m_eventID;
   }

   public Object getSource()
   {
      return m_eventSource;
   }

   // layout-specific information - layout handle, and layout
   public long getHandle()
   {
      return m_handle;
   }

   public String getLayout()
   {
      return m_strLayout;
   }
}
