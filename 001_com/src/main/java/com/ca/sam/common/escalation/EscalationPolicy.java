package com.ca.sam.common.escalation;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * JavaBean wrapper around an escalation policy model, useful for serialization.
 *
 */
public class EscalationPolicy implements Serializable, Comparable<EscalationPolicy>, Cloneable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    static final long serialVersionUID = 15L;

    /**
     * Model handle of the wrapped model, and the only field that equals and hashCode use.
     */
    private long escalationID;
    private Integer scheduleType;
    private String name;
    private String desc;
    private String uniqueID;
    private boolean global;

    private Integer classID;
    /**
     * The flag fields are primitive but their accessors take and return Boolean, so passing null
     * to one of those setters throws NullPointerException on unboxing.
     */
    private boolean enabled;
    private boolean rootCause;
    private boolean symptom;
    private boolean serviceAlarm;
    private boolean infrastructureAlarm;
    private boolean maintenanceMode;
    private boolean serviceMaintenanceMode;
    private String xmlPolicyString;
    private String drlPolicyString;
    private boolean advancedType;
    /**
     * Stays 0 when the model has no value for it, and toAttributeList still writes that 0 back.
     */
    private long calenderID;

    private Date createdTime;
    private String createdBy;
    private Date modifiedTime;
    private String modifiedBy;
    private Date compiledTime;
    
    private Set<EscalationActionLink> actionLinks;

    /** transient helper string used to display object to user. */
    private transient String displayStr;
    
    /**
     * Intended values for scheduleType; nothing checks the field against them, and it stays null
     * when the model has no value.
     */
    public static final int SCHEDULE_24x7  = 0;
    public static final int SCHEDULE_SERVICE_BHRS  = 1;
    public static final int SCHEDULE_OTHER = 2;

    // note: the default constructor must be implemented for this to be a javabean.
    public EscalationPolicy() {}

    /**
     * Populate the policy wrapper from underlying attributes in the model.
     * This is used to initialize a wrapper when we have already fetched a model.
     * @param  model  the model wrapped by this instance
     */
    public EscalationPolicy(Model model) {
        // model handle
        escalationID = model.getMH().getModelHandle();

        // extract attributes (by attribute ID)
        Number n = (Number) model.getValueByAttrID(AttributeID.ESC_CALENDAR_ID);
        // The attribute IDs read here must match the ones written in toAttributeList for a round
        // trip. Any Number subtype is accepted and widened to long; the other casts below throw
        // ClassCastException if the model holds a different type.
        if (n != null) { calenderID = n.longValue(); }
        
        Integer i = (Integer) model.getValueByAttrID(AttributeID.ESC_SCHEDULE_TYPE);
        if (i != null) { scheduleType = i; }
        
        i = (Integer) model.getValueByAttrID(AttributeID.ESC_CLASS_ID);
        if (i != null) { classID = i; }

        // Each flag keeps its default false when the model has no value for it.
        Boolean enabledFlag = (Boolean) model.getValueByAttrID(AttributeID.ESC_POLICY_ENABLED);
        if (enabledFlag != null) { enabled = enabledFlag; }
        enabledFlag = (Boolean) model.getValueByAttrID(AttributeID.ESC_ROOT_CAUSE_ALARM);
        if (enabledFlag != null) { rootCause = enabledFlag; }
        enabledFlag = (Boolean) model.getValueByAttrID(AttributeID.ESC_SYMPTOM_ALARM);
        if (enabledFlag != null) { symptom = enabledFlag; }
        enabledFlag = (Boolean) model.getValueByAttrID(AttributeID.ESC_SERVICE_ALARM);
        if (enabledFlag != null) { serviceAlarm = enabledFlag; }
        enabledFlag = (Boolean) model.getValueByAttrID(AttributeID.ESC_INFRASTUCT_ALARM);
        if (enabledFlag != null) { infrastructureAlarm = enabledFlag; }
        enabledFlag = (Boolean) model.getValueByAttrID(AttributeID.ESC_MAINTENANCE_MODE);
        if (enabledFlag != null) { maintenanceMode = enabledFlag; }
        enabledFlag = (Boolean) model.getValueByAttrID(AttributeID.ESC_SERVICE_M_MODE);
        if (enabledFlag != null) { serviceMaintenanceMode = enabledFlag; }
        enabledFlag = (Boolean) model.getValueByAttrID(AttributeID.ESC_ADVANCED_TYPE);
        if (enabledFlag != null) { advancedType = enabledFlag; }
        enabledFlag = (Boolean) model.getValueByAttrID(AttributeID.ESC_IS_GLOBAL);
        if (enabledFlag != null) { global = enabledFlag; }

        String s = (String) model.getValueByAttrID(AttributeID.ESC_XML_RULE_STRING);
        if (s != null) { xmlPolicyString = s.toString(); }
        s = (String) model.getValueByAttrID(AttributeID.ESC_DRL_RULE_STRING);
        if (s != null) { drlPolicyString = s; }

        // These are assigned unconditionally, so a missing attribute leaves the field null.
        name = (String) model.getValueByAttrID(AttributeID.MODEL_NAME);
        desc = (String) model.getValueByAttrID(AttributeID.MODEL_DESCRIPTION);
        uniqueID = (String) model.getValueByAttrID(AttributeID.ESC_UNIQUEID);
        createdTime = (Date) model.getValueByAttrID(AttributeID.CREATED_TIME);
        createdBy = (String) model.getValueByAttrID(AttributeID.CREATED_BY);
        modifiedTime = (Date) model.getValueByAttrID(AttributeID.MODIFIED_TIME);
        modifiedBy = (String) model.getValueByAttrID(AttributeID.MODIFIED_BY);
        compiledTime = (Date) model.getValueByAttrID(AttributeID.ESC_COMPILED_TIME);
        
        // Unchecked cast: element types are not verified here, so a wrong element type fails only
        // when a link is used. The links are not bound to this policy here; setBoundActionLinks
        // does that.
        actionLinks = (Set<EscalationActionLink>)model.getValueByAttrID(AttributeID.ESC_ACTION_LINKS);
    }

    /**
     * Get the EscalationID.
     * @return escalationID
     */
    public long getEscalationID() { return escalationID; }
    
    /**
     * Set the EscalationID.
     * @param id an ID to set for the EscalationID
     */
    public void setEscalationID(long id) { escalationID = id; }

    /**
     * Get the Escalation Function Schedule Type.
     * @return ScheduleType Integer (EscalationPolicy.SCHEDULE_24x7,
     * EscalationPolicy.SCHEDULE_SERVICE_BHRS or EscalationPolicy.SCHEDULE_OTHER)
     */
    public Integer getScheduleType() { return scheduleType; }

    /**
     * Set the Escalation Function Schedule Type.
     * @param value Integer to set for the Schedule Type
     */
    public void setScheduleType(Integer value) { scheduleType = value; }

    /**
     * Get the Service Desk Policy Name.
     * @return Name String of the Service Desk Policy
     */
    public String getName() { return name; }

    /**
     * Set the Service Desk Policy Name
     * @param value String to set as the Service Desk Policy name
     */
    public void setName(String value) { name = value; }

    /**
     * Get the Service Desk Policy Description
     * @return Description String of the Service Desk Policy
     */
    public String getDescription() { return desc; }

    /**
     * Set the Service Desk Policy Description
     * @param value String to set as the Service Desk Policy Description
     */
    public void setDescription(String value) { desc = value; }

    /**
     * Get the unique ID of this Service Desk Policy 
     * @return the unique ID string
     */
    public String getUniqueID() { return uniqueID; }

    /**
     * Set the unique ID of this Service Desk Policy
     * @param value the unique ID string to set
     */
    public void setUniqueID(String value) { uniqueID = value; }

    /**
     * Get the classID of the Service Desk Policy
     * @return the classID Integer
     */
    public Integer getClassID() { return classID; }

    /**
     * Set the classID of the Service Desk Policy
     * @param value the classID to set
     */
    public void setClassID(Integer value) { classID = value; }

    /**
     * Get the enabled flag for this Service Desk Policy 
     * @return the enabled Boolean
     */
    public Boolean getEnabled() { return enabled; }

    /**
     * Set the enabled flag for this Service Desk Policy 
     * @param value the enabled Boolean to set
     */
    public void setEnabled(Boolean value) { enabled = value; }

    /**
     * Get the rootCause flag for this Service Desk Policy 
     * @return the rootCause Boolean
     */
    public Boolean getRootCause() { return rootCause; }

    /**
     * Set the rootCause flag for this Service Desk Policy 
     * @param value the rootCause Boolean to set 
     */
    public void setRootCause(Boolean value) { rootCause = value; }

    /**
     * Get the symptom flag for this Service Desk Policy 
     * @return the symptom Boolean
     */
    public Boolean getSymptom() { return symptom; }

    /**
     * Set the symptom flag for this Service Desk Policy 
     * @param value the symptom Boolean to set 
     */
    public void setSymptom(Boolean value) { symptom = value; }

    /**
     * Get the serviceAlarm flag for the Service Desk Policy
     * @return the serviceAlarm Boolean
     */
    public Boolean getServiceAlarm() { return serviceAlarm; }

    /**
     * Set the serviceAlarm flag for the Service Desk Policy 
     * @param value the serviceAlarm Boolean to set
     */
    public void setServiceAlarm(Boolean value) { serviceAlarm = value; }

    /**
     * Get the infrastructureAlarm flag for this Service Desk Policy 
     * @return the infrastructureAlarm Boolean
     */
    public Boolean getInfrastructureAlarm() { return infrastructureAlarm; }

    /**
     * Set the infrastructureAlarm flag for this Service Desk Policy 
     * @param value the infrastructureAlarm Boolean to set
     */
    public void setInfrastructureAlarm(Boolean value) { infrastructureAlarm = value; }

    /**
     * Get the maintenanceMode flag for this Service Desk Policy 
     * @return the maintenanceMode Boolean
     */
    public Boolean getMaintenanceMode() { return maintenanceMode; }

    /**
     * Set the maintenanceMode flag for this Service Desk Policy 
     * @param value the maintenanceMode Boolean to set
     */
    public void setMaintenanceMode(Boolean value) { maintenanceMode = value; }

    /**
     * Get the serviceMaintenanceMode flag for this Service Desk Policy 
     * @return the serviceMaintenanceMode Boolean
     */
    public Boolean getServiceMaintenanceMode() { return serviceMaintenanceMode; }

    /**
     * Set the serviceMaintenanceMode flag for this Service Desk Policy 
     * @param value the serviceMaintenanceMode Boolean to set
     */
    public void setServiceMaintenanceMode(Boolean value) { serviceMaintenanceMode = value; }
    
    /**
     * Get the advancedType flag for this Service Desk Policy 
     * @return the advancedType Boolean
     */
    public Boolean getAdvancedType() { return advancedType; }

    /**
     * Set the advancedType flag for this Service Desk Policy 
     * @param value the advancedType Boolean to set
     */
    public void setAdvancedType(Boolean value) { advancedType = value; }
    
    /**
     * Get the global flag for this Escalation Function.
     * @return the global flag (boolean)
     */
    public boolean getGlobal() { return global; }
    
    /**
     * Set the global flag for this Escalation Function.
     * @param value the global flag (boolean)
     */
    public void setGlobal(boolean value) { global = value; }

    /**
     * Set the classID for this Service Desk Policy 
     * @param value the classID to set
     */
    public void setClassID(int value) { 
        // Boxing overload of setClassID(Integer); the stored value is never null.
        this.classID = new Integer(value);        
    }

    /**
     * Get A Service Desk Policy's XML string
     * @return the xmlString
     */
    public String getXmlPolicyString() { return xmlPolicyString; }

    /**
     * Set the Service Desk Policy's XML string
     * @param value the xmlString to set
     */
    public void setXmlPolicyString(String value) { xmlPolicyString = value; }

    /**
     * Get A Service Desk Policy's DRL string
     * @return the drlString
     */
    public String getDrlPolicyString() { return drlPolicyString; }

    /**
     * Set the Service Desk Policy's DRL string
     * @param value the drlString to set
     */
    public void setDrlPolicyString(String value) { drlPolicyString = value; }
    
    
    /**
     * Get the CalenderID .
     * @return CalenderID
     */
    public long getCalenderID() { return calenderID; }
    
    /**
     * Set the CalenderID.
     * @param id an ID to set for the CalenderID
     */
    public void setCalenderID(long id) { calenderID = id; }
    
    /**
     * Get the Escalation Function created time.
     * @return Date CreatedTime
     */
    public Date getCreatedTime() { return createdTime; }

    /**
     * Set the Service Desk Policy's created time.
     */
    public void setCreatedTime(Date value) { createdTime = value; }

    /**
     * Get the Escalation Function created by.
     * @return String CreatedBy
     */
    public String getCreatedBy() { return createdBy; }

    /**
     * Set the Service Desk Policy's created by.
     */
    public void setCreatedBy(String value) { createdBy = value; }

    /**
     * Get the Escalation Function modify time.
     * @return Date ModifiedTime
     */
    public Date getModifiedTime() { return modifiedTime; }

    /**
     * Set the Service Desk Policy's modify time.
     */
    public void setModifiedTime(Date value) { modifiedTime = value; }

    /**
     * Get the Escalation Function modify by.
     * @return String ModifiedBy
     */
    public String getModifiedBy() { return modifiedBy; }

    /**
     * Set the Service Desk Policy's modified by.
     */
    public void setModifiedBy(String value) { modifiedBy = value; }    

    /**
     * Get the Escalation Function compiled time.
     * @return Date CompiledTime
     */
    public Date getCompiledTime() { return compiledTime; }

    /**
     * Set the Service Desk Policy's compiled time.
     */
    public void setCompiledTime(Date value) { compiledTime = value; }
    
    /**
     * Get the Action Links.
     */
    public Set<EscalationActionLink> getActionLinks() { return actionLinks; }
    
    /**
     * Set the Action Links.
     */
    public void setActionLinks(Set<EscalationActionLink> value) { actionLinks = value; }
    
    /**
     * Get the Bound Action Links.
     */
    public Set<EscalationActionLink> getBoundActionLinks() { return actionLinks; }

    /**
     * Set the Bound Action Links.  Ensures this Escalation Policy is bound to each
     * action link.  Use this instead of setActionLinks() when binding is appropriate.
     */
    public void setBoundActionLinks(Set<EscalationActionLink> value) { 
    	// The set is stored as given, not copied, so later changes by the caller show up here.
    	actionLinks = value; 
    	// A null set clears the links and binds nothing.
    	if (actionLinks == null) { return; } //nothing to do
    	for (EscalationActionLink link : actionLinks) {
    		link.setPolicy(this);
    	}
    }

    @Override
    public int compareTo(EscalationPolicy that) {
        // Orders by name only and needs both names non-null; policies with different IDs but equal
        // names compare as 0.
        return getName().compareTo(that.getName());
    }

    /**
     * Uses only the low 32 bits of escalationID; equal IDs give equal hashes, as equals requires.
     */
    @Override
    public int hashCode() { return (int)escalationID; }

    /**
     * Equality is by escalationID alone, so other fields are ignored; instances never given an ID
     * all have 0 and are equal to each other.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof EscalationPolicy ? (escalationID == ((EscalationPolicy)obj).escalationID) : false;
    }

    /**
     * Get a list of model attributes associated with this policy.
     * @return      the attributes wrapped by this object
     */
    public List<Attribute> toAttributeList() {
        // The attribute IDs here must match those read in the Model constructor.
        List<Attribute> list = new ArrayList<Attribute>();
        // Name is always added, even when null.
        list.add(new Attribute(AttributeID.MODEL_NAME, name));
        // Optional values are added only when non-null, so a null field leaves that attribute out
        // of the list.
        if(desc != null) {
            list.add(new Attribute(AttributeID.MODEL_DESCRIPTION, desc));
        }
        if(scheduleType != null) {
            list.add(new Attribute(AttributeID.ESC_SCHEDULE_TYPE, scheduleType));
        }
        if(xmlPolicyString != null) {
            list.add(new Attribute(AttributeID.ESC_XML_RULE_STRING, xmlPolicyString));
        }
        if(drlPolicyString != null) {
            list.add(new Attribute(AttributeID.ESC_DRL_RULE_STRING, drlPolicyString));
        }
        if(uniqueID != null) {
            list.add(new Attribute(AttributeID.ESC_UNIQUEID, uniqueID));
        }
        // Always added; an unset calendar ID goes out as 0.
        list.add(new Attribute(AttributeID.ESC_CALENDAR_ID, new Long(calenderID)));
        if(actionLinks != null) {
        	list.add(new Attribute(AttributeID.ESC_ACTION_LINKS, actionLinks));
        }
        if(createdTime != null) {
            list.add(new Attribute(AttributeID.CREATED_TIME, createdTime));
        }
        if(createdBy != null) {
            list.add(new Attribute(AttributeID.CREATED_BY, createdBy));
        }
        if(modifiedTime != null) {
            list.add(new Attribute(AttributeID.MODIFIED_TIME, modifiedTime));
        }
        if(modifiedBy != null) {
            list.add(new Attribute(AttributeID.MODIFIED_BY, modifiedBy));
        }
        if(compiledTime != null) {
            list.add(new Attribute(AttributeID.ESC_COMPILED_TIME, compiledTime));
        }
        // Every flag is always added, so an unset flag is written as false.
        list.add(new Attribute(AttributeID.ESC_IS_GLOBAL, global ? Boolean.TRUE : Boolean.FALSE));
        list.add(new Attribute(AttributeID.ESC_POLICY_ENABLED, Boolean.valueOf(enabled)));
        list.add(new Attribute(AttributeID.ESC_ROOT_CAUSE_ALARM, Boolean.valueOf(rootCause)));
        list.add(new Attribute(AttributeID.ESC_SYMPTOM_ALARM, Boolean.valueOf(symptom)));
        list.add(new Attribute(AttributeID.ESC_SERVICE_ALARM, Boolean.valueOf(serviceAlarm)));
        list.add(new Attribute(AttributeID.ESC_INFRASTUCT_ALARM, Boolean.valueOf(infrastructureAlarm)));
        list.add(new Attribute(AttributeID.ESC_MAINTENANCE_MODE, Boolean.valueOf(maintenanceMode)));
        list.add(new Attribute(AttributeID.ESC_SERVICE_M_MODE, Boolean.valueOf(serviceMaintenanceMode)));
        list.add(new Attribute(AttributeID.ESC_ADVANCED_TYPE, Boolean.valueOf(advancedType)));

        return list;
    }
    
    /**
     * Shallow copy: the copy gets its own HashSet, but it holds the same link objects and does not
     * rebind them to the copy. The cached display string is copied too.
     */
    @Override
    public Object clone() {
	    try {
	        EscalationPolicy obj = (EscalationPolicy)super.clone();
	        if (actionLinks != null) {
	        	obj.actionLinks = new HashSet<EscalationActionLink>(actionLinks);
	        }
	        return obj;
	    }
	    catch (CloneNotSupportedException e) {
	        // Unreachable in practice, since this class implements Cloneable.
	        return null;
	    }
    } 

    /**
     * Built once and cached, so a later setName or setDescription does not change it. The field is
     * transient, so a deserialized copy rebuilds it on first call.
     */
    public String getDisplayStr() {
        if (displayStr == null) {
            displayStr = name;

            if (desc != null && desc.length() > 0) {
                // Example: name "Core" and description "Nightly" give "Core - Nightly"; an empty
                // description gives just "Core".
                displayStr = displayStr + " - " + desc;
            }
        }
        // Never returns null: with no name and no description the result is the empty string.
        return displayStr != null ? displayStr : "";
    }

    @Override
    public String toString() {
        return getDisplayStr();
    }

}
