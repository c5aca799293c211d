package com.rendato.spectrum.app.util.attribute;

import java.io.Serializable;

/**
 * One changed attribute of one table row: the row's identifier (a model handle, an alarm ID, ...)
 * and the Attribute holding the new value. Two RowAttributes are equal when they name the same row
 * and the same attribute ID, so a map keyed by them keeps one change per row attribute.
 */
public class RowAttribute<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private T rowIdentifier;
    private Attribute attribute;

    public RowAttribute(T rowIdentifier, Attribute attribute)
    {
        this.rowIdentifier = rowIdentifier;
        this.attribute = attribute;
    }

    public T getRowIdentifier()
    {
        return rowIdentifier;
    }

    public Attribute getAttribute()
    {
        return attribute;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof RowAttribute))
            return false;
        RowAttribute other = (RowAttribute) obj;
        return (rowIdentifier == null ? other.rowIdentifier == null : rowIdentifier.equals(other.rowIdentifier))
            && (attribute == null ? other.attribute == null : attribute.equals(other.attribute));
    }

    @Override
    public int hashCode()
    {
        return (rowIdentifier == null ? 0 : rowIdentifier.hashCode()) * 31
            + (attribute == null ? 0 : attribute.hashCode());
    }

    @Override
    public String toString()
    {
        return "RowAttribute(" + rowIdentifier + ", " + attribute + ")";
    }
}
