/*
 * Holds a root-cause model handle with a reason and a value; all three are optional and can be set
 * freely. Equality and hashing use the model handle alone, so entries with the same handle but
 * different reasons or values are equal.
 */
package com.rendato.spectrum.app.alarm.common;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.Serializable;

/**
 * An entry describing the root cause model of an alarm. Includes the
 * model (MH) of the root cause model, the reason for its root cause case
 * and the affected values.
 */
public class ModelRootCauseEntry implements Serializable
{
    private static final long serialVersionUID = 1L;
	
    private CsModelHandle mh;
    private String reason;
    private String value;
	
    public ModelRootCauseEntry()
    {
        this(null,null,null);
    }
	
    public ModelRootCauseEntry(CsModelHandle mh, String reason, String value)
    {
        this.mh = mh;
        this.reason = reason;
        this.value = value;
    }
	
    public CsModelHandle getMH()
    {
        return mh;
    }

    public void setMH(CsModelHandle mh)
    {
        this.mh = mh;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public int hashCode()
    {
        CsModelHandle mh = getMH();
        return mh != null ? mh.hashCode() : 0;
    }
	
    /**
     * An entry with a null handle equals only itself, so two separate entries that both lack a
     * handle are unequal even though both hash to 0.
     */
    public boolean equals(Object o)
    {
        boolean same = false;
        if(o instanceof ModelRootCauseEntry)
        {
            ModelRootCauseEntry other = (ModelRootCauseEntry)o;
            if(other == this || (other.getMH() != null && getMH() != null && other.getMH().equals(getMH())))
                same = true;					
        }
		
        return same;
    }
	
    public String toString()
    {
        return getMH() + ": " + getReason() + " for value: " + getValue();
    }

}
