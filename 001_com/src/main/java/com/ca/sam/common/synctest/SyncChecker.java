package com.ca.sam.common.synctest;

public interface SyncChecker
  {
  public enum SYNC_STATE
    {
    INACTIVE,                // Initial condition for all SyncCheckers
    NORMAL,                  // (GREEN)  Normal operation, no problem
    ALERT,                   // (YELLOW) Normally two in-sync readings required to return to NORMAL
    VIGILANT_START,          // (YELLOW) Starting Vigilant cycle, requires one more in-sync reading to transition to NORMAL
    VIGILANT,                // (ORANGE) Tracking one domain in-sync at a time, requires one more in-sync reading if switching to new domain to get back to NORMAL, requires two consecutive in-sync readings if started in ERROR
    REMEDIAL,                // (RED)    Failed in-sync, remedial action in progress
    ERROR;                   // (BLACK)  Server not responding or server responded with error

    /**
     * Only ERROR, REMEDIAL and VIGILANT count as problems. INACTIVE, ALERT and VIGILANT_START do
     * not, though the last two are YELLOW.
     */
    public boolean hasProblems() { return (ERROR == this || REMEDIAL == this || VIGILANT == this); }
    } // public enum SYNC_STATE

  public SYNC_STATE getSyncStatus();
  } // public interface SyncChecker
