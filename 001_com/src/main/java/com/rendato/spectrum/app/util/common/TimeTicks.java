/*
 * Mutable long count of time ticks that can be built from a Long, long, Integer, int or String.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.util.MutableLong;

public class TimeTicks
        extends MutableLong
{
    private static final long serialVersionUID = 1L;

    public static final Long DEFAULT_DELTA = new Long( 0 );
    public TimeTicks( Long value )
    {
        // A null Long becomes 0.
        this( (value != null) ? value.longValue() : 0 );
    }
    public TimeTicks( long value )
    {
        super( value );
    }
    /**
     * Treat the integer as unsigned.
     */
    public TimeTicks( Integer value )
    {
        // The conditional yields an int, so this delegates to the unsigned int constructor; null
        // becomes 0.
        this( (value != null) ? value.intValue() : 0 );
    }
    /**
     * Treat the int as unsigned.
     */
    public TimeTicks( int value )
    {
        // Masking keeps the low 32 bits as unsigned, e.g. -1 becomes 4294967295.
        super( value & 0xFFFFFFFFL );
    }
    public TimeTicks( String s )
        throws NumberFormatException
    {
        super( s );
    }
}
