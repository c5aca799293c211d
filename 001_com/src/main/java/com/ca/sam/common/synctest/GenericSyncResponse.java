/*
 * Holds the outcome of one sync test item: the id of the item it answers, a completion state, a
 * result and a free-text comment, all changeable through setters. It implements SyncResponse, and
 * ModelSyncResponse extends it with query results.
 */
package com.ca.sam.common.synctest;

public class GenericSyncResponse implements SyncResponse
  {
  private static final long serialVersionUID = 3200L;

  private int itemId;
  private COMPLETION completed;
  private RESULT result;
  private String comment;

  /**
   * Starts a response with both enums at NONE and an empty comment, so a caller fills in the
   * outcome later through the setters.
   */
  public GenericSyncResponse(int id)
    {
    this(id, COMPLETION.NONE, RESULT.NONE, "");
    }

  public GenericSyncResponse(int id, COMPLETION completion, RESULT result, String comment)
    {
    setItemId(id);
    setCompleted(completion);
    setResult(result);
    setComment(comment);
    }

  @Override // SyncTestMessageItem
  public int getItemId()
    {
    return itemId;
    }

  public void setItemId(int itemID)
    {
    this.itemId = itemID;
    }

  @Override // SyncResponse
  public COMPLETION getCompleted()
    {
    return completed;
    }

  public void setCompleted(COMPLETION completed)
    {
    this.completed = completed;
    }

  @Override // SyncResponse
  public RESULT getResult()
    {
    return result;
    }

  public void setResult(RESULT result)
    {
    this.result = result;
    }

  @Override // SyncResponse
  public String getComment()
    {
    return comment;
    }

  public void setComment(String comment)
    {
    this.comment = comment;
    }

  /**
   * Prints the class name, the identity hash in hex and each field; String.valueOf renders a field
   * left at null as the text null instead of throwing.
   */
  public String toString()
    {
    StringBuilder buf = new StringBuilder();
    buf.append(getClass().getSimpleName()).append(" 0x" + Integer.toHexString(System.identityHashCode(this))).append(" ::").append(", responseID = " + String.valueOf(itemId)).append(", completed = " + String.valueOf(completed)).append(", result = " + String.valueOf(result)).append(", comment = " + String.valueOf(comment));
    return buf.toString();
    }

  } // public class GenericSyncResponse
