/*
 * Holds one named constant line for a chart: a fixed value, an orientation and a color. The value
 * is either a Number (value type 0) or a Date built from epoch milliseconds (value type 1), so
 * callers must check getValueType before choosing getYValue or getXValue.
 */
package com.rendato.spectrum.app.swing.chart;

import java.awt.Color;
import java.util.Date;

public class DefaultGraphLineConstant implements GraphLineConstant
{
    protected    String        lineName;
    protected    Object        lineValue;
    protected    int           lineOrientation;
    protected    int           lineWeight;
    protected    Color         lineColor;
    /**
     * 0 when lineValue holds a Number, 1 when it holds a Date; only the constructors set it.
     */
    protected    int           valueType;


    public DefaultGraphLineConstant( String line_name, Number line_val, int line_orient, Color line_color )
    {
        lineName = line_name;
        lineValue = line_val;
        lineOrientation = line_orient;
        lineColor = line_color;
        valueType = 0;
    }

    /**
     * Java picks this overload over the Number one for a Long argument, so the value is stored as
     * a Date, not as a number; a null Long stays null.
     */
    public DefaultGraphLineConstant( String line_name, Long line_val, int line_orient, Color line_color )
    {
        lineName = line_name;
        if ( line_val != null )
            lineValue = new Date( line_val.longValue() );
        else
            lineValue = null;

        lineOrientation = line_orient;
        lineColor = line_color;
        valueType = 1;
    }


    public String getName()
    {
        return lineName;
    }

    public Number getYValue()
    {
        // The cast is unchecked, so this throws ClassCastException when the value type is 1.
        return (Number)lineValue;
    }

    public Date getXValue()
    {
        return (Date)lineValue;
    }

    public int getValueType()
    {
        return valueType;
    }

    public int getOrientation()
    {
        return lineOrientation;
    }

    public Color getColor()
    {
        return lineColor;
    }

}
