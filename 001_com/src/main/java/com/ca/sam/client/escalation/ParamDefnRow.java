package com.ca.sam.client.escalation;

import com.rendato.util.ObjectRowList;
import com.ca.sam.common.escalation.RuntimeParams;

/**
 * <p/>
 * A single row in the parameter table list.
 */
public class ParamDefnRow extends ObjectRowList 
{
    private String paramName = null;
    private String classes = null;
    public ParamDefnRow (RuntimeParams rp)
    {
        // The row identifier is the runtime parameter's property name.
        rowIdentifier = rp.getPropName();
    }

    /**
     * @return A string describing this row.
     */
    public String toString()
    {
        return "ParamName: " + paramName + " classes: " + classes;
    }
}
