package com.ca.sam.client.escalation;

import com.rendato.util.ObjectRowList;

/**
 * Table row for one property definition of the helpdesk configuration. Its row id is the property
 * name; the cells are filled through setAt.
 */
public class PropertyDefnRow extends ObjectRowList
{
    private String name = null;

    private String label = null;

    private String propType = null;

    private String dataType = null;

    private boolean required = false;

    public PropertyDefnRow(String name, String label, String propType, String dataType, boolean required)
    {
        rowIdentifier = name;
        this.name = name;
        this.label = label;
        this.propType = propType;
        this.dataType = dataType;
        this.required = required;
    }

    @Override
    public String toString()
    {
        return "Name: " + name + " Label: " + label + " PropType: " + propType + " DataType: " + dataType
                + " Required: " + required;
    }
}
