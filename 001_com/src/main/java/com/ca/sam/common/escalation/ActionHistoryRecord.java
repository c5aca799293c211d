/*
 * Serializable display form of an action history entry that keeps names and descriptions as
 * Strings rather than ids and entity objects. It also holds completion and retry times, a success
 * flag and a message. Fields are filled only through setters and read back through getters. No
 * equals or hashCode is defined, so instances compare by identity.
 */
package com.ca.sam.common.escalation;

import java.io.Serializable;
import java.util.Date;

public class ActionHistoryRecord  implements Serializable{

  private static final long serialVersionUID = 1L;
  
  /**
   * Every String field starts null until it is set, and toString then prints it as "null".
   */
  private String actionName, policyName, ciName, alarmDesc, message;
  private Date completedTime, retryTime;
  private boolean succeeded;

  
   /* Getters and setters for the private vars on the above
    */
  public String getActionName() {
      return (actionName);
  }
 
  public void setActionName(String s) {
      actionName = s;
  }

  public String getPolicyName() {
      return (policyName);
  }
 
  public void setPolicyName(String s) {
      policyName = s;
  }

  public String getCiName() {
      return (ciName);
  }
 
  public void setCiName(String s) {
      ciName = s;
  }

  public String getAlarmDesc() {
      return (alarmDesc);
  }
 
  public void setAlarmDesc(String s) {
      alarmDesc = s;
  }

  public void setCompletedTime(Date d) {
      completedTime = d;
  }
 
  public Date getCompletedTime() {
      return(completedTime);
  }

  public void setRetryTime(Date d) {
      retryTime = d;
  }
 
  public Date getRetryTime() {
      return(retryTime);
  }

  public void setSucceeded(boolean b) {
      succeeded = b;
  }
 
  public boolean getSucceeded() {
      return(succeeded);
  }

  public void setMessage(String s) {
      message = s;
  }
 
  public String getMessage() {
      return(message);
  }

	/**
	 * Dates appear both as text and as epoch milliseconds, with null shown for an unset date.
	 */
	public String toString() {
	  return("ActionHistoryRecord:\n" +
	         "  actionName:    "+actionName+"\n"+
	         "  policyName:    "+policyName+"\n"+
	         "  ciName:        "+ciName+"\n"+
	         "  alarmDesc:     "+alarmDesc+"\n"+
	         "  completedTime: "+completedTime+" ("+(completedTime == null ? null : completedTime.getTime())+")\n"+
	         "  retryTime: "+retryTime+" ("+(retryTime == null ? null : retryTime.getTime())+")\n"+
	         "  succeeded:     "+succeeded+"\n"+
	         "  message:       "+message);
	}

}
