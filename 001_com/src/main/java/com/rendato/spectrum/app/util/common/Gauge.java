package com.rendato.spectrum.app.util.common;

import com.rendato.util.MutableLong;

/**
 * A mutable long holding a gauge value.
 *
 */
public class Gauge extends MutableLong
{
    private static final long serialVersionUID = 1L;
	public static final Long DEFAULT_DELTA = new Long(0);

    /**
    * Construct a gauge with the specified value.
    *
    * @param value the gauge value
    */
    public Gauge(Long value)
    {
        // A null Long gives a gauge of 0.
        this((value != null ? value.longValue() : 0));
    }
     
     /**
     * Construct a gauge with the specified value.
     *
     * @param value the gauge value
     */
     public Gauge(long value)
     {
         super(value);
     }
     
     /**
     * Construct a gauge with the specified value.
     *
     * @param value the gauge value
     */
     public Gauge(Integer value)
     {
         // A null Integer gives 0. Other values pass to the int constructor and so are read as
         // unsigned.
         this(value != null ? value.intValue() : 0);
     }
     
     /**
     * Construct a gauge with the specified value, read as unsigned.
     *
     * @param value the gauge value
     */
     public Gauge(int value)
     {
         // The int is zero-extended, so -1 becomes 4294967295 rather than -1.
         super(0xFFFFFFFFL & value);
     }
     
     /**
     * Construct a gauge with the specified value.
     *
     * @param value the gauge value
     */
     public Gauge(String value) throws NumberFormatException
     {
         super(value);
     }
}
