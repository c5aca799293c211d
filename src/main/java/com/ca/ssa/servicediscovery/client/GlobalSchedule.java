/*
 * Holds a schedule identifier and a second string value, which JAXB maps to the globalSchedule
 * root element with scheduleID written before scheduleMH. Visitors reach it through a single call,
 * isEqualWith compares the two fields one by one, and clone builds an independent instance from
 * them.
 */
package com.ca.ssa.servicediscovery.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines a global schedule for Service Discovery.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"scheduleID", "scheduleMH"})
@XmlRootElement(name = "globalSchedule")
public final class GlobalSchedule implements Serializable, Cloneable {


    private static final long serialVersionUID = 260L;

    /** The id of the schedule. */
    @XmlElement(required = true)
    private String scheduleID;

    @XmlElement(required = true)
    private String scheduleMH;

    // Unlike the relationship and expression types, this makes one visit call with no opening and
    // closing flag, since a schedule has no child nodes to walk.
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * @return Value of {@link #scheduleMH} property.
     */
    public String getScheduleMH() {
        return scheduleMH;
    }

    /**
     * @return Value of {@link #scheduleID} property.
     */
    public String getScheduleID() {
        return scheduleID;
    }

    /**
     * @param inScheduleMH Value to which {@link #scheduleMH} property will be set.
     */
    public void setScheduleMH(String inScheduleMH) {
        scheduleMH = inScheduleMH;
    }

    /**
     * @param inScheduleID Value to which {@link #scheduleID} property will be set.
     */
    public void setScheduleID(String inScheduleID) {
        scheduleID = inScheduleID;
    }

    // Two schedules are equal when both fields match by String.equals, and two nulls count as a
    // match. For example, two schedules with the same ID and a null scheduleMH compare equal.
    public boolean isEqualWith(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GlobalSchedule)) {
            return false;
        }
        GlobalSchedule other = (GlobalSchedule) obj;
        if (scheduleMH == null) {
            if (other.scheduleMH != null) {
                return false;
            }
        } else if (!scheduleMH.equals(other.scheduleMH)) {
            return false;
        }
        if (scheduleID == null) {
            if (other.scheduleID != null) {
                return false;
            }
        } else if (!scheduleID.equals(other.scheduleID)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        return "Global Schedule [scheduleID=" + scheduleID + ", scheduleMH=" + scheduleMH + "]";
    }

    // Copying the two references gives an independent copy because String is immutable, so the new
    // instance is one that isEqualWith reports equal to this one.
    @Override
    public Object clone() {

        GlobalSchedule globalSchedule = new GlobalSchedule();
        globalSchedule.setScheduleMH(this.getScheduleMH());
        globalSchedule.setScheduleID(this.getScheduleID());
        return globalSchedule;
    }

}
