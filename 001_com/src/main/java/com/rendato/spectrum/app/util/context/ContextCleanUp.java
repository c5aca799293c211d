package com.rendato.spectrum.app.util.context;

import java.util.Date;

/**
 * Context objects that are removed from their context by ContextCleanUpManager once they have
 * gone unused for the cleanup delay.
 */
public interface ContextCleanUp extends ContextObject {

  /**
   * Time of the last use, or null for an object that must never be removed.
   */
  public Date getLastAccessTime();

  /**
   * Records now as the time of the last use.
   */
  public void setLastAccessTime();
}
