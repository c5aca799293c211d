/*
 * Table row for one property, holding its name, value, create flag, required flag and a
 * RuntimeParams token for the value, with plain getters and setters.
 */
package com.ca.sam.client.escalation;

import com.rendato.util.ObjectRowList;
import com.ca.sam.common.escalation.RuntimeParams;

public class TicketPropertyRow extends ObjectRowList
{
    private String propertyName = null;

    private String propertyValue = null;

    /**
     * Boolean rather than boolean, so null is a possible third state; it holds whatever the
     * constructor or setter was given.
     */
    private Boolean createProperty = null;

    /**
     * Not set by the constructor; stays false until setRequired is called.
     */
    private boolean required = false;

    private RuntimeParams valueToken = null;

    public TicketPropertyRow(String propertyName, String propertyValue, Boolean createProperty, RuntimeParams valueToken)
    {
        // The row is identified by the property name, so lookups by row id use the name; a later
        // setPropertyName does not change this identifier.
        rowIdentifier = propertyName;
        this.propertyName = propertyName;
        this.createProperty = createProperty;
        this.propertyValue = propertyValue;
        this.valueToken = valueToken;
    }

    @Override
    public String toString()
    {
        // Leaves out required and valueToken.
        return "PropertyName: " + propertyName + " createProperty: " + createProperty + " PropertyValue: "
                + propertyValue;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public void setPropertyName(String propertyName)
    {
        this.propertyName = propertyName;
    }

    public String getPropertyValue()
    {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue)
    {
        this.propertyValue = propertyValue;
    }

    public Boolean getCreateProperty()
    {
        return createProperty;
    }

    public void setCreateProperty(Boolean createProperty)
    {
        this.createProperty = createProperty;
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public RuntimeParams getValueToken()
    {
        return valueToken;
    }

    public void setValueToken(RuntimeParams valueToken)
    {
        this.valueToken = valueToken;
    }

}
