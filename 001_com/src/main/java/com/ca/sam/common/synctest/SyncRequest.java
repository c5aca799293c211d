/*
 * Serializable sync test request that targets a named data model, with its action, result-detail
 * and closure options.
 */
package com.ca.sam.common.synctest;

public interface SyncRequest extends SyncTestMessageItem
   {
  public enum ACTION
    {
    NONE,
    TEST,
    PING,
    COUNT,
    IDS,
    CRC,
    SYNC
    }

  public enum RES_DETAIL
    {
    ALL_RESULTS,
    DIFFS_ONLY
    }

  public enum CLOSURE
    {
    REQ,
    RES,
    ALL
    }

  public String getDataModelName();
  } // public interface SyncRequest
