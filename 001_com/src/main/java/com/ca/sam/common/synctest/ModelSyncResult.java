/*
 * Immutable pairing of an object id with the RESULT reached for it, serialized inside a
 * ModelSyncResponse result list; toString prints the id in hex.
 */
package com.ca.sam.common.synctest;

import java.io.Serializable;

public class ModelSyncResult implements Serializable
  {
  private static final long serialVersionUID = 3200L;

  private final long id;
  private final SyncResponse.RESULT res;

  public ModelSyncResult(long id, SyncResponse.RESULT res)
    {
    this.id = id;
    this.res = res;
    }

  public long getId()
    {
    return id;
    }

  public SyncResponse.RESULT getRes()
    {
    return res;
    }

  public String toString()
    {
    return getClass().getSimpleName() + " 0x" + Integer.toHexString(System.identityHashCode(this)) + " :: id = 0x" + Long.toHexString(id) + ", res = " + String.valueOf(res);
    }

  } // public class ModelSyncResult
