package com.ca.sam.common.escalation;

import java.io.Serializable;

/**
 * ITPAMFormParams types contain data required for Help Desk IT PAM Form integration with SAM BPM/HPD workflow processes.
 */
public class ITPAMFormParams implements Serializable {

    /**
     * The fields are public, so they can be changed without the setters, with the same effect.
     */
    public String paramDataType = null;
    public String paramName = null;

    /**
     * Constructor for this class.
     *
     */
    public ITPAMFormParams(String Name, String dataType)
    {
        // Both arguments are copied, so a null name or data type throws NullPointerException. The
        // setters accept null.
        this.paramName = new String(Name);
        this.paramDataType = new String(dataType);
    }
    /**
     * Get the parameter name.
     *
     * @return Returns the paramter name
     */
    public String getName()
    {
        return paramName;
    }
    /**
     * Sets the parameter name.
     *
     * @param name the parameter name.
     */
    public void setName(String name)
    {
        this.paramName = name;
    }
    /**
     * Get the parameter data type.
     *
     * @return Returns the parameter data type
     */
    public String getDataType()
    {
        return paramDataType;
    }
    /**
     * Sets the parameter data type.
     *
     * @param dataType the parameter data type.
     */
    public void setDataType(String dataType)
    {
        this.paramDataType = dataType;
    }
}
