/*
 * Serializable answer to one sync test item, reporting whether the work completed, the result it
 * reached and a comment.
 */
package com.ca.sam.common.synctest;

public interface SyncResponse extends SyncTestMessageItem
  {
  public enum COMPLETION
    {
    NONE,    // Not set
    ERROR,   // Threw error
    OK
    }

  public enum RESULT
    {
    NONE,
    ERROR,
    OK,
    FAILED,
    SAME,
    IN_REQ,
    IN_RES,
    CHANGED
    }

  public COMPLETION getCompleted();
  public RESULT getResult();
  public String getComment();
  }
