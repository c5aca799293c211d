/*
 * Holds one customer record, built either from a Model's attribute values or through setters, and
 * turns it back into an attribute list for writing. equals and hashCode use the numeric
 * customerID, while sorting uses the name. Time stamps are kept as Calendar objects and returned
 * as Date. The display string is cached and cleared when the name or description changes; it and
 * the associated services are transient, so neither is part of the serialized form.
 */
package com.ca.sam.common;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Customer implements Serializable, Comparable<Customer>, Cloneable 
{
	/**
	 * Declared explicitly so the serialized form does not depend on a computed class hash.
	 */
	static final long serialVersionUID = 3200L;
	
	private long customerID;
	private String tenantID;
	private String name;
	private int priority;
	private int tier;
	private String description;
	private Boolean topLevelParent;
	private String customerIdentifier;
	private int severity;
	private int risk;
	private int quality;
	private Calendar createdTime;
	private int deleted;
	private Calendar deletedTime;
	private int connectorID;
	
	/**
	 * Not serialized, so after deserialization it is null until setAssocServices is called.
	 */
	private transient List<CustomerServiceItem> assocServices;
	public List<CustomerServiceItem> getAssocServices() {
        return assocServices;
    }

    public void setAssocServices(List<CustomerServiceItem> assocServices) {
        this.assocServices = assocServices;
    }

    /**
     * Filled on the first getDisplayStr call and kept until setName or setDescription clears
     * it.
     */
    private transient String displayStr;

	// ==========================================================================================
	public Customer() {
		 // A new customer gets the current instant as its created time, which setCreatedTime wraps
		 // in a GMT Calendar.
		 setCreatedTime(new Date());
	}
	 
	/**
	 * Strings may come back null, and a missing Integer attribute leaves the matching int at 0.
	 * createdTime is not set on this path, so getCreatedTime returns null.
	 */
	public Customer(Model m) {
		customerID = m.getMH().getModelHandle();
		name = (String)m.getValueByAttrID(AttributeID.MODEL_NAME);
		description = (String)m.getValueByAttrID(AttributeID.CUSTOMER_DESC);
		customerIdentifier = (String)m.getValueByAttrID(AttributeID.CUSTOMER_ID);
		topLevelParent  = (Boolean)m.getValueByAttrID(AttributeID.CUSTOMER_TOP_LEVEL_PARENT);
		Integer temp = (Integer)m.getValueByAttrID(AttributeID.CUSTOMER_PRIORITY);
		if (temp != null)
			priority = temp.intValue();
		temp = (Integer)m.getValueByAttrID(AttributeID.CUSTOMER_SEVERITY);
		if (temp != null)
			severity = temp.intValue();
		temp = (Integer)m.getValueByAttrID(AttributeID.CUSTOMER_QUALITY);
		if (temp != null)
			quality = temp.intValue();
		temp = (Integer)m.getValueByAttrID(AttributeID.CUSTOMER_RISK);
		if (temp != null)
			risk = temp.intValue();
		temp = (Integer)m.getValueByAttrID(AttributeID.CUSTOMER_TIER);
		if (temp != null)
			tier = temp.intValue();
		tenantID = (String)m.getValueByAttrID(AttributeID.TENANT_ID);
		temp = (Integer)m.getValueByAttrID(AttributeID.CUSTOMER_CONNECTORID);
		if (temp != null)
			connectorID = temp.intValue();
		else
			connectorID = 0;
		// Deletion state is not read from the model, so a loaded customer starts as not deleted.
		deleted = 0;
		deletedTime = null;
	}

	// ===============================================================================
	//                              simple getters and setters
	// ===============================================================================
	public long getCustomerID() { return customerID; }
	public void setCustomerID(long id) { customerID = id; }

	public String getName() { return name; }
	public void setName(String s) { name = s; displayStr = null; }

	public String getDescription() { return description; }
	public void setDescription(String s) { description = s; displayStr = null; }

	public int getPriority() { return priority; }
	public void setPriority(int i) { priority = i; }

	public int getTier() { return tier; }
	public void setTier(int i) { tier = i; }

	public boolean isTopLevelParent() { return topLevelParent.booleanValue(); }
	public void setTopLevelParent(boolean parent) { topLevelParent = parent; }

	public int getSeverity()  { return severity; }
	public void setSeverity(int severity) { this.severity = severity; }

	public int getRisk() { return risk; }
	public void setRisk(int risk) { this.risk = risk; }

	public int getQuality() { return quality; }
	public void setQuality(int quality) { this.quality = quality; }

	public String getTenantID() { return tenantID; }
	public void setTenantID(String tenantID) { this.tenantID = tenantID; }

	public String getCustomerIdentifier() { return customerIdentifier; }
	public void setCustomerIdentifier(String customerIdentifier) { this.customerIdentifier = customerIdentifier; }

	public int getDeleted() { return deleted; }
	public void setDeleted(int deleted) { this.deleted = deleted; }

	public Date getDeletedTime() 
	{ 
		if (deletedTime == null)
			return null;
		return deletedTime.getTime();
	}
	/**
	 * Accepts a Date or a Calendar, and any other non-null type fails the Calendar cast with
	 * ClassCastException. For example, a Date is copied into a new GMT Calendar, while a Calendar
	 * is stored as the same reference the caller passed.
	 */
	public void setDeletedTime(Object d) 
	{
		if (d != null) 
		{
			// Any Date, including a subclass, is wrapped in a GMT Calendar.
			if (d instanceof Date) 
			{
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				calendar.setTime((Date) d);
				deletedTime = calendar;
			} 
			else 
			{
				deletedTime = (Calendar) d;
			}
		} 
		else 
		{
			deletedTime = null;
		}
	}
	public Date getCreatedTime() 
	{ 
		if (createdTime == null)
			return null;
		return createdTime.getTime();
	}
	public void setCreatedTime(Object d) 
	{
		if (d != null) 
		{
			if (d instanceof Date) 
			{
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				calendar.setTime((Date) d);
				createdTime = calendar;
			} 
			else 
			{
				createdTime = (Calendar) d;
			}
		} 
		else 
		{
			createdTime = null;
		}
	}
	public int getConnectorID() { return connectorID; }
	public void setConnectorID(int connectorID) { this.connectorID = connectorID; }

	/**
	 * Orders by name only, while equals compares customerID, so two customers with the same name
	 * and different IDs compare as 0 but are not equal.
	 */
	public int compareTo(Customer o) { return getName().compareTo(o.getName()); }
	/**
	 * The cast keeps the low 32 bits of customerID, so equal IDs always give equal hashes,
	 * matching equals.
	 */
	public int hashCode() { return (int)customerID; }

	public boolean equals(Object o) 
	{
		if (o instanceof Customer) 
			return customerID == ((Customer)o).customerID;
        else
        	return false;
	}
   
	// ===============================================================================
	//                              to attribute list
	// ===============================================================================
	public List<Attribute> toAttributeList() 
	{
		// Name, priority and tier are always written. Description and identifier are added only
		// when non-null, and the other fields are never included.
		List<Attribute> list = new ArrayList<Attribute>();
		list.add(new Attribute(AttributeID.MODEL_NAME, name));
		list.add(new Attribute(AttributeID.CUSTOMER_PRIORITY, Integer.valueOf(priority)));
		list.add(new Attribute(AttributeID.CUSTOMER_TIER, Integer.valueOf(tier)));
		if (description != null)
			list.add(new Attribute(AttributeID.CUSTOMER_DESC, description));
		if (customerIdentifier != null)
			list.add(new Attribute(AttributeID.CUSTOMER_ID, customerIdentifier));
		return list;
	}
	
	public Object clone() 
	{
		try 
		{
			// Object.clone copies fields one by one, so the clone shares the Calendar and
			// assocServices references with the original.
			return (Customer) super.clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			// Not reached in practice, because the class implements Cloneable.
			return null;
		}
	}
	
	/**
	 * Name, followed by " - description" when a description is present.
	 * @return the display string, never null
	 */
    public String getDisplayStr() 
    {
        if (displayStr == null) 
        {
            // Example: name "Alpha" with description "Gold" gives "Alpha - Gold", and an empty or
            // null description gives just "Alpha".
            displayStr = name;
            if (description != null && description.length() > 0) 
            {
                displayStr += " - " + description;
            }
        }
        // When name is null and no description applies, the cache stays null, so "" is returned
        // and the string is rebuilt on the next call.
        return displayStr != null ? displayStr : "";
    }
    
    @Override
    public String toString() 
    {
        return getDisplayStr();
    }

}
