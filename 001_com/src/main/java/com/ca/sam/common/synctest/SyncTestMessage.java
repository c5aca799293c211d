package com.ca.sam.common.synctest;

import java.io.Serializable;

/**
 * A message of the sync test between console and server; the id pairs a response with its
 * request.
 */
public class SyncTestMessage implements Serializable
  {
  private static final long serialVersionUID = 3200L;

  protected int msgId;

  public SyncTestMessage(int msgId)
    {
    this.msgId = msgId;
    }

  public int getMsgId()
    {
    return msgId;
    }

  public String toString()
    {
    return getClass().getSimpleName() + " msgId=" + msgId;
    }

  } // public class SyncTestMessage
