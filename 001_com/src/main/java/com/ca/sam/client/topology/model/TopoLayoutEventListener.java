package com.ca.sam.client.topology.model;

/**
 *
 * Callback interface for topology layout events.
 */
public interface TopoLayoutEventListener
{
   // event callback receiver
   public void onTopoLayoutEvent(TopoLayoutEvent event);
}
