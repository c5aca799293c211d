/*
 * Carries public, unchecked fields: a start and an end Date, an hour count, a policy id String and
 * an untyped alarm id.
 */
package com.ca.sam.common.escalation;

import java.io.Serializable;
import java.util.Date;

public class ActionHistoryRequest  implements Serializable{

  private static final long serialVersionUID = 1L;
  
  public Date startTime;
  public Date endTime;
  public int lastNHours;  // hours
  public String policyUID;
  public Object alarmID;
}
