/*
 * Serializable message item identified by an int id.
 */
package com.ca.sam.common.synctest;

import java.io.Serializable;

public interface SyncTestMessageItem extends Serializable
  {
  public int getItemId();
  }
