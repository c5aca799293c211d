/*
 * Holds one property set for an escalation action: two ids, the property set and criteria XML, a
 * DRL string, a Date and an EscalationAction reference. Ordering uses propertySetID and hashing
 * uses actionPropertyID. Equality depends on the updateReq flag. While the flag is set on either
 * side, only the two ids count; otherwise the XML text counts as well.
 */
package com.ca.sam.common.escalation;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class ActionPropertySets  implements Serializable, Comparable<ActionPropertySets>, Cloneable {

  private static final long serialVersionUID = 1L;

  private long actionPropertyID, propertySetID;
  private String propertySetXml, criteriaXml, criteriaDrlString;
  private Date drlCompiledTime;
  /**
   * Because it is transient, the EscalationAction reference is dropped on serialization and is
   * null after deserializing until setAction is called again.
   */
  private transient EscalationAction action;
  /**
   * Starts false; while it is true on this object or on the one compared, equals ignores both XML
   * fields.
   */
  private boolean updateReq = false;

  public long getActionPropertyID() {
    return actionPropertyID;
  }

  public void setActionPropertyID(long actionPropertyID) {
    this.actionPropertyID = actionPropertyID;
  }

  public long getPropertySetID() {
    return propertySetID;
  }

  public void setPropertySetID(long id) {
    this.propertySetID = id;
  }

  public String getPropertySetXml() {
    return propertySetXml;
  }

  public void setPropertySetXml(String xmlStr) {
    this.propertySetXml = xmlStr;
  }

  public String getCriteriaXml() {
    return criteriaXml;
  }

  public void setCriteriaXml(String xmlStr) {
    this.criteriaXml = xmlStr;
  }

  public String getCriteriaDrlString() {
    return criteriaDrlString;
  }

  public void setCriteriaDrlString(String drlStr) {
    criteriaDrlString = drlStr;
  }

  public Date getDrlCompiledTime() {
    return drlCompiledTime;
  }

  public void setDrlCompiledTime(Date d) {
    this.drlCompiledTime = d;
  }

  public EscalationAction getAction() {
    return action;
  }

  public void setAction(EscalationAction action) {
    this.action = action;
  }
  public boolean isUpdateReq() {
    return updateReq;
  }

  public void setUpdateReq(boolean updateReq) {
    this.updateReq = updateReq;
  }

  /**
   * Compares by propertySetID only, using explicit comparisons instead of subtraction so large
   * long values cannot overflow the int result; ids 5 and 9 give -1. Two objects with the same
   * propertySetID compare as 0 even when equals would return false.
   */
  public int compareTo(ActionPropertySets o) {

    return propertySetID > o.propertySetID ? 1 :
        propertySetID < o.propertySetID ? -1 : 0;
   }

  @Override
  public String toString() {
  	return "ActionPropertyID: " + actionPropertyID + " PropertySetID: " + propertySetID;
  }

  /**
   * Uses only actionPropertyID, which equals compares in every branch, so equal objects share a
   * hash; the cast keeps the low 32 bits.
   */
  public int hashCode()
  {
    return((int)actionPropertyID);
  }
  
  public boolean equals(Object o) 
  {
    if (o instanceof ActionPropertySets) {
      ActionPropertySets other = (ActionPropertySets)o;
        
      // While either side is being updated, only the IDs are compared
      if((updateReq) || (other.updateReq) )
      {
           return (this.actionPropertyID == other.actionPropertyID &&
            this.propertySetID == other.propertySetID  );
      }
      else
      {
        updateReq = false;
        
        // Only this object's criteriaXml decides whether criteria are compared. When it is null,
        // the other object's criteriaXml is not looked at; when it is set, a null on the other
        // side gives false. propertySetXml is compared with Objects.equals in both branches.
        // criteriaDrlString and drlCompiledTime never take part.
        if(criteriaXml != null)
        {      
            return this.actionPropertyID == other.actionPropertyID &&
            this.propertySetID == other.propertySetID &&
            Objects.equals(this.propertySetXml, other.propertySetXml) &&
            this.criteriaXml.equals(other.criteriaXml);   
        }
        else
        {
            return this.actionPropertyID == other.actionPropertyID &&
            this.propertySetID == other.propertySetID &&
            Objects.equals(this.propertySetXml, other.propertySetXml);
        }
      }
    }  
    return false;
 }
  
}
