package com.rendato.spectrum.app.swing.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Draws each series either as a 2 px polyline with gaps at null values or, when fill is enabled,
 * as a filled polygon down to the x axis. Antialiasing is switched on for the series and set to
 * off afterwards rather than restored, so line constants drawn later by the base class are not
 * antialiased.
 */
public class GraphCanvasLine extends GraphCanvasBase
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new GraphCanvasLine object with the <code>dataModel</code>
     * to paint.
     * 
     * @param dataModel <code>DataModel</code> containing the data to paint and
     * various graph properties.
     */
    public GraphCanvasLine( GraphDataModel dataModel )
    {
        super( dataModel );
        super.setName("GraphCanvasLine");
    }
    
    /**
     * Draws each data series as a line, or as a filled area if fill is
     * enabled for the series.
     * 
     * @param g           the graphic context to use for drawing
     * 
     * @param gr          dimensions of the graph area
     * 
     */
    @Override
    public void drawGraphData( Graphics g, Rectangle gr )
    {
        ((Graphics2D)g).setRenderingHint( RenderingHints.KEY_ANTIALIASING, 
                                          RenderingHints.VALUE_ANTIALIAS_ON );
        
        // For every series
        for( int i=0; i < dataModel.getSeriesCount(); i++)
        {
            // Data for lines
            GraphSeriesData seriesData = dataModel.getDataSeries(i);
            
            int x1 = 0;
            int y1 = 0;
            int prevX = 0;
            int prevY = 0;
            Date prevXDate = null;
            Number prevYVal = null;
            // getCount is only called on a non-null series; a null series has no values and is
            // skipped.
            int numValues = (seriesData != null) ? seriesData.getCount() : 0;

            if( (seriesData != null) && (numValues > 0) )
            {
                if( seriesData.isFillEnabled() )
                {
                    fillAreaBelowLine( g, seriesData );
                }
                else
                {
                    prevXDate = seriesData.getXDateValue(0);
                    prevYVal = seriesData.getYValue(0);

                    if( (prevXDate != null) && (prevYVal != null) )
                    {
                        prevX = xAxis.calculatePixelLocation( prevXDate );
                        prevY = yAxis.calculatePixelLocation( prevYVal.doubleValue() );

                        // A single valid value has no segment, so it is shown as a circle.
                        if( numValues == 1 )
                        {
                            drawDataPoint( g, dataPointColor ,prevX, prevY );
                        }
                    }
                    // Circles mark every point only when the series' minimum and maximum both
                    // equal the Y axis first tick value. The first point's circle is drawn here at
                    // prevX/prevY only if point 0 has a value.
                    boolean draw_data_point_circles = false;
                    if( (seriesData.getMaxYValue() == yAxis.getFirstTickMarkVal()) &&
                        (seriesData.getMinYValue() == yAxis.getFirstTickMarkVal()) )
                    {
                        draw_data_point_circles = true;
                        if( (prevXDate != null) && (prevYVal != null) )
                        {
                            drawDataPoint( g, dataPointColor ,prevX, prevY );
                        }
                    }

                    // A null entry breaks the line. prevXDate and prevYVal are updated for every
                    // entry, so no segment is drawn into or out of a null, while prevX and prevY
                    // keep the last valid pixel.
                    for( int j=1; j<numValues; j++ )
                    {
                        Number dataValue = seriesData.getYValue(j);
                        Date dateValue = seriesData.getXDateValue(j);

                        if( (dateValue != null) && (dataValue != null) )
                        {
                            x1 = xAxis.calculatePixelLocation( dateValue );
                            y1 = yAxis.calculatePixelLocation( dataValue.doubleValue() );

                            if( (prevXDate != null) && (prevYVal != null) )
                            {
                                drawDataLine( g,seriesData.getColor(),
                                              prevX, prevY, x1, y1 );
                            }

                            if( draw_data_point_circles )
                            {
                                drawDataPoint( g, dataPointColor, x1, y1 );
                            }

                            prevX = x1;
                            prevY = y1;
                        }

                        prevXDate = dateValue;
                        prevYVal = dataValue;
                    }
                }
            }
        }
        ((Graphics2D)g).setRenderingHint( RenderingHints.KEY_ANTIALIASING, 
                                          RenderingHints.VALUE_ANTIALIAS_OFF );
    }
    
    private void drawDataPoint( Graphics g, Color color, int x, int y )
    {   
        g.setColor( color );
        // A 6x6 oval centered on the point, which is a circle of radius 3.
        g.drawOval( (x - 3), (y - 3), 6, 6);
    }
    
    private void drawDataLine( Graphics g, Color color,
                              int x1, int y1, int x2, int y2 )
    {
        if( g != null )
        {
            g.setColor( color );
            g.drawLine( x1, y1, x2, y2 );
            // The second line, one pixel lower, makes data lines 2 px thick.
            g.drawLine( x1, y1+1, x2, y2+1 );
        }
    }
    
    public void fillAreaBelowLine( Graphics g, GraphSeriesData seriesData )
    {
        int x1 = 0;
        int y1 = 0;
        int prevX = 0;
        int prevY = 0;
        Date prevXDate = null;
        Number prevYVal = null;
        int numValues = seriesData.getCount();

        if( (seriesData != null) && (numValues > 0) )
        {
            // The polygon starts at the axis origin and follows the points. It drops to the axis
            // at null values and rises again at the next valid one. It ends on the axis below the
            // last point, and fillPolygon closes it back to the origin.
            List<Point> polygonPoints = new ArrayList<Point>();
            
            // Start the polygon at the x axis origin
            polygonPoints.add( new Point(xAxis.getMin().x, xAxis.getMin().y) );
            
            prevXDate = seriesData.getXDateValue(0);
            prevYVal = seriesData.getYValue(0);

            if( (prevXDate != null) && (prevYVal != null) )
            {
                prevX = xAxis.calculatePixelLocation( prevXDate );
                prevY = yAxis.calculatePixelLocation( prevYVal.doubleValue() );
                polygonPoints.add( new Point(prevX, prevY) );
            }
            else
            {
                // A null first point repeats the origin, so the outline starts on the axis.
                polygonPoints.add( new Point(xAxis.getMin().x, xAxis.getMin().y) );
            }

            boolean prevNull = false;
            for( int j=1; j<numValues; j++ )
            {
                Number dataValue = seriesData.getYValue(j);
                Date dateValue = seriesData.getXDateValue(j);

                if( (dateValue != null) && (dataValue != null) )
                {
                    x1 = xAxis.calculatePixelLocation( dateValue );
                    y1 = yAxis.calculatePixelLocation( dataValue.doubleValue() );
                    if( prevNull == true )
                    {
                        // After a gap, the outline rises from the axis at the new x before
                        // reaching the point.
                        polygonPoints.add( new Point(x1, xAxis.getMin().y) );
                        prevNull = false;
                    }
                    polygonPoints.add( new Point(x1, y1) );
                    prevX = x1;
                    prevY = y1;
                }
                else
                {
                    // The outline drops to the axis at the last valid x, or at x 0 if none has
                    // been seen yet, so the gap stays unfilled.
                    polygonPoints.add( new Point(prevX, yAxis.getMin().y) );
                    prevNull = true;
                }

                prevXDate = dateValue;
                prevYVal = dataValue;
                
                // Bring the line down to the x axis.
                if( (j == numValues-1) && (polygonPoints.size() > 0) )
                {
                    Point p = polygonPoints.get(polygonPoints.size()-1);
                    polygonPoints.add( new Point(p.x, xAxis.getMin().y) );
                }
            }

            int[] pointsX = new int[ polygonPoints.size() ];
            int[] pointsY = new int[ polygonPoints.size() ];
            for( int i=0; i<polygonPoints.size(); i++ )
            {
                Point p = polygonPoints.get(i);
                pointsX[i] = p.x;
                pointsY[i] = p.y;
            }

            g.setColor( seriesData.getColor() );
            g.fillPolygon( pointsX, pointsY, polygonPoints.size() );
        }
    }

    /**
     * Returns the tool tip for the first data point near the mouse pointer.
     * 
     * @param evX         zero-based x pixel location of the mouse pointer
     *
     * @param evY         zero-based y pixel location of the mouse pointer
     *
     * @return String     the tool tip or null
     */
    @Override
    public String getToolTip( int evX, int evY )
    {
        String theTip = null;

        // Series are searched in model order, and the first point within range wins.
        for( int k=0; k < dataModel.getSeriesCount(); k++ )
        {
            GraphSeriesData seriesData = dataModel.getDataSeries( k );
            if( seriesData != null )
            {
                // See if the point is within a few pixels of the cursor point
                for( int i=0; i < seriesData.getCount(); i++)
                {
                    Number Y_val = seriesData.getYValue(i);
                    Date X_val = seriesData.getXDateValue(i);

                    if( (X_val != null) && (Y_val != null)  )
                    {
                        int Y_pixel_val = yAxis.calculatePixelLocation(
                                                    Y_val.doubleValue() );
                        int X_pixel_val = xAxis.calculatePixelLocation( X_val );

                        // The bounds are strict, so a hit needs both coordinates within 2 px. A
                        // point at x=50 matches x 48 to 52.
                        if( (evX > X_pixel_val-3) && (evX < X_pixel_val+3) &&
                            (evY > Y_pixel_val-3) && (evY < Y_pixel_val+3) )
                        {
                            // tip coords in range
                            theTip = "(" + df_shortlong.format(X_val) + ", " + 
                                            Y_val + ")";
                            break;
                        }
                    }

                }
                if( theTip != null )
                {
                    return theTip;
                }
            }
        }

        return theTip;
    }

    /**
     * Indicates the maximum width of the data points of the graph type.
     *
     * @return int     the maximum x extent of each data point + 1/2 the width
     *                 between data points + the thickness of the line the data
     *                 point is represented in.
     */
    @Override
    public int getMaxDataPointWidth()
    {
        // Returns 0: lines add no width beyond the data point positions.
        return 0;
    }
 
}
