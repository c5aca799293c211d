/*
 * Collects one chart series as parallel lists of x dates and y numbers, with a color, a name and a
 * fill flag. Every sample passes through processDataPoint, whether it comes from the array
 * constructors, addDataSample or updateDataSeries. That method stores the sample and updates the
 * running minimum and maximum for x and y. Null coordinates are stored as null entries but are
 * skipped for the extremes. clearDataSeries empties both lists and resets the extremes, and index
 * reads are bounds-checked against the y list.
 */
package com.rendato.spectrum.app.swing.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefaultGraphSeriesData implements GraphSeriesData
{
    /**
     * Kept parallel with xValues: each processDataPoint adds one entry to both lists, so index i
     * in one list matches index i in the other.
     */
    protected List           yValues = new ArrayList();
    protected List           xValues = new ArrayList();
    private   Color          seriesColor = Color.red;
    private   String         seriesName;
    private   boolean        fillEnabled;
    private   double         maxYValue;
    private   double         minYValue;
    private   Date           maxXValue;
    private   Date           minXValue;
    /**
     * False until a non-null value arrives; the first such value sets both min and max, so later
     * values are compared against real data rather than against 0.0 or null.
     */
    private   boolean        firstNonNullYValueRead;
    private   boolean        firstNonNullXValueRead;


    public DefaultGraphSeriesData()
    {
        firstNonNullXValueRead = false;
        firstNonNullYValueRead = false;
        seriesColor = Color.red;
        seriesName = new String("");
        fillEnabled = false;
    }


    public DefaultGraphSeriesData( Long[] x_values, Number[] y_values, String series_name, Color series_color )
    {
        this( x_values, y_values, series_name, series_color, false );
    }

    public DefaultGraphSeriesData( Long[] x_values, Number[] y_values, String series_name, Color series_color, boolean fill_enabled )
    {
        seriesColor = series_color;
        seriesName = series_name;
        fillEnabled = fill_enabled;

        // The loop runs over x_values.length entries, so y_values must be at least that long or an
        // ArrayIndexOutOfBoundsException is thrown.
        for ( int i = 0; i < x_values.length; i++ )
        {
            processDataPoint( x_values[i], y_values[i] );
        }
    }


    public void addDataSample( Long x_value, Number y_value )
    {
        processDataPoint( x_value, y_value );
    }


    public void updateDataSeries( Long[] x_values, Number[] y_values )
    {
        // Clearing first makes the new arrays replace the series instead of extending it.
        clearDataSeries();
        for ( int i = 0; i < x_values.length; i++ )
        {
            processDataPoint( x_values[i], y_values[i] );
        }
    }



    public Color getColor()
    {
        return seriesColor;
    }

    public String getName()
    {
        return seriesName;
    }

    public boolean isFillEnabled()
    {
        return fillEnabled;
    }

    public int getCount()
    {
        return yValues.size();
    }


    private void processDataPoint( Long x_val, Number y_val )
    {
        Date   date = null;

        if ( x_val != null )
            date = new Date( x_val.longValue() );

        yValues.add( y_val );
        xValues.add( date );


        // Example: x values null, 1000, then 500 give three entries, with minXValue Date(500) and
        // maxXValue Date(1000); the null entry never touches the extremes.
        if ( x_val != null )
        {
            if ( firstNonNullXValueRead )
            {
                if ( date.after( maxXValue ) )
                {
                    maxXValue = date;
                }
                if ( date.before( minXValue ) )
                {
                    minXValue = date;
                }
            }
            else
            {
                maxXValue = date;
                minXValue = date;
                firstNonNullXValueRead = true;
            }
        }

        // Example: y values 5, null, 2, 9 give a count of 4, with minYValue 2.0 and maxYValue 9.0.
        if ( y_val != null )
        {
            if ( firstNonNullYValueRead )
            {
                if ( y_val.doubleValue() > maxYValue )
                {
                    maxYValue = y_val.doubleValue();
                }
                if ( y_val.doubleValue() < minYValue )
                {
                    minYValue = y_val.doubleValue();
                }
            }
            else
            {
                maxYValue = y_val.doubleValue();
                minYValue = y_val.doubleValue();
                firstNonNullYValueRead = true;
            }
        }
    }


    public Date getMaxXValue()
    {
        return maxXValue;
    }

    public Date getMinXValue()
    {
        return minXValue;
    }

    /**
     * Returns 0.0 when no non-null y value has been read since construction or since the last
     * clear.
     */
    public double getMaxYValue()
    {
        return maxYValue;
    }

    public double getMinYValue()
    {
        return minYValue;
    }


    /**
     * Returns the same value as getMaxYValue; no separate visible range is tracked here.
     */
    public double getVisibleMaxYValue()
    {
        return maxYValue;
    }

    public double getVisibleMinYValue()
    {
        return minYValue;
    }


    public Number getYValue( int index )
    {
        Number  y_val = null;

        // checkIndex throws instead of returning false, so a null result only means that a null
        // sample was stored at that index.
        if ( checkIndex( index ) )
            y_val = (Number)yValues.get( index );

        return y_val;
    }



    public Date getXDateValue( int index )
    {
        Date return_date = null;

        if ( checkIndex( index ) )
            return_date = (Date)xValues.get( index );

        return return_date;
    }



    public void clearDataSeries()
    {
        yValues.clear();
        xValues.clear();
        firstNonNullXValueRead = false;
        firstNonNullYValueRead = false;
        maxYValue = 0.0;
        minYValue = 0.0;
        maxXValue = null;
        minXValue = null;
    }



    /**
     * Bounds come from yValues, which always has the same size as xValues.
     */
    private boolean checkIndex( int index ) throws IndexOutOfBoundsException
    {
        if ( ( index < 0 ) || ( index >= yValues.size() ) )
        {
            throw new IndexOutOfBoundsException("In DefaultGraphSeriesData.checkIndex() index = " + index);
        }
        return true;
    }

}
