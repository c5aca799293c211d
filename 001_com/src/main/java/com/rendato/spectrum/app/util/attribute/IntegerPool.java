package com.rendato.spectrum.app.util.attribute;

/**
 * A cache of boxed Integers for the values 0 to size-1, so frequent small values (attribute
 * indexes, counts, row indexes) share one object. Values outside that range are boxed anew.
 */
public class IntegerPool
{
    private final Integer[] pool;

    public IntegerPool(int size)
    {
        pool = new Integer[size];
        for (int i = 0; i < size; i++)
        {
            pool[i] = new Integer(i);
        }
    }

    public Integer getInteger(int value)
    {
        return (value >= 0 && value < pool.length) ? pool[value] : new Integer(value);
    }
}
