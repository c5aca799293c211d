package com.ca.sam.common.synctest;

import java.util.ArrayList;
import java.util.List;

/**
 * The sync test requests the console posts to topo/getSyncTest, answered by a
 * SyncTestResponseMessage of the same id.
 */
public class SyncTestRequestMessage extends SyncTestMessage
  {
  private static final long serialVersionUID = 3200L;

  /**
   * Requests keep the order they were added in.
   */
  List<SyncRequest> requests = new ArrayList<SyncRequest>();

  public SyncTestRequestMessage(int id)
    {
    super(id);
    }

  public List<SyncRequest> getRequests()
    {
    return requests;
    }

  public void addRequest(SyncRequest request)
    {
    this.requests.add(request);
    }

  } // public class SyncTestRequestMessage
