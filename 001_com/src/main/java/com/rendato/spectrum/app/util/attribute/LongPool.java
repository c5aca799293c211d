package com.rendato.spectrum.app.util.attribute;

/**
 * A cache of boxed Longs for the values 0 to size-1, so frequent small values share one object.
 * Values outside that range are boxed anew.
 */
public class LongPool
{
    private final Long[] pool;

    public LongPool(int size)
    {
        pool = new Long[size];
        for (int i = 0; i < size; i++)
        {
            pool[i] = new Long(i);
        }
    }

    public Long getLong(long value)
    {
        return (value >= 0 && value < pool.length) ? pool[(int) value] : new Long(value);
    }
}
