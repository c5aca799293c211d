/*
 * Carries the replies to a sync test request message: an error text and a list of SyncResponse
 * items, added one at a time or set as a whole. SyncTestUtil.sendRequest treats a non-empty error
 * text as failure and otherwise takes the first response.
 */
package com.ca.sam.common.synctest;

import java.util.ArrayList;
import java.util.List;

public class SyncTestResponseMessage extends SyncTestMessage
  {
  private static final long serialVersionUID = 3200L;

  String errorMessage;
  List<SyncResponse> responses = new ArrayList<SyncResponse>();

  public SyncTestResponseMessage(int id)
    {
    super(id);
    errorMessage = "";
    }

  public String getErrorMessage()
    {
    // A null set through setErrorMessage reads back as empty, so callers can test its length
    // without a null check.
    return null != errorMessage ? errorMessage : "";
    }

  public void setErrorMessage(String errorMessage)
    {
    this.errorMessage = errorMessage;
    }

  public List<SyncResponse> getResponses()
    {
    return responses;
    }

  public void setResponses(List<SyncResponse> responses)
    {
    this.responses = responses;
    }

  public void addResponse(SyncResponse response)
    {
    this.responses.add(response);
    }

  public String toString()
    {
    StringBuilder buf = new StringBuilder();
    buf.append(super.toString()).append(" responses[" + responses.size() + "]").append("\n");
    for (SyncResponse response : responses)
      buf.append("\n" + String.valueOf(response)).append("\n");
    return buf.toString();
    }

  } // public class SyncTestResponseMessage
