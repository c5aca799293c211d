package com.rendato.spectrum.app.swing.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Date;

/**
 * Draws each data series as vertical sticks from the x axis up to the
 * data values.
 */
public class GraphCanvasStick extends GraphCanvasBase
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new GraphCanvasStick object with the <code>dataModel</code>
     * to paint.
     *
     * @param dataModel <code>DataModel</code> containing the data to paint and
     * various graph properties.
     */
    public GraphCanvasStick( GraphDataModel dataModel )
    {
        super( dataModel );
        super.setName("GraphCanvasStick");
    }
    
    /**
     * Draws the data series as sticks onto the canvas.
     *
     * @param g           the graphic context to use for drawing
     *
     * @param gr          dimensions of the graph area
     *
     */
    @Override
    public void drawGraphData( Graphics g, Rectangle gr )
    {   
        // For every series
        for( int i=0; i < dataModel.getSeriesCount(); i++)
        {
            // getColor and getCount are only called on a non-null series; a null
            // series has no values and is skipped.
            GraphSeriesData seriesData = dataModel.getDataSeries( i );
            Color seriesDataColor = (seriesData != null) ? seriesData.getColor() : null;
            int x1 = 0;
            int y1 = 0;
            int numValues = (seriesData != null) ? seriesData.getCount() : 0;

            if( (seriesData != null) && (numValues > 0) )
            {
                // If the maximum and the minimum value within the data
                // series both equal the first tick mark value, draw circles
                // at the data points.
                boolean draw_data_point_circles = false;
                if( seriesData.getMaxYValue() == yAxis.getFirstTickMarkVal() &&
                    seriesData.getMinYValue() == yAxis.getFirstTickMarkVal() )
                {
                    draw_data_point_circles = true;
                }

                for( int j=0; j < numValues; j++ )
                {
                    Number dataValue = seriesData.getYValue( j );
                    Date dateValue = seriesData.getXDateValue( j );
                    if( (dateValue != null) && (dataValue != null) )
                    {
                        x1 = xAxis.calculatePixelLocation( dateValue  );
                        y1 = yAxis.calculatePixelLocation( dataValue.doubleValue() );

                        // If the value is above the maximum, handle the case
                        // by telling the stick to go all the way up to the
                        // highest value for the axis so that the line will
                        // appear accurately.
                        boolean out_of_range = false;
                        // A value above the top is clamped to the top pixel and flagged, so its
                        // stick spans the whole axis and no circle is drawn for it. A value below
                        // the bottom fails the test below and draws nothing.
                        if( y1 < yAxis.getMax().y )
                        {
                            y1 = yAxis.getMax().y;
                            out_of_range = true;
                        }

                        // Draw the stick
                        if( (y1 <= yAxis.getMin().y) && (x1 >= xAxis.getMin().x)
                            && (x1 <= xAxis.getMax().x) )
                        {
                            g.setColor( seriesDataColor );
                            // A lone in-range value starts its stick 3 px below the point, so the
                            // stick meets the bottom of the radius-3 circle instead of crossing
                            // it.
                            if( (numValues != 1) || (out_of_range == true) )
                            {
                                g.drawLine( x1, y1, x1, yAxis.getMin().y );
                            }
                            else
                            {
                                g.drawLine( x1, y1+3, x1, yAxis.getMin().y );
                            }
                        }

                        // Draw the data point circle only for a single value
                        // or when circles were requested above, and only if
                        // the point lies within the axes.
                        if( ( (draw_data_point_circles == true) || (numValues == 1) ) &&
                            (y1 >= yAxis.getMax().y) && (y1 <= yAxis.getMin().y) &&
                            (x1 <= xAxis.getMax().x) && (x1 >= xAxis.getMin().x) &&
                            (out_of_range == false)
                          )
                        {
                            // A 6x6 oval centered on the point, matching the circles drawn by
                            // GraphCanvasLine.
                            g.setColor( dataPointColor );
                            g.drawOval( (x1 - 3), (y1 - 3), 6, 6);
                        }
                    }
                }
            }
        }
    }
 
    @Override
    public int getMaxDataPointWidth()
    {
        // Returns 0: sticks add no width beyond the data point positions.
        return 0;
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

                        // Same strict 3 px test as GraphCanvasLine, so a hit needs both
                        // coordinates within 2 px of the point.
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

}
