/*
 * Holds one escalation action history entry and links it to an action, a policy, a CI and an
 * alert. The entry also keeps completion and retry times, a success flag and a message. Every
 * field is filled through its setter after construction. hashCode and equals then base identity on
 * the stored values, and toString dumps the ids, the action, the policy, the dates, the flag and
 * the message.
 */
package com.ca.sam.common.escalation;

import com.ca.sam.manager.hibernate.Alert;
import com.ca.sam.manager.hibernate.CI;

import java.io.Serializable;
import java.util.Date;

public class ActionHistoryLink  implements Serializable{

  private static final long serialVersionUID = 1L;
  
  /**
   * The numeric ids sit beside the object references ci and alert. Nothing here keeps an id in
   * step with its object, so each must be set separately.
   */
  private long actionID, escalationID, ciId, alertID;
  private EscalationAction escAction;
  private EscalationPolicy escPolicy;
  private CI ci;
  private Alert alert;
  private Date completedTime, retryTime;
  private boolean succeeded;
  private String message;
  
  
   /* Getters and setters for the private vars on the above
    */
  public long getActionID() {
      return (actionID);
  }
 
  public void setActionID(long id) {
      actionID = id;
  }

  public long getEscalationID() {
      return (escalationID);
  }
 
  public void setEscalationID(long id) {
      escalationID = id;
  }

  public void setCiId(long id) {
      ciId = id;
  }
 
  public long getCiId() {
      return (ciId);
  }

  public void setAlertID(long id) {
      alertID = id;
  }
 
  public long getAlertID() {
      return (alertID);
  }

  public EscalationAction getEscAction(){
    return escAction;
  }

  public void setEscAction(EscalationAction escAction) {
    this.escAction = escAction;
  }

  public EscalationPolicy getEscPolicy(){
    return escPolicy;
  }

  public void setEscPolicy(EscalationPolicy escPolicy) {
    this.escPolicy = escPolicy;
  }

  public CI getCi(){
    return ci;
  }

  public void setCi(CI ci) {
    this.ci = ci;
  }

  public Alert getAlert(){
    return alert;
  }

  public void setAlert(Alert alert) {
    this.alert = alert;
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
	 * Each Date is printed as text and also as epoch milliseconds in parentheses, with null shown
	 * when it is unset; the ci and alert objects are left out.
	 */
	public String toString() {
	  return("ActionHistoryLink:\n" +
	         "  actionID:    "+actionID+"\n"+
	         "  escalationID:"+escalationID+"\n"+
	         "  ciId:        "+ciId+"\n"+
	         "  alertID:     "+alertID+"\n"+
	         "  escAction    "+escAction+"\n"+
	         "  escPolicy    "+escPolicy+"\n"+
	         "  completedTime: "+completedTime+" ("+(completedTime == null ? null : completedTime.getTime())+")\n"+
	         "  retryTime:     "+retryTime+" ("+(retryTime == null ? null : retryTime.getTime())+")\n"+
	         "  succeeded:     "+succeeded+"\n"+
	         "  message:       "+message);
	}


  /**
   * Sums the low 32 bits of each id with the hashes of ci, alert and message; the sum may wrap on
   * overflow. String.valueOf turns a null message into the text "null", so a null message hashes
   * like that string. For example, ids 1, 2, 3 and 4 with null ci and alert give 10 plus the hash
   * of "null". Every field used here is also compared in equals, so equal objects hash alike.
   */
  public int hashCode()
  {
    return(
         (int)actionID
        +(int)escalationID
        +(int)ciId
        +(int)alertID
        +(ci == null ? 0 : ci.hashCode())
        +(alert == null ? 0 : alert.hashCode())
        +String.valueOf(message).hashCode()
      );
  }


  /**
   * Compares two values and tolerates null: two nulls are equal, a null and a non-null are not,
   * and otherwise the first object's equals decides.
   */
  private static boolean isEqual(Object obj1, Object obj2)
  {
    return(obj1 == null ? obj2 == null : obj1.equals(obj2));
  }


  public boolean equals(Object obj)
  {
    // Anything that is not an ActionHistoryLink, null included, is unequal, since instanceof is
    // false for null.
    if (obj instanceof ActionHistoryLink)
    {
      ActionHistoryLink that = (ActionHistoryLink)obj;

      // The long and boolean fields are autoboxed to Long and Boolean to reach isEqual, which then
      // compares them by value. Every field takes part, including escAction, escPolicy and both
      // dates, which hashCode leaves out.
      return(isEqual(this.actionID, that.actionID)
        && isEqual(this.escalationID, that.escalationID)
        && isEqual(this.ciId, that.ciId)
        && isEqual(this.alertID, that.alertID)
        && isEqual(this.escAction, that.escAction)
        && isEqual(this.escPolicy, that.escPolicy)
        && isEqual(this.ci, that.ci)
        && isEqual(this.alert, that.alert)
        && isEqual(this.completedTime, that.completedTime)
        && isEqual(this.retryTime, that.retryTime)
	&& isEqual(this.succeeded, that.succeeded)
	&& isEqual(this.message, that.message)
	);
    }

    return(false);
  }

}
