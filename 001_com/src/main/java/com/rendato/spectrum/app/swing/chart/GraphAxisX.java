package com.rendato.spectrum.app.swing.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The time axis of a graph. It spans the dates of the data model; zoomed in (zoom above 100
 * percent) it shows only part of that span, starting at the tick mark the scroll bar selects.
 * Tick marks fall on whole units (seconds up to years, given as Calendar field numbers) at a step
 * chosen so that their labels do not overlap. Below the axis are the tick labels, the date where
 * it changes under time-of-day labels, and the axis label.
 */
public class GraphAxisX extends GraphAxisBase
{
    /** step units from the finest up, as Calendar fields, with the steps allowed for each */
    private static final int[] UNIT_FIELDS = {
        Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR };
    private static final long[] UNIT_MILLIS = {
        1000L, 60000L, 3600000L, 86400000L, 30L * 86400000L, 365L * 86400000L };
    private static final int[][] UNIT_STEPS = {
        { 1, 2, 5, 10, 15, 30 }, { 1, 2, 5, 10, 15, 30 }, { 1, 2, 3, 6, 12 }, { 1, 2, 7, 14 },
        { 1, 2, 3, 6 }, { 1, 2, 5, 10, 20, 50, 100 } };

    /** the space kept between two tick labels, in pixels */
    private static final int LABEL_GAP = 10;

    private int unitType = Calendar.SECOND;
    private int unitsPerInterval = 1;

    /** time of the first tick mark, the data's first date rounded down to the unit */
    private long firstTickTime;
    /** the data's last date */
    private long endTime;
    /** the first and last time the axis shows */
    private long visibleStart;
    private long visibleEnd;

    /** how many tick marks the axis can scroll by */
    private int scrollableTickCount = 0;
    private int firstVisibleTickMark = 0;
    private int lastAxisWidth = -1;

    public GraphAxisX( GraphDataModel dataModel )
    {
        super( dataModel );
        axislabel = "";
        configureAxisScale( null );
    }

    /**
     * Works out the unit, the step and the visible span for the current data, axis length, zoom
     * and scroll position, when one of them has changed.
     */
    private void configureAxisScale( FontMetrics fm )
    {
        int axisWidth = Math.max( 1, upperAxisPoint.x - lowerAxisPoint.x );
        if ( !recalculateAxisScale && axisWidth == lastAxisWidth )
        {
            return;
        }
        lastAxisWidth = axisWidth;

        Date min = ( dataModel != null ) ? dataModel.getMinXValue() : null;
        Date max = ( dataModel != null ) ? dataModel.getMaxXValue() : null;
        long start = ( min != null ) ? min.getTime() : System.currentTimeMillis();
        endTime = ( max != null ) ? Math.max( max.getTime(), start ) : start;

        long totalSpan = Math.max( 1000L, endTime - start );
        long visibleSpan = Math.max( 1000L, totalSpan * 100L / Math.max( 1, zoomPercentage ) );

        int labelWidth = ( fm != null ) ? fm.stringWidth( "00:00:00" ) : 50;
        int maxTicks = Math.max( 1, axisWidth / ( labelWidth + LABEL_GAP ) );

        // the finest step with which maxTicks ticks cover the visible span
        unitType = Calendar.YEAR;
        unitsPerInterval = UNIT_STEPS[UNIT_STEPS.length - 1][UNIT_STEPS[UNIT_STEPS.length - 1].length - 1];
        search:
        for ( int u = 0; u < UNIT_FIELDS.length; u++ )
        {
            for ( int step : UNIT_STEPS[u] )
            {
                if ( UNIT_MILLIS[u] * step * maxTicks >= visibleSpan )
                {
                    unitType = UNIT_FIELDS[u];
                    unitsPerInterval = step;
                    break search;
                }
            }
        }

        firstTickTime = truncate( start );
        visibleSpan = Math.max( 1000L, ( endTime - firstTickTime ) * 100L / Math.max( 1, zoomPercentage ) );
        long interval = intervalMillis();
        long hiddenSpan = Math.max( 0L, endTime - firstTickTime - visibleSpan );
        scrollableTickCount = (int) ( ( hiddenSpan + interval - 1 ) / interval );
        firstVisibleTickMark = Math.max( 0, Math.min( firstVisibleTickMark, scrollableTickCount ) );

        visibleStart = tickTime( firstVisibleTickMark );
        visibleEnd = visibleStart + visibleSpan;
        recalculateAxisScale = false;
    }

    private long intervalMillis()
    {
        for ( int u = 0; u < UNIT_FIELDS.length; u++ )
        {
            if ( UNIT_FIELDS[u] == unitType )
            {
                return UNIT_MILLIS[u] * unitsPerInterval;
            }
        }
        return 1000L;
    }

    /**
     * The time rounded down to a whole step of the unit.
     */
    private long truncate( long time )
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis( time );
        c.set( Calendar.MILLISECOND, 0 );
        int[] finer = { Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH };
        for ( int field : finer )
        {
            if ( field == unitType )
            {
                break;
            }
            c.set( field, c.getActualMinimum( field ) );
        }
        int value = c.get( unitType );
        int base = c.getActualMinimum( unitType );
        c.set( unitType, value - ( value - base ) % unitsPerInterval );
        return c.getTimeInMillis();
    }

    /**
     * The time of the n-th tick mark from the first.
     */
    private long tickTime( int n )
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis( firstTickTime );
        c.add( unitType, n * unitsPerInterval );
        return c.getTimeInMillis();
    }

    public void drawAxis( Graphics g )
    {
        FontMetrics fm = g.getFontMetrics( g.getFont() );
        configureAxisScale( fm );
        Color saveClr = g.getColor();

        g.setColor( axisColor );
        g.drawLine( lowerAxisPoint.x, lowerAxisPoint.y, upperAxisPoint.x, upperAxisPoint.y );

        SimpleDateFormat tickFormat = new SimpleDateFormat( tickPattern() );
        SimpleDateFormat dateFormat = new SimpleDateFormat( "MMM d, yyyy" );
        boolean timeOfDay = unitType == Calendar.SECOND || unitType == Calendar.MINUTE
            || unitType == Calendar.HOUR_OF_DAY;
        int lineHeight = fm.getHeight();
        String lastDate = null;
        int lastLabelEnd = Integer.MIN_VALUE;

        for ( int n = firstVisibleTickMark; ; n++ )
        {
            long time = tickTime( n );
            if ( time > visibleEnd )
            {
                break;
            }
            int x = calculatePixelLocation( new Date( time ) );
            if ( x > upperAxisPoint.x )
            {
                break;
            }
            g.setColor( tickColor );
            g.drawLine( x, lowerAxisPoint.y, x, lowerAxisPoint.y + TICKSIZE );

            String label = tickFormat.format( new Date( time ) );
            int width = fm.stringWidth( label );
            if ( x - width / 2 > lastLabelEnd + LABEL_GAP / 2 )
            {
                g.setColor( tickLabelColor );
                g.drawString( label, x - width / 2, lowerAxisPoint.y + TICKSIZE + fm.getAscent() );
                lastLabelEnd = x + width / 2;
                if ( timeOfDay )
                {
                    String date = dateFormat.format( new Date( time ) );
                    if ( !date.equals( lastDate ) )
                    {
                        g.drawString( date, x - fm.stringWidth( date ) / 2,
                            lowerAxisPoint.y + TICKSIZE + lineHeight + fm.getAscent() );
                        lastDate = date;
                    }
                }
            }
        }

        if ( axislabel != null && axislabel.length() > 0 )
        {
            g.setColor( labelColor );
            g.setFont( boldLabelFont );
            FontMetrics lfm = g.getFontMetrics();
            int x = lowerAxisPoint.x + ( upperAxisPoint.x - lowerAxisPoint.x - lfm.stringWidth( axislabel ) ) / 2;
            g.drawString( axislabel, x, lowerAxisPoint.y + TICKSIZE + 2 * lineHeight + lfm.getAscent() );
        }
        g.setColor( saveClr );
    }

    private String tickPattern()
    {
        switch ( unitType )
        {
            case Calendar.SECOND:
                return "HH:mm:ss";
            case Calendar.MINUTE:
            case Calendar.HOUR_OF_DAY:
                return "HH:mm";
            case Calendar.DAY_OF_MONTH:
                return "MMM d";
            case Calendar.MONTH:
                return "MMM yyyy";
            default:
                return "yyyy";
        }
    }

    public int getMaxLabelWidth( FontMetrics fontMetrics )
    {
        return fontMetrics.stringWidth( new SimpleDateFormat( tickPattern() ).format( new Date( endTime ) ) );
    }

    /**
     * The x pixel of a time on the axis; times outside the visible span lie off its ends.
     */
    public int calculatePixelLocation( Date value )
    {
        configureAxisScale( null );
        double span = Math.max( 1L, visibleEnd - visibleStart );
        double width = upperAxisPoint.x - lowerAxisPoint.x;
        return lowerAxisPoint.x + (int) Math.round( ( value.getTime() - visibleStart ) * width / span );
    }

    /**
     * The first time shown at the current zoom and scroll position.
     */
    public Date getStartTime()
    {
        configureAxisScale( null );
        return new Date( visibleStart );
    }

    /**
     * The last time shown at the current zoom and scroll position.
     */
    public Date getEndTime()
    {
        configureAxisScale( null );
        return new Date( Math.min( visibleEnd, Math.max( endTime, visibleStart ) ) );
    }

    /**
     * The step unit, a Calendar field number (Calendar.SECOND is the finest).
     */
    public int getUnitType()
    {
        configureAxisScale( null );
        return unitType;
    }

    public int getUnitsPerInterval()
    {
        configureAxisScale( null );
        return unitsPerInterval;
    }

    /**
     * The number of tick marks off the visible part of the axis, which the scroll bar reaches.
     */
    public int getScrollableTickCount()
    {
        configureAxisScale( null );
        return scrollableTickCount;
    }

    /**
     * Scrolls the axis so that it starts at the given tick mark.
     */
    public void setFirstTickMark( int first_tick )
    {
        if ( first_tick != firstVisibleTickMark )
        {
            firstVisibleTickMark = first_tick;
            recalculateAxisScale = true;
        }
    }
}
