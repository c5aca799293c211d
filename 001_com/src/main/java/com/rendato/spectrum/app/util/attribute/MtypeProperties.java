package com.rendato.spectrum.app.util.attribute;

import java.io.Serializable;

/**
 * Properties of a model type. The attribute config keeps them in sets and probes those sets with
 * a shared instance whose mtypeID is set, so equality and hash use the mtypeID alone.
 */
public class MtypeProperties implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int mtypeID;
    public boolean instantiable;

    public MtypeProperties()
    {
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof MtypeProperties) && ((MtypeProperties) obj).mtypeID == mtypeID;
    }

    @Override
    public int hashCode()
    {
        return mtypeID;
    }
}
