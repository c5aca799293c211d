package com.rendato.spectrum.app.client.util;

/**
 * Implement to be notified of reconnects 
 * 
 */
public interface ReconnectListener
{
  /**
   * Called after a reconnect has happened
   */  
  public void reconnected();
}
