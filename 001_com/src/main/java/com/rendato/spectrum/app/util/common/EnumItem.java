package com.rendato.spectrum.app.util.common;

/**
 * One choice of an enumerated value: the stored id and the label shown for it. Lists of items are
 * shown through toString (the label) and sorted by label.
 */
public class EnumItem implements Comparable
{
    public Object id;
    public String value;

    public EnumItem(Object id, String value)
    {
        this.id = id;
        this.value = value;
    }

    public int compareTo(Object o)
    {
        String other = ((EnumItem) o).value;
        if (value == null)
            return (other == null) ? 0 : -1;
        return (other == null) ? 1 : value.compareTo(other);
    }

    public boolean equals(Object o)
    {
        return (o instanceof EnumItem)
            && (id == null ? ((EnumItem) o).id == null : id.equals(((EnumItem) o).id));
    }

    public int hashCode()
    {
        return (id == null) ? 0 : id.hashCode();
    }

    public String toString()
    {
        return value;
    }
}
