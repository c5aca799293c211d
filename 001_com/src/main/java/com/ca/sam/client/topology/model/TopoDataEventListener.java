package com.ca.sam.client.topology.model;

/**
 *
 * Callback interface for topology data events fired by the client-side "topology data model".
 */
public interface TopoDataEventListener
{
   // event callback receiver
   public void onTopoDataEvent(TopoDataEvent event);
}
